/*
 * Feeds one named java.util.logging Logger only through a FileHandler on a dated file. initLogger
 * must run before any other call, because it sets the name and logger that openFile and log rely
 * on. Logging before it throws NullPointerException. After close the logger stays, but with no
 * handler and no parent handlers its records go nowhere.
 */
package xm.customize.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Writes to customize/log/<name>_<yyyyMMdd>.log only, one line per record, appending to the file
 * of the day.
 */
public class XmCustomLog {
	private static final Formatter LINE = new Formatter(){
		@Override
		public String format(LogRecord record){
			StringWriter trace = new StringWriter();
			if(record.getThrown() != null){
				record.getThrown().printStackTrace(new PrintWriter(trace));
			}
			// Gives a line such as "2026-12-16 09:30:15 WARNING first line", then the stack trace
			// when one is attached, otherwise nothing more.
			return String.format("%1$tF %1$tT %2$s %3$s%n%4$s", record.getMillis(), record.getLevel(), record.getMessage(), trace);
		}
	};
	
	private String name = null;
	private Logger logger = null;
	private FileHandler handler = null;
	
	public void initLogger(String name) throws Exception{
		this.name = name;
		this.logger = Logger.getLogger(name);
		// Without this, records would also reach the root logger's console handler.
		this.logger.setUseParentHandlers(false);
		openFile(new Date());
	}
	
	/**
	 * The same day again reopens the same file, since the old handler and its lock are closed first.
	 */
	public void changeLogFile(Date date){
		try{
			openFile(date);
		}catch(Exception e){
			// close already ran in openFile, so after a failure here records are dropped until a
			// later open succeeds.
			e.printStackTrace();
		}
	}
	
	private void openFile(Date date) throws Exception{
		// Releasing the lock first matters: a FileHandler on a still-locked name would write to a
		// numbered file such as name.log.1 instead.
		close();
		File dir = new File("."+File.separator+"customize"+File.separator+"log");
		dir.mkdirs();
		// Append mode keeps earlier lines of the same day when the file is reopened.
		this.handler = new FileHandler(dir.getPath()+File.separator+this.name+"_"+new SimpleDateFormat("yyyyMMdd").format(date)+".log", true);
		this.handler.setFormatter(LINE);
		this.logger.addHandler(this.handler);
	}
	
	public void log(Level level, String msg){
		this.logger.log(level, msg);
	}
	
	public void log(Level level, String msg, Exception e){
		this.logger.log(level, msg, e);
	}
	
	public void close(){
		if(this.handler != null){
			this.logger.removeHandler(this.handler);
			this.handler.close();
			this.handler = null;
		}
	}
}
