/*
 * Builds the order form, fills it from the order list's chosen row when resumelock is 1, and on 保存
 * posts its fields as devOrderVo.* parameters from a worker thread. The spinner shows
 * orderTypeMap's names in key order, and orderTypeKeys maps a spinner position back to the key
 * that is sent. orderId decides the call: when it is set, updateDevOrder is used, and when it is
 * null, saveDevOrder is used; 重置 clears it. Results come back to the UI through handler messages
 * 12 and 4.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvolia.temporg.adapter.DevTbAdpter;
import com.welvolia.temporg.service.DevOrderService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 订单保存页面: creates an order, or updates the one chosen with 更新 in the order list
 * (OrderListActivity.dataMap with resumelock set).
 */
public class OrderSaveActivity extends BaseListActivity {
	private EditText orderNoEt;
	private AutoCompleteTextView devNumActv;
	private EditText beginTimeEt;
	private EditText endTimeEt;
	private Spinner orderTypeSpin;
	private EditText remarkEt;
	private DevOrderService devOrderService;
	/**
	 * orderTypeMap keys in spinner order ("0" 配送, "1" 仓储, "2" 干线).
	 */
	private List<String> orderTypeKeys;
	/**
	 * Id of the order being updated; null for a new order.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_save_layout);
		devOrderService = new DevOrderService();

		orderNoEt = (EditText) findViewById(R.id.orderNoEt);
		devNumActv = (AutoCompleteTextView) findViewById(R.id.devNumActv);
		devNumActv.setAdapter(new DevTbAdpter(this, th, null, 0));
		beginTimeEt = (EditText) findViewById(R.id.beginTimeEt);
		beginTimeEt.setOnClickListener(new SelectListActivity.OnDateEditClickListener());
		endTimeEt = (EditText) findViewById(R.id.endTimeEt);
		endTimeEt.setOnClickListener(new SelectListActivity.OnDateEditClickListener());
		remarkEt = (EditText) findViewById(R.id.remarkEt);

		// The TreeMap sorts the keys as strings, so spinner position i always names
		// orderTypeKeys.get(i); keys "0", "1", "2" give positions 0, 1, 2, while a key "10" would
		// sort before "2".
		TreeMap<String, String> types = new TreeMap<String, String>(CustomApplication.orderTypeMap);
		orderTypeKeys = new ArrayList<String>(types.keySet());
		orderTypeSpin = (Spinner) findViewById(R.id.orderTypeSpin);
		orderTypeSpin.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new ArrayList<String>(types.values())));

		((Button) findViewById(R.id.saveBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		((Button) findViewById(R.id.resetBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With orderId cleared, the next 保存 creates a new order instead of updating the
				// loaded one.
				orderId = null;
				orderNoEt.setText("");
				devNumActv.setText("");
				beginTimeEt.setText("");
				endTimeEt.setText("");
				orderTypeSpin.setSelection(0);
				remarkEt.setText("");
			}
		});
		((Button) findViewById(R.id.orderQueryBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainTabActivity) getParent()).th.setCurrentTabByTag(MainTabActivity.TAB_ORDER_QUERY);
			}
		});

		new BaseListActivity.UpdateTextTask(this).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this tab, but acts only after resumelock has been set.
		resumeMethod();
	}

	/**
	 * After 更新 in the order list the form is filled from OrderListActivity.dataMap and saving
	 * updates that order. Times arrive as "yyyy-MM-dd HH:mm:ss" and are shown without seconds.
	 */
	public void resumeMethod() {
		if (resumelock == 1) {
			Map<String, String> dataMap = OrderListActivity.dataMap;
			if (dataMap != null) {
				orderId = dataMap.get("id");
				orderNoEt.setText(dataMap.get("orderNo"));
				devNumActv.setText(dataMap.get("devNum"));
				beginTimeEt.setText(cutSeconds(dataMap.get("beginTime")));
				endTimeEt.setText(cutSeconds(dataMap.get("endTime")));
				// indexOf gives -1 for a type not in orderTypeMap; the spinner then keeps its
				// current choice.
				int type = orderTypeKeys.indexOf(dataMap.get("orderType"));
				if (type >= 0) {
					orderTypeSpin.setSelection(type);
				}
				remarkEt.setText(dataMap.get("remark"));
			}
			// Clearing the lock stops later resumes from overwriting what the user has typed
			// since.
			resumelock = 0;
		}
	}

	private String cutSeconds(String time) {
		// A full "yyyy-MM-dd HH:mm:ss" value of 19 characters keeps its first 16, "yyyy-MM-dd
		// HH:mm"; null and values of 16 characters or fewer pass through unchanged.
		return time != null && time.length() > 16 ? time.substring(0, 16) : time;
	}

	private String withSeconds(EditText et) {
		String time = et.getText().toString();
		// Adds back the seconds that cutSeconds dropped, so "yyyy-MM-dd HH:mm" goes out as
		// "yyyy-MM-dd HH:mm:00"; an empty field stays empty rather than becoming ":00".
		return time.length() > 0 ? time + ":00" : time;
	}

	/**
	 * Sends the form in a worker. The reply's resultMsg is shown as a toast (message 12) whether the
	 * server saved or refused; a null reply counts as a lost session, as in the lists.
	 */
	private void save() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (orderId != null) {
			params.add(new BasicNameValuePair("devOrderVo.id", orderId));
		}
		params.add(new BasicNameValuePair("devOrderVo.orderNo", orderNoEt.getText().toString()));
		params.add(new BasicNameValuePair("devOrderVo.deviceVo.devNum", devNumActv.getText().toString()));
		params.add(new BasicNameValuePair("devOrderVo.beginTime", withSeconds(beginTimeEt)));
		params.add(new BasicNameValuePair("devOrderVo.endTime", withSeconds(endTimeEt)));
		params.add(new BasicNameValuePair("devOrderVo.orderType",
				orderTypeKeys.get(orderTypeSpin.getSelectedItemPosition())));
		params.add(new BasicNameValuePair("devOrderVo.remark", remarkEt.getText().toString()));
		// Decided here on the UI thread, so pressing 重置 while the request runs cannot switch a
		// running save between update and create.
		final boolean update = orderId != null;
		pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		new Thread() {
			public void run() {
				try {
					JSONObject jo = update ? devOrderService.updateDevOrder(params)
							: devOrderService.saveDevOrder(params);
					if (jo == null) {
						// After a successful login, run() repeats the same call with the same
						// params on this thread; otherwise nothing more is sent from here.
						if (loginAgain()) {
							run();
						}
					} else {
						linkcount = 0;// an answer ends the failure run
						Message message = new Message();
						message.what = 12;
						// A reply without resultMsg makes getString throw, which lands in the
						// catch below as message 4.
						message.obj = jo.getString("resultMsg");
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
}
