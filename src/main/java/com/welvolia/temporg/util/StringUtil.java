/*
 * Emptiness check; unlike StringUtils.isBlank, it does not count a string of spaces as empty.
 */
package com.welvolia.temporg.util;

public class StringUtil {

	/** null 或 "" 时为 true */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
