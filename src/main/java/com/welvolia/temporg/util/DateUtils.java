/*
 * Thin wrappers over SimpleDateFormat that build a new formatter on every call, so no instance is
 * shared between threads; a parse failure comes back as null.
 */
package com.welvolia.temporg.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** 按 pattern 解析日期，解析失败返回 null */
	public static Date parseStringToDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String parseDateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getCurrentDateStr(String pattern) {
		return parseDateToString(new Date(), pattern);
	}
}
