/*
 * Status-only variant: it passes a null button, which run() skips, so only tvStatus follows the
 * printer connection.
 */
package com.welvolia.temporg.thread;

import android.app.Activity;
import android.widget.TextView;

import com.welvolia.temporg.service.BlueToothService;

/** 同 TvUpdateThread，用于没有打印按钮的设备详情页，只更新状态栏 */
public class TvUpdateThread1 extends TvUpdateThread {

	public TvUpdateThread1(BlueToothService blueToothService, Activity activity, TextView tvStatus) {
		super(blueToothService, activity, tvStatus, null);
	}
}
