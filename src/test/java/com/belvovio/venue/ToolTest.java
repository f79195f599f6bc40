/*
 * Plain JUnit checks of Tool's static validators and time helpers, each tested with values on both
 * sides of the rule; no Android runtime is needed, so the class does not extend AppTest.
 */
package com.belvovio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvovio.util.Tool;

import org.junit.Test;

/** The rules of com.belvovio.util.Tool that sign-in, settings, the booking form and the lists use. */
public class ToolTest {

	@Test
	public void mobileIsElevenDigitsStartingWithOne() {
		assertTrue(Tool.isMobile("13912345678"));
		// Null and empty must give false rather than throw; the other bad values miss by one
		// digit, start with 2, hold a letter or have a leading space.
		for (String bad : new String[] { null, "", "1391234567", "139123456789", "23912345678", "1391234567a", " 13912345678" }) {
			assertFalse(bad, Tool.isMobile(bad));
		}
	}

	@Test
	public void emailNeedsNameAtDomainDotTld() {
		for (String good : new String[] { "a@b.cn", "run.fast+1@my-mail.example.com", "x_y@qq.com" }) {
			assertTrue(good, Tool.checkEmail(good));
		}
		for (String bad : new String[] { null, "", "run@example", "run@example.c", "@qq.com", "a b@qq.com", "a@qq.com.", "a@@qq.com" }) {
			assertFalse(bad, Tool.checkEmail(bad));
		}
	}

	@Test
	public void compareTimeIsChronological() {
		assertTrue(Tool.compareTime("2025-06-01 09:30", "2025-06-01 10:00") < 0);
		assertEquals(0, Tool.compareTime("2025-06-01 10:00", "2025-06-01 10:00"));
		assertTrue(Tool.compareTime("2025-06-01 23:59", "2025-06-02 00:00") < 0);
		assertTrue(Tool.compareTime("2025-12-31 08:00", "2026-01-01 07:00") < 0);
		// 9:00 without a leading zero still comes before 10:00; compared as strings, 9 would sort
		// after 1, so the comparison must go by time.
		assertTrue(Tool.compareTime("2025-06-01 9:00", "2025-06-01 10:00") < 0);
	}

	@Test
	public void formatTimeTurnsServiceTimesIntoDisplayTimes() {
		assertEquals("2025-06-01 10:05", Tool.formatTime("2025-06-01T10:05:59"));
		// Seconds and fractions are dropped and the T becomes a space, while a value with no date
		// part comes back unchanged.
		assertEquals("2025-06-01 10:05", Tool.formatTime("2025-06-01T10:05:59.123"));
		assertEquals("10:05", Tool.formatTime("10:05"));
		assertNull(Tool.formatTime(null));
	}
}
