/*
 * Stand-in for the Oracle database, for tests and local runs only; it is never in the jar. It takes
 * jdbc:oracle:thin:@HOST:PORT:SID and hands the connection on to PostgreSQL's driver as
 * jdbc:postgresql://HOST:PORT/SID with the same id and pw. In production Oracle's own driver is used.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
	private static final String PREFIX = "jdbc:oracle:thin:@";
	
	static{
		try{
			DriverManager.registerDriver(new OracleDriver());
		}catch(SQLException e){
			throw new ExceptionInInitializerError(e);
		}
	}
	
	@Override
	public Connection connect(String url, Properties info) throws SQLException{
		if(acceptsURL(url) == false) return null;
		// Only the @HOST:PORT:SID form is handled, unlike Oracle's driver, which also accepts
		// @//HOST:PORT/SERVICE; here that form throws an index error.
		String[] part = url.substring(PREFIX.length()).split(":");
		return new org.postgresql.Driver().connect("jdbc:postgresql://"+part[0]+":"+part[1]+"/"+part[2], info);
	}
	
	@Override
	public boolean acceptsURL(String url){
		return url != null && url.startsWith(PREFIX);
	}
	
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info){
		return new DriverPropertyInfo[0];
	}
	
	@Override
	public int getMajorVersion(){
		return 1;
	}
	
	@Override
	public int getMinorVersion(){
		return 0;
	}
	
	@Override
	public boolean jdbcCompliant(){
		return false;
	}
	
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException{
		throw new SQLFeatureNotSupportedException();
	}
}
