/*
 * Tests a producer-consumer thread by feeding strings through produce and finish and recording
 * what a subclass's consume receives. One test checks that items arrive in order on a thread other
 * than the producer's, and the other checks that an exception thrown in consume surfaces at the
 * producer, from either produce or finish.
 */
package pl.edu.sybeto.yadda.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConsumerThreadTest {

	static class Collector extends ConsumerThread<String> {
		final List<String> consumed = new ArrayList<String>();
		final Exception failure = new Exception("cannot consume");
		Thread consumer;

		Collector() {
			// Passes the test's own thread, which later calls produce and finish, to the base
			// constructor.
			super(Thread.currentThread());
		}

		@Override
		protected void consume(String item) throws Exception {
			// Recorded on every call so the test can tell which thread did the consuming.
			consumer = Thread.currentThread();
			if (item.equals("bad")) {
				throw failure;
			}
			consumed.add(item);
		}
	}

	@Test
	public void consumesEveryItemOnItsOwnThread() throws Exception {
		Collector collector = new Collector();
		collector.start();
		for (String item : new String[] { "a", "b", "c", "d", "e" }) {
			collector.produce(item);
		}
		collector.finish();
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), collector.consumed);
		assertNotSame(Thread.currentThread(), collector.consumer);
	}

	@Test
	public void consumerFailureComesBackToTheProducer() throws Exception {
		Collector collector = new Collector();
		collector.start();
		try {
			collector.produce("bad");
			// Extra items give the failure from the first item a chance to come back through
			// produce; if none does, finish must rethrow it, and reaching fail means neither did.
			for (int i = 0; i < 10; i++) {
				collector.produce("more");
			}
			collector.finish();
			fail();
		} catch (Exception e) {
			assertSame(collector.failure, e);
		}
	}
}
