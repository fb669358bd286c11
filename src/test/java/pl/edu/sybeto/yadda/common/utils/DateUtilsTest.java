/*
 * Tests DateUtils' compact date strings: each precision keeps the fields down to its own, and the
 * read helpers take fields back out of such a string.
 */
package pl.edu.sybeto.yadda.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import pl.edu.sybeto.yadda.common.utils.DateUtils.Precision;

public class DateUtilsTest {

	private static Date march5th1405() {
		Calendar cal = DateUtils.getCalendar();
		// Clearing drops the current time's seconds and milliseconds, so the date is exactly
		// 14:05:00.000.
		cal.clear();
		cal.set(2007, Calendar.MARCH, 5, 14, 5);
		return cal.getTime();
	}

	@Test
	public void writesAtMinuteAndReadsDatePartsBack() {
		// At MINUTE the fields 2007, 03, 05, 14 and 05 are joined with no separators.
		String text = DateUtils.dateToString(march5th1405(), Precision.MINUTE);
		assertEquals("200703051405", text);
		// Year, month and day are read back from their positions in the string.
		assertEquals("2007", DateUtils.yearFromString(text));
		assertEquals("03", DateUtils.monthFromString(text));
		assertEquals("05", DateUtils.dayFromString(text));
	}

	@Test
	public void eachPrecisionDropsTheFinerFields() {
		Date date = march5th1405();
		assertEquals("2007030514", DateUtils.dateToString(date, Precision.HOUR));
		assertEquals("20070305", DateUtils.dateToString(date, Precision.DAY));
		assertEquals("200703", DateUtils.dateToString(date, Precision.MONTH));
		assertEquals("2007", DateUtils.dateToString(date, Precision.YEAR));
	}

	@Test
	public void tooShortTextGivesNull() {
		// The text is too short to hold the field, and a null date likewise gives null rather than
		// an exception.
		assertNull(DateUtils.monthFromString("2007"));
		assertNull(DateUtils.dayFromString("200703"));
		assertNull(DateUtils.dateToString(null, Precision.DAY));
	}
}
