/*
 * Tests Shutdown, which stops a file-based HSQLDB database through a data source, either when a
 * Spring context destroys it or when shutdown is called directly. A counting data source records
 * how many connections are opened, and the HSQLDB lock file shows whether the database is still
 * open. Both tests expect exactly one shutdown, whichever of shutdown and destroy comes first.
 */
package pl.edu.sybeto.yadda.tools.hsqldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class ShutdownTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Counts getConnection calls so the tests can tell how many times the database was reached.
	 */
	static class CountingDataSource extends DriverManagerDataSource {
		int connections;

		CountingDataSource(String url) {
			super(url, "SA", "");
		}

		@Override
		public Connection getConnection() throws SQLException {
			connections++;
			return super.getConnection();
		}
	}

	private File lock;

	private CountingDataSource openDatabase() throws Exception {
		File db = new File(tmp.getRoot(), "db");
		// HSQLDB keeps a .lck file beside the database files while the database is open, so its
		// removal signals a completed shutdown.
		lock = new File(tmp.getRoot(), "db.lck");
		CountingDataSource ds = new CountingDataSource("jdbc:hsqldb:file:" + db.getAbsolutePath());
		Connection connection = ds.getConnection();
		connection.createStatement().execute("CREATE TABLE t (id INT)");
		connection.close();
		assertTrue(lock.exists());
		return ds;
	}

	@Test
	public void contextDestroyShutsTheDatabaseDownOnce() throws Exception {
		CountingDataSource ds = openDatabase();
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBeanDefinition("shutdown", BeanDefinitionBuilder.rootBeanDefinition(Shutdown.class)
				.addConstructorArgValue(ds).getBeanDefinition());
		ctx.refresh();
		Shutdown shutdown = ctx.getBean(Shutdown.class);
		ctx.close();
		assertFalse(lock.exists());
		shutdown.shutdown();
		// One connection from openDatabase plus one for the shutdown; a second shutdown attempt
		// would raise the count to three.
		assertEquals(2, ds.connections);
	}

	@Test
	public void shutdownBeforeDestroyRunsOnce() throws Exception {
		CountingDataSource ds = openDatabase();
		Shutdown shutdown = new Shutdown(ds);
		shutdown.shutdown();
		assertFalse(lock.exists());
		shutdown.destroy();
		// The same count of two shows that destroy after an explicit shutdown opens no further
		// connection.
		assertEquals(2, ds.connections);
	}
}
