/*
 * Ends the server session on a worker thread, then hands the rest of the logout to the tab host on
 * the UI thread.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;

import com.welvolia.temporg.service.LoginService;

/**
 * Base of the plain screens. BaseListActivity assigns ls in onCreate and logs in again with it.
 */
public abstract class BaseActivity extends Activity {
	protected LoginService ls;

	/**
	 * 注销登录：结束服务器会话，再由所在的标签页（MainTabActivity.logout()）返回桌面并结束进程。
	 * MoreListActivity declares its own ls, so the field used here is created here when missing.
	 */
	protected void logout() {
		if (ls == null) {
			ls = new LoginService();
		}
		// ls.logout() runs off the UI thread; only the host's logout() goes back to it.
		new Thread() {
			public void run() {
				ls.logout();
				runOnUiThread(new Runnable() {
					public void run() {
						((BaseTabActivity) getParent()).logout();
					}
				});
			}
		}.start();
	}
}
