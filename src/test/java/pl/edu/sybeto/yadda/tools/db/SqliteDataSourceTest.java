package pl.edu.sybeto.yadda.tools.db;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqliteDataSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int pragma(Connection connection, String name) throws Exception {
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery("PRAGMA " + name);
		rs.next();
		int value = rs.getInt(1);
		st.close();
		return value;
	}

	@Test
	public void everyConnectionGetsThePragmas() throws Exception {
		SqliteDataSource ds = new SqliteDataSource();
		ds.setDriverClassName("org.sqlite.JDBC");
		ds.setUrl("jdbc:sqlite:" + tmp.newFile("test.db").getAbsolutePath());
		Connection first = ds.getConnection();
		Connection second = ds.getConnection();
		// Both connections are checked because these settings are held per connection; synchronous
		// 0 is OFF, so SQLite skips syncing on writes.
		for (Connection connection : new Connection[] { first, second }) {
			assertEquals(0, pragma(connection, "synchronous"));
			assertEquals(40000, pragma(connection, "cache_size"));
			assertEquals(8192, pragma(connection, "page_size"));
		}
		first.close();
		second.close();
		ds.close();
	}
}
