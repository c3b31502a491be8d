-- Stand-in for the Oracle database, on PostgreSQL: pgjdbc sends setTimestamp values with no type,
-- which makes to_char(?, 'YYYYMMDDHH24MISS') ambiguous there. This to_char(text, text) takes them
-- as timestamps, so INSERT_DB_PERFMON_SQL runs unchanged.
CREATE OR REPLACE FUNCTION to_char(text, text) RETURNS text
	AS $$ SELECT pg_catalog.to_char($1::timestamp, $2) $$ LANGUAGE sql STABLE;
