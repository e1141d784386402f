/*
 * Hides the soft keyboard of a view's window, either at once or after a delay.
 */
package com.welvolia.temporg.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputTools {

	/** 隐藏 v 所在窗口的软键盘 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/** delay 毫秒后在 UI 线程隐藏软键盘 */
	public static void TimerHideKeyboard(final View v, int delay) {
		// The handler is bound to the main looper, so TimerHideKeyboard may be called from any
		// thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				HideKeyboard(v);
			}
		}, delay);
	}
}
