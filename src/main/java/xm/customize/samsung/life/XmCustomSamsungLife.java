/*
 * Buffers database performance samples and writes them in batches to the DB_PERFMON table over an
 * Oracle JDBC connection. Producers call addDBStat, which packs each sample into a seven-slot
 * array on a concurrent queue. The run loop, on its own thread, calls process about every 10
 * seconds to drain the entries present at that moment into one batch insert. Connection settings
 * come from the first node of the options NodeList through setOptions, both at construction and on
 * reloadOptions.
 */
package xm.customize.samsung.life;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.w3c.dom.NodeList;

import xm.crypto.XmIDEA;
import xm.customize.XmCustomize;
import xm.customize.XmCustomizeConst;

public class XmCustomSamsungLife extends XmCustomizeConst implements Runnable{
	private static final String STEP = "[ClientA]";
	//Properties 
	private boolean       encryption = false;
	private NodeList      options    = null;
	
	/**
	 * url holds only the part after this thin-driver prefix; getConnection joins the two.
	 */
	private final String JDBC = "jdbc:oracle:thin:@";
	private String       url  = "";
	private String       id   = "";
	private String       pw   = "";
	/**
	 * Overwritten by setOptions, which falls back to 3 when the retry attribute is missing or not
	 * a number.
	 */
	private int          retry= 10;
	
	//Life
	public  boolean      runnable  = false; 
	private ConcurrentLinkedQueue<Object []> queue_db_stat = null;
	public static ConcurrentHashMap<String, Integer> map_samsunglife_db_stat_id = null;
	private long last_check_time = -1;
	
	public XmCustomSamsungLife(NodeList options, boolean encryption){
		this.options = options;
		this.encryption = encryption;
		// run keeps looping while this is true.
		this.runnable   = true;
		this.queue_db_stat = new ConcurrentLinkedQueue<Object []>();
		setOptions(false);
		try{
			// A missing driver is only logged, and the object is still built.
			Class.forName("oracle.jdbc.driver.OracleDriver");
		}catch(Exception e){
			XmCustomize.printLogger(Level.WARNING, STEP+" Oracle JDBC Driver Error.", e);
		}
	}
	
	public void reloadOptions(NodeList options, boolean encryption){
		this.options = options;
		this.encryption = encryption;
		setOptions(true);
	}
	
	@Override
	public void run(){
		XmCustomize.printLogger(Level.WARNING, STEP+" Start");
		long curr_time = 0;
		try{
			while(this.runnable){
				curr_time = System.currentTimeMillis();
				
				// On the first pass the timer is armed, so the first flush comes about 10 seconds
				// after start.
				if(this.last_check_time == -1){
					this.last_check_time = curr_time;
				}
				
				// Flush the queue every 10 seconds
				if(curr_time - last_check_time >= 10000L){
					process();
					last_check_time = curr_time;
				}
				
				try{
					Thread.sleep(10);
				}catch(Exception e){
				}
			}
		}catch(Exception e){
		}
		XmCustomize.printLogger(Level.WARNING, STEP+" End");
	}
	private void process(){
		// Returning here skips opening a connection when nothing is queued.
		if(this.queue_db_stat.isEmpty()){
			return;
		}
		
		int q_size = 0;
		Connection   conn = null;
		PreparedStatement pstmt = null;
		Object []    obj  = null;
		HashMap<String, Long> map_filter_duplicate = new HashMap<String, Long>();
		String filter_key = "";
		long dup_time  = 0;
		long save_time = 0;
		int processed  = 0;
		
		try{
			// Only entries present now are drained; rows added during the flush wait for the next
			// round.
			q_size = queue_db_stat.size();
			
			if((conn = getConnection(conn, 0)) != null ){
				pstmt = conn.prepareStatement(INSERT_DB_PERFMON_SQL);
				save_time = System.currentTimeMillis();
				for(int ix=0;ix<q_size;ix++){
					// Column of DB_PERFMON.
					obj = queue_db_stat.poll();
					// Every map value is this call's single save_time, so only the first row per
					// host and SID in a flush goes into the batch. Later rows with the same key
					// are polled and dropped.
					filter_key = obj[HOST_NAME].toString()+obj[DB_SID].toString();
					
					if(map_filter_duplicate.containsKey(filter_key) == false){
						pstmt.setString(1, (String)obj[HOST_NAME]);
						pstmt.setString(2, (String)obj[DB_SID]);
						pstmt.setLong(3, (Long)obj[ACT_SESSION]);
						pstmt.setLong(4, (Long)obj[SESS_LOGIC_READS]);
						pstmt.setLong(5, (Long)obj[LOCK_WAIT_SESS]);
						pstmt.setLong(6, (Long)obj[EXECUTION]);
						pstmt.setTimestamp(7, new Timestamp((Long)obj[DATA_TIME]));
						pstmt.setTimestamp(8, new Timestamp(save_time));
						pstmt.setTimestamp(9, new Timestamp(save_time));
						pstmt.addBatch();
						
						map_filter_duplicate.put(filter_key, save_time);
						processed++; 
					}else{
						dup_time = map_filter_duplicate.get(filter_key);
						
						if(dup_time != save_time){
							pstmt.setString(1, (String)obj[HOST_NAME]);
							pstmt.setString(2, (String)obj[DB_SID]);
							pstmt.setLong(3, (Long)obj[ACT_SESSION]);
							pstmt.setLong(4, (Long)obj[SESS_LOGIC_READS]);
							pstmt.setLong(5, (Long)obj[LOCK_WAIT_SESS]);
							pstmt.setLong(6, (Long)obj[EXECUTION]);
							pstmt.setTimestamp(7, new Timestamp((Long)obj[DATA_TIME]));
							pstmt.setTimestamp(8, new Timestamp(save_time));
							pstmt.setTimestamp(9, new Timestamp(save_time));
							pstmt.addBatch();
							processed++; 
						}
					}
				}
				pstmt.executeBatch();
				XmCustomize.printLogger(Level.WARNING, STEP+" Insert DB_PERFMON processed="+processed+"/"+q_size+", q="+queue_db_stat.size());
			}else{
				for(int ix=0;ix<q_size;ix++){
					obj = queue_db_stat.poll();
					processed++; 
				}
				XmCustomize.printLogger(Level.WARNING, STEP+" Skip DB_PERFMON processed="+processed+"/"+q_size+", q="+queue_db_stat.size());
			}
		}catch(Exception e){
			// Rows polled before an exception are lost, because the batch is not executed.
			XmCustomize.printLogger(Level.WARNING, STEP+" Process Error", e);
		}finally{
			if(map_filter_duplicate != null){
				map_filter_duplicate.clear();
				map_filter_duplicate = null;
			}
			
			if(conn != null){
				try{
					conn.close();
					conn = null;
				}catch(Exception e){}
			}
		}
	}
	
	private void setOptions(boolean reload){
		try{
			if(this.encryption){
				// Each value is read from the first node's attributes and, when encryption is set,
				// passed through XmIDEA.decrypt. If a later attribute fails, the fields already
				// set keep their new values.
				url = XmIDEA.decrypt(this.options.item(0).getAttributes().getNamedItem("url").getTextContent().trim());
				id  = XmIDEA.decrypt(this.options.item(0).getAttributes().getNamedItem("id" ).getTextContent().trim());
				pw  = XmIDEA.decrypt(this.options.item(0).getAttributes().getNamedItem("pw" ).getTextContent().trim());
			}else{
				url = this.options.item(0).getAttributes().getNamedItem("url").getTextContent().trim();
				id  = this.options.item(0).getAttributes().getNamedItem("id" ).getTextContent().trim();
				pw  = this.options.item(0).getAttributes().getNamedItem("pw" ).getTextContent().trim();
			}
			
			try{
				retry = Integer.valueOf(this.options.item(0).getAttributes().getNamedItem("retry" ).getTextContent().trim());
			}catch(Exception e){
				retry = 3;
			}
			if(reload){
				// The password is never written out; url and id are logged only after
				// XmIDEA.encrypt.
				XmCustomize.printLogger(Level.WARNING, "[ClientA] Reload Set JDBC. url="+XmIDEA.encrypt(url)+", id="+XmIDEA.encrypt(id)+", pw=****");
			}else{
				XmCustomize.printLogger(Level.WARNING, "[ClientA] Set JDBC. url="+XmIDEA.encrypt(url)+", id="+XmIDEA.encrypt(id)+", pw=****");
			}
			
		}catch(Exception e){
			if(reload){
				XmCustomize.printLogger(Level.WARNING, "[ClientA] Reload Set JDBC Error", e);
			}else{
				XmCustomize.printLogger(Level.WARNING, "[ClientA] Set JDBC Error", e);
			}
		}
	}
	
	private Connection getConnection(Connection conn, int retry_count){
		try{
			if(retry_count > 0){
				XmCustomize.printLogger(Level.WARNING, "[ClientA] Get Connection Fail. retry="+retry_count);
				try{
					Thread.sleep(3000);
				}catch(Exception e){}
			}
			
			// On failure the method calls itself with a higher count after a 3-second pause. With
			// retry 3, that is four tries and about 9 seconds of waiting before it returns null.
			conn = DriverManager.getConnection(JDBC+this.url, this.id, this.pw);
			conn.setAutoCommit(true);
		}catch(Exception e){
			if(retry == retry_count){
				return null;				
			}
			retry_count++;
			conn = getConnection(conn, retry_count);
		}
		
		return conn;
	}
	
	public void addDBStat(String host_name, String db_sid, long act_session, long session_logic_reads, long lock_wait_session, long execution, long time){
		// DATA_TIME is the highest slot index, so the array has 7 slots, one per constant. The
		// long arguments are boxed to Long, which process casts back.
		Object [] obj = new Object[DATA_TIME+1];
		
		obj[HOST_NAME] = host_name;
		obj[DB_SID]    = db_sid;
		obj[ACT_SESSION] = act_session;
		obj[SESS_LOGIC_READS] = session_logic_reads;
		obj[LOCK_WAIT_SESS]  = lock_wait_session;
		obj[EXECUTION]       = execution;
		obj[DATA_TIME]       = time;
		
		// The concurrent queue lets callers on other threads add rows while run drains it.
		this.queue_db_stat.add(obj);
	}
}
