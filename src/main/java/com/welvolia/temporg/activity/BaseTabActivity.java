/*
 * Routes every back key through the tab host: the press and any untracked release go to the
 * current tab's activity, and a tracked release opens exit dialog 1 instead.
 */
package com.welvolia.temporg.activity;

import android.app.TabActivity;
import android.view.KeyEvent;

/**
 * Base of the tab host. Dialog 1 of MainTabActivity calls logout(), which MainTabActivity supplies.
 */
public abstract class BaseTabActivity extends TabActivity {
	//退出处理
	protected abstract void logout();

	/**
	 * Back goes to the current tab's activity, wherever the focus is. A tab that handles back itself
	 * does not track the key; when it is tracked (the default handling, whose release would close
	 * the whole tab host), exit dialog 1 shows instead.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		KeyEvent.DispatcherState state = getWindow().getDecorView().getKeyDispatcherState();
		// reset() drops the tracking, so the release never reaches the tab and cannot close the
		// host.
		if (event.getAction() == KeyEvent.ACTION_UP && state != null && state.isTracking(event)) {
			state.reset();
			showDialog(1);
			return true;
		}
		return getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
	}
}
