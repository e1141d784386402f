/*
 * Alternative main tab screen that reuses MainTabActivity's menu wiring and dialog handling but
 * loads the modeltabs1 layout, registers a shorter tab set and opens on the alarm tab. Its init
 * omits startService, so neither timer service is started from this screen. Compared with the
 * parent, the device tabs send fewer extras, and the printer settings and order tabs are not
 * added.
 */
package com.welvolia.temporg.activity;

import android.content.Intent;
import android.os.Bundle;

public class MainTabActivity1 extends MainTabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void init(){
		// modeltabs1 must contain the TabHost and the b0 to b4 menu ids, since initTab and
		// initMenu look them up.
		setContentView(R.layout.modeltabs1);
		initTab();
		initMenu();
	}
	/**
	 * 初始化tab
	 */
	@Override
	protected void initTab() {
		th=this.getTabHost();
		th.addTab(th.newTabSpec(TAB_MAIN)
				.setIndicator(TAB_MAIN)
				.setContent(new Intent(MainTabActivity1.this, MainActivity.class)));
		// Unlike the parent, TAB_DEVICE, TAB_DEVICE1 and TAB_DEVICE2 send no org extra here; only
		// TAB_DEVICE3 passes org "org".
		th.addTab(th.newTabSpec(TAB_DEVICE)
				.setIndicator(TAB_DEVICE)
				.setContent(new Intent(MainTabActivity1.this, DeviceListActivity.class)));
		th.addTab(th.newTabSpec(TAB_DEVICE1)
				.setIndicator(TAB_DEVICE1)
				.setContent(new Intent(MainTabActivity1.this, DeviceListActivity.class).putExtra("monitor", "on")));
		th.addTab(th.newTabSpec(TAB_DEVICE2)
				.setIndicator(TAB_DEVICE2)
				.setContent(new Intent(MainTabActivity1.this, DeviceListActivity.class).putExtra("monitor", "no")));
		th.addTab(th.newTabSpec(TAB_DEVICE3)
				.setIndicator(TAB_DEVICE3)
				.setContent(new Intent(MainTabActivity1.this, DeviceListActivity.class).putExtra("org", "org")));
		th.addTab(th.newTabSpec(TAB_DEVICEDETAIL)
				.setIndicator(TAB_DEVICEDETAIL)
				.setContent(new Intent(MainTabActivity1.this, DeviceDetailActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_DEVICEDETAIL1)
				.setIndicator(TAB_DEVICEDETAIL1)
				.setContent(new Intent(MainTabActivity1.this, DeviceDetailActivity1.class)));		
		
		th.addTab(th.newTabSpec(TAB_SETDEVPARAM)
				.setIndicator(TAB_SETDEVPARAM)
				.setContent(new Intent(MainTabActivity1.this, SetDevParamActivity.class)));		
		
		th.addTab(th.newTabSpec(TAB_ALARM)
				.setIndicator(TAB_ALARM)
				.setContent(new Intent(MainTabActivity1.this, AlarmListActivity.class)));
		th.addTab(th.newTabSpec(TAB_ALARM1)
				.setIndicator(TAB_ALARM1)
				.setContent(new Intent(MainTabActivity1.this, AlarmListActivity.class).putExtra("clicktype", "tempalarm")));
		th.addTab(th.newTabSpec(TAB_ALARM2)
				.setIndicator(TAB_ALARM2)
				.setContent(new Intent(MainTabActivity1.this, AlarmListActivity.class).putExtra("clicktype", "powalarm")));
		th.addTab(th.newTabSpec(TAB_ALARM3)
				.setIndicator(TAB_ALARM3)
				.setContent(new Intent(MainTabActivity1.this, AlarmListActivity.class).putExtra("clicktype", "todayalarm")));
		
		th.addTab(th.newTabSpec(TAB_HANDALARM)
				.setIndicator(TAB_HANDALARM)
				.setContent(new Intent(MainTabActivity1.this, HandAlarmActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_SEARCH)
				.setIndicator(TAB_SEARCH)
				.setContent(new Intent(MainTabActivity1.this, SelectListActivity.class)));
		th.addTab(th.newTabSpec(TAB_MORE)
				.setIndicator(TAB_MORE)
				.setContent(new Intent(MainTabActivity1.this, MoreListActivity.class)));
		th.addTab(th.newTabSpec(TAB_TEMPERATUR)
				.setIndicator(TAB_TEMPERATUR)
				.setContent(new Intent(MainTabActivity1.this, TempListActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_ORDERFORM)
				.setIndicator(TAB_ORDERFORM)
				.setContent(new Intent(MainTabActivity1.this, OrderFormListActivity.class)));
		
		
		th.addTab(th.newTabSpec(TAB_CHANGEPASSWORD)
				.setIndicator(TAB_CHANGEPASSWORD)
				.setContent(new Intent(MainTabActivity1.this, ChangePasswordActivity.class)));
		th.addTab(th.newTabSpec(TAB_LOGINOPTION)
				.setIndicator(TAB_LOGINOPTION)
				.setContent(new Intent(MainTabActivity1.this, LoginOptionActivity.class)));
		
		
		th.addTab(th.newTabSpec(TAB_NOTICE)
				.setIndicator(TAB_NOTICE)
				.setContent(new Intent(MainTabActivity1.this, NoticeListActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_NOTICEDETAIL)
				.setIndicator(TAB_NOTICEDETAIL)
				.setContent(new Intent(MainTabActivity1.this, NoticeDetailActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_FAVORITE)
				.setIndicator(TAB_FAVORITE)
				.setContent(new Intent(MainTabActivity1.this, FavoriteListActivity.class)));
		
		// TAB_ORG must be present because the inherited device button switches to it; the four
		// order tags are not registered on this screen.
		th.addTab(th.newTabSpec(TAB_ORG)
				.setIndicator(TAB_ORG)
				.setContent(new Intent(MainTabActivity1.this, OrgStructListActivity.class)));
		
		// Sets AlarmListActivity's resumelock to 1 before selecting TAB_ALARM, the same step the
		// alarm button takes, then records the tag in currentTag.
		AlarmListActivity.resumelock=1;
		th.setCurrentTabByTag(TAB_ALARM);
		currentTag=TAB_ALARM;
	}
	
}
