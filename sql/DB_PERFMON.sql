-- DB_PERFMON: the rows that XmCustomSamsungLife writes every 10 seconds (INSERT_DB_PERFMON_SQL).
CREATE TABLE DB_PERFMON (
	host_name           VARCHAR(64),
	db_sid              VARCHAR(64),
	act_session         NUMERIC(20),
	session_logic_reads NUMERIC(20),
	lock_wait_session   NUMERIC(20),
	execution           NUMERIC(20),
	collect_time        VARCHAR(14),
	saved_time          VARCHAR(14),
	saved_hh            VARCHAR(2)
);
