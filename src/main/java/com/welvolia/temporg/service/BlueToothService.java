/*
 * Keeps one printer connection per instance. scanDevices lists bonded printers by name, and
 * reConnect queues connect() on the single io thread; write, bluePrint and stop queue behind it,
 * so data sent right after reConnect waits for the connect to finish. state and socket are shared
 * with the UI, which reads isConnected. A failed connect or write returns state to STATE_NONE, so
 * reConnect can be called again.
 */
package com.welvolia.temporg.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.welvolia.temporg.handler.MHandler;
import com.welvolia.temporg.util.EncryStrUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 蓝牙打印机服务：从已配对设备中找打印机，用 RFCOMM 连接并写出打印数据。
 * 连接状态经 MHandler 提示（what=1，arg1：2 正在连接，4 连接丢失，5 连接失败，6 连接成功）。
 * 连接、写出和断开都在同一个后台线程上按顺序执行。
 */
public class BlueToothService {

	private static final String TAG = "BlueToothService";
	public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 6;

	/**
	 * Shared by all instances; each entry is the name and address separated by a line break.
	 */
	public static List<String> mPairedDevices = new ArrayList<String>();
	public static BluetoothDevice remoteDevice;
	public static String address;

	private BluetoothAdapter adapter;
	private Handler handler;
	/**
	 * volatile because the io thread writes these while the UI thread and TvUpdateThread read
	 * them.
	 */
	private volatile BluetoothSocket socket;
	private volatile int state = STATE_NONE;
	/**
	 * A single thread runs tasks in the order they were queued; it is a daemon, so it never keeps
	 * the process alive.
	 */
	private final ExecutorService io = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	public BlueToothService(Context context) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		handler = new MHandler(context.getApplicationContext());
	}

	/** 打印机类型，与 PrintBlue.find 按设备名的判断相同；不是打印机时为 null */
	private static String printTypeOf(String name) {
		if ("".equals(name) || "Printer".equals(name) || "anquan365".equals(name)) {
			return "encrypt";
		}
		if ("RunToFree".equals(name)) {
			return "noencrypt";
		}
		return null;
	}

	/** 已配对的打印机；没有时开始搜索，搜索结果由 BluetoothConnectActivityReceiver 处理 */
	public List<String> scanDevices() {
		mPairedDevices.clear();
		try {
			for (BluetoothDevice device : bondedPrinters()) {
				mPairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
			if (mPairedDevices.isEmpty() && adapter != null) {
				adapter.startDiscovery();
			}
		} catch (SecurityException e) {
			Log.e(TAG, "scanDevices: " + e.getMessage());
		}
		return mPairedDevices;
	}

	private List<BluetoothDevice> bondedPrinters() {
		List<BluetoothDevice> printers = new ArrayList<BluetoothDevice>();
		// adapter is null on a device without Bluetooth; the result is then empty.
		Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
		if (devices != null) {
			for (BluetoothDevice device : devices) {
				if (printTypeOf(device.getName()) != null) {
					printers.add(device);
				}
			}
		}
		return printers;
	}

	public boolean isConnected() {
		return state == STATE_CONNECTED;
	}

	/** 在后台连接 remoteDevice（搜索到的打印机）或已配对的打印机 */
	public void reConnect() {
		// A tap while a connect runs or a printer is connected does nothing; state is set before
		// queueing, so a second quick tap returns here.
		if (state != STATE_NONE) {
			return;
		}
		state = STATE_CONNECTING;
		report(STATE_CONNECTING);
		io.execute(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	private void connect() {
		try {
			BluetoothDevice device = remoteDevice;
			if (device == null) {
				List<BluetoothDevice> printers = bondedPrinters();
				if (printers.isEmpty()) {
					throw new IOException("no printer");
				}
				// The bonded set has no defined order, so with several printers any one of them
				// may be chosen.
				device = printers.get(0);
			}
			// 打印机的服务 UUID 取自设备本身
			ParcelUuid[] uuids = device.getUuids();
			if (uuids == null || uuids.length == 0) {
				// Only asks the device for its services; this attempt still fails with code 5, and
				// a later reConnect can try again.
				device.fetchUuidsWithSdp();
				throw new IOException("no service uuid");
			}
			BluetoothSocket s = device.createRfcommSocketToServiceRecord(uuids[0].getUuid());
			s.connect();
			socket = s;
			remoteDevice = device;
			address = device.getAddress();
			String type = printTypeOf(device.getName());
			// printType changes only for a recognized name, so an unknown device keeps the
			// previous type.
			if (type != null) {
				EncryStrUtils.printType = type;
			}
			state = STATE_CONNECTED;
			report(STATE_CONNECTED);
		} catch (Exception e) {
			Log.e(TAG, "connect failed: " + e.getMessage());
			state = STATE_NONE;
			report(5);
		}
	}

	public void write(final byte[] data) {
		io.execute(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket s = socket;
				// Without a connection, the bytes are dropped with no report.
				if (s == null) {
					return;
				}
				try {
					OutputStream out = s.getOutputStream();
					out.write(data);
					out.flush();
				} catch (IOException e) {
					Log.e(TAG, "write failed: " + e.getMessage());
					// close() resets the state, so after the lost-connection code 4 a reConnect is
					// accepted again.
					close();
					report(4);
				}
			}
		});
	}

	/** 按打印机字符集编码后写出（同 PrintBlue.PrintCharacters） */
	public void bluePrint(String text) {
		write(PrintBlue.toPrintBytes(text));
	}

	public void stop() {
		// Queued, so writes sent before stop() still go out first.
		io.execute(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	private void close() {
		BluetoothSocket s = socket;
		socket = null;
		state = STATE_NONE;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Log.e(TAG, "close: " + e.getMessage());
			}
		}
	}

	/** 用 pin 与设备配对 */
	public static boolean pair(String address, String pin) {
		try {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			// The result tells whether bonding started; any exception, such as one for an invalid
			// address, gives false.
			boolean started = device.createBond();
			device.setPin(pin.getBytes());
			return started;
		} catch (Exception e) {
			Log.e(TAG, "pair failed: " + e.getMessage());
			return false;
		}
	}

	private void report(int arg1) {
		handler.obtainMessage(1, arg1, 0).sendToTarget();
	}
}
