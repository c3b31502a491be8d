/*
 * Runs two samsunglife modules against a local PostgreSQL database. One is given encrypted
 * connection values; the other gets plain values pointing at port 1. After the wait, DB_PERFMON
 * must hold one row per host and SID from the first module only. The first stat given for
 * host1/SID1 wins over the later one. Collect times come from each stat's time, and saved times
 * must fall inside the test's run.
 */
package xm.customize.samsung.life;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

import xm.crypto.XmIDEA;

class XmCustomSamsungLifeTest {
	private static final String DB = "jdbc:postgresql://127.0.0.1:5432/test";
	
	@Test
	void flushWritesOneRowPerHostAndSidAndUnreachableDatabaseDropsRows() throws Exception{
		try(Connection conn = DriverManager.getConnection(DB, "postgres", "");
				Statement stmt = conn.createStatement()){
			stmt.execute("drop table if exists DB_PERFMON");
			// Paths are relative to the working directory, so the test must run from a folder with
			// sql and stubs beside it.
			stmt.execute(new String(Files.readAllBytes(Paths.get("../sql/DB_PERFMON.sql")), "UTF-8"));
			stmt.execute(new String(Files.readAllBytes(Paths.get("../stubs/oracle-standin.sql")), "UTF-8"));
		}
		// With encryption true, all three connection values are passed XmIDEA-encrypted; retry
		// stays plain.
		XmCustomSamsungLife life = new XmCustomSamsungLife(options(XmIDEA.encrypt("127.0.0.1:5432:test"), XmIDEA.encrypt("postgres"), XmIDEA.encrypt("postgres"), "3"), true);
		XmCustomSamsungLife down = new XmCustomSamsungLife(options("127.0.0.1:1:test", "postgres", "postgres", "0"), false);
		new Thread(life).start();
		new Thread(down).start();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Stats are stamped 1000 ms apart, so host2's time+1000 becomes collect_time
		// 20261216093016 below.
		long time = format.parse("20261216093015").getTime();
		life.addDBStat("host1", "SID1", 5, 1000, 1, 70, time);
		life.addDBStat("host2", "SID2", 6, 2000, 0, 80, time+1000);
		// Same host and SID as the first stat but different numbers; the assertions expect only
		// 5/1000/1/70 from the first call to be stored.
		life.addDBStat("host1", "SID1", 9, 9000, 9, 90, time+2000);
		down.addDBStat("host3", "SID3", 1, 1, 1, 1, time);
		// These timestamps are fixed-width yyyyMMddHHmmss strings, so comparing them as text
		// orders them as times.
		String before = format.format(System.currentTimeMillis());
		// The assertions below assume both modules have written within these 12 seconds.
		Thread.sleep(12000);
		String after = format.format(System.currentTimeMillis());
		life.runnable = false;
		down.runnable = false;
		
		try(Connection conn = DriverManager.getConnection(DB, "postgres", "");
				ResultSet rs = conn.createStatement().executeQuery("select * from DB_PERFMON order by host_name")){
			assertTrue(rs.next());
			assertRow(rs, "host1", "SID1", 5, 1000, 1, 70, "20261216093015", before, after);
			assertTrue(rs.next());
			assertRow(rs, "host2", "SID2", 6, 2000, 0, 80, "20261216093016", before, after);
			// host3 went to the module aimed at port 1, so no row of it may appear here.
			assertFalse(rs.next());
		}
	}
	
	private static NodeList options(String url, String id, String pw, String retry) throws Exception{
		String xml = "<samsunglife use=\"on\"><option url=\""+url+"\" id=\""+id+"\" pw=\""+pw+"\" retry=\""+retry+"\"/></samsunglife>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("option");
	}
	
	private static void assertRow(ResultSet rs, String host, String sid, long act, long reads, long lock, long exec, String collect, String before, String after) throws Exception{
		assertEquals(host, rs.getString("host_name"));
		assertEquals(sid, rs.getString("db_sid"));
		assertEquals(act, rs.getLong("act_session"));
		assertEquals(reads, rs.getLong("session_logic_reads"));
		assertEquals(lock, rs.getLong("lock_wait_session"));
		assertEquals(exec, rs.getLong("execution"));
		assertEquals(collect, rs.getString("collect_time"));
		String saved = rs.getString("saved_time");
		// Text comparison holds because saved_time uses the same 14-digit form; for example
		// "20261216093015" lies between a before of "20261216093010" and an after of
		// "20261216093022".
		assertTrue(saved.compareTo(before) >= 0 && saved.compareTo(after) <= 0, saved);
		// Characters 8 to 10 are the hour, so "20261216093015" must give saved_hh "09".
		assertEquals(saved.substring(8, 10), rs.getString("saved_hh"));
	}
}
