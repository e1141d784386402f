/*
 * Loads the bundled properties file from assets; a missing or unreadable file only logs an error.
 */
package com.welvolia.temporg.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	/** 应用自带的配置文件（assets/temporg.properties） */
	private static final String FILE_NAME = "temporg.properties";

	/** 读取配置；读取失败时返回空的 Properties，从不返回 null */
	public static Properties getProperties(Context context) {
		Properties props = new Properties();
		try {
			InputStream in = context.getAssets().open(FILE_NAME);
			try {
				props.load(in);
			} finally {
				// Closed in finally, so a load() failure still closes the stream before the catch
				// logs it.
				in.close();
			}
		} catch (IOException e) {
			Log.e("PropertiesUtil", "read " + FILE_NAME + " failed: " + e.getMessage());
		}
		return props;
	}
}
