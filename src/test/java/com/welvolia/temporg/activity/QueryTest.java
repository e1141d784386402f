/*
 * Runs the query screen's three tabs through AppRunner against StandInServer's data. The device
 * tab is checked for paging, filters and its detail screen. The temperature tab is checked for
 * suggested devices, wheel-picked times, pull-to-load paging and the refusal of empty or
 * over-seven-day ranges. The alarm tab is checked for filters by device, time and type, for
 * keeping an alarm as a favourite and for humidity drawn as percentage columns. queryScreen,
 * pickTime and ago are shared helpers, and pickTime also checks that the field shows the chosen
 * minute.
 */
package com.welvolia.temporg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.welvolia.temporg.standin.StandInServer;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The query screen (bottom 查询) with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {
	/**
	 * Uses the same layout as the time fields, so formatted times compare with them as text.
	 */
	static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	static AppRunner queryScreen() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b3);
		assertEquals(r.screen(), SelectListActivity.class, r.screenActivity().getClass());
		return r;
	}

	/** Opens the wheel picker of a time field, turns it to the time and confirms. */
	static void pickTime(AppRunner r, int field, Calendar c) {
		// Opens the dialog whose NumberPickers have the ids year, month, day, hour and min.
		// Calendar.MONTH counts from 0, while the month picker shows 1 to 12, so March is MONTH 2
		// and picker value 3.
		r.click(field);
		((NumberPicker) r.view(R.id.year)).setValue(c.get(Calendar.YEAR));
		((NumberPicker) r.view(R.id.month)).setValue(c.get(Calendar.MONTH) + 1);
		((NumberPicker) r.view(R.id.day)).setValue(c.get(Calendar.DAY_OF_MONTH));
		((NumberPicker) r.view(R.id.hour)).setValue(c.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) r.view(R.id.min)).setValue(c.get(Calendar.MINUTE));
		r.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MINUTE.format(c.getTime()), r.text(field));
	}

	static Calendar ago(int field, int amount) {
		Calendar c = Calendar.getInstance();
		// Moves back from now by amount units of the field; ago(MINUTE, 0) is simply now.
		c.add(field, -amount);
		return c;
	}

	@Test
	public void devicesByNumberNameLimitsAndBatteryPageAndOpenDetail() throws Exception {
		// Querying with empty fields lists all devices, a page at a time.
		AppRunner r = queryScreen().click(R.id.devsel).click(R.id.devbtn);
		ListView list = r.view(R.id.listView1);
		// The first page has 21 rows, the last being the load-more row; clicking it (index 20)
		// brings the count to 24.
		assertEquals(r.screen(), 21, list.getCount());
		assertTrue(r.screen(), r.screen().contains("点击加载更多"));
		r.clickItem(R.id.listView1, 20);
		assertEquals(r.screen(), 24, list.getCount());

		// The device number prefix, the name part and the low, high and battery thresholds
		// together leave three devices.
		r.click(R.id.devsel).type(R.id.deviceno1, "8600100").type(R.id.devicename, "冷藏车").type(R.id.lowelecthreshold, "2")
				.type(R.id.highthreshold, "8").type(R.id.electhreshold, "20").click(R.id.devbtn);
		String s = r.screen();
		assertEquals(s, 3, list.getCount());
		assertTrue(s, s.contains("冷藏车沪A001") && s.contains("冷藏车沪A002") && s.contains("双温冷藏车沪A003"));

		// A long press must not also count as a click on release, so the screen stays where it is.
		r.longPressItem(R.id.listView1, 1);
		assertEquals(r.screen(), SelectListActivity.class, r.screenActivity().getClass()); // no item click on release
		r.clickItem(R.id.listView1, 1);
		assertEquals(r.screen(), DeviceDetailActivity.class, r.screenActivity().getClass());
		assertEquals("86001002", r.text(R.id.deviceno));
	}

	@Test
	public void temperatureHistoryBySuggestedDeviceAndWheelTimesPagesOnPull() throws Exception {
		AppRunner r = queryScreen();
		// Holding the data lock keeps the server from answering until the suggestion is picked.
		synchronized (StandInServer.start().data) { // a slow server: it answers once the pick is done
			r.type(R.id.deviceno2, "8600100").pickSuggestion(R.id.deviceno2, 0);
		}
		r.settle();
		assertEquals("86001001", r.text(R.id.deviceno2));
		String begin;
		synchronized (StandInServer.start().data) {
			// Read under the same lock the server uses. The begin field defaults to the device's
			// beginMonitorTime cut to 16 characters (its yyyy-MM-dd HH:mm part), and the end field
			// defaults to now.
			begin = StandInServer.start().data.devices.get("86001001").getString("beginMonitorTime").substring(0, 16);
		}
		assertEquals(begin, r.text(R.id.gatherbegin));
		assertEquals(MINUTE.format(new java.util.Date()), r.text(R.id.gatherend));

		Calendar from = ago(Calendar.HOUR_OF_DAY, 24);
		pickTime(r, R.id.gatherbegin, from);
		r.click(R.id.tempbtn);
		ListView list = r.view(android.R.id.list);
		// Headers and footers, such as the pull-to-refresh header, are left out of the count.
		int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// 15-minute records over the last day: 96 or 97 of them, five pages of 20
		assertEquals(r.screen(), 20, rows);
		// 96 or 97 records in pages of 20 round up to 5 pages either way.
		assertTrue(r.toast(), r.toast().startsWith("共5页，已加载到第1页"));
		assertTrue(r.screen(), r.view(R.id.print).isShown());

		// Pulling the list loads the next page of 20.
		r.pull(R.id.listView2);
		assertEquals(r.screen(), 40, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(r.toast(), r.toast().startsWith("共5页，已加载到第2页"));
	}

	@Test
	public void emptyOrOverSevenDayTimeRangeIsRefused() throws Exception {
		AppRunner r = queryScreen().type(R.id.deviceno2, "86001001").click(R.id.tempbtn);
		assertEquals("采集开始结束时间不能为空!", r.toast());

		// Eight days back to now exceeds the seven-day limit; the list stays hidden and the query
		// button stays visible.
		pickTime(r, R.id.gatherbegin, ago(Calendar.DAY_OF_MONTH, 8));
		pickTime(r, R.id.gatherend, ago(Calendar.MINUTE, 0));
		r.click(R.id.tempbtn);
		assertEquals("采集时间段不能超过7天!", r.toast());
		assertTrue(r.screen(), !r.view(R.id.listView2).isShown() && r.view(R.id.tempbtn).isShown());
	}

	@Test
	public void alarmsByDeviceTimeAndTypeCanBeKept() throws Exception {
		AppRunner r = queryScreen().click(R.id.alarmsel).type(R.id.deviceno3, "86001002");
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		pickTime(r, R.id.alarmbegin, midnight);
		// The first alarm type, 温度报警, is stored in the loaded records as type T.
		r.click(R.id.alarmtype).dialogItem(0);
		assertEquals("温度报警", r.text(R.id.alarmtype));
		r.click(R.id.alarmbtn);
		ListView list = r.view(R.id.listView3);
		assertTrue(r.screen(), list.getCount() > 0);
		for (Map<String, String> a : BaseListActivity.alllistData) {
			assertEquals("86001002", a.get("devNum"));
			assertEquals("T", a.get("alamType"));
			// Compared as text, which orders correctly because both strings start with zero-padded
			// yyyy-MM-dd HH:mm.
			assertTrue(a.toString(), a.get("alamSendDatetime").compareTo(MINUTE.format(midnight.getTime())) >= 0);
		}
		assertTrue(r.screen(), r.screen().contains("冷藏车沪A002") && r.screen().contains("℃"));

		// A long press offers 收 藏, and choosing it stores the alarm in the app's SQLite database;
		// the first stored alarm has the id of the first listed one.
		r.longClickItem(R.id.listView3, 0);
		assertTrue(r.screen(), r.screen().contains("收 藏"));
		r.dialogItem(0);
		assertEquals("收藏成功！", r.toast());
		assertEquals(BaseListActivity.alllistData.get(0).get("devalarmId"),
				new TempmonitorSQLiteOpenHelper(r.screenActivity(), "tempmonitordatabase.db").getAlarm().get(0).get("devalarmId"));

		// 86001005's humidity pre-alarms, YASHT 77.0 and YAHSHT 60.0 %RH, fill their 50-pixel column by percent
		r.click(R.id.alarmsel).type(R.id.deviceno3, "86001005").click(R.id.alarmbtn);
		assertEquals(r.screen(), 2, ((ListView) r.view(R.id.listView3)).getCount());
		for (int i = 0; i < 2; i++) {
			boolean yasht = BaseListActivity.alllistData.get(i).get("alamType").equals("YASHT");
			// 77.0% of 50 pixels is 38.5, cut to 38, which leaves 12; 60.0% gives 30 and 20. Each
			// row is matched by its type rather than by its position.
			assertArrayEquals(yasht ? new int[] { 38, 12 } : new int[] { 30, 20 }, r.column(R.id.listView3, i));
		}
	}
}
