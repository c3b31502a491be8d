/*
 * Takes the samsunglife module through its whole life by rewriting customize/customize.xml between
 * loads. A first load with use on starts it, and a repeat load keeps the same instance. A load
 * with use off stops and clears it, and a load after the file is deleted fails and keeps the last
 * values. Console output is captured so the test can wait for the module thread's start and end
 * lines.
 */
package xm.customize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import xm.customize.samsung.life.XmCustomSamsungLife;

class XmCustomizeManagerTest extends XmCustomizeConst {
	private final File file = new File("customize/customize.xml");
	
	@Test
	void startsReloadsAndStopsTheModule() throws Exception{
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try{
			write("5", "on");
			// The constructor is expected to run the first load itself, which is why refresh is
			// already 5.
			new XmCustomize();
			assertEquals(5, XmCustomize.refresh);
			assertEquals(ON, XmCustomize.options[SAMSUNG_LIFE]);
			XmCustomSamsungLife module = XmCustomize.xmCustom_samsung_life;
			waitFor(out, "[ClientA] Start");
			
			XmCustomize.xmCustomLoad.loadProperties();
			assertSame(module, XmCustomize.xmCustom_samsung_life);
			
			write("2", "off");
			XmCustomize.xmCustomLoad.loadProperties();
			assertFalse(module.runnable);
			assertNull(XmCustomize.xmCustom_samsung_life);
			assertEquals(OFF, XmCustomize.options[SAMSUNG_LIFE]);
			// The end line only shows once the thread has noticed runnable is false, hence the
			// wait.
			waitFor(out, "[ClientA] End");
			
			// With no file the parse throws, so refresh stays 2 rather than being reset.
			file.delete();
			XmCustomize.xmCustomLoad.loadProperties();
			assertEquals(2, XmCustomize.refresh);
			assertEquals(OFF, XmCustomize.options[SAMSUNG_LIFE]);
		}finally{
			// System.out is restored even when an assertion fails, so later tests print normally.
			System.setOut(console);
		}
	}
	
	private void write(String refresh, String use) throws Exception{
		file.getParentFile().mkdirs();
		// log="off" keeps these loads from opening a log file.
		Files.write(file.toPath(), ("<customize refresh=\""+refresh+"\" log=\"off\" encryption=\"off\">"
				+"<samsunglife use=\""+use+"\"><option url=\"127.0.0.1:1:test\" id=\"postgres\" pw=\"postgres\" retry=\"0\"/></samsunglife>"
				+"</customize>").getBytes("UTF-8"));
	}
	
	private static void waitFor(ByteArrayOutputStream out, String line) throws Exception{
		// Polls up to 100 times at 10 ms, about one second, then asserts with the awaited line as
		// the message.
		for(int ix=0;ix<100 && out.toString("UTF-8").contains(line) == false;ix++){
			Thread.sleep(10);
		}
		assertTrue(out.toString("UTF-8").contains(line), line);
	}
}
