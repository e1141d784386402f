/*
 * Null-tolerant string helpers.
 */
package com.welvolia.temporg.util;

public class StringUtils {

	/** null, "" 或只含空白时为 true */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 可为 null 的 trim */
	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/** 每隔 interval 个字符插入 insert（末尾不插入），用来把姓名折行 */
	public static String intevalInsertStr(String str, int interval, String insert) {
		// null and a non-positive interval return str unchanged, so interval 0 cannot loop
		// forever.
		if (str == null || interval <= 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		// For example, "ABCDEFG", 3, "\n" gives "ABC\nDEF\nG", and "ABCDEF" gives "ABC\nDEF" with
		// no trailing insert.
		for (int i = 0; i < str.length(); i += interval) {
			if (i > 0) {
				sb.append(insert);
			}
			sb.append(str, i, Math.min(i + interval, str.length()));
		}
		return sb.toString();
	}
}
