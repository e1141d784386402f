/*
 * Reacts to Bluetooth broadcasts for the one printer whose name matches a fixed string. It records
 * that device in BlueToothService's static fields, then either starts pairing with a fixed PIN or
 * asks the service to reconnect. Bond-state changes for that device are reported as toasts.
 * Broadcasts for any other device, or with no device, only show a "connecting" toast.
 */
package com.welvolia.temporg.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvolia.temporg.activity.SelectListActivity;
import com.welvolia.temporg.service.BlueToothService;

public class BluetoothConnectActivityReceiver extends BroadcastReceiver{

	public static String TAG = "BluetoothConnectActivityReceiver";
	/**
	 * Passed as the PIN to BlueToothService.pair when the printer is found unbonded.
	 */
	public static String strPsw = "1234";
	private SelectListActivity selectListActivity;
	
	private BlueToothService blueToothService;
	private Button printBtn;
	
	public BluetoothConnectActivityReceiver(SelectListActivity selectListActivity, BlueToothService blueToothService, Button printBtn){
		this.selectListActivity = selectListActivity;
		this.blueToothService = blueToothService;
		this.printBtn = printBtn;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs first on every broadcast, whatever the device or action, and nothing in this
		// receiver makes the button visible again.
		printBtn.setVisibility(View.INVISIBLE);
		String action=intent.getAction();
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		String address=device!=null ? device.getAddress() : null;
		// Only the exact device name is handled; equals is called on the literal, so a device
		// whose name is null falls to the else branch without throwing.
		if(device!=null && "anquan365".equals(device.getName())){
			// These statics are shared with BlueToothService, so each matching broadcast
			// overwrites the device and address it will use next.
			BlueToothService.remoteDevice=device;
			BlueToothService.address=address;
			Log.i("devName=============",device.getName());
			if(BluetoothDevice.ACTION_FOUND.equals(action)){           				
				BluetoothDevice btDevice=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only BOND_NONE starts pairing; a device that is already bonding or bonded goes
				// straight to reConnect.
				if(btDevice.getBondState()==BluetoothDevice.BOND_NONE){
					BlueToothService.pair(address, strPsw);
					Toast.makeText(selectListActivity, "已发现蓝牙打印机，正在配对请稍后", Toast.LENGTH_SHORT).show();
    			}else{
    				blueToothService.reConnect();
    			}
    		}else if(("android.bluetooth.device.action.BOND_STATE_CHANGED").equals(action)){
    			// The literal above is the value of BluetoothDevice.ACTION_BOND_STATE_CHANGED, so
    			// this branch handles bond changes of the matched printer.
    			BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    			// Any bond state other than these three shows no toast.
    			switch (bluetoothDevice.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					Log.d(TAG,"取消配对");
					Toast.makeText(selectListActivity, "取消配对", Toast.LENGTH_SHORT).show();
					break;
					
				case BluetoothDevice.BOND_BONDING:
					Log.d(TAG,"正在配对......");
					Toast.makeText(selectListActivity, "正在配对，请稍后", Toast.LENGTH_SHORT).show();
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.d(TAG,"完成配对");
					Toast.makeText(selectListActivity, "完成配对，请再次点击连接打印机", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			else{
    			// Any other action for the matched printer only tells the user to wait.
    			Toast.makeText(selectListActivity, "正在连接蓝牙打印机，请稍后", Toast.LENGTH_SHORT).show();
    		}
    	}else{
    		// Reached for every broadcast whose device is missing or has another name.
    		Toast.makeText(selectListActivity, "正在连接蓝牙打印机，请确保已启动蓝牙打印机，请稍后", Toast.LENGTH_SHORT).show();
    	}
	}

	
}
