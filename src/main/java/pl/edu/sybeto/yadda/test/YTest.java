package pl.edu.sybeto.yadda.test;

/**
 * A test run by YTestRunner: preTest and postTest wrap each run, and only runTest is timed.
 */
public interface YTest {

	void preTest() throws Exception;

	/**
	 * Only this call is timed; preTest and postTest stay out of the figures.
	 */
	void runTest() throws Exception;

	void postTest() throws Exception;
}
