package pl.edu.sybeto.yadda.tools.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbcp2.BasicDataSource;

public class SqliteDataSource extends BasicDataSource {
	@Override
	public Connection getConnection() throws SQLException {		
		Connection connection = super.getConnection();
		Statement st=connection.createStatement();
		// Skips waiting for writes to reach disk, trading durability for speed.
		st.executeUpdate("PRAGMA synchronous = off");
		st.executeUpdate("PRAGMA cache_size = 40000");
		st.executeUpdate("PRAGMA page_size = 8192");
		st.close();
		return connection;
	}
}
