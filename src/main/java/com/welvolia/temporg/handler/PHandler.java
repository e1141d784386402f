/*
 * Drives printing for PrintActivity. Message 1 checks for paired Bluetooth devices; when a
 * connection exists, it posts message 2, and message 2 calls print on the activity.
 */
package com.welvolia.temporg.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvolia.temporg.activity.PrintActivity;
import com.welvolia.temporg.activity.R;
import com.welvolia.temporg.service.BlueToothService;

import java.util.List;

public class PHandler extends Handler {

	private PrintActivity printActivity;
	private BlueToothService blueToothService;
	
	public PHandler(BlueToothService blueToothService,PrintActivity printActivity) {
		this.blueToothService = blueToothService;
		this.printActivity = printActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				List<String> mPairedDevices = blueToothService.scanDevices();
				// With no paired devices, a long hint toast is shown and nothing connects or
				// prints.
				if (mPairedDevices == null || mPairedDevices.isEmpty()) {
					Toast.makeText(
							printActivity, 
							this.printActivity.getResources().getString(R.string.print_shuoming),
							Toast.LENGTH_LONG).show();
					return;
				}
				//判断蓝牙是否连接没有连接先连接
				if (blueToothService.isConnected()) {
					// print runs through a second message rather than being called directly here.
					sendEmptyMessage(2);
				} else {
					// When not connected, reConnect is called and no print message is posted.
					blueToothService.reConnect();
				}
				break;
			case 2:
				printActivity.print();
				break;
		}
	}
}
