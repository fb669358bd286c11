/*
 * Benchmarks a YTest by running it for a number of untimed warmup rounds, then for a number of
 * timed rounds. The start and end dates, per-run times, total time and average time go into a
 * YTestResult. Any exception in either phase stops the loop at once and returns a result with only
 * the dates and the error set.
 */
package pl.edu.sybeto.yadda.test;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YTestRunner {

    private static final Logger log = LoggerFactory.getLogger(YTestRunner.class);

    public YTestResult runTest(YTest test, int warmups, int runs) {
        YTestResult res = new YTestResult();
        res.setStartDate(new Date());
        int i = 0;
        while (i < warmups) {
            try {
                test.preTest();
                test.runTest();
                test.postTest();
                i++;
            } catch (Exception e) {
                log.error("Error occured during warmup test runs", e);
                res.setEndDate(new Date());
                res.setError(e);
                return res;
            }
        }
        long[] times = new long[runs];
        long totalTime = 0;
        i = 0;
        while (i < runs) {
            try {
                test.preTest();
                // Only runTest is timed, in milliseconds, so the time spent in preTest and
                // postTest is never counted.
                long start = System.currentTimeMillis();
                test.runTest();
                times[i] = System.currentTimeMillis() - start;
                totalTime += times[i];
                test.postTest();
                i++;
            } catch (Exception e) {
                log.error("Error occured during test run #" + i, e);
                res.setEndDate(new Date());
                res.setError(e);
                return res;
            }
        }
        res.setEndDate(new Date());
        res.setTotalTime(totalTime);
        res.setTestRuns(runs);
        res.setTestTimes(times);
        // Integer division truncates: 10 ms in total over 3 runs gives an average of 3.
        res.setAvgTime(totalTime / runs);
        return res;
    }

}
