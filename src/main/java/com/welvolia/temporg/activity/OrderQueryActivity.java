/*
 * Collects a device number and an order number as filters for the order list. The query button
 * stores both, trimmed, into public static fields that OrderListActivity reads, then sends message
 * 1 to this class's handler. That handler sets OrderListActivity.resumelock and switches the
 * parent tab host to the order list, so its next resume loads page 1 with those filters.
 */
package com.welvolia.temporg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welvolia.temporg.adapter.DevTbAdpter;
import com.welvolia.temporg.service.DevOrderService;

public class OrderQueryActivity extends BaseListActivity {

	private ImageButton backBtn;
	private Button orderQueryBtn;
	private AutoCompleteTextView devNumEt;
	private EditText orderNoEt;
	private DevOrderService devOrderService;
	public static String devNum;
	public static String orderNo;
	private DevTbAdpter devTbAdpter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, as Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_query_layout);
		super.onCreate(savedInstanceState);

		backBtn = (ImageButton) this.findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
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

		devOrderService = new DevOrderService();

		orderQueryBtn = (Button) findViewById(R.id.orderQueryBtn);

		// The device number field takes suggestions from DevTbAdpter; both fields share one
		// watcher that only logs changes.
		devTbAdpter = new DevTbAdpter(this, th, null, 0);
		devNumEt = (AutoCompleteTextView) findViewById(R.id.devNumEt);
		devNumEt.setAdapter(devTbAdpter);
		devNumEt.addTextChangedListener(watcher);
		orderNoEt = (EditText) findViewById(R.id.orderNoEt);
		orderNoEt.addTextChangedListener(watcher);
		orderQueryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				devNum = devNumEt.getText().toString().trim();
				orderNo = orderNoEt.getText().toString().trim();
				handler.sendEmptyMessage(1);
			}
		});

		new BaseListActivity.UpdateTextTask(this).execute();

	}

	/**
	 * This field hides any inherited field named handler inside this class, so the query button's
	 * message 1 arrives here; getParent must be a MainTabActivity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// 切换到订单列表页并刷新
				OrderListActivity.resumelock = 1;
				MainTabActivity ParentActivity = (MainTabActivity) getParent();
				ParentActivity.mainmenu.setVisibility(View.VISIBLE);
				ParentActivity.th.setCurrentTabByTag("TAB_ORDER_LIST");
				break;
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "[TextWatcher][onTextChanged]" + s);
		}
	};
}
