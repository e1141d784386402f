/*
 * Covers transport orders reached from the More tab: creating one with the device suggestions and
 * time wheels, querying and paging the list, the detail with its periods and records, deleting or
 * editing by long press, and the order forms that build a printable slip. Before each test the
 * seeded orders are deep-copied. After it, the shared server list is refilled from those copies,
 * so orders saved, edited or deleted through the app, or added by moreOrders, stay in one test.
 * Helpers pick times in the wheel dialog, lay out the order list so real row views exist, and
 * count rows without the footer.
 */
package com.welvolia.temporg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.welvolia.temporg.standin.StandInData;
import com.welvolia.temporg.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Transport orders (new, query, list, detail, update, delete) and the order forms. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * The shared server data, taken once per test so restoreOrders locks and refills the same
	 * object.
	 */
	private StandInData d;
	/**
	 * Each copy is rebuilt from its JSON text, so edits to the live orders leave these untouched.
	 */
	private List<JSONObject> seeded;

	@Before
	public void keepOrders() throws Exception {
		d = StandInServer.start().data;
		seeded = new ArrayList<JSONObject>();
		for (JSONObject o : d.orders)
			seeded.add(new JSONObject(o.toString()));
	}

	@After
	public void restoreOrders() {
		synchronized (d) {
			// Refills the existing list instead of replacing it, because the server keeps that
			// instance.
			d.orders.clear();
			d.orders.addAll(seeded);
		}
	}

	/** 22 more orders like the third seeded one, CK0 to CK21, so the list pages. */
	private void moreOrders() throws Exception {
		// Each copy gets its own id from 100 upward, so CK20 has id 120 and CK21 has id 121.
		synchronized (d) {
			for (int i = 0; i < 22; i++)
				d.orders.add(new JSONObject(seeded.get(2).toString()).put("id", 100 + i).put("orderNo", "CK" + i));
		}
	}

	/**
	 * Finds an order on the server by its number under the lock; null means the server holds none,
	 * which is how saves and deletes are checked.
	 */
	private JSONObject order(String orderNo) {
		synchronized (d) {
			for (JSONObject o : d.orders)
				if (o.optString("orderNo").equals(orderNo))
					return o;
		}
		return null;
	}

	/** Picks a time in the wheel dialog a time field opens. */
	private static void pick(AppRunner r, int field, int year, int month, int day, int hour, int min) {
		// Clicking the field opens the dialog. The five NumberPickers are set directly, and the
		// positive button writes the time back into the field to the minute.
		r.click(field);
		View v = r.dialog().getWindow().getDecorView();
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		int[] values = { year, month, day, hour, min };
		for (int i = 0; i < ids.length; i++)
			((NumberPicker) v.findViewById(ids[i])).setValue(values[i]);
		r.dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** A row of the order list as laid out on screen (OrderAdapter listens on the row itself). */
	private static View row(AppRunner r, int position) {
		ListView l = r.view(R.id.orderListView);
		// A ListView creates child views only during layout, so the list is measured and laid out
		// at a fixed 480 by 6000 size, tall enough for the rows read here. getChildAt then returns
		// a real row view.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 6000);
		return l.getChildAt(position);
	}

	private static int rows(AppRunner r) {
		ListView l = r.view(R.id.orderListView);
		return l.getCount() - l.getFooterViewsCount();
	}

	private static AppRunner query(AppRunner r, String devNum, String orderNo) throws Exception {
		// Row 6 of More opens the order form; its query button leads to the query form.
		r.click(R.id.b4).clickItem(R.id.listView, 6).click(R.id.orderQueryBtn);
		synchronized (StandInServer.start().data) { // a slow server: it answers once the list shows
			r.type(R.id.devNumEt, devNum).type(R.id.orderNoEt, orderNo).click(R.id.orderQueryBtn);
		}
		// settle lets the held request finish and the list fill.
		return r.settle();
	}

	@Test
	public void newOrderIsSavedOrRefusedWithTheServersMessage() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b4).clickItem(R.id.listView, 6);
		assertEquals(r.screen(), OrderSaveActivity.class, r.screenActivity().getClass());
		r.type(R.id.orderNoEt, "YD20991231");
		// Typing a prefix makes the field fetch suggestions; settle waits for them before the
		// dropdown is shown.
		AutoCompleteTextView devNum = r.type(R.id.devNumActv, "8600100").settle().view(R.id.devNumActv);
		devNum.showDropDown();
		// The popup's list is read from the AutoCompleteTextView's private mPopup field; 9 devices
		// match the prefix.
		ListView drop = ((ListPopupWindow) ReflectionHelpers.getField(devNum, "mPopup")).getListView();
		assertEquals(9, drop.getCount());
		drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, drop.getAdapter().getItemId(0));
		assertEquals("86001001", devNum.getText().toString());
		// The end time is one day before the begin time. Save is refused with a toast, and order()
		// confirms nothing reached the server.
		pick(r, R.id.beginTimeEt, 2099, 12, 30, 8, 0);
		pick(r, R.id.endTimeEt, 2099, 12, 29, 18, 30);
		assertEquals("2099-12-29 18:30", r.text(R.id.endTimeEt));
		Spinner type = r.view(R.id.orderTypeSpin);
		assertEquals(3, type.getCount());
		// Position 2 of the three types is saved as orderType 2.
		type.setSelection(2);
		assertEquals("干线", type.getSelectedItem());
		r.type(R.id.remarkEt, "跨年干线");
		r.click(R.id.saveBtn);
		assertEquals("结束时间不能早于开始时间", r.toast());
		assertNull(order("YD20991231"));

		pick(r, R.id.endTimeEt, 2099, 12, 31, 18, 30);
		r.click(R.id.saveBtn);
		assertEquals("保存成功", r.toast());
		JSONObject saved = order("YD20991231");
		assertEquals("86001001", saved.getString("devNum"));
		// Times entered to the minute are sent with ":00" seconds added.
		assertEquals("2099-12-30 08:00:00", saved.getString("beginTime"));
		assertEquals("2099-12-31 18:30:00", saved.getString("endTime"));
		assertEquals(2, saved.getInt("orderType"));
		assertEquals("跨年干线", saved.getString("remark"));

		// On the save screen, orderQueryBtn opens the query form.
		r.click(R.id.orderQueryBtn);
		assertEquals(r.screen(), OrderQueryActivity.class, r.screenActivity().getClass());
		r.type(R.id.orderNoEt, "YD20991231").click(R.id.orderQueryBtn);
		// row() lays the list out so a real row exists to click; settle finishes loading the
		// detail.
		row(r, 0).performClick();
		r.settle();
		assertEquals(r.screen(), OrderInfoActivity.class, r.screenActivity().getClass());
		assertNull("no records: the spinner still closes", r.dialog());
		// The period line is type, device, begin and end with two-digit years, then the remark,
		// joined by three spaces and ended by a newline.
		assertEquals("干线   86001001   99-12-30 08:00   99-12-31 18:30   跨年干线\n", r.text(R.id.orderPeroid));
	}

	@Test
	public void queryListsPagedOrdersAndTheDetailShowsPeriodsAndRecords() throws Exception {
		// With the 22 copies, device 86001004 has 23 orders: a page of 20, then 3 more after the
		// footer.
		moreOrders();
		AppRunner r = query(AppRunner.login("admin", "123456"), "86001004", "");
		assertEquals(r.screen(), OrderListActivity.class, r.screenActivity().getClass());
		assertEquals(r.screen(), 20, rows(r));
		r.clickItem(R.id.orderListView, 20);
		assertEquals(r.screen(), 23, rows(r));
		assertTrue(r.screen(), r.screen().contains("运输单号： CC20240502 仓储设备： 86001004"));

		// Device and number together match 1 order; the number alone matches 2. The detail then
		// shows one period line per order with that number.
		query(r, "86001001", "YD20240501");
		assertEquals(r.screen(), 1, rows(r));
		query(r, "", "YD20240501");
		assertEquals(r.screen(), 2, rows(r));
		synchronized (d) { // the detail too
			row(r, 1).performClick();
		}
		r.settle();
		assertEquals(r.screen(), OrderInfoActivity.class, r.screenActivity().getClass());
		assertEquals("YD20240501", r.text(R.id.orderNo));
		String periods = r.text(R.id.orderPeroid);
		assertTrue(periods, periods.startsWith("配送   86001001   ") && periods.contains("上海至苏州配送\n配送   86001003   ") && periods.endsWith("苏州市内配送\n"));
		ListView temps = r.view(R.id.tempDataListView);
		// The detail lists the records of every period's device; more than 50 in all, one of them
		// from the group ending in t1.
		assertTrue(r.screen(), temps.getCount() > 50);
		boolean probe1 = false;
		for (int i = 0; i < temps.getCount(); i++)
			probe1 |= ((java.util.Map<?, ?>) temps.getAdapter().getItem(i)).get("devGroupName").equals("上海分公司t1");
		assertTrue(r.screen(), probe1);
		assertNull(r.dialog());
	}

	@Test
	public void longPressDeletesOrUpdatesAnOrder() throws Exception {
		moreOrders();
		// Empty filters list every order: 4 seeded and 22 added give 26 after the second page.
		AppRunner r = query(AppRunner.login("admin", "123456"), "", "");
		r.clickItem(R.id.orderListView, 20);
		assertEquals(r.screen(), 26, rows(r));
		// Row 0 is CK21, the last added order; the release of the long press must not open it.
		r.longPressItem(R.id.orderListView, 0);
		assertEquals(r.screen(), OrderListActivity.class, r.screenActivity().getClass()); // no row click on release
		assertTrue(r.screen(), r.screen().contains("[dialog] 对运输单CK21进行操作吗？"));
		// Item 0 deletes. The list reloads to a single page of 20 without CK21.
		r.dialogItem(0);
		assertEquals("删除成功", r.toast());
		assertNull(order("CK21"));
		assertEquals(r.screen(), 20, rows(r));
		assertFalse(r.screen(), r.screen().contains("CK21"));

		// After the reload, row 0 is CK20. A long click on the laid-out row opens the same menu,
		// where item 1 opens the order for editing.
		row(r, 0).performLongClick();
		r.settle();
		r.dialogItem(1);
		assertEquals(r.screen(), OrderSaveActivity.class, r.screenActivity().getClass());
		assertEquals("CK20", r.text(R.id.orderNoEt));
		assertEquals("86001004", r.text(R.id.devNumActv));
		assertEquals("仓储", ((Spinner) r.view(R.id.orderTypeSpin)).getSelectedItem());
		// The begin field shows the stored time cut to minutes, its first 16 characters.
		assertEquals(seeded.get(2).getString("beginTime").substring(0, 16), r.text(R.id.beginTimeEt));
		r.type(R.id.remarkEt, "改为冷库二号").type(R.id.devNumActv, "86001005").click(R.id.saveBtn);
		assertEquals("保存成功", r.toast());
		JSONObject updated = order("CK20");
		// Saving updates the existing order, keeping id 120, the id moreOrders gave CK20.
		assertEquals(120, updated.getInt("id"));
		assertEquals("86001005", updated.getString("devNum"));
		assertEquals("改为冷库二号", updated.getString("remark"));
	}

	@Test
	public void orderFormsListAndBuildTheSlipFromTheListedRecords() throws Exception {
		// Row 7 of More opens the order forms.
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b4).clickItem(R.id.listView, 7);
		assertEquals(r.screen(), OrderFormListActivity.class, r.screenActivity().getClass());
		ListView l = r.view(R.id.listView);
		assertEquals(r.screen(), 20, l.getCount() - l.getFooterViewsCount());
		assertTrue(r.screen(), r.screen().contains("- XH02310250"));
		// The first menu item of row 2 builds the slip; its text is read from the private mContent
		// of the screen's pb field.
		r.clickItem(R.id.listView, 2).dialogItem(0);
		Object pb = ReflectionHelpers.getField(r.screenActivity(), "pb");
		String slip = ReflectionHelpers.getField(pb, "mContent");
		assertTrue(slip, slip.startsWith("冷链温度记录确认单\n"));
		// The slip's printed record must match the first entry of the static alllistData.
		java.util.Map<String, String> first = BaseListActivity.alllistData.get(0);
		assertTrue(slip, slip.contains("打印人:测试人员1\n设备号码:" + first.get("devNum") + "\n温度上下限:"));
		assertTrue(slip, slip.contains("时间:" + first.get("devTempDatetime") + "\n温度:" + first.get("devTempData") + "℃\n"));
		// Splitting on the separator gives one piece more than it has occurrences, so 5 separators
		// give 6 pieces.
		assertEquals(slip, 5, slip.split("-------------------").length - 1);
		r.clickItem(R.id.listView, 20); // the footer loads the next page
		assertEquals(r.screen(), 40, l.getCount() - l.getFooterViewsCount());
	}
}
