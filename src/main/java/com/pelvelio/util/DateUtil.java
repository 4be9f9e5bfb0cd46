/*
 * Formats dates as text, building a new SimpleDateFormat on every call, so no formatter is shared
 * between threads.
 */
package com.pelvelio.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** Null for a null date. */
	public static String convertDateToString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String convertTimeSampToString(Timestamp time) {
		return convertDateToString(time, "yyyy-MM-dd HH:mm:ss");
	}
}
