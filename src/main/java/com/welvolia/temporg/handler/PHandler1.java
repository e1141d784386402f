/*
 * Drives printing for DeviceDetailActivity, in the same way as the PrintActivity handler. Message
 * 1 checks for paired Bluetooth devices and posts message 2 when connected, and message 2 calls
 * print on the activity.
 */
package com.welvolia.temporg.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvolia.temporg.activity.DeviceDetailActivity;
import com.welvolia.temporg.activity.R;
import com.welvolia.temporg.service.BlueToothService;

import java.util.List;

public class PHandler1 extends Handler {

	private DeviceDetailActivity deviceDetailActivity;
	private BlueToothService blueToothService;
	
	public PHandler1(BlueToothService blueToothService,DeviceDetailActivity deviceDetailActivity) {
		this.blueToothService = blueToothService;
		this.deviceDetailActivity = deviceDetailActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				List<String> mPairedDevices = blueToothService.scanDevices();
				// With a null or empty device list, a long hint toast is shown and handling ends
				// with no connection attempt.
				if (mPairedDevices == null || mPairedDevices.isEmpty()) {
					Toast.makeText(
							deviceDetailActivity, 
							this.deviceDetailActivity.getResources().getString(R.string.print_shuoming),
							Toast.LENGTH_LONG).show();
					return;
				}
				//判断蓝牙是否连接没有连接先连接
				if (blueToothService.isConnected()) {
					// Printing goes through message 2, posted to this same handler.
					sendEmptyMessage(2);
				} else {
					// This path only calls reConnect; no print message is posted.
					blueToothService.reConnect();
				}
				break;
			case 2:
				deviceDetailActivity.print();
				break;
		}
	}
}
