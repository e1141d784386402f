package com.welvolia.temporg.activity;

import android.app.TabActivity;

/**
 * Base of the tab host. Dialog 1 of MainTabActivity calls logout(), which MainTabActivity supplies.
 */
public abstract class BaseTabActivity extends TabActivity {
	//退出处理
	protected abstract void logout();
}
