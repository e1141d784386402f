/*
 * One shared handler that init() installs as the default for all threads. It logs the throwable,
 * overwrites crash.log with the thread name and stack trace, then passes the throwable on to the
 * handler found at install time.
 */
package com.welvolia.temporg.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * 全局未捕获异常处理：记录异常（日志 + 应用 files 目录下的 crash.log，只保留最近一次），
 * 然后交给原来的默认处理器。
 */
public class CustomException implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomException";
	private static final CustomException instance = new CustomException();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CustomException() {
	}

	public static CustomException getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init() twice must not record this object as the handler to pass on to, or
		// uncaughtException would call itself.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			PrintWriter pw = new PrintWriter(new FileOutputStream(new File(context.getFilesDir(), "crash.log")));
			pw.println(thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "save crash.log failed", e);
		}
		// With no handler to pass on to, only the stack trace is printed.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
