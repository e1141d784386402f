/*
 * Shows three favourites lists (devices, temperature readings and alarms) on one screen, each in
 * its own ListView, with a radio group choosing which one is visible. Each radio button's click
 * clears alllistData, shows its own ListView and calls getListData. getListData loads the matching
 * list from th on a worker thread and then signals handler. initListView turns alllistData into
 * display rows through getDisplayData and binds the adapter for the checked button. A long press
 * records maposition and opens a delete dialog, whose listener deletes that entry through th and
 * reloads. The checked radio button is the state that getListData, initListView and getDisplayData
 * all branch on.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListActivity extends BaseListActivity {

	/**
	 * Only one of these is shown at a time: listView1 holds devices, listView2 temperatures and
	 * listView3 alarms.
	 */
	ListView listView1;
	ListView listView2;
	ListView listView3;
	private RadioGroup radioGroup;
	private RadioButton devsel;
	private RadioButton tempsel;
	private RadioButton alarmsel;
	/**
	 * Each adapter is replaced with a new one every time initListView runs for its list.
	 */
	private DeviceAdapter deviceAdapter;
	private TempAdapter temperatureAdapter;
	private SelAlarmAdapter selAlarmAdapter;

	/**
	 * Builds a dialog for each id. 4 is the network error, 5 to 7 are the delete menus for the
	 * device, temperature and alarm lists, 2 is login success and 3 is an OK box with no message.
	 * Any other id gets a titled dialog with nothing in it. The result is also stored in the
	 * inherited dialog field.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		switch (id) {
		case 4:
			builder.setMessage("您的网络不给力，请检查网络。");
			builder.setNeutralButton("确 定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		case 5:
			// The one item has index 0, which is the only case the delete listener acts on.
			builder.setItems(new String[] { "删 除" }, delFavoriteListener1());
			builder.setNeutralButton("取 消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismissing by id lets the same managed dialog be shown again on the
							// next long press.
							dismissDialog(5);
						}
					});
			break;
		case 6:
			builder.setItems(new String[] { "删 除" }, delFavoriteListener2());
			builder.setNeutralButton("取 消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(6);
						}
					});
			break;
		case 7:
			builder.setItems(new String[] { "删 除" }, delFavoriteListener3());
			builder.setNeutralButton("取 消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(7);
						}
					});
			break;
		case 3:
			builder.setNeutralButton("确 定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		case 2:
			builder.setMessage("登录成功！");
			builder.setNeutralButton("确 定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		default:
			break;
		}
		dialog = builder.create();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favoritelistlayout);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		devsel = (RadioButton) findViewById(R.id.devsel);
		tempsel = (RadioButton) findViewById(R.id.tempsel);
		alarmsel = (RadioButton) findViewById(R.id.alarmsel);
		listView1 = (ListView) findViewById(R.id.listView1);
		listView2 = (ListView) findViewById(R.id.listView2);
		listView3 = (ListView) findViewById(R.id.listView3);
		// Only the device list reacts to a plain tap; the other two lists respond only to a long
		// press.
		listView1.setOnItemClickListener(getOnItemClickListener1());
		listView1.setOnItemLongClickListener(getOnItemLongClickListener1());
		listView2.setOnItemLongClickListener(getOnItemLongClickListener2());
		listView3.setOnItemLongClickListener(getOnItemLongClickListener3());

		// This only restyles the buttons: the checked one gets deviceselect1 with white text, and
		// the rest get deviceselect2 with black text. Loading is done by the click listeners
		// below.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == R.id.devsel) {
							devsel.setBackgroundResource(R.drawable.deviceselect1);
							devsel.setTextColor(Color.WHITE);
							tempsel.setBackgroundResource(R.drawable.deviceselect2);
							tempsel.setTextColor(Color.BLACK);
							alarmsel.setBackgroundResource(R.drawable.deviceselect2);
							alarmsel.setTextColor(Color.BLACK);
						} else if (checkedId == R.id.tempsel) {
							devsel.setBackgroundResource(R.drawable.deviceselect2);
							devsel.setTextColor(Color.BLACK);
							tempsel.setBackgroundResource(R.drawable.deviceselect1);
							tempsel.setTextColor(Color.WHITE);
							alarmsel.setBackgroundResource(R.drawable.deviceselect2);
							alarmsel.setTextColor(Color.BLACK);
						} else if (checkedId == R.id.alarmsel) {
							devsel.setBackgroundResource(R.drawable.deviceselect2);
							devsel.setTextColor(Color.BLACK);
							tempsel.setBackgroundResource(R.drawable.deviceselect2);
							tempsel.setTextColor(Color.BLACK);
							alarmsel.setBackgroundResource(R.drawable.deviceselect1);
							alarmsel.setTextColor(Color.WHITE);
						}
					}
				});

		devsel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nextflag false, getListData replaces alllistData instead of appending to
				// it. Setting the adapter to null empties the view until the new rows are bound.
				nextflag = false;
				alllistData.clear();
				listView1.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
				listView3.setVisibility(View.GONE);
				listView1.setAdapter(null);
				getListData(1);
			}
		});

		tempsel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextflag = false;
				alllistData.clear();
				listView1.setVisibility(View.GONE);
				listView2.setVisibility(View.VISIBLE);
				listView3.setVisibility(View.GONE);
				listView2.setAdapter(null);
				getListData(1);
			}
		});

		alarmsel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextflag = false;
				alllistData.clear();
				listView1.setVisibility(View.GONE);
				listView2.setVisibility(View.GONE);
				listView3.setVisibility(View.VISIBLE);
				listView3.setAdapter(null);
				getListData(1);
			}
		});
	}

	/**
	 * Opens a progress dialog on the calling thread, then fetches on a worker thread whichever
	 * list the checked button selects.
	 */
	void getListData(final int page) {
		pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		new Thread() {
			public void run() {
				try {
					if (devsel.isChecked()) {
						listData = th.getDevice();
					} else if (tempsel.isChecked()) {
						listData = th.getTemperature();
					} else if (alarmsel.isChecked()) {
						listData = th.getAlarm();
					}

					// When nextflag is true, the fetched rows are appended to the merged list.
					// Otherwise the merged list is cleared first, so a reload replaces it.
					if (nextflag) {
						alllistData.addAll(listData);
					} else {
						alllistData.clear();
						alllistData.addAll(listData);
					}

					// Message 1 reports a finished fetch. Message 4, the same number as the
					// network-error dialog id, is sent when the fetch throws.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * Refills data from alllistData, then binds the adapter for the checked button. Each key in
	 * the string array fills the view id at the same index, for example "devicename" fills
	 * R.id.devicename.
	 */
	@Override
	void initListView() {
		data.clear();
		data.addAll(getDisplayData());
		if (devsel.isChecked()) {
			deviceAdapter = new DeviceAdapter(this,
					data, R.layout.devicelistlinelayout, new String[] {
							"deviceno1", "deviceno2", "devicename",
							"devicegroup", "tempthreshold", "humiditythreshold",
							"electhreshold", "status" }, new int[] {
							R.id.deviceno1, R.id.deviceno2, R.id.devicename,
							R.id.devicegroup, R.id.tempthreshold,
							R.id.humiditythreshold, R.id.electhreshold,
							R.id.status });
			listView1.setAdapter(deviceAdapter);
			listView1.setVisibility(View.VISIBLE);
		} else if (tempsel.isChecked()) {
			temperatureAdapter = new TempAdapter(
					this,data,
					R.layout.templistlinelayout, new String[] { "deviceno1",
							"deviceno2", "devicename", "alarmvalue",
							"threshold", "humiditythreshold", "devicegroup",
							"gatherfreq", "reportime" }, new int[] {
							R.id.deviceno1, R.id.deviceno2, R.id.devicename,
							R.id.alarmvalue, R.id.threshold,
							R.id.humiditythreshold, R.id.devicegroup,
							R.id.gatherfreq, R.id.reportime });
			listView2.setAdapter(temperatureAdapter);
			listView2.setVisibility(View.VISIBLE);
		} else if (alarmsel.isChecked()) {
			selAlarmAdapter = new SelAlarmAdapter(
					this,data,
					R.layout.alarmlistlinelayout, new String[] { "deviceno1",
							"deviceno2", "devicename", "alarmvalue",
							"threshold", "devicegroup", "reportime" },
					new int[] { R.id.deviceno1, R.id.deviceno2,
							R.id.devicename, R.id.alarmvalue, R.id.threshold,
							R.id.devicegroup, R.id.reportime });
			listView3.setAdapter(selAlarmAdapter);
			listView3.setVisibility(View.VISIBLE);
		}
		// Closes the progress dialog that getListData opened, so a load has to come before this
		// call.
		pd.dismiss();
	}

	/**
	 * Converts the raw string maps in alllistData into rows keyed by the names the adapters
	 * expect, using the field set of the checked list.
	 */
	List<Map<String, Object>> getDisplayData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (devsel.isChecked()) {
			// 设备列表
			for (int i = 0; i < alllistData.size(); i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				Map<String, String> dataMap = alllistData.get(i);

				String devNum = dataMap.get("devNum");
				String deviceno1 = devNum;
				String deviceno2 = "";
				// Long device numbers are split across two fields. For "ABCDEFGHIJ" (length 10),
				// deviceno1 is "ABCDEFG" and deviceno2 is "HIJ". A number of 7 characters or fewer
				// stays whole in deviceno1, and deviceno2 is left empty.
				if (devNum.length() > 7) {
					deviceno1 = devNum.substring(0, 7);
					deviceno2 = devNum.substring(7);
				}
				m.put("deviceno1", deviceno1);
				m.put("deviceno2", deviceno2);
				String devicename = dataMap.get("devName");
				m.put("devicename", devicename);
				String devicegroup = dataMap.get("devGroupVoName");
				m.put("devicegroup", devicegroup);
				// For example, tempLower "2" and tempHight "8" give "2℃-8℃".
				String tempthreshold = dataMap.get("tempLower") + "℃" + "-"
						+ dataMap.get("tempHight") + "℃";
				m.put("tempthreshold", tempthreshold);
				String humiditythreshold = dataMap.get("rhLower") + "%RH" + "-"
						+ dataMap.get("rhHight") + "%RH";
				m.put("humiditythreshold", humiditythreshold);
				// For example, batteryLower "20" gives "20%".
				String electhreshold = dataMap.get("batteryLower") + "%";
				m.put("electhreshold", electhreshold);
				String gatherfreq = dataMap.get("devSendCycle");
				m.put("gatherfreq", gatherfreq);
				String status = dataMap.get("devState");
				m.put("status", status);
				String notation = dataMap.get("devRemarks");
				m.put("notation", notation);
				list.add(m);
			}
		} else if (tempsel.isChecked()) {
			// 温度列表
			for (int i = 0; i < alllistData.size(); i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				Map<String, String> dataMap = alllistData.get(i);

				// 绑定数据
				String devTempData = dataMap.get("devTempData");
				String rh = dataMap.get("rh");
				// Temperature and humidity share one cell on two lines: "21.5" and "40" give
				// "21.5℃\n40%RH".
				m.put("alarmvalue", devTempData + "℃" + "\n" + rh + "%RH");

				String devNum = dataMap.get("devNum");
				// 处理设备编号
				String deviceno1 = devNum;
				String deviceno2 = "";
				if (devNum.length() > 7) {
					deviceno1 = devNum.substring(0, 7);
					deviceno2 = devNum.substring(7);
				}
				m.put("deviceno1", deviceno1);
				m.put("deviceno2", deviceno2);

				String devicename = dataMap.get("devName");
				m.put("devicename", devicename);

				String threshold = dataMap.get("tempLower") + "℃" + "-"
						+ dataMap.get("tempHight") + "℃";
				m.put("threshold", threshold);

				String humiditythreshold = dataMap.get("rhLower") + "%RH" + "-"
						+ dataMap.get("rhHight") + "%RH";
				m.put("humiditythreshold", humiditythreshold);

				String devicegroup = dataMap.get("devGroupVoName"); // 设备所在区域
				m.put("devicegroup", devicegroup);

				// 采集时间
				String gatherfreq = dataMap.get("devTempDatetime");
				m.put("gatherfreq", gatherfreq);

				String reportime = dataMap.get("devTempDatetime");
				m.put("reportime", reportime);
				list.add(m);
			}
		} else if (alarmsel.isChecked()) {
			// 告警列表
			for (int i = 0; i < alllistData.size(); i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				Map<String, String> dataMap = alllistData.get(i);
				String alarmvalue = dataMap.get("alarmvalue");
				m.put("alarmvalue", alarmvalue);

				String devNum = dataMap.get("devNum");

				// 处理设备编号
				String deviceno1 = devNum;
				String deviceno2 = "";
				if (devNum.length() > 7) {
					deviceno1 = devNum.substring(0, 7);
					deviceno2 = devNum.substring(7);
				}
				m.put("deviceno1", deviceno1);
				m.put("deviceno2", deviceno2);

				String devicename = dataMap.get("devName");
				m.put("devicename", devicename);

				// 处理阈值
				if (dataMap.get("alamType").equals("T")
						|| dataMap.get("alamType").equals("H")) {

					String threshold = dataMap.get("tempLower") + "℃" + "-"
							+ dataMap.get("tempHight") + "℃";
					m.put("threshold", threshold);

				} else if (dataMap.get("alamType").equals("SHT")
						|| dataMap.get("alamType").equals("HSHT")) {

					String threshold = dataMap.get("tempLower") + "%RH" + "-"
							+ dataMap.get("tempHight") + "%RH";
					m.put("threshold", threshold);

				} else if (dataMap.get("alamType").equals("B")) {

					String threshold = dataMap.get("tempLower") + "%";
					m.put("threshold", threshold);

				} else if (dataMap.get("alamType").equals("S")) {

					String threshold = dataMap.get("tempLower");
					m.put("threshold", threshold);
				}

				String devicegroup = dataMap.get("devGroupVoName");
				m.put("devicegroup", devicegroup);
				String reportime = dataMap.get("alamSendDatetime");
				m.put("reportime", reportime);
				list.add(m);
			}
		}
		return list;
	}

	/**
	 * Stores the tapped row in maposition and sets DeviceDetailActivity.resumelock to 1 before
	 * switching tabs. The parent activity must be a TabActivity, or the cast throws.
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener1() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				maposition = position;
				DeviceDetailActivity.resumelock = 1;
				((TabActivity) FavoriteListActivity.this.getParent()).getTabHost()
						.setCurrentTabByTag("TAB_DEVICEDETAIL");
			}
		};
		return listener;
	}

	public AdapterView.OnItemLongClickListener getOnItemLongClickListener1() {
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The dialog only acts when an item is tapped, and maposition is set by then.
				// Returning true consumes the long press, so no item click follows.
				showDialog(5);
				// The delete listener reads maposition only after an item is tapped, so setting it
				// after showDialog still comes in time.
				maposition = position;
				return true;
			}
		};
		return listener;
	}

	public AdapterView.OnItemLongClickListener getOnItemLongClickListener2() {
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				showDialog(6);
				maposition = position;
				// Returns false, so unlike the device list this long press is not marked as
				// consumed.
				return false;
			}
		};
		return listener;
	}

	public AdapterView.OnItemLongClickListener getOnItemLongClickListener3() {
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				showDialog(7);
				maposition = position;
				return false;
			}
		};
		return listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}

	/**
	 * Reloads the device list only when resumelock is 1, then resets it to 0 so that a later
	 * resume does not fetch again. Checking devsel runs the restyling listener but not devsel's
	 * click listener, so the clearing and loading are done here directly.
	 */
	public void resumeMethod() {
		if (resumelock == 1) {
			nextflag = false;
			alllistData.clear();
			radioGroup.check(R.id.devsel);
			listView1.setAdapter(null);
			listView2.setAdapter(null);
			listView3.setAdapter(null);
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			getListData(1);
			resumelock = 0;
		}
	}

	/**
	 * Back switches the parent's tab host to TAB_MORE and records that in
	 * MainTabActivity.currentTag. Returning true stops the default handling, which would finish
	 * the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((TabActivity) getParent()).getTabHost().setCurrentTabByTag("TAB_MORE");
			MainTabActivity.currentTag = "TAB_MORE";
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * which is the index of the tapped item, and only 0 exists. maposition indexes alllistData, so
	 * it must still match the rows on screen. The delete runs on the UI thread, then getListData
	 * reloads without resetting nextflag.
	 */
	DialogInterface.OnClickListener delFavoriteListener1() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog(5);
				switch (which) {
				case 0:
					th.delDevice(alllistData.get(maposition));
					getListData(1);
					break;
				}
			}
		};
		return listener;
	}

	DialogInterface.OnClickListener delFavoriteListener2() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog(6);
				switch (which) {
				case 0:
					th.delTemperature(alllistData.get(maposition));
					getListData(1);
					break;
				}
			}
		};
		return listener;
	}

	DialogInterface.OnClickListener delFavoriteListener3() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog(7);
				switch (which) {
				case 0:
					th.delAlarm(alllistData.get(maposition));
					getListData(1);
					break;
				}
			}
		};
		return listener;
	}
}
