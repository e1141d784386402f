/*
 * Drives the app through AppRunner from login to the print settings and the three print screens,
 * with Robolectric's Bluetooth shadows playing the printer. Each test first resets the static
 * fields the app keeps between screens. Tests that print call printer(), which registers a device
 * and starts a daemon thread that copies everything written to its socket into received.
 * statusSettled waits out the app's once-a-second status check before the status text is read.
 * printed waits for the socket to close before returning the bytes, and timeRows counts the
 * printed record lines in the slip.
 */
package com.welvolia.temporg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.welvolia.temporg.service.BlueToothService;
import com.welvolia.temporg.service.PrintBlue;
import com.welvolia.temporg.util.EncryStrUtils;
import com.welvolia.temporg.util.TempDataUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Print settings and Bluetooth slips (query screen, device detail, order detail). Robolectric's
 * Bluetooth shadows stand in for the printer; its socket's output is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
	/**
	 * The shadow device the app finds, set by printer(); it stays null in tests that never call
	 * it.
	 */
	private BluetoothDevice printer;
	private BluetoothSocket socket;
	/**
	 * The reader thread fills it and the test reads it, so both touch it only under synchronized
	 * (received).
	 */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	@Before
	public void noPrinterYet() {
		// Granted on the application's shadow so the app finds the Bluetooth connect and scan
		// permissions already given.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
				"android.permission.BLUETOOTH_SCAN");
		// Static fields keep their values from one test to the next. Each test therefore starts
		// with no Bluetooth service, no remembered device or address, no print type, an empty drug
		// map and the default delivery and car fields.
		BaseListActivity.blueToothService = null;
		BlueToothService.remoteDevice = null;
		BlueToothService.address = null;
		EncryStrUtils.printType = null;
		PrintSetActivity.drugInfoMap = new HashMap<String, com.welvolia.temporg.vo.DrugInfo>();
		CustomApplication.deliveryCompany = CustomApplication.receiveCompany = CustomApplication.deliveryOrderNo = null;
		CustomApplication.carNo = "";
		// The car label defaults to 车牌号; printSettingsAreSavedAndShownAgain picks the other
		// choice, 车次号, and expects it back.
		CustomApplication.carNoText = "车牌号";
		TempDataUtils.devName = null;
	}

	/** A printer of that name; bonded puts it in the adapter's bonded devices. */
	private void printer(String name, boolean bonded) throws IOException {
		// Robolectric gives a device with this fixed address; its name, bond state and service
		// UUIDs are then set on its shadow.
		printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		ShadowBluetoothDevice d = Shadow.extract(printer);
		d.setName(name);
		// The device itself always reports bonded. Only the bonded flag decides whether the
		// adapter lists it, so with false the app can reach it only through discovery.
		d.setBondState(BluetoothDevice.BOND_BONDED);
		d.setUuids(new ParcelUuid[] { new ParcelUuid(UUID.randomUUID()) });
		if (bonded) {
			ShadowBluetoothAdapter a = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
			a.setBondedDevices(Collections.singleton(printer));
		}
		// The test keeps this socket and reads what the app writes to it through the shadow's
		// output sink.
		socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		final InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
		Thread reader = new Thread() {
			public void run() {
				byte[] b = new byte[1024];
				try {
					// Copies until the sink reports no more bytes; an IOException simply ends the
					// thread.
					for (int n; (n = sink.read(b)) > 0;) {
						synchronized (received) {
							received.write(b, 0, n);
						}
					}
				} catch (IOException e) {
				}
			}
		};
		// Daemon, so a reader still blocked in read never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits for the status thread's next look (once a second). */
	private static AppRunner statusSettled(AppRunner r) throws InterruptedException {
		// 1500 ms is longer than the one-second interval, so at least one status look has run
		// before settle handles its result.
		Thread.sleep(1500);
		return r.settle();
	}

	/** What reached the printer once the connection is closed, decoded as the printer reads it. */
	private byte[] printed(AppRunner r) throws Exception {
		// Polls at most 50 times, 40 ms apart (about 2 s), settling the app each time so it can
		// finish sending and close.
		for (int i = 0; i < 50 && socket.isConnected(); i++) {
			Thread.sleep(40);
			r.settle();
		}
		assertFalse("closed after the last chunk", socket.isConnected());
		// Gives the reader thread time to copy the last bytes the sink still holds.
		Thread.sleep(200);
		synchronized (received) {
			return received.toByteArray();
		}
	}

	private static int timeRows(String slip) {
		// Multiline mode makes ^ match at every line start, so each line that begins with a time
		// such as 08:15:00 followed by " | " counts once.
		Matcher m = Pattern.compile("(?m)^\\d\\d:\\d\\d:\\d\\d \\| ").matcher(slip);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	private static AppRunner temperatureQuery(AppRunner r) {
		// Opens the query tab (b3), types the device number and picks the first suggestion, which
		// fills the device and its times, then runs the temperature query.
		return r.click(R.id.b3).type(R.id.deviceno2, "86001001").pickSuggestion(R.id.deviceno2, 0).click(R.id.tempbtn);
	}

	@Test
	public void printSettingsAreSavedAndShownAgain() throws Exception {
		// Opens print settings from the query tab; the delivery company starts at the app's
		// default.
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b3).click(R.id.printSet);
		assertEquals(r.screen(), PrintSetActivity.class, r.screenActivity().getClass());
		assertEquals("王建国", r.text(R.id.deliveryCompany));
		((Spinner) r.view(R.id.printTimeIntval)).setSelection(2);
		((Spinner) r.view(R.id.printRhFlag)).setSelection(1);
		((Spinner) r.view(R.id.printType)).setSelection(1);
		((Spinner) r.view(R.id.printTime)).setSelection(1);
		((Spinner) r.view(R.id.carNoText)).setSelection(1);
		r.type(R.id.deliveryOrderNo, "PS001").type(R.id.receiveCompany, "仁济医院").type(R.id.carNo, "K1234");
		// The second 疫苗A, with the same batch and count, is refused with a toast. The table then
		// holds its first row plus 疫苗A at index 1 and 胰岛素 at index 2.
		for (String drug : new String[] { "疫苗A", "疫苗A", "胰岛素" }) {
			r.click(R.id.addGrugBtn).type(R.id.drugName, drug).type(R.id.batchNo, "B01").type(R.id.drugNum, "10")
					.dialogButton(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals("已存在相同的药品信息！", r.toast());
		TableLayout drugs = r.view(R.id.drugInfoTableLayout);
		assertEquals(3, drugs.getChildCount());
		ViewGroup insulin = (ViewGroup) drugs.getChildAt(2);
		// Child 3 of a drug row is its delete control (shown as 删除); deleting 胰岛素 before saving
		// keeps it out of what is stored.
		insulin.getChildAt(3).performClick();
		r.settle();
		// Saving returns to the query screen.
		r.click(R.id.printSetSaveBtn);
		assertEquals(r.screen(), SelectListActivity.class, r.screenActivity().getClass());

		r.click(R.id.printSet);
		String s = r.screen();
		// Reopening shows the saved texts in brackets and the remaining drug row as name, batch,
		// count with 盒, and the delete label.
		assertTrue(s, s.contains("[PS001]") && s.contains("[仁济医院]") && s.contains("[K1234]") && s.contains("疫苗A B01 10盒 删除"));
		assertFalse(s, s.contains("胰岛素"));
		// Each spinner is checked by its shown item: index 2 of the interval list shows 10分钟, and
		// index 1 of the others shows 否, 全部查询数据, 否 and 车次号.
		assertEquals("10分钟", ((Spinner) r.view(R.id.printTimeIntval)).getSelectedItem());
		assertEquals("否", ((Spinner) r.view(R.id.printRhFlag)).getSelectedItem());
		assertEquals("全部查询数据", ((Spinner) r.view(R.id.printType)).getSelectedItem());
		assertEquals("否", ((Spinner) r.view(R.id.printTime)).getSelectedItem());
		assertEquals("车次号", ((Spinner) r.view(R.id.carNoText)).getSelectedItem());
		// a row added and a stored row deleted, both unsaved, are undone when the screen is opened again
		r.click(R.id.addGrugBtn).type(R.id.drugName, "胰岛素").type(R.id.batchNo, "B01").type(R.id.drugNum, "10")
				.dialogButton(AlertDialog.BUTTON_POSITIVE);
		((ViewGroup) drugs.getChildAt(1)).getChildAt(3).performClick();
		// Goes back without saving and reopens; the screen is built from what was saved, not from
		// the unsaved edits.
		s = r.settle().click(R.id.rebackBtn).click(R.id.printSet).screen();
		assertTrue(s, s.contains("疫苗A B01 10盒 删除") && !s.contains("胰岛素"));
		r.click(R.id.rebackBtn);
		assertEquals(r.screen(), SelectListActivity.class, r.screenActivity().getClass());
	}

	@Test
	public void noBondedPrinterShowsTheHintAndAFoundPrinterIsConnected() throws Exception {
		// The query comes first, so the print button is on screen.
		AppRunner r = temperatureQuery(AppRunner.login("admin", "123456"));
		r.click(R.id.print);
		// With no printer among the adapter's bonded devices, pressing print shows the
		// print_shuoming text as a toast.
		assertEquals(r.screenActivity().getString(R.string.print_shuoming), r.toast());

		// the system's discovery then finds the (already paired) printer
		printer("anquan365", false);
		// ACTION_FOUND with the device in EXTRA_DEVICE is the broadcast the system's discovery
		// sends for each device it finds; the app reacts by connecting to it.
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer);
		RuntimeEnvironment.getApplication().sendBroadcast(found);
		statusSettled(r.settle());
		// The socket the test holds is the one the app connected.
		assertTrue(socket.isConnected());
		assertEquals("打印机已连接", r.text(R.id.tv_status));
	}

	@Test
	public void queryScreenConnectsThenPrintsTheThinnedSlipEncrypted() throws Exception {
		// Registered as bonded before login, so the app finds it among the adapter's bonded
		// devices.
		printer("Printer", true);
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b3).click(R.id.printSet);
		((Spinner) r.view(R.id.printTimeIntval)).setSelection(4);
		((Spinner) r.view(R.id.printType)).setSelection(1);
		// Interval index 4 and print type index 1 (全部查询数据) are saved together with a receiving
		// company. The slip therefore lists only part of the loaded records and carries that
		// company.
		r.type(R.id.receiveCompany, "仁济医院").click(R.id.printSetSaveBtn);
		temperatureQuery(r);
		assertEquals("打印机未连接", r.text(R.id.tv_status));

		// Holding the server's data lock while clicking print keeps every server reply waiting
		// until the block ends. The app must still gather every page of this slow answer.
		synchronized (com.welvolia.temporg.standin.StandInServer.start().data) { // a slow server: all pages still come
			r.view(R.id.print).performClick();
		}
		statusSettled(r.settle());
		// All 288 records of the query are loaded before anything is printed.
		assertEquals(288, BaseListActivity.alllistData.size());
		assertTrue(socket.isConnected());
		assertEquals("打印机已连接", r.text(R.id.tv_status));
		// The first press only connected; the button now reads 打印, and a second press prints.
		assertEquals("打印", r.text(R.id.print));

		r.click(R.id.print);
		// 145 of the 288 loaded records are to be printed, fewer because of the chosen interval.
		assertTrue(r.screen(), r.screen().contains("确定打印145条记录吗？"));
		r.dialogButton(AlertDialog.BUTTON_POSITIVE);
		byte[] bytes = printed(r);
		assertTrue(bytes.length > 300);
		// plain is the inverse of PrintBlue.printer_encrypt_byte: if the table turns byte b into
		// e, then plain[e] is b. Mapping each received byte through plain gives back the bytes as
		// they were before encryption.
		int[] plain = new int[256];
		for (int b = 0; b < 256; b++)
			plain[PrintBlue.printer_encrypt_byte[b] & 0xFF] = b;
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) plain[bytes[i] & 0xFF];
		String slip = new String(bytes, Charset.defaultCharset());
		assertTrue(slip, slip.contains("冷链记录确认单") && slip.contains("送货单位:王建国") && slip.contains("收货单位:仁济医院")
				&& slip.contains("设备号码:86001001"));
		// One time row per printed record, matching the 145 in the confirmation.
		assertEquals(slip, 145, timeRows(slip));
		// The connection was closed after printing (printed asserts it), so the next status look
		// reports not connected.
		statusSettled(r);
		assertEquals("打印机未连接", r.text(R.id.tv_status));
	}

	@Test
	public void deviceDetailLongPressPrintsUpToThePressedRecord() throws Exception {
		printer("RunToFree", true);
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b3).click(R.id.devsel);
		// Runs the device query for 86001001, and its first result opens the device detail.
		r.type(R.id.deviceno1, "86001001").click(R.id.devbtn).clickItem(R.id.listView1, 0);
		assertEquals(r.screen(), DeviceDetailActivity.class, r.screenActivity().getClass());

		// the third record row (the list's first row is pull-to-refresh's header)
		r.longClickItem(android.R.id.list, 3);
		// The first long press offers print options; confirming connects to the bonded printer.
		assertTrue(r.screen(), r.screen().contains("打印选项"));
		r.dialogButton(AlertDialog.BUTTON_POSITIVE);
		statusSettled(r);
		assertEquals("打印机已连接", r.text(R.id.tv_status));

		// Once connected, the same long press asks to print the three records up to and including
		// the pressed one.
		r.longClickItem(android.R.id.list, 3).dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(r.screen(), r.screen().contains("确定打印3条记录吗？"));
		r.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// Unlike the query screen's slip, these bytes are checked as they arrive, with no inverse
		// table.
		String slip = new String(printed(r), Charset.defaultCharset());
		assertTrue(slip, slip.contains("设备号码:86001001"));
		assertEquals(slip, 3, timeRows(slip));
	}

	@Test
	public void orderDetailPrintsTheOrdersRecords() throws Exception {
		printer("RunToFree", true);
		AppRunner r = AppRunner.login("admin", "123456");
		// as OrderQueryActivity's query button opens the list, whose row tap opens the order detail
		OrderQueryActivity.devNum = "86001002";
		// These static fields hold what the order list reads, set here in place of
		// OrderQueryActivity's query.
		OrderQueryActivity.orderNo = "";
		OrderListActivity.resumelock = 1;
		((MainTabActivity) r.current).th.setCurrentTabByTag("TAB_ORDER_LIST");
		// After the switch to the order list tab, settle lets the list load its rows.
		r.settle();
		android.widget.ListView orders = r.view(R.id.orderListView);
		// The row view is taken from the adapter and clicked directly, standing for a tap on the
		// first order.
		View row = orders.getAdapter().getView(0, null, orders);
		row.performClick();
		r.settle();
		assertEquals(r.screen(), OrderInfoActivity.class, r.screenActivity().getClass());
		assertEquals("GX20240503", r.text(R.id.orderNo));

		// The first print press connects. After a status look, the second press asks for
		// confirmation; its count is not checked here.
		r.click(R.id.print);
		statusSettled(r);
		r.click(R.id.print);
		assertTrue(r.screen(), r.screen().contains("条记录吗？"));
		r.dialogButton(AlertDialog.BUTTON_POSITIVE);
		String slip = new String(printed(r), Charset.defaultCharset());
		// The slip carries both the order number and the device number.
		assertTrue(slip, slip.contains("GX20240503") && slip.contains("86001002"));
	}
}
