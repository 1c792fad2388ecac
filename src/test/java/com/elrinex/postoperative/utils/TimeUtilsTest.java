/*
 * Checks that parseDate gives the same instant for slash and dash dates, and that getECGFileTime
 * falls in 2015 in the default time zone.
 */
package com.elrinex.postoperative.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class TimeUtilsTest {

	@Test
	public void slashDateTimeParsesAndEcgFileTimeIsIn2015() throws Exception {
		Date dash = TimeUtils.parseDate("2024-05-01 08:30:15");
		assertNotNull(dash);
		assertEquals(dash, TimeUtils.parseDate("2024/05/01 08:30:15"));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(TimeUtils.getECGFileTime());
		assertEquals(2015, c.get(Calendar.YEAR));
	}
}
