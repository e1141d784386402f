/*
 * Shows a "more" menu as a list of eight fixed entries, each with an icon, a title and a
 * description. A tap either switches the parent tab activity to another tab or asks the user to
 * confirm logging out. initListView builds the rows in the order that the position switch in the
 * click listener expects, so the two must change together. Before switching, some entries set a
 * target activity's static resumelock, clear OrderListActivity.dataMap or record the tag in
 * MainTabActivity.currentTag.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvolia.temporg.service.LoginService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreListActivity extends BaseActivity {
	private ListView listView;
	private LoginService ls;

	/**
	 * Keeps the dialog most recently built by onCreateDialog.
	 */
	private Dialog dialog;
	
	public static int resumelock = 0;
	
	/**
	 * Only id 1 gets a message and buttons; any other id yields a dialog with the title alone.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("系统提示");
		switch (id) {
		case 1:
			b.setMessage("是否确定退出？");	
			b.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {			
					// Confirming calls the logout method inherited from the base class.
					logout();	
				}
			});				
			// Cancel has no action of its own; the alert closes itself when the button is pressed.
			b.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			});				
			break;
		}
		dialog = b.create();			
		return dialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.morelistlayout);
		listView = (ListView) findViewById(R.id.listView);	
		ls = new LoginService();
		initListView();
		// The listener is attached after the adapter is set, so the positions it handles already
		// exist.
		listView.setOnItemClickListener(getOnItemClickListener());
	}
	
	
	
	/**
	 * SimpleAdapter pairs keys with view ids by array position: moreimg goes to R.id.moreimg, name
	 * to R.id.name and content to R.id.content. moreimg holds a drawable resource id, which the
	 * adapter shows as the row image.
	 */
	void initListView() {
		List<Map<String, Object>> listData = 
			new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Position 0. The rows must keep this order to match the cases in getOnItemClickListener.
		map.put("moreimg", R.drawable.moretemperature);
		map.put("name", "温控数据");
		map.put("content", "设备采集及上报的温度数据");	
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("moreimg",R.drawable.morenotice);
		map.put("name", "通知公告");
		map.put("content", "浏览通知公告信息");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("moreimg", R.drawable.morechpass);
		map.put("name", "修改密码");
		map.put("content","重置您的密码");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("moreimg", R.drawable.morelgopt);
		map.put("name", "登录设置");
		map.put("content", "修改登录方式，如保存密码、自动登录");
		listData.add(map);

		map = new HashMap<String, Object>();
		// Position 4, which opens the logout dialog instead of switching tabs.
		map.put("moreimg", R.drawable.morelogout);
		map.put("name", "注销登录");
		map.put("content", "退出当前应用软件");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("moreimg", R.drawable.morefav);
		map.put("name", "我的收藏");
		map.put("content", "浏览收藏的设备、温度数据和报警信息");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("moreimg", R.drawable.order1);
		map.put("name", "运输单");
		map.put("content", "新建、查询运输单");
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("moreimg", R.drawable.moreorderform);
		map.put("name", "预约单");
		map.put("content", "浏览预约单并打印");
		listData.add(map);

		listView.setAdapter(new SimpleAdapter(
			this,
			listData,	
			R.layout.morelistlinelayout,
			new String[] { "moreimg","name","content" },
			new int[] { R.id.moreimg,R.id.name,R.id.content}));
	}

	/**
	 * Switches the tabs of the hosting tab activity, MainTabActivity or MainTabActivity2; a tag the
	 * host lacks leaves the current tab.
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Every tab case casts getParent() to TabActivity, so this activity must be
				// running inside a tab host.
				switch (position) {
				case 0:
					// Set before the switch, so the temperature list sees the flag when it comes
					// to the front.
					TempListActivity.resumelock = 1;
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.TAB_TEMPERATUR);
					// Only positions 0 and 1 record the new tag in currentTag; the other cases
					// leave it unchanged.
					MainTabActivity.currentTag = MainTabActivity.TAB_TEMPERATUR;
					break;
				case 1:
					NoticeListActivity.resumelock = 1;
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.TAB_NOTICE);
					MainTabActivity.currentTag = MainTabActivity.TAB_NOTICE;
					break;
				case 2:
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.TAB_CHANGEPASSWORD);
					break;
				case 3:		
					// Hides the parent's bottom menu while login options are shown; it stays
					// hidden until other code makes it visible again.
					getParent().findViewById(R.id.mainmenu).setVisibility(View.GONE);
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.TAB_LOGINOPTION);
					break;
				case 4:
					// showDialog calls onCreateDialog only the first time for an id and reuses
					// that dialog after that.
					showDialog(1);
					break;
				// currentTag stays TAB_MORE: back from device detail then returns to the favourites.
				case 5:
					FavoriteListActivity.resumelock = 1;
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.TAB_FAVORITE);
					break;
				// A new order: no order picked in the list is loaded into the form.
				case 6:
					OrderListActivity.dataMap = null;
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.TAB_ORDER);
					break;
				case 7:
					OrderFormListActivity.resumelock = 1;
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.TAB_ORDERFORM);
					break;
				}
			}
		};
		return listener;
	}	
	
}
