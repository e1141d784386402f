// Stand-in for the Juhe data SDK request parameters (com.thinkland.sdk.android.Parameters), which
// is not available here. Only the member the app calls: ordered key/value pairs.
package com.thinkland.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Parameters {

	private final List<String[]> pairs = new ArrayList<String[]>();

	public void add(String key, String value) {
		pairs.add(new String[] { key, value });
	}

	/** The pairs URL-encoded (UTF-8) as key=value&key=value, in the order added. */
	String toQueryString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
		}
		return sb.toString();
	}
}
