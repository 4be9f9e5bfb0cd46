/*
 * Checks the project's static helpers against fixed inputs: TimeUtil date arithmetic and day-slot
 * indexing, the ECBTools round trip, the CharactersFilterUtil name filters, and log-level gating
 * through BaseAbs and LogUtil. The slot and logging tests change shared static settings and
 * restore them in finally blocks so other tests see the defaults.
 */
package com.pelvelio.tools;

import static org.junit.Assert.*;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.pelvelio.apps.appCommonCurd.util.CharactersFilterUtil;
import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.TestDb;
import com.pelvelio.log.LogUtil;
import com.pelvelio.util.TimeUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolsTest {

	@BeforeClass
	public static void setUp() {
		TestDb.init();
	}

	private static Timestamp at(String time) {
		return Timestamp.valueOf(time);
	}

	@Test
	public void timeCalculations() throws Exception {
		Timestamp monday = at("2024-03-04 10:17:20");
		// In these cases the third argument 1 adds and 2 subtracts: two weeks on gives 03-18, one
		// day back gives 03-03, and the next line expects 40 seconds added, 10:17:20 to 10:18:00.
		assertEquals(at("2024-03-18 10:17:20"), TimeUtil.calculateTime(monday, Calendar.WEEK_OF_MONTH, 1, 2));
		assertEquals(at("2024-03-03 10:17:20"), TimeUtil.calculateTime(monday, Calendar.DAY_OF_MONTH, 2, 1));
		assertEquals(at("2024-03-04 10:18:00"), TimeUtil.calculateTime(monday, 10, 1, 40));
		assertSame(monday, TimeUtil.calculateTime(monday, Calendar.YEAR, 1, 1));

		// A request for 1 gives 03-11, a week on at the same time of day; 9 gives null.
		assertEquals(at("2024-03-11 10:17:20"), TimeUtil.getNextWeekDay(1, monday));
		assertNull(TimeUtil.getNextWeekDay(9, monday));

		assertTrue(TimeUtil.diffTimeCompareTo(monday, Time.valueOf("10:17:19")));
		assertFalse(TimeUtil.diffTimeCompareTo(Time.valueOf("10:17:20"), monday));
		assertFalse(TimeUtil.diffTimeCompareTo(monday, at("2000-01-01 09:00:00")));

		// 37040 is the number of seconds from midnight to 10:17:20: 36000 + 1020 + 20.
		assertEquals(37040, TimeUtil.getTimeIndexC(monday, 10));
		assertEquals(at("2024-03-04 10:00:00"), TimeUtil.getScopeTime(monday));
		// "1:2:08:30" lands two days on at 08:30, while a string with only two fields gives null.
		assertEquals(at("2024-03-06 08:30:00"), TimeUtil.getStrTime("1:2:08:30", monday));
		assertNull(TimeUtil.getStrTime("1:2", monday));
		assertEquals(10, TimeUtil.getWeekOfYear(at("2024-03-06 00:00:00")));
		assertEquals(11, TimeUtil.getWeekOfYear(at("2025-03-09 00:00:00")));
		// 2024 is a leap year, so February 29 is the month's last day and the 28th is not.
		assertTrue(TimeUtil.isMonthMaximumDay(at("2024-02-29 12:00:00").getTime()));
		assertFalse(TimeUtil.isMonthMaximumDay(at("2024-02-28 12:00:00").getTime()));
	}

	@Test
	public void timeSlotsFollowTheGranularity() throws Exception {
		int granularity = ConfInfo.minGranularity;
		try {
			// The old value is saved first because slot sizes come from this static field. The
			// expected values fit half-hour slots: slot 5 spans 02:30 to 03:00, 10:45 is slot 21
			// (645 / 30 = 21.5, truncated), and 10:30 minus 10:17:20 is 760 seconds.
			ConfInfo.minGranularity = 7;
			TimeUtil.initTime(at("2024-03-04 00:00:00"));
			Timestamp begin = at("2024-03-04 00:00:00");
			Timestamp end = at("2024-03-04 00:00:00");
			TimeUtil.getIndexTime(begin, end, 5);
			assertEquals(at("2024-03-04 02:30:00"), begin);
			assertEquals(at("2024-03-04 03:00:00"), end);
			assertEquals(21, TimeUtil.getTimeIndex(at("2024-03-04 10:45:00")));
			assertEquals(760, TimeUtil.getSecondToNextPos(at("2024-03-04 10:17:20")));
			// The new value takes effect without another initTime; these values fit quarter-hour
			// slots, 645 / 15 = 43, and a stamp on a later day takes the last of 96 slots, 95.
			ConfInfo.minGranularity = 8;
			assertEquals(43, TimeUtil.getTimeIndex(at("2024-03-04 10:45:00")));
			assertEquals(95, TimeUtil.getTimeIndex(at("2024-03-06 10:45:00")));
			// the day is compared as a whole, across month and year ends
			TimeUtil.initTime(at("2024-01-31 00:00:00"));
			assertEquals(43, TimeUtil.getTimeIndex(at("2024-01-31 10:45:00")));
			TimeUtil.initTime(at("2024-01-15 00:00:00"));
			assertEquals(95, TimeUtil.getTimeIndex(at("2024-01-16 10:45:00")));
			TimeUtil.initTime(at("2024-01-01 00:00:00"));
			assertEquals(0, TimeUtil.getTimeIndex(at("2023-12-31 23:00:00")));

			// an unset (1970) stamp takes the first entry, then the earliest and the latest are kept
			ConcurrentHashMap<Integer, Timestamp> times = new ConcurrentHashMap<Integer, Timestamp>();
			times.put(1, at("2024-01-01 09:00:00"));
			times.put(2, at("2024-01-01 17:30:00"));
			times.put(3, at("2024-01-01 12:00:00"));
			Timestamp min = new Timestamp(0);
			Timestamp max = new Timestamp(0);
			// min and max are changed in place, and the asserts read those same objects.
			TimeUtil.getMaxMinTime(min, max, times);
			assertEquals(at("2024-01-01 09:00:00"), min);
			assertEquals(at("2024-01-01 17:30:00"), max);
		} finally {
			ConfInfo.minGranularity = granularity;
		}
	}

	@Test
	public void ecbEncodeThenDecode() throws Exception {
		ECBTools des = new ECBTools();
		String text = "a longer text than one line of Base64 holds, 中文 included, to cross a line break";
		String encoded = des.encode(text);
		assertNotEquals(text, encoded);
		assertEquals(text, des.decode(encoded));
	}

	@Test
	public void charactersFilter() {
		// A plain name is kept, but a name holding a semicolon, a "--" comment or a newline
		// becomes a single space.
		assertEquals("t_call", CharactersFilterUtil.filterTableName("t_call"));
		assertEquals(" ", CharactersFilterUtil.filterTableName("t_call; drop table x"));
		assertEquals(" ", CharactersFilterUtil.filterTableName("t_call -- x"));
		assertEquals(" ", CharactersFilterUtil.filterTableName("t_call\n; drop table x"));
		// The quote is dropped from a column name; a quote is flagged even after a newline, while
		// a hyphen is not.
		assertEquals("ab", CharactersFilterUtil.filterColumn("a'b"));
		assertTrue(CharactersFilterUtil.isContainSpecialcharacters("a'b"));
		assertTrue(CharactersFilterUtil.isContainSpecialcharacters("a\nb'"));
		assertFalse(CharactersFilterUtil.isContainSpecialcharacters("a-b"));
	}

	@Test
	public void logLevelsAndLoggers() {
		ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("toolsTest");
		logger.setLevel(Level.DEBUG);
		// The logger is non-additive, so events stop here and the ListAppender counts only this
		// logger's output.
		logger.setAdditive(false);
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		logger.addAppender(events);
		try {
			BaseAbs.setLevel("WARN");
			// An unknown name leaves WARN in force, so of the next four calls only warn and error
			// are kept.
			BaseAbs.setLevel("unknown");
			LogUtil.debug("d", logger);
			LogUtil.info("i", logger);
			LogUtil.warn("w", logger);
			LogUtil.error(new Exception("e"), logger);
			assertEquals(2, events.list.size());
			assertTrue(events.list.get(1).getMessage().startsWith("java.lang.Exception: e\n"));
			BaseAbs.setLevel("ERROR");
			// Under ERROR the warning is dropped; the lower-case "debug" is accepted and lets the
			// next debug call through.
			LogUtil.warn("w", logger);
			assertEquals(2, events.list.size());
			BaseAbs.setLevel("debug");
			LogUtil.debug("d", logger);
			assertEquals(3, events.list.size());
		} finally {
			// The level is global, so it is put back for the other tests.
			BaseAbs.setLevel("DEBUG");
			logger.detachAppender(events);
		}
		// 86400000 ms is one day after the epoch; with a null second argument the Date's millis
		// carry over unchanged.
		assertEquals(new Timestamp(86400000L), new ConfInfo().getTimestamp(new java.util.Date(86400000L), null));

		// no logback.xml in the working folder: the class's own logger
		Logger plain = LogUtil.getLogger(ToolsTest.class, null);
		assertEquals(ToolsTest.class.getName(), plain.getName());
		assertEquals(ToolsTest.class.getName(), LogUtil.getLogger(ToolsTest.class, "app").getName());
	}
}
