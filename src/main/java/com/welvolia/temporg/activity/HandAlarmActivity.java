/*
 * Submits a reply that handles the alarm selected in AlarmListActivity, then returns to the
 * previous tab. Tapping changebtn sends that alarm's devalarmId and the reply text through
 * AlarmService on a worker thread. The result goes to handler: 1 when the returned dadVo.alamState
 * equals "已处理", 2 with errorMsg set otherwise, and 3 on an exception. successReturn sets
 * AlarmListActivity.resumelock so that list reloads.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvolia.temporg.service.AlarmService;

import org.json.JSONObject;

public class HandAlarmActivity extends BaseEditActivity {

	private EditText reply;
	private Button changebtn;
	private AlarmService alarmService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handalarmlayout);
		reply = (EditText) findViewById(R.id.reply);
		changebtn = (Button) findViewById(R.id.changebtn);
		changebtn.setOnClickListener(getOnClickListener());
		alarmService = new AlarmService();
	}

	private View.OnClickListener getOnClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = ProgressDialog.show(HandAlarmActivity.this, "系统提示", "请稍后...");
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// Depends on AlarmListActivity.maposition still pointing at the row
							// chosen there.
							JSONObject jo = alarmService.handAlarm(
									AlarmListActivity.alllistData.get(AlarmListActivity.maposition)
											.get("devalarmId"), reply.getText()
											.toString());

							if (jo == null) {
								errorMsg = "处理失败！";
								handler.sendEmptyMessage(2);
							} else {
								// If dadVo is absent, optJSONObject returns null and the chained
								// call throws, which the catch reports as message 3.
								String alarmState = jo.optJSONObject("dadVo").
										optString("alamState");
								if (alarmState != null
										&& alarmState.equals("已处理")) {
									handler.sendEmptyMessage(1);
								} else {
									errorMsg = "处理失败！";
									handler.sendEmptyMessage(2);
								}
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						}
					}
				}.start();
			}
		};
		return listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the tab recorded in MainTabActivity.currentTag instead of finishing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MainTabActivity) this.getParent()).th
					.setCurrentTabByTag(MainTabActivity.currentTag);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void successReturn() {
		AlarmListActivity.resumelock = 1;
		((MainTabActivity) this.getParent()).th
				.setCurrentTabByTag(MainTabActivity.currentTag);
	}

	@Override
	protected void clearEditText() {
		reply.setText("");
	}
}
