/*
 * Shows a searchable, paged list of devices fetched through DeviceService. The list can be
 * filtered by monitoring state and, when the activity is opened with the org extra set to "org",
 * by the group id held in OrgStructListActivity. getListData builds a query string and fetches it
 * on a worker thread, then reports through handler messages 1, 12 or 4. initListView turns the
 * rows from getDisplayData into list rows. The nextflag field decides whether a fetch appends a
 * page (after a footer tap) or replaces the list (after a search or a resume). Row taps and long
 * presses hand control to tabs of the parent MainTabActivity.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolia.temporg.service.DeviceService;
import com.welvolia.temporg.service.ITempmonitorService;
import com.welvolia.temporg.util.InputTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends BaseListActivity {

	private ListView listView;
	private EditText findtext;
	/**
	 * Search text put into the devNum filter of every query; it is cleared whenever resumeMethod
	 * reloads.
	 */
	public String condition = "";
	/**
	 * Comes from the "monitor" intent extra: "on" or "no" adds a monitor-state filter, while null
	 * or any other value leaves the list unfiltered.
	 */
	public String monitor = "";

	private ITempmonitorService ds;

	/**
	 * When equal to "org", this adds a group filter to each query and makes Back return to the
	 * TAB_ORG tab.
	 */
	public String org = "";

	RadioGroup rg;
	RadioButton onmonitor;
	RadioButton nomonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicelistlayout);

		Intent i = getIntent();
		monitor = i.getStringExtra("monitor");
		org = i.getStringExtra("org");
		findtext = (EditText) findViewById(R.id.findtext);
		// Every search action resets nextflag so the result replaces the list, and it always
		// fetches page 1; returning false leaves the editor's default handling in place.
		findtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				condition = findtext.getText().toString();
				nextflag = false;
				getListData(1);
				return false;
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this.getOnItemClickListener());
		listView.setOnItemLongClickListener(this.getOnItemLongClickListener());
		ds = new DeviceService();

		rg = (RadioGroup) findViewById(R.id.rg);
		onmonitor = (RadioButton) findViewById(R.id.onmonitor);
		nomonitor = (RadioButton) findViewById(R.id.nomonitor);
		// Only swaps the backgrounds and text colours of the two buttons; checking one changes
		// neither monitor nor the list.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.onmonitor) {
					onmonitor.setBackgroundResource(R.drawable.deviceselect1);
					onmonitor.setTextColor(Color.WHITE);
					nomonitor.setBackgroundResource(R.drawable.deviceselect2);
					nomonitor.setTextColor(Color.BLACK);
				} else if (checkedId == R.id.nomonitor) {
					onmonitor.setBackgroundResource(R.drawable.deviceselect2);
					onmonitor.setTextColor(Color.BLACK);
					nomonitor.setBackgroundResource(R.drawable.deviceselect1);
					nomonitor.setTextColor(Color.WHITE);
				}
			}
		});
	}

	void getListData(int page) {
		// Creates the progress dialog on first use and reuses it afterwards; initListView
		// dismisses it.
		if (pd == null) {
			pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		} else {
			pd.show();
		}

		// Example: condition "A12" and page 2 give "bm_d$devNum_likestr2=A12&page=2". With monitor
		// "on", monitorState=1 and from=android are appended; with "no", the values 0;2 are used
		// instead. The org filter is added to whichever base string was chosen, so from=android
		// can appear twice.
		String param = "bm_d$devNum_likestr2=" + condition + "&page=" + page;
		if (monitor != null && monitor.equals("on")) {
			param = "bm_d$devNum_likestr2=" + condition + "&page="
					+ page
					+ "&bm_d$devCurrentState$monitorState=1&from=android";
		}
		if (monitor != null && monitor.equals("no")) {
			param = "bm_d$devNum_likestr2=" + condition + "&page="
					+ page
					+ "&bm_d$devCurrentState$monitorState_orstr=0;2&from=android";
		}

		if (org != null && org.equals("org")) {
			param += "&bm_d$devGroupCode_likestr=" + OrgStructListActivity.temorgid+"&from=android";
		}

		// The request runs on a worker thread; handler shows the result.
		final String query = param;
		new Thread() {
			public void run() {
				try {
					listData = ds.getList(query);
					// A null or empty result leaves alllistData as it was and sends message 12
					// with a text. Only a non-empty page is appended (nextflag) or replaces the
					// existing rows.
					if (listData != null && !listData.isEmpty()) {
						if (nextflag) {
							alllistData.addAll(listData);
						} else {
							alllistData.clear();
							alllistData.addAll(listData);
						}
						handler.sendEmptyMessage(1);
					} else {
						Message msg = new Message();
						msg.what = 12;
						msg.obj = "未查询到设备信息";
						handler.sendMessage(msg);

					}
				} catch (Exception e) {
					// Any exception from the fetch or from the list updates is reported as message
					// 4.
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();

	}

	// 显示ListView
	@Override
	void initListView() {
		data.clear();
		data.addAll(this.getDisplayData());
		String[] from = { "alarmvalue", "deviceno1", "deviceno2", "devImei",
				"devicename", "devicegroup", "tempthreshold",
				"humiditythreshold", "electhreshold", "status",
				"lastReportTime" };
		int[] to = { R.id.alarmvalue, R.id.deviceno1, R.id.deviceno2,
				R.id.devImei, R.id.devicename, R.id.devicegroup,
				R.id.tempthreshold, R.id.humiditythreshold,
				R.id.electhreshold, R.id.status, R.id.lastReportTime };

		// When appending, the existing adapter is kept and notified; otherwise a new DeviceAdapter
		// is bound to data.
		if (nextflag) {
			sa.notifyDataSetChanged();
		} else {
			sa = new DeviceAdapter(this, data, R.layout.devicelistlinelayout,
					from, to);
			listView.setAdapter(sa);
		}
		// The footer shows only while the service's page is below its page count and some rows
		// exist; the count check stops it being added twice.
		if (ds.getPage() < ds.getPageCount() && data.size() > 0) {
			if (listView.getFooterViewsCount() < 1)
				listView.addFooterView(listfooter);
		} else {
			listView.removeFooterView(listfooter);
		}

		if (nextflag) {
			sa.notifyDataSetChanged();
		} else {
			sa = new DeviceAdapter(this, data, R.layout.devicelistlinelayout,
					from, to);
			listView.setAdapter(sa);
		}
		pd.dismiss();
		InputTools.TimerHideKeyboard(findtext, 500);
	}

	// 解析数据
	List<Map<String, Object>> getDisplayData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Builds one display map for each row of alllistData, across all loaded pages, so each
		// call rebuilds the whole list.
		for (int i = 0; i < alllistData.size(); i++) {
			Map<String, Object> m = new HashMap<String, Object>();

			Map<String, String> dataMap = alllistData.get(i);

			String devNum = dataMap.get("devNum");
			m.put("devNum", devNum);

			String imei = dataMap.get("devImei");
			m.put("devImei", imei);
			// Example: "ABC12345678" (11 characters) gives deviceno1 "ABC1234" and deviceno2
			// "5678". A number of 7 characters or fewer goes whole into deviceno1, with deviceno2
			// left empty.
			if (devNum.length() > 7) {
				String deviceno1 = devNum.substring(0, 7);
				m.put("deviceno1", deviceno1);
				String deviceno2 = devNum.substring(7);
				m.put("deviceno2", deviceno2);
			} else {
				m.put("deviceno1", devNum);
				m.put("deviceno2", "");
			}

			String devicename = dataMap.get("devName");
			m.put("devicename", devicename);

			String devicegroup = dataMap.get("devGroupVoName");
			m.put("devicegroup", devicegroup);

			// Example: tempLower "2" and tempHight "8" give "2℃-8℃". A null map value is written
			// as the text "null".
			String tempthreshold = dataMap.get("tempLower") + "℃" + "-"
					+ dataMap.get("tempHight") + "℃";
			m.put("tempthreshold", tempthreshold);

			String humiditythreshold = dataMap.get("rhLower") + "%RH" + "-"
					+ dataMap.get("rhHight") + "%RH";
			m.put("humiditythreshold", humiditythreshold);

			String electhreshold = dataMap.get("batteryLower") + "%";
			m.put("electhreshold", electhreshold);

			String status = dataMap.get("devState");
			m.put("status", status);

			String devTempData = dataMap.get("currentTempdata");
			String rh = dataMap.get("currentRhdata");
			String battery = dataMap.get("currentBattery");
			// A missing humidity reading arrives as the text "null" or "". The blank line keeps battery
			// on the third line either way.
			if (!rh.equals("null") && !rh.isEmpty()) {
				m.put("alarmvalue", devTempData + "℃\n" + rh + "%RH\n" + battery
						+ "%");
			} else {
				m.put("alarmvalue", devTempData + "℃\n" + "\n" + battery + "%");
			}
			
			String lastReportTime = dataMap.get("lastReportTime");
			m.put("lastReportTime", lastReportTime);
			
			String lastRhReportTime = dataMap.get("lastRhReportTime");
			m.put("lastRhReportTime", lastRhReportTime);
			list.add(m);
		}
		return list;
	}

	// 页面显示时获取列表信息，给该页面赋值
	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}

	// 当前播放页面切换至该Activity时
	public void resumeMethod() {
		// Reloads only when resumelock is 1: it clears the search, blanks the old rows during the
		// fetch and loads page 1. Resetting the lock to 0 lets later resumes keep the list.
		if (resumelock == 1) {
			listView.setAdapter(null);

			nextflag = false;
			findtext.setText("");
			condition = "";
			alllistData.clear();
			getListData(1);
			resumelock = 0;
		}

	}

	public OnItemClickListener getOnItemClickListener() {
		OnItemClickListener listener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer is removed before loading so it can't be tapped again while
				// ds.getPage() + 1 is fetched and appended.
				if (view == listfooter) {
					nextflag = true;
					listView.removeFooterView(listfooter);
					getListData(ds.getPage() + 1);
				} else {
					// The position is kept so other code can read the chosen row;
					// getFavoriteListener uses it as an index into alllistData.
					maposition = position;
					DeviceDetailActivity.resumelock = 1;
					((MainTabActivity) DeviceListActivity.this.getParent()).mainmenu
							.setVisibility(View.GONE);
					((MainTabActivity) DeviceListActivity.this.getParent()).th
							.setCurrentTabByTag("TAB_DEVICEDETAIL");
				}
			}
		};
		return listener;
	}

	// 长按列表每行响应事件
	public OnItemLongClickListener getOnItemLongClickListener() {
		OnItemLongClickListener listener = new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Long presses on the footer are left to the item click. orgAdmin users get dialog
				// 7, others dialog 5, and the press is consumed so no item click follows.
				if (view != listfooter) {
					// 弹出是否设定为收藏的提示框
					if (CustomApplication.usertype.equals("orgAdmin")) {// 同时显示设置设备参数选择框
						showDialog(7);
					} else {
						showDialog(5);
					}
					maposition = position;
					return true;
				}
				return false;
			}
		};
		return listener;
	}

	// 长按设备列表弹出框，选择是否设定为收藏
	DialogInterface.OnClickListener getFavoriteListener() {
		// Dismisses the dialog id that the long press chose, using the same usertype rule.
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (CustomApplication.usertype.equals("orgAdmin")) {
					DeviceListActivity.this.dismissDialog(7);
				} else {
					DeviceListActivity.this.dismissDialog(5);
				}
				
				// Choice 0 saves the row at maposition and shows a toast; choice 1 hides the menu
				// and opens the TAB_SETDEVPARAM tab; other values only dismiss the dialog.
				switch(which){
				case 0:
					th.saveDevice(alllistData.get(maposition));
					Toast.makeText(DeviceListActivity.this, "收藏成功！",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					((MainTabActivity) DeviceListActivity.this.getParent()).mainmenu
					.setVisibility(View.GONE);
					((MainTabActivity) DeviceListActivity.this.getParent()).th
							.setCurrentTabByTag("TAB_SETDEVPARAM");
					break;
				}
				
			}
		};
		return l;
	}

	protected void exhand() {
		// After the base handling, also drops the footer so no load-more row is left behind.
		super.exhand();
		listView.removeFooterView(listfooter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With org set to "org", Back switches the parent to TAB_ORG and is consumed. Otherwise
		// the base class handles it, but true is returned in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (org != null && org.equals("org")) {
				((MainTabActivity) this.getParent()).th
						.setCurrentTabByTag("TAB_ORG");
				return true;
			}
			super.onKeyDown(keyCode, event);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
