/*
 * Builds the app's main tabbed screen. onCreate removes the title bar and calls init, which sets
 * the layout, registers a TabHost tab for each screen, wires the bottom RadioGroup menu and starts
 * two background services. Each tab hosts its own activity, launched from an Intent keyed by a
 * string tag. A screen is shown by calling setCurrentTabByTag on th and recording the tag in the
 * static currentTag. Menu button clicks switch tabs, while the RadioGroup listener swaps each
 * button's icon between its normal and highlighted drawable. Dialog 1 offers logout, which opens
 * the home screen and ends the process, or goHome, which only opens the home screen.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MainTabActivity extends BaseTabActivity {
	
	//系统主界面的主菜单显示标识名称
	public static final String TAB_MAIN = "TAB_MAIN";
	public static final String TAB_DEVICE = "TAB_DEVICE";
	public static final String TAB_DEVICE1 = "TAB_DEVICE1";
	public static final String TAB_DEVICE2 = "TAB_DEVICE2";
	public static final String TAB_DEVICE3 = "TAB_DEVICE3";
	public static final String TAB_DEVICEDETAIL = "TAB_DEVICEDETAIL";
	public static final String TAB_DEVICEDETAIL1 = "TAB_DEVICEDETAIL1";
	public static final String TAB_SETDEVPARAM = "TAB_SETDEVPARAM";
	public static final String TAB_ALARM = "TAB_ALARM";
	public static final String TAB_ALARM1 = "TAB_ALARM1";
	public static final String TAB_ALARM2 = "TAB_ALARM2";
	public static final String TAB_ALARM3 = "TAB_ALARM3";
	public static final String TAB_HANDALARM = "TAB_HANDALARM";
	public static final String TAB_SEARCH = "TAB_SEARCH";//查询搜索页面
	public static final String TAB_MORE = "TAB_MORE";//更多页面
	public static final String TAB_TEMPERATUR = "TAB_TEMPERATUR";//统计页面
	public static final String TAB_ORDERFORM = "TAB_ORDERFORM";//预约单列表页面
	
	public static final String TAB_CHANGEPASSWORD = "TAB_CHANGEPASSWORD";//密码修改页面
	public static final String TAB_LOGINOPTION = "TAB_LOGINOPTION";//登陆选项页面	
	public static final String TAB_NOTICE = "TAB_NOTICE";//系统通知页面
	public static final String TAB_PrintSet = "TAB_PrintSet";//打印机设置
	public static final String TAB_NOTICEDETAIL = "TAB_NOTICEDETAIL";//系统通知详细页面
	
	public static final String TAB_FAVORITE = "TAB_FAVORITE";//收藏页面
	public static final String TAB_ORG = "TAB_ORG";	//组织
	
	public static final String TAB_ORDER = "TAB_ORDER";//订单保存页面
	public static final String TAB_ORDER_QUERY = "TAB_ORDER_QUERY";//订单查询页面
	public static final String TAB_ORDER_LIST = "TAB_ORDER_LIST";//订单列表页面
	public static final String TAB_ORDER_INFO = "TAB_ORDER_INFO";//订单详细页面
	
	/**
	 * Static, so it holds the last tag selected through this class across instances; it is
	 * assigned right after each setCurrentTabByTag call here.
	 */
	public static String currentTag="";
	public static String scurrentTag="";
	public static String newbackTag="";
	
	/**
	 * Assigned in initTab; the menu click listeners use it to switch screens, so it is null until
	 * initTab has run.
	 */
	public TabHost th;
	RadioButton btn_main;
	RadioButton btn_device;
	RadioButton btn_alarm;
	RadioButton btn_search;
	RadioButton btn_more;
	public RadioGroup mainmenu;
	/**
	 * Each menu button has two icons: the one ending in 1 is drawn when unselected and the one
	 * ending in 2 when selected, as chosen in the RadioGroup listener.
	 */
	protected Drawable btnmain1,btnmain2,btndevice1,btndevice2,btnalarm1;
	protected Drawable btnalarm2,btnsearch1,btnsearch2,btnmore1,btnmore2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before any content is set, and init calls
		// setContentView, so this line has to stay ahead of init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		init();
	}
	/**
	 * Starts LoginTimerService by explicit class, and CellTimerService by its ACTION string with
	 * setPackage limiting resolution to this app's own package.
	 */
	private void startService(){
		startService(new Intent(this, LoginTimerService.class));
		startService(new Intent(CellTimerService.ACTION).setPackage(getPackageName()));
	}
	
	/**
	 *初始化视图和链接，包括界面中主菜单显示名称的标识等初始实例化变量 
	 */
	public void init(){
		// The layout must be set first, because getTabHost and findViewById in the next two calls
		// look up views inside it.
		setContentView(R.layout.modeltabs);
		initTab();
		initMenu();
		startService();
	}
	
	/**
	 * 初始化tab
	 */
	protected void initTab() {
		// Every tab is added with a unique tag, and all switching in this class is by tag, so the
		// order of addTab calls does not affect navigation.
		th=this.getTabHost();
		th.addTab(th.newTabSpec(TAB_MAIN)
				.setIndicator(TAB_MAIN)
				.setContent(new Intent(MainTabActivity.this, MainActivity.class)));
		// The four device tabs all open DeviceListActivity and differ only in extras: TAB_DEVICE
		// sends org "", TAB_DEVICE1 adds monitor "on", TAB_DEVICE2 adds monitor "no", and
		// TAB_DEVICE3 sends org "org".
		th.addTab(th.newTabSpec(TAB_DEVICE)
				.setIndicator(TAB_DEVICE)
				.setContent(new Intent(MainTabActivity.this, DeviceListActivity.class).putExtra("org", "")));
		th.addTab(th.newTabSpec(TAB_DEVICE1)
				.setIndicator(TAB_DEVICE1)
				.setContent(new Intent(MainTabActivity.this, DeviceListActivity.class).putExtra("monitor", "on").putExtra("org", "")));
		th.addTab(th.newTabSpec(TAB_DEVICE2)
				.setIndicator(TAB_DEVICE2)
				.setContent(new Intent(MainTabActivity.this, DeviceListActivity.class).putExtra("monitor", "no").putExtra("org", "")));
		th.addTab(th.newTabSpec(TAB_DEVICE3)
				.setIndicator(TAB_DEVICE3)
				.setContent(new Intent(MainTabActivity.this, DeviceListActivity.class).putExtra("org", "org")));
		th.addTab(th.newTabSpec(TAB_DEVICEDETAIL)
				.setIndicator(TAB_DEVICEDETAIL)
				.setContent(new Intent(MainTabActivity.this, DeviceDetailActivity.class)));

		th.addTab(th.newTabSpec(TAB_DEVICEDETAIL1)
				.setIndicator(TAB_DEVICEDETAIL1)
				.setContent(new Intent(MainTabActivity.this, DeviceDetailActivity1.class)));		
		
		th.addTab(th.newTabSpec(TAB_SETDEVPARAM)
				.setIndicator(TAB_SETDEVPARAM)
				.setContent(new Intent(MainTabActivity.this, SetDevParamActivity.class)));		

		th.addTab(th.newTabSpec(TAB_ALARM)
				.setIndicator(TAB_ALARM)
				.setContent(new Intent(MainTabActivity.this, AlarmListActivity.class)));
		// TAB_ALARM opens AlarmListActivity with no extra, while the three numbered alarm tabs
		// pass clicktype "tempalarm", "powalarm" or "todayalarm" to the same activity.
		th.addTab(th.newTabSpec(TAB_ALARM1)
				.setIndicator(TAB_ALARM1)
				.setContent(new Intent(MainTabActivity.this, AlarmListActivity.class).putExtra("clicktype", "tempalarm")));
		th.addTab(th.newTabSpec(TAB_ALARM2)
				.setIndicator(TAB_ALARM2)
				.setContent(new Intent(MainTabActivity.this, AlarmListActivity.class).putExtra("clicktype", "powalarm")));
		th.addTab(th.newTabSpec(TAB_ALARM3)
				.setIndicator(TAB_ALARM3)
				.setContent(new Intent(MainTabActivity.this, AlarmListActivity.class).putExtra("clicktype", "todayalarm")));
		
		th.addTab(th.newTabSpec(TAB_HANDALARM)
				.setIndicator(TAB_HANDALARM)
				.setContent(new Intent(MainTabActivity.this, HandAlarmActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_SEARCH)
				.setIndicator(TAB_SEARCH)
				.setContent(new Intent(MainTabActivity.this, SelectListActivity.class)));
		th.addTab(th.newTabSpec(TAB_MORE)
				.setIndicator(TAB_MORE)
				.setContent(new Intent(MainTabActivity.this, MoreListActivity.class)));
		th.addTab(th.newTabSpec(TAB_TEMPERATUR)
				.setIndicator(TAB_TEMPERATUR)
				.setContent(new Intent(MainTabActivity.this, TempListActivity.class)));

		th.addTab(th.newTabSpec(TAB_ORDERFORM)
				.setIndicator(TAB_ORDERFORM)
				.setContent(new Intent(MainTabActivity.this, OrderFormListActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_CHANGEPASSWORD)
				.setIndicator(TAB_CHANGEPASSWORD)
				.setContent(new Intent(MainTabActivity.this, ChangePasswordActivity.class)));
		th.addTab(th.newTabSpec(TAB_LOGINOPTION)
				.setIndicator(TAB_LOGINOPTION)
				.setContent(new Intent(MainTabActivity.this, LoginOptionActivity.class)));
		th.addTab(th.newTabSpec(TAB_NOTICE)
				.setIndicator(TAB_NOTICE)
				.setContent(new Intent(MainTabActivity.this, NoticeListActivity.class)));
		th.addTab(th.newTabSpec(TAB_PrintSet)
				.setIndicator(TAB_PrintSet)
				.setContent(new Intent(MainTabActivity.this, PrintSetActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_NOTICEDETAIL)
				.setIndicator(TAB_NOTICEDETAIL)
				.setContent(new Intent(MainTabActivity.this, NoticeDetailActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_FAVORITE)
				.setIndicator(TAB_FAVORITE)
				.setContent(new Intent(MainTabActivity.this, FavoriteListActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_ORG)
				.setIndicator(TAB_ORG)
				.setContent(new Intent(MainTabActivity.this, OrgStructListActivity.class)));
		
		// Only the four order tabs add FLAG_ACTIVITY_CLEAR_TOP to their intents; every other tab's
		// intent carries no flags.
		th.addTab(th.newTabSpec(TAB_ORDER)
				.setIndicator(TAB_ORDER)
				.setContent(new Intent(MainTabActivity.this, OrderSaveActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		th.addTab(th.newTabSpec(TAB_ORDER_QUERY)
				.setIndicator(TAB_ORDER_QUERY)
				.setContent(new Intent(MainTabActivity.this, OrderQueryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		th.addTab(th.newTabSpec(TAB_ORDER_LIST)
				.setIndicator(TAB_ORDER_LIST)
				.setContent(new Intent(MainTabActivity.this, OrderListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		th.addTab(th.newTabSpec(TAB_ORDER_INFO)
				.setIndicator(TAB_ORDER_INFO)
				.setContent(new Intent(MainTabActivity.this, OrderInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		
		
		// Opens on the main tab and records it in currentTag, so the static tag matches what is
		// shown from the start.
		th.setCurrentTabByTag(TAB_MAIN);
		currentTag=TAB_MAIN;
	}
	
	/**
	 * 初始化底菜单
	 */
	protected void initMenu() {
		// Ids b0 to b4 are the main, device, alarm, search and more buttons; both layouts passed
		// to setContentView in this class and in MainTabActivity1 must contain them, or the
		// listener setup below fails on a null view.
		mainmenu=(RadioGroup) findViewById(R.id.mainmenu);
		btn_main=(RadioButton) findViewById(R.id.b0);//桌面
		btn_device=(RadioButton) findViewById(R.id.b1);//设备
		btn_alarm=(RadioButton) findViewById(R.id.b2);//报警
		btn_search=(RadioButton) findViewById(R.id.b3);//预约
		btn_more=(RadioButton) findViewById(R.id.b4);//更多
		
		// All ten icons are loaded once here and reused on every selection change rather than
		// loaded again per click.
		btnmain1=getResources().getDrawable(R.drawable.btnmain1);
		btnmain2=getResources().getDrawable(R.drawable.btnmain2);
		btndevice1=getResources().getDrawable(R.drawable.btndevice1);
		btndevice2=getResources().getDrawable(R.drawable.btndevice2);
		btnalarm1=getResources().getDrawable(R.drawable.btnalarm1);
		btnalarm2=getResources().getDrawable(R.drawable.btnalarm2);
		btnsearch1=getResources().getDrawable(R.drawable.btnsearch1);
		btnsearch2=getResources().getDrawable(R.drawable.btnsearch2);
		btnmore1=getResources().getDrawable(R.drawable.btnmore1);
		btnmore2=getResources().getDrawable(R.drawable.btnmore2);
		
		
		//选中菜单时RadioGroup监听处理
		mainmenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//根据选中的菜单id高亮对应的菜单图片
				switch(checkedId){
					case R.id.b0:
						btn_main.setCompoundDrawablesWithIntrinsicBounds(null, btnmain2, null, null);
						btn_device.setCompoundDrawablesWithIntrinsicBounds(null, btndevice1, null, null);
						btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null, btnalarm1, null, null);
						btn_search.setCompoundDrawablesWithIntrinsicBounds(null, btnsearch1, null, null);
						btn_more.setCompoundDrawablesWithIntrinsicBounds(null, btnmore1, null, null);
						break;
					case R.id.b1:
						btn_main.setCompoundDrawablesWithIntrinsicBounds(null, btnmain1, null, null);
						btn_device.setCompoundDrawablesWithIntrinsicBounds(null, btndevice2, null, null);
						btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null, btnalarm1, null, null);
						btn_search.setCompoundDrawablesWithIntrinsicBounds(null, btnsearch1, null, null);
						btn_more.setCompoundDrawablesWithIntrinsicBounds(null, btnmore1, null, null);
						break;
					case R.id.b2:
						btn_main.setCompoundDrawablesWithIntrinsicBounds(null, btnmain1, null, null);
						btn_device.setCompoundDrawablesWithIntrinsicBounds(null, btndevice1, null, null);
						btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null, btnalarm2, null, null);
						btn_search.setCompoundDrawablesWithIntrinsicBounds(null, btnsearch1, null, null);
						btn_more.setCompoundDrawablesWithIntrinsicBounds(null, btnmore1, null, null);
						break;
						
					case R.id.b3:
						btn_main.setCompoundDrawablesWithIntrinsicBounds(null, btnmain1, null, null);
						btn_device.setCompoundDrawablesWithIntrinsicBounds(null, btndevice1, null, null);
						btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null, btnalarm1, null, null);
						btn_search.setCompoundDrawablesWithIntrinsicBounds(null, btnsearch2, null, null);
						btn_more.setCompoundDrawablesWithIntrinsicBounds(null, btnmore1, null, null);
						break;
					case R.id.b4:
						btn_main.setCompoundDrawablesWithIntrinsicBounds(null, btnmain1, null, null);
						btn_device.setCompoundDrawablesWithIntrinsicBounds(null, btndevice1, null, null);
						btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null, btnalarm1, null, null);
						btn_search.setCompoundDrawablesWithIntrinsicBounds(null, btnsearch1, null, null);
						btn_more.setCompoundDrawablesWithIntrinsicBounds(null, btnmore2, null, null);
						break;

				}
			}
		});
		
		//主菜单的切换显示
		
		btn_main.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Tab switching happens in these click listeners, not in the checked-change
				// listener; each one selects the tab first and then updates currentTag.
				th.setCurrentTabByTag(TAB_MAIN);
				currentTag=TAB_MAIN;
			}
		});
		
		btn_device.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Sets DeviceListActivity's static resumelock to 1 before switching; note the
				// device button opens TAB_ORG, not TAB_DEVICE.
				DeviceListActivity.resumelock=1;
				th.setCurrentTabByTag(TAB_ORG);
				currentTag=TAB_ORG;
			}
		});
		
		btn_alarm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Sets AlarmListActivity's static resumelock to 1 before the alarm list tab is
				// shown.
				AlarmListActivity.resumelock=1;
				th.setCurrentTabByTag(TAB_ALARM);
				currentTag=TAB_ALARM;
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Clears OrderListActivity's static dataMap and sets SelectListActivity's
				// resumelock to 1 before showing the search tab.
				OrderListActivity.dataMap = null;
				SelectListActivity.resumelock=1;
				th.setCurrentTabByTag(TAB_SEARCH);
				currentTag=TAB_SEARCH;
			}
		});
		
		btn_more.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				th.setCurrentTabByTag(TAB_MORE);
				currentTag=TAB_MORE;
			}
		});
	}
	
	//Dialog对话框处理部分，id为dialog ID标识
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 adds a message and buttons; any other id still returns a dialog that carries
		// just the title.
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setTitle("系统提示");
		switch (id) {
		case 1:	//退出系统
			b.setMessage("退出还是返回桌面？");
			b.setPositiveButton("退出",//确定按钮对话框
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// logout ends the whole process, not only this activity.
					logout();
				}
			});
			b.setNegativeButton("桌面", //返回按钮
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					goHome(); 
				}
			});
			break;
		}
		return b.create();
	}
	
	//退出处理
	@Override
	protected void logout(){
		// The home screen is launched in a new task first so the user lands there, then
		// System.exit(0) stops the process and every activity in it.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		System.exit(0);
	}
	
	//返回桌面处理
	protected void goHome(){
		// Opens the home screen without finishing any activity, so the app stays alive in the
		// background.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
}
