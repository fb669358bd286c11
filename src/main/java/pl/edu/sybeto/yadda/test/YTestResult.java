/*
 * Holds one YTestRunner.runTest outcome as plain fields with no checks or computation, so every
 * value is whatever the runner sets.
 */
package pl.edu.sybeto.yadda.test;

import java.util.Date;

/**
 * Result of YTestRunner.runTest. After a failure only the dates and the error are set.
 */
public class YTestResult {

	/**
	 * Dates are kept as given, not copied, so changing them later changes this result.
	 */
	private Date startDate;
	private Date endDate;
	private Exception error;
	/**
	 * Stays 0 after a failure, as do avgTime and testRuns.
	 */
	private long totalTime;
	private long avgTime;
	private int testRuns;
	/**
	 * Null after a failure; the setter and getter share the array with the caller, so changes to
	 * it show here.
	 */
	private long[] testTimes;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public long getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(long avgTime) {
		this.avgTime = avgTime;
	}

	public int getTestRuns() {
		return testRuns;
	}

	public void setTestRuns(int testRuns) {
		this.testRuns = testRuns;
	}

	public long[] getTestTimes() {
		return testTimes;
	}

	public void setTestTimes(long[] testTimes) {
		this.testTimes = testTimes;
	}
}
