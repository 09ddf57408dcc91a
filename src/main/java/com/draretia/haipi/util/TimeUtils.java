/*
 * Formats dates as text in fixed patterns, building a new SimpleDateFormat on each call.
 */
package com.draretia.haipi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String dateToStrLong(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/**
	 * 某月最后一天
	 * @param month 从1开始的月份
	 * @return yyyy-MM-dd
	 */
	public static String getlastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time so only the set date remains; day 1 of the month is set
		// before asking for its maximum, so February of a leap year gives 29.
		cal.clear();
		cal.set(year, month - 1, 1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
	}
}
