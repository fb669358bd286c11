package pl.edu.sybeto.yadda.tools.hsqldb;

import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

import pl.edu.sybeto.yadda.bean.ILifeCycleAware;
import pl.edu.sybeto.yadda.bean.ILifeCycleListener;

/**
 * This class is in charge of proper shutting down the HSQL database.
 * <p> Its job needs not only be shutting down the database, but also logging
 * this event as a reason it encompasses.
 * 
 *
 */
public class Shutdown implements ILifeCycleAware,  DisposableBean {
	private static final Logger log = LoggerFactory.getLogger(Shutdown.class);

	/**
	 * Both shutdown() and destroy() can be called, and this flag makes SHUTDOWN run only once.
	 */
	private boolean beenShutDown = false;
	private SimpleJdbcTemplate jdbc;
	private String file = null;


	public Shutdown() {
		log.trace("Create shutdown...");
	}
	
	public Shutdown(SimpleJdbcTemplate template) {
		this();
		this.jdbc = template;
	}
	
	public Shutdown(DataSource ds) {
		this();
		this.jdbc = new SimpleJdbcTemplate(ds);
	}
	/**
	 * The flag is set before SHUTDOWN runs, so a failing SHUTDOWN is never retried. jdbc must be
	 * set, which only the template and DataSource constructors do.
	 */
	private void conditionalShutdown() {
		if( ! this.beenShutDown ) {
			this.beenShutDown = true;
			log.debug("Shutdown is shutting down database.");
			// HSQL's SHUTDOWN statement closes the database itself, not just this connection.
			jdbc.getJdbcOperations().execute("SHUTDOWN");
			if (file!=null) {
				log.info( "HSQL database (file: "+file+") has been shut down.");
			} else {
				log.info( "HSQL database has been shut down.");
			}
			
		}

	}

	/* Lifecycle aware Interface
	 */
	@Override
	public String addLifeCycleListener(ILifeCycleListener listener) {
		// - not yet implemented
		return null;
	}
	@Override
	public void shutdown() throws Exception {
		log.trace("Called from shutdown.");
		conditionalShutdown();
	}

	@Override
	public void configure(Map<String, String> parameters) throws Exception {
		// - not yet implemented
	}

	@Override
	public void init() throws Exception {
		// - not yet implemented
	}

	@Override
	public void removeAllListeners() {
		// - not yet implemented
	}

	@Override
	public void removeLifeCycleListener(ILifeCycleListener listener) {
		// - not yet implemented
	}

	@Override
	public void removeLifeCycleListener(String listenerID) {
		// - not yet implemented
	}
	
	/* Disposable Bean Interface
	 */
	 public void destroy() throws Exception {
			log.trace("Called from destroy.");
			conditionalShutdown();
	 }

	 public void afterPropertiesSet() throws Exception {
		 log.trace("After props set...");
	 }

	/* Getters and Setters
	 */
	public String getFile() {
		return file;
	}
	/**
	 * Used only in the log message after shutdown.
	 */
	public void setFile(String file) {
		this.file = file;
	}

}
