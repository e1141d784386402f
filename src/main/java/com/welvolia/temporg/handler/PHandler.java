package com.welvolia.temporg.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvolia.temporg.activity.PrintActivity;
import com.welvolia.temporg.activity.R;
import com.welvolia.temporg.service.BlueToothService;

import java.util.List;

public class PHandler extends Handler {

	private PrintActivity selectListActivity;
	private BlueToothService blueToothService;
	
	public PHandler(BlueToothService blueToothService,PrintActivity selectListActivity) {
		this.blueToothService = blueToothService;
		this.selectListActivity = selectListActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// what 1 stops with a hint if no paired devices are found. If a device is connected, it
		// posts what 2 to this handler to print. Otherwise it only reconnects and does not print.
		switch (msg.what) {
			case 1:
				List<String> mPairedDevices = blueToothService.scanDevices();
				if (mPairedDevices == null || mPairedDevices.isEmpty()) {
					Toast.makeText(
							selectListActivity, 
							this.selectListActivity.getResources().getString(R.string.print_shuoming),
							Toast.LENGTH_LONG).show();
					return;
				}
				//判断蓝牙是否连接没有连接先连接
				if (blueToothService.isConnected()) {
					sendEmptyMessage(2);
				} else {
					blueToothService.reConnect();
				}
				break;
			case 2:
				selectListActivity.print();
				break;
		}
	}
}
