/*
 * Shows toasts chosen by a message's arg1 for Bluetooth printer status, using the context it was
 * built with.
 */
package com.welvolia.temporg.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvolia.temporg.activity.R;

public class MHandler extends Handler {

	private Context mContext;

	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * creates it.
	 */
	public MHandler(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Only what 1 is handled. arg1 picks the toast: 2 means connecting, and 4, 5 and 6 show
		// resource strings. Other values are ignored.
		case 1:
			switch (msg.arg1) {
			case 2:
				Toast.makeText(mContext, "正在连接蓝牙打印机", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast
						.makeText(
								this.mContext,
								this.mContext.getResources().getString(
										R.string.str_lose), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(
						this.mContext,
						this.mContext.getResources().getString(
								R.string.str_faileconnect), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(
						this.mContext,
						this.mContext.getResources().getString(
								R.string.str_succonnect), Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}

	}
}
