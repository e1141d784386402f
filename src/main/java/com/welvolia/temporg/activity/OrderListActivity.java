/*
 * Lists orders page by page from DevOrderService, filtered by the device number and order number
 * that OrderQueryActivity leaves in its static fields. onResume reloads page 1 only when
 * resumelock is 1. The request runs on a worker thread, fills alllistData and signals the
 * inherited handler, and initListView turns alllistData into rows. nextflag decides whether a page
 * is appended or replaces the list, and a footer view, present while more pages remain, loads the
 * next page when clicked; mHandler lets other code force a reload with message 0.
 */
package com.welvolia.temporg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welvolia.temporg.service.DevOrderService;
import com.welvolia.temporg.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderListActivity extends BaseListActivity {
	/**
	 * Public and static; OrderInfoActivity reads the selected order's id and orderNo from here.
	 */
	public static Map<String, String> dataMap;
	private DevOrderService devOrderService;
	private OrderAdapter ta;

	private ImageButton backBtn;

	private ListView orderListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_list_layout);
		super.onCreate(savedInstanceState);

		orderListView = (ListView) findViewById(R.id.orderListView);

		devOrderService = new DevOrderService();

		backBtn = (ImageButton) findViewById(R.id.rebackbtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MainTabActivity.currentTag == null
						|| MainTabActivity.currentTag.equals("")) {
					finish();
				} else {
					((MainTabActivity) getParent()).mainmenu
							.setVisibility(View.VISIBLE);
					((MainTabActivity) getParent()).th
							.setCurrentTabByTag(MainTabActivity.currentTag);
				}
			}
		});

		orderListView.setOnItemClickListener(getOnItemClickListener());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(">>>>>Mhandler", "开始handleMessage");
			// A what of 0 forces a reload from page 1, replacing the pages loaded so far. Every
			// message, whatever its what, shows obj as a toast.
			if (msg.what == 0) {
				nextflag = false;
				resumelock = 1;
				resumeMethod();
			}
			Toast.makeText(OrderListActivity.this, "" + msg.obj,
					Toast.LENGTH_SHORT).show();
		}
	};

	public Handler getmHandler() {
		return mHandler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}

	public void resumeMethod() {
		// Loading happens only when resumelock is 1, as OrderQueryActivity sets before switching
		// here; it is cleared right after so plain resumes keep the loaded pages.
		if (resumelock == 1) {
			getListData(1);
			resumelock = 0;
		}
	}

	private void getListData(final int page) {
		// The request runs on a worker thread; handler shows the result.
		new Thread() {
			public void run() {
				try {
					String devNum = OrderQueryActivity.devNum;
					String orderNo = OrderQueryActivity.orderNo;

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Each filter is added only when not blank, so empty query fields add no
					// parameter; the page number is always sent.
					if (!StringUtils.isBlank(devNum))
						params.add(new BasicNameValuePair("bm_t$device$devNum_likestr",
								devNum));
					if (!StringUtils.isBlank(orderNo))
						params.add(new BasicNameValuePair("bm_t$orderNo_likestr",
								orderNo));
					params.add(new BasicNameValuePair("page", String.valueOf(page)));
					listData = devOrderService.getList(params);
					// When nextflag is true this is a following page, so its rows are appended;
					// otherwise this page replaces the list.
					if (nextflag) {
						alllistData.addAll(listData);
					} else {
						alllistData.clear();// 先清除再添加
						alllistData.addAll(listData);
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	@Override
	void initListView() {
		data.clear();
		data.addAll(getDisplayData());
		String[] from = new String[] { "orderNo", "devNum", "beginTime",
				"endTime", "remark" };
		int[] to = new int[] { R.id.orderNo, R.id.devNum, R.id.beginTime,
				R.id.endTime, R.id.remark };

		// 如果不是下一页就创建
		if (nextflag) {
			ta.notifyDataSetChanged();
		} else {
			ta = new OrderAdapter(OrderListActivity.this, data,
					R.layout.order_list_line_layout, from, to);
			orderListView.setAdapter(ta);
		}

		int currentPage = devOrderService.getPage();
		int pageCount = devOrderService.getPageCount();
		// The footer shows while the service's current page is below its page count and rows
		// exist, so page 1 of 3 adds it and page 3 of 3 removes it. The footer count check keeps
		// it from being added twice.
		if (currentPage < pageCount && data.size() > 0) {
			if (orderListView.getFooterViewsCount() < 1)
				orderListView.addFooterView(listfooter);
		} else {
			orderListView.removeFooterView(listfooter);
		}

		// 如果不是下一页就创建
		if (nextflag) {
			ta.notifyDataSetChanged();
		} else {
			ta = new OrderAdapter(OrderListActivity.this, data,
					R.layout.order_list_line_layout, from, to);
			orderListView.setAdapter(ta);
		}
	}

	/**
	 * Copies id, device number, order number, times, type and remark of each record into an
	 * Object-valued row for the adapter; keys missing from a record become null values.
	 */
	List<Map<String, Object>> getDisplayData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < alllistData.size(); i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			Map<String, String> dataMap = alllistData.get(i);
			m.put("id", dataMap.get("id"));

			String orderType = dataMap.get("orderType");
			m.put("devNum", dataMap.get("devNum"));
			m.put("orderNo", dataMap.get("orderNo"));

			m.put("beginTime", dataMap.get("beginTime"));

			m.put("endTime", dataMap.get("endTime"));

			m.put("orderType", orderType);

			m.put("remark", dataMap.get("remark"));
			list.add(m);
		}
		return list;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击列表底部时加载下一页
				if (view == listfooter) {
					nextflag = true;
					orderListView.removeFooterView(listfooter);
					getListData(devOrderService.getPage() + 1);
				}
			}
		};
		return listener;
	}

	public DevOrderService getDevOrderService() {
		return devOrderService;
	}
}
