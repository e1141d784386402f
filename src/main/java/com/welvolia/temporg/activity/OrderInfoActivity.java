/*
 * Shows one order picked in the order list together with its temperature records, and prints those
 * records over Bluetooth. When resumeMethod finds resumelock set, it clears the shared lists,
 * reads the chosen order from OrderListActivity.dataMap and starts getListData on a worker thread.
 * That thread writes the order periods to the screen and appends records to alllistData before
 * signalling the inherited handler, and initListView turns alllistData into display rows. The
 * print button hands off to PHandler with message 1, while print sorts, filters and confirms, then
 * posts fixed-size chunks of text to BlueOutRunnable one second apart.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolia.temporg.handler.PHandler;
import com.welvolia.temporg.service.BlueToothService;
import com.welvolia.temporg.service.DevOrderService;
import com.welvolia.temporg.thread.TvUpdateThread;
import com.welvolia.temporg.util.DateUtils;
import com.welvolia.temporg.util.EncryStrUtils;
import com.welvolia.temporg.util.TempDataUtilsForOrderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderInfoActivity extends PrintActivity {
	public static String orderNo = "";
	/**
	 * Both lists are replaced by each getListData call and cleared in resumeMethod before a
	 * reload.
	 */
	public static List<Map<String, String>> tempDataMapList;
	public static List<Map<String, String>> devOrderMapList;

	private ListView tempDataListView;
	private Button orderQueryBtn;
	private TextView orderNoTv;
	private TextView orderPeroidTv;
	private TextView tv_status;
	/**
	 * Sorted and filtered subset of alllistData that the confirm dialog counts and the print
	 * string is built from; it is set anew on each print call.
	 */
	List<Map<String, String>> printDataList;
	private TempAdapterForOrderInfo ta;
	private Button printBtn;
	private DevOrderService devOrderService;
	/**
	 * Receives message 1 from toPrint; it is created in onCreate with the shared Bluetooth
	 * service.
	 */
	public Handler phandler;
	private Thread tv_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_layout);

		printBtn = (Button) findViewById(R.id.print);
		printBtn.setOnClickListener(new PrintBtnOnClickListener());
		// The Bluetooth service field is inherited, so an existing instance is reused and one is
		// created here only when it is missing.
		if (blueToothService == null) {
			blueToothService = new BlueToothService(OrderInfoActivity.this);
		}

		orderQueryBtn = (Button) findViewById(R.id.orderQueryBtn);
		orderQueryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Sets the resume flag through OrderSaveActivity, then shows the parent's main
				// menu and selects the query tab; getParent must be a MainTabActivity or the cast
				// fails.
				OrderSaveActivity.resumelock = 1;
				MainTabActivity ParentActivity = (MainTabActivity) getParent();
				ParentActivity.mainmenu.setVisibility(View.VISIBLE);
				ParentActivity.th.setCurrentTabByTag("TAB_ORDER_QUERY");
			}
		});

		orderNoTv = (TextView) findViewById(R.id.orderNo);
		orderPeroidTv = (TextView) findViewById(R.id.orderPeroid);
		devOrderService = new DevOrderService();
		tempDataListView = (ListView) findViewById(R.id.tempDataListView);
		// PHandler and TvUpdateThread both take the Bluetooth service, so it must exist before
		// these lines run.
		phandler = new PHandler(blueToothService, this);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_update = new TvUpdateThread(blueToothService, this, tv_status,
				printBtn);
		tv_update.start();
	}

	private void toPrint() {
		// Print work is handed to phandler as message 1 instead of running here.
		phandler.sendEmptyMessage(1);

	}

	public void print() {
		// With no records, only a toast is shown and no dialog or Bluetooth traffic starts.
		if (null != alllistData && !alllistData.isEmpty()) {
			// Sorts alllistData in place, ascending by devTempDatetime parsed as yyyy-MM-dd
			// HH:mm:ss, so printed records run oldest first; later display rows built from
			// alllistData follow this order too.
			Collections.sort(alllistData, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> o1,
						Map<String, String> o2) {
					String o1dateStr = o1.get("devTempDatetime");
					String o2dateStr = o2.get("devTempDatetime");
					Date o1Date = DateUtils.parseStringToDate(o1dateStr,
							"yyyy-MM-dd HH:mm:ss");
					Date o2Date = DateUtils.parseStringToDate(o2dateStr,
							"yyyy-MM-dd HH:mm:ss");
					return o1Date.compareTo(o2Date);
				}
			});
			// Keeps the records that filterData selects with the configured print interval; the
			// dialog below reports how many that is.
			printDataList = TempDataUtilsForOrderInfo.filterData(alllistData,
					CustomApplication.printTimeIntval);

			new AlertDialog.Builder(OrderInfoActivity.this)
					.setTitle("打印确认")
					.setMessage("确定打印" + printDataList.size() + "条记录吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(getApplicationContext(),
											"打印数据中，请稍后", Toast.LENGTH_SHORT)
											.show();
									pd = ProgressDialog
											.show(OrderInfoActivity.this,
													"系统提示", "打印数据中，请稍后...");
									// The print text is built once, then cut into chunks of at
									// most 300 characters. For 650 characters cycelTotal is
									// 650/300 = 2, the remainder 50 raises it to 3, and the chunks
									// are 0-300, 300-600 and 600 to the end. For 120 characters
									// cycelTotal becomes 1 and init shrinks to 120, so the single
									// chunk is the whole string.
									String printStr = TempDataUtilsForOrderInfo
											.getPrintStr(printDataList);
									// 按每段300个字符分批发送
									int init = 300;
									int total = printStr.length();
									int cycelTotal = total / init;
									if (total % init != 0) {
										cycelTotal++;
										if (total < init) {
											init = printStr.length();
										}
									}
									Log.d("printStr", printStr);
									// Created inside the dialog click on the UI thread, so each
									// chunk runs there; chunk i is delayed i seconds, spacing the
									// writes one second apart.
									Handler blueOutHandler = new Handler();
									for (int i = 0; i < cycelTotal; i++) {
										int start = init * i;
										int end = init * (i + 1);
										String onePrintStr;
										if (end > total) {
											onePrintStr = printStr
													.substring(start);
										} else {
											onePrintStr = printStr.substring(
													start, end);
										}
										blueOutHandler.postDelayed(
												new BlueOutRunnable(onePrintStr,
														i, cycelTotal), i * 1000);

									}
								}

							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Declining stops the Bluetooth service without sending
									// anything.
									blueToothService.stop();
								}
							}).show();

		} else {
			Toast.makeText(getApplicationContext(), "无打印数据",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}

	public void resumeMethod() {
		// resumelock must be 1 for a fetch, and it is reset to 0 whether or not an order was
		// selected, so later resumes keep the shown data until the flag is set again.
		if (resumelock == 1) {
			// Old data is cleared first so records of a previously shown order are not mixed with
			// the new one.
			alllistData.clear();
			if (devOrderMapList != null)
				devOrderMapList.clear();
			if (tempDataMapList != null)
				tempDataMapList.clear();

			Map<String, String> dataMap = OrderListActivity.dataMap;
			// With no selected order, the lists stay empty and no request or progress dialog
			// starts.
			if (null != dataMap) {
				String id = dataMap.get("id");
				orderNo = dataMap.get("orderNo");
				orderNoTv.setText(orderNo);
				Log.v("orderInfo", id + "|" + orderNo);
				pd = ProgressDialog.show(OrderInfoActivity.this, "系统提示",
						"请稍后...");
				pd.show();
				getListData(id);
			}
			resumelock = 0;
		}
	}

	private void getListData(final String devOrderId) {
		// The request runs on a worker thread; the periods are set and handler shows the
		// records on the UI thread.
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("devOrderVo.id", devOrderId));
					Map<String, Object> retMap = devOrderService.getDevOrderInfo(params);
					devOrderMapList = (List<Map<String, String>>) retMap
							.get("devOrderMapList");
					if (null != devOrderMapList && !devOrderMapList.isEmpty()) {
						StringBuffer orderPeroid = new StringBuffer();
						for (Map<String, String> devOrderMap : devOrderMapList) {
							String orderType = devOrderMap.get("orderType");
							// Each order line joins the type label from orderTypeMap, device
							// number, begin and end time and remark, separated by three spaces.
							// subSequence(2, 16) keeps characters 2 to 15, so for a value in
							// yyyy-MM-dd HH:mm:ss form it drops the first two year digits and the
							// seconds.
							String orderTypeStr = CustomApplication.orderTypeMap
									.get(orderType);
							orderPeroid.append(orderTypeStr).append("   ");
							orderPeroid.append(devOrderMap.get("devNum"))
									.append("   ");
							orderPeroid
									.append(devOrderMap.get("beginTime").subSequence(2,
											16)).append("   ");
							orderPeroid
									.append(
											devOrderMap.get("endTime").subSequence(2,
													16)).append("   ");
							orderPeroid.append(devOrderMap.get("remark")).append("\n");
						}
						final String orderPeroidStr = orderPeroid.toString();
						// Views may only be touched on the UI thread, so the text is posted there
						// from this worker.
						runOnUiThread(new Runnable() {
							public void run() {
								orderPeroidTv.setText(orderPeroidStr);
							}
						});
					}
					tempDataMapList = (List<Map<String, String>>) retMap
							.get("tempDataMapList");
					// Records are appended only when some came back. An empty result leaves
					// alllistData as cleared by resumeMethod; message 1 is sent either way, so the
					// spinner closes.
					if (null != tempDataMapList && !tempDataMapList.isEmpty()) {
						listData = tempDataMapList;
						alllistData.addAll(listData);
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request or a response that does not cast signals message 4 instead
					// of 1.
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	@Override
	void initListView() {
		// Rebuilds every row from alllistData and sets a new adapter rather than updating the old
		// one.
		data.clear();
		data.addAll(getDisplayData());
		String[] from = new String[] { "devNum", "devGroupName", "devTempData",
				"rh", "devTempDatetime" };
		ta = new TempAdapterForOrderInfo(OrderInfoActivity.this, data,
				R.layout.order_info_temp_list_line_layout, from, new int[] {
						R.id.devNum, R.id.devGroupName, R.id.devTempData,
						R.id.rh, R.id.devTempDatetime });
		tempDataListView.setAdapter(ta);
		// Closes the progress dialog opened in resumeMethod once rows are in place; the check
		// skips a dialog that is absent or already closed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Each record becomes a display row: temperature gets a ℃ suffix, humidity gets %Rh only when
	 * present, and blank or missing humidity shows as an empty string. For devTempData 4.5 and rh
	 * 60 the row shows 4.5℃ and 60%Rh.
	 */
	List<Map<String, Object>> getDisplayData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < alllistData.size(); i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			Map<String, String> dataMap = alllistData.get(i);
			String devTempData = dataMap.get("devTempData");
			m.put("devTempData", devTempData + "℃");
			String rh = dataMap.get("rh");
			if (null != rh && !"".equals(rh)) {
				m.put("rh", rh + "%Rh");
			} else {
				m.put("rh", "");
			}
			m.put("devNum", dataMap.get("devNum"));
			String devGroupName = dataMap.get("devGroupName");
			m.put("devGroupName", devGroupName);
			String devTempDatetime = dataMap.get("devTempDatetime");
			m.put("devTempDatetime", devTempDatetime);
			list.add(m);
		}
		return list;
	}

	class PrintBtnOnClickListener implements View.OnClickListener {
		public void onClick(View arg0) {
			// The paired-device set is checked after scanDevices; when it is empty, the
			// print_shuoming text is shown as a toast and printing does not start.
			blueToothService.scanDevices();
			if (!blueToothService.mPairedDevices.isEmpty()) {
				toPrint();
			} else {
				Toast.makeText(
						OrderInfoActivity.this,
						OrderInfoActivity.this.getResources().getString(
								R.string.print_shuoming), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Sends one chunk of print text; i is its zero-based index and total the chunk count, so the
	 * run where i + 1 equals total is the last one.
	 */
	class BlueOutRunnable implements Runnable {
		public String outStr;

		private int i;
		private int total;

		public BlueOutRunnable(String outStr, int i, int total) {
			this.outStr = outStr;
			this.i = i;
			this.total = total;
		}

		public void run() {
			// With printType set to encrypt, the chunk is encrypted into bytes and written raw;
			// any other value sends the text through bluePrint.
			if ("encrypt".equals(EncryStrUtils.printType)) {
				byte[] out = EncryStrUtils.encryptStr(outStr);
				blueToothService.write(out);
			} else {
				blueToothService.bluePrint(outStr);
			}
			// 最后一段发送完成后断开连接并关闭进度框
			if ((i + 1) == total) {
				blueToothService.stop();
				if (null != pd) {
					pd.dismiss();
				}
			}
		}
	}

}
