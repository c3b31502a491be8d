/*
 * Holds shared constants: time spans in milliseconds, the list of customizations, on/off flags,
 * the slot layout of a queued DB_PERFMON row, and the insert statement for that table. XmCustomize
 * and XmCustomSamsungLife extend this class to use these names directly.
 */
package xm.customize;

public class XmCustomizeConst {
	/**
	 * Time
	 */
	public static final long SECOND      = 1000L;
	public static final long MINUTE      = 60000L;
	public static final long TEN_MINUTE  = 600000L;
	public static final long HOUR        = 3600000L;
	public static final long ONE_DAY     = 86400000L;
	
	/**
	 * Customize List
	 */
	public enum CustomList{
		SAMSUNGLIFE
	}
	
	/**
	 * Local Variables.
	 */
	// 생명보험 고객사
	public static final byte SAMSUNG_LIFE = 0;

	/**
	 * ON/OFF
	 */
	public static final byte OFF = 0;
	/**
	 * Slot indexes into the row array that addDBStat builds; slots 0 to 6 match SQL parameters 1
	 * to 7 in the same order.
	 */
	public static final byte ON = 1;
	
	/**
	 * Commons.
	 */
	public static final byte HOST_NAME  = 0;
	public static final byte DB_SID     = 1;
	public static final byte ACT_SESSION = 2;
	public static final byte SESS_LOGIC_READS = 3;
	public static final byte LOCK_WAIT_SESS = 4;
	public static final byte EXECUTION = 5;
	public static final byte DATA_TIME = 6;
	
	/**
	 * Nine placeholders: six values, the sample time, then the save time twice, once as a full
	 * timestamp and once as the hour only.
	 */
	public static final String INSERT_DB_PERFMON_SQL = 
			"insert into DB_PERFMON ( "
			+"host_name, db_sid, act_session, session_logic_reads, lock_wait_session, execution, "
			+"collect_time, saved_time, saved_hh "
			+") values ( ? , ? , ? , ? , ? , ?, "
			+"to_char(?, 'YYYYMMDDHH24MISS'), TO_CHAR(?, 'YYYYMMDDHH24MISS'), TO_CHAR(?,'HH24') "
			+")";
}
