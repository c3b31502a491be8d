/*
 * Runs a loop that wakes every 10 ms, reloads properties through the shared XmCustomizeManager
 * when the minute changes to a multiple of refresh, and once per day of year switches the log file
 * and deletes old logs. The static printLogger methods send messages to the XmCustomLog logger
 * after initLogger has made it, and to standard output before that or after closeLogger.
 */
package xm.customize;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import xm.customize.samsung.life.XmCustomSamsungLife;
import xm.customize.util.XmCustomLog;

public class XmCustomize extends XmCustomizeConst implements Runnable{
	// Customize 구분 값
	public static byte[] options = new byte[CustomList.values().length];
	public static XmCustomizeManager xmCustomLoad = new XmCustomizeManager();
	
	// Logger
	public static XmCustomLog logger = null;
	public String conf_path = ".";
	public static boolean log = false;
		
	// 운영 항목
	public static int refresh = 1;/* 프로퍼티 refresh rate. 속성 값의 반영 주기 (분) */
	public int remove_log_file = 10;/* 로그 제거 생존 일자. Default 10 */
	public int last_work_date = -1;
	public int last_refresh_time = -1;

	
	public static XmCustomSamsungLife xmCustom_samsung_life = null;
	public ConcurrentHashMap<String, Integer> map_samsunglife_db_stat_id = null;
	
	public Calendar cur_time = Calendar.getInstance();
	
	/**
	 * Properties are loaded once here, before run starts, so they are in place before the first
	 * loop pass.
	 */
	public XmCustomize(){
		xmCustomLoad.loadProperties();
	}
	
	@Override
	public void run(){
		try{
			// The loop has no exit condition; any exception reaching the catch below ends the
			// thread.
			while(true){
				this.cur_time.setTimeInMillis(System.currentTimeMillis());
				checkLoadProperties();
				checkDailyWork();
				Thread.sleep(10);
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
	}
	
	private void checkLoadProperties(){
		int min = this.cur_time.get(Calendar.MINUTE);
		// last_refresh_time stops repeated reloads within one minute, since the loop passes
		// through each minute about 6000 times. With refresh 5, reloads happen at minutes 0, 5, 10
		// and so on. A refresh of 0 throws ArithmeticException, which ends run.
		if(this.last_refresh_time != min && min % refresh == 0){
			xmCustomLoad.loadProperties();
			this.last_refresh_time = min;
		}
	}
	
	public void checkDailyWork(){
		int day = this.cur_time.get(Calendar.DAY_OF_YEAR);
		// last_work_date starts at -1, so the first pass always counts as a new day. It is updated
		// even when logger is null, so a logger made later waits for the next day change.
		if(day - this.last_work_date != 0){
			this.last_work_date = day;
			if(this.logger != null){
				this.logger.changeLogFile(new Date());
				removeLogFile();
			}
		}
	}
	
	public static void printLogger(Level level, String msg){
		if(logger == null){
			System.out.println(msg);
		}else{
			logger.log(level, msg);
		}
	}
	
	/**
	 * With no logger, only msg goes to standard output and the exception is not printed.
	 */
	public static void printLogger(Level level, String msg, Exception e){
		if(logger == null){
			System.out.println(msg);
		}else{
			logger.log(level, msg, e);
		}
	}
	
	/**
	 * Does nothing if a logger already exists.
	 */
	public static void initLogger() throws Exception{
		if(logger == null){
			logger = new XmCustomLog();
			logger.initLogger("XmCustom");
			logger.log(Level.WARNING, "[XmCustomize Logger Start]-----------------------------------------------------");
		}
	}
	
	public static void closeLogger(){
		System.out.println("closeLogger");
		if(logger != null){
			logger.log(Level.WARNING, "[XmCustomize Logger End]-------------------------------------------------------");
			logger.close();
			logger = null;
		}
	}
	
	/**
	 * Log Files older than remove_log_file days are removed.
	 */
	private void removeLogFile(){
		File dir = null;
		File[] log_list = null;
		try{
			dir = new File(this.conf_path+File.separator+"customize"+File.separator+"log"+File.separator);
			if(dir.isDirectory() == false) return;
			
			log_list = dir.listFiles();
			// With the default 10 days, the cutoff is 864,000,000 ms before now, and any entry
			// modified at or before it is deleted.
			long time = System.currentTimeMillis()-(this.remove_log_file * ONE_DAY);
			int rm_count = 0;
			for(int ix=0;ix<log_list.length;ix++){
				if(log_list[ix].lastModified() <= time){
					log_list[ix].delete();
					// Counted even when delete fails, for example on a non-empty subdirectory.
					rm_count++;
				}
			}
			
			logger.log(Level.WARNING, "[XmCustomize Remove Log File] count="+rm_count);
		}catch(Exception e){
			logger.log(Level.WARNING, "[XmCustomize Remove Log File] "+this.remove_log_file+" days Error. ");
		}finally{
			if(log_list != null){
				log_list = null;
			}
			if(dir != null){
				dir = null;
			}
		}
	}
}
