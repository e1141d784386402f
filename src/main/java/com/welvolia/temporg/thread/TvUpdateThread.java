/*
 * Polls the BlueToothService once a second on its own daemon thread, and posts a text change to
 * the UI thread only when the connection state differs from what is shown.
 */
package com.welvolia.temporg.thread;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.welvolia.temporg.activity.R;
import com.welvolia.temporg.service.BlueToothService;

/**
 * 每秒查看一次打印机连接状态，把状态写到 tvStatus，并把打印按钮的文字切换为
 * “连接打印机”/“打印”（不改变按钮的可见性）。页面结束时线程退出。
 */
public class TvUpdateThread extends Thread {

	private BlueToothService blueToothService;
	private Activity activity;
	private TextView tvStatus;
	private Button printBtn;
	/**
	 * null until the first poll, so the first pass always writes the texts.
	 */
	private Boolean shown;

	public TvUpdateThread(BlueToothService blueToothService, Activity activity, TextView tvStatus, Button printBtn) {
		this.blueToothService = blueToothService;
		this.activity = activity;
		this.tvStatus = tvStatus;
		this.printBtn = printBtn;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!activity.isFinishing() && !activity.isDestroyed()) {
			final boolean connected = blueToothService.isConnected();
			if (shown == null || shown != connected) {
				shown = connected;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvStatus.setText(connected ? R.string.str_connected : R.string.str_unconnected);
						// null for TvUpdateThread1, which has no print button.
						if (printBtn != null) {
							printBtn.setText(connected ? R.string.str_print : R.string.str_toconnect);
						}
					}
				});
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the thread early.
				return;
			}
		}
	}
}
