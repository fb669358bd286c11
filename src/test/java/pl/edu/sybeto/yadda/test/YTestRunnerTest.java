/*
 * Tests a runner that drives a test's pre, run and post hooks through warm-up and timed rounds,
 * using a counting stub, and checks the timing figures and the error the runner reports.
 */
package pl.edu.sybeto.yadda.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class YTestRunnerTest {

	static class CountingTest implements YTest {
		int pre, runs, post;
		final int failOnRun;
		final Exception failure = new Exception("run failed");

		CountingTest(int failOnRun) {
			this.failOnRun = failOnRun;
		}

		@Override
		public void preTest() {
			pre++;
		}

		@Override
		public void runTest() throws Exception {
			// The pre-increment counts this call first, so failOnRun 4 fails the fourth call, and
			// 0 never matches because runs is at least one here.
			if (++runs == failOnRun) {
				throw failure;
			}
		}

		@Override
		public void postTest() {
			post++;
		}
	}

	@Test
	public void runsWarmupsThenTimedRuns() {
		CountingTest test = new CountingTest(0);
		YTestResult result = new YTestRunner().runTest(test, 2, 3);
		assertNull(result.getError());
		// Two warm-up rounds plus three timed rounds give five pre and post calls, but only the
		// three timed rounds are counted and timed.
		assertEquals(5, test.pre);
		assertEquals(5, test.post);
		assertEquals(3, result.getTestRuns());
		assertEquals(3, result.getTestTimes().length);
		assertEquals(result.getTotalTime() / 3, result.getAvgTime());
		assertFalse(result.getEndDate().before(result.getStartDate()));
	}

	@Test
	public void failingRunEndsWithTheErrorInTheResult() {
		CountingTest test = new CountingTest(4);
		YTestResult result = new YTestRunner().runTest(test, 2, 3);
		assertSame(test.failure, result.getError());
		// With two warm-ups, the fourth call is the second timed round, and a run that fails
		// leaves the result with no per-round times.
		assertEquals(4, test.runs);
		assertNull(result.getTestTimes());
	}
}
