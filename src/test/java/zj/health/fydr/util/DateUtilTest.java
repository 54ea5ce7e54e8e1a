/*
 * Checks how DateUtil formats and parses dates, where it puts week bounds and which Chinese
 * weekday names it gives. All of it uses two fixed dates in the same week.
 */
package zj.health.fydr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * 20 December 2026 is a Sunday, so the week tests cover a mid-week day and the last day of a
	 * week.
	 */
	private static final Date SUNDAY = DateUtil.parseDate2("20261220");
	private static final Date WEDNESDAY = DateUtil.parseDate2("20261216");

	@Test
	public void formatsAndParses() {
		assertEquals("20261216", DateUtil.formatDate2(WEDNESDAY));
		assertEquals("2026-12-16 00:00", DateUtil.formatDate4(WEDNESDAY.getTime()));
		// A null date formats to an empty string, and text that cannot be parsed gives null rather
		// than throwing.
		assertEquals("", DateUtil.formatDate2((Date) null));
		assertNull(DateUtil.parseDate2("tomorrow"));
		assertEquals("2026/12/16", new DateUtil().simpleDate1("2026-12-16"));
	}

	@Test
	public void weeksRunFromMondayToSunday() {
		assertEquals("20261214", DateUtil.formatDate2(DateUtil.getWeekStart(WEDNESDAY)));
		assertEquals("20261220", DateUtil.formatDate2(DateUtil.getWeekEnd(WEDNESDAY)));
		// A Sunday stays in the week that began the Monday before, not the week that starts the
		// next day.
		assertEquals("20261214", DateUtil.formatDate2(DateUtil.getWeekStart(SUNDAY)));
		assertEquals("20261220", DateUtil.formatDate2(DateUtil.getWeekEnd(SUNDAY)));
	}

	@Test
	public void weekdayNamesInEveryForm() {
		assertEquals("星期日", DateUtil.dateToWeek(SUNDAY));
		assertEquals("星期三", DateUtil.dateToWeek("2026-12-16"));
		assertEquals("星期三", DateUtil.dateToWeek("16/12/2026", "dd/MM/yyyy"));
		assertEquals("星期日", DateUtil.dateToWeek("20261220", new SimpleDateFormat("yyyyMMdd")));
		assertNull(DateUtil.dateToWeek("tomorrow"));
	}
}
