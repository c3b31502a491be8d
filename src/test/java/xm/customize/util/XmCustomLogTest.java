/*
 * Walks XmCustomize's log through one day. initLogger opens today's XmCustom file. checkDailyWork
 * deletes a log aged eleven days and keeps writing into today's file without creating a numbered
 * copy. closeLogger then stops records from reaching the file.
 */
package xm.customize.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

import xm.customize.XmCustomize;
import xm.customize.XmCustomizeConst;

class XmCustomLogTest {
	@Test
	void writesTodaysFileRollsIntoItAndPrunesOldOnes() throws Exception{
		// With no settings file, the load that runs when XmCustomize is constructed fails and
		// cannot switch the log off.
		new File("customize/customize.xml").delete();
		File dir = new File("customize/log");
		File today = new File(dir, "XmCustom_"+new SimpleDateFormat("yyyyMMdd").format(new Date())+".log");
		
		XmCustomize.initLogger();
		XmCustomize.printLogger(Level.WARNING, "first line");
		assertTrue(read(today).contains("WARNING first line"));
		
		File old = new File(dir, "XmCustom_20000101.log");
		old.createNewFile();
		// The age is set through the modification time, eleven days back from now.
		old.setLastModified(System.currentTimeMillis()-11*XmCustomizeConst.ONE_DAY);
		new XmCustomize().checkDailyWork();
		assertFalse(old.exists());
		XmCustomize.printLogger(Level.WARNING, "after roll");
		assertTrue(read(today).contains("after roll"));
		// A ".1" file would mean today's file was reopened while the old handler still held its
		// lock.
		assertFalse(new File(dir, today.getName()+".1").exists());
		
		XmCustomize.closeLogger();
		XmCustomize.printLogger(Level.WARNING, "after close");
		assertFalse(read(today).contains("after close"));
	}
	
	private static String read(File file) throws Exception{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
