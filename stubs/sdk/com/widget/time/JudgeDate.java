// Stand-in for com.widget.time.JudgeDate (date-time wheel library), which is not available here.
// Only the member the app calls: a strict check that a text is a date in the given pattern.
package com.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/** true when the whole of s parses, non-leniently, with pattern; false for null or "". */
	public static boolean isDate(String s, String pattern) {
		if (s == null || s.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(s, pos) != null && pos.getIndex() == s.length();
	}
}
