// Stand-in for com.widget.time.ScreenInfo (date-time wheel library), which is not available here.
// Only the members the app calls: the screen height in pixels.
package com.widget.time;

import android.app.Activity;

public class ScreenInfo {

	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
