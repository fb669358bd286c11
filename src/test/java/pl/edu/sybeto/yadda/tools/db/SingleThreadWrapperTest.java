/*
 * Tests a wrapper that proxies an object so that its calls run on one dedicated worker thread. One
 * test builds the wrapper from a Spring context and checks that calls leave the caller's thread,
 * share a single thread, and that closing the context ends that thread. The other checks that an
 * exception from the target reaches the caller unwrapped.
 */
package pl.edu.sybeto.yadda.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SingleThreadWrapperTest {

	/**
	 * Returns the thread it runs on, so a proxied call reveals which thread served it.
	 */
	public static class CurrentThread implements Callable<Thread> {
		@Override
		public Thread call() {
			return Thread.currentThread();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void everyCallRunsOnOneDedicatedThread() throws Exception {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("tools/single-thread.xml");
		Callable<Thread> wrapped = ctx.getBean("currentThread", Callable.class);
		Thread worker = wrapped.call();
		assertNotSame(Thread.currentThread(), worker);
		assertSame(worker, wrapped.call());

		// Closing the context destroys the wrapper bean, which must let the worker thread end
		// within the five-second join.
		ctx.close();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void targetExceptionReachesTheCallerAsItself() throws Exception {
		final SQLException failure = new SQLException("locked");
		SingleThreadWrapper wrapper = new SingleThreadWrapper(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				throw failure;
			}
		}, new Class[] { Callable.class });
		// Built by hand, the wrapper needs the same init callback Spring would call before
		// getObject is used; destroy in the finally block stops the worker.
		wrapper.afterPropertiesSet();
		try {
			((Callable<Object>) wrapper.getObject()).call();
			fail();
		} catch (SQLException e) {
			assertSame(failure, e);
		} finally {
			wrapper.destroy();
		}
	}
}
