/*
 * Checks the device screens: the organisation tree, the device lists with paging and status
 * filters, search, favourites, parameter setting, and the device detail with its records, curve
 * and alarm tabs. Each test logs in through AppRunner, moves between screens by view id and
 * compares what is shown with the data StandInServer holds. The helpers read list rows through
 * their adapter items' toString, read a gauge's drawable resource id, send a search while holding
 * the server's lock, and call the pull-to-refresh listener directly. Tests that edit server data
 * restore it in finally blocks.
 */
package com.welvolia.temporg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvolia.temporg.standin.StandInServer;
import com.welvolia.temporg.util.OrgStructModel;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The device tree, the device lists, favourite and parameter setting, the device detail. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	private static String rows(AppRunner r, int listId) {
		ListView l = r.view(listId);
		StringBuilder b = new StringBuilder();
		// Goes by the adapter's count, so footer items, if any, are appended too.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(l.getAdapter().getItem(i)).append('\n');
		return b.toString();
	}

	private static int gauge(AppRunner r, int position) {
		ListView l = r.view(R.id.listView);
		// A fresh row view is built from the adapter for the position, so the result doesn't
		// depend on which rows are on screen.
		ImageView ph = l.getAdapter().getView(position, null, l).findViewById(R.id.phmiddle1);
		// getCreatedFromResId gives the drawable resource the background was inflated from; the
		// tests compare it with R.drawable ids.
		return shadowOf(ph.getBackground()).getCreatedFromResId();
	}

	private static AppRunner search(AppRunner r, String number) throws Exception {
		r.type(R.id.findtext, number);
		// Because the lock is held while the search action fires, settle then has to wait out a
		// reply that arrives after the search has started.
		synchronized (StandInServer.start().data) { // a slow server: it answers once the search is sent
			((EditText) r.view(R.id.findtext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		return r.settle();
	}

	/** Pulls the record list as the PullToRefreshListView does when the user releases a pull. */
	private static AppRunner pull(AppRunner r, boolean up) {
		PullToRefreshListView ptr = r.view(R.id.listView1);
		// The listener is read by reflection from the private field mOnRefreshListener2, which
		// skips the touch gesture. In these tests a pull up loads the next page and a pull down
		// reloads the first.
		PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
		if (up)
			l.onPullUpToRefresh(ptr);
		else
			l.onPullDownToRefresh(ptr);
		return r.settle();
	}

	@Test
	public void orgTreeComesFromServerIsKeptRefreshedAndListsGroupDevices() throws Exception {
		StandInServer server = StandInServer.start();
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b1);
		assertTrue(r.screen(), r.screenActivity() instanceof OrgStructListActivity);
		List<String> names = new ArrayList<String>();
		// The tree is checked in the local database the app filled from the server, not on screen;
		// four groups are expected.
		for (OrgStructModel m : new TempmonitorSQLiteOpenHelper(r.screenActivity(), "tempmonitordatabase.db").getOrgStructModelList())
			names.add(m.getOrgname());
		assertEquals(4, names.size());
		assertTrue(names + "", names.contains("上海分公司") && names.contains("浦东冷库"));

		JSONObject group = server.data.groups.get("001002");
		try {
			// The group's name is changed on the server, and the refresh button must bring the new
			// name into the list; the finally block restores the name even if that check fails.
			synchronized (server.data) {
				group.put("devGroupVoName", "苏州分公司（新）");
			}
			r.click(R.id.orgfreshbtn);
			assertTrue(r.screen(), rows(r, R.id.lv).contains("苏州分公司（新）"));
		} finally {
			synchronized (server.data) {
				group.put("devGroupVoName", "苏州分公司");
			}
		}

		r.clickItem(R.id.lv, 1); // 上海分公司, with 浦东冷库 below it
		assertTrue(r.screen(), r.screenActivity() instanceof DeviceListActivity);
		assertEquals("001001", OrgStructListActivity.temorgid);
		String list = rows(r, R.id.listView);
		assertTrue(list, list.contains("86001001") && list.contains("86001004")); // own and sub-group devices
		assertFalse(list, list.contains("苏州分公司") || list.contains("86001022"));
		r.back();
		assertTrue(r.screen(), r.screenActivity() instanceof OrgStructListActivity);
	}

	@Test
	public void dashboardListsPageOnAndShowOutOfLimitsInRed() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.devbtn);
		ListView l = r.view(R.id.listView);
		assertEquals(20, l.getAdapter().getCount() - l.getFooterViewsCount());
		assertEquals(1, l.getFooterViewsCount());
		// Clicking the footer at position 20, right after the 20 rows, loads the next page. With
		// 24 devices the second page holds 4, the list is complete and the footer goes away.
		l.performItemClick(((BaseListActivity) r.screenActivity()).listfooter, 20, 0);
		r.settle();
		assertEquals(r.screen(), 24, l.getAdapter().getCount());
		assertEquals(0, l.getFooterViewsCount());
		// 86001002 reads 9.3 against 2..8: red gauge; 86001001 stays green; no "%RH" without a humidity value
		assertEquals(R.drawable.tempcol1, gauge(r, 1));
		assertEquals(R.drawable.temprcol1, gauge(r, 0));
		assertTrue(r.screen(), r.screen().contains("4.6℃  86%") && r.screen().contains("55.0%RH"));

		r.click(R.id.b0).click(R.id.devonbtn);
		String on = rows(r, R.id.listView);
		// Splitting with limit -1 yields one more piece than there are matches, so length - 1
		// counts the devNum= occurrences, one per row: 17 listed as monitored, and 7 below as not,
		// 24 in all.
		assertEquals(on, 17, on.split("devNum=", -1).length - 1);
		assertFalse(on, on.contains("未监控") || on.contains("监控中断"));
		r.click(R.id.b0).click(R.id.devnobtn);
		String no = rows(r, R.id.listView);
		assertEquals(no, 7, no.split("status=未监控|status=监控中断", -1).length - 1);
	}

	@Test
	public void searchByNumber() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.devbtn);
		// a device that has no current state yet is listed too
		JSONObject dev = StandInServer.start().data.devices.get("86001002");
		// The state is taken off the server's device and put back in finally, so later tests see
		// the device unchanged.
		Object state = dev.remove("devCurrentStateVo");
		try {
			search(r, "86001002");
		} finally {
			dev.put("devCurrentStateVo", state);
		}
		assertEquals(r.screen(), 1, ((ListView) r.view(R.id.listView)).getAdapter().getCount());
		assertTrue(r.screen(), rows(r, R.id.listView).contains("冷藏车沪A002"));
	}

	@Test
	public void searchMatchingNothingSaysSo() throws Exception {
		AppRunner r = search(AppRunner.login("admin", "123456").click(R.id.devbtn), "99999");
		assertEquals("未查询到设备信息", r.toast());
	}

	@Test
	public void favouriteStoresTheDevice() throws Exception {
		AppRunner r = AppRunner.login("user", "123456").click(R.id.devbtn).longPressItem(R.id.listView, 2);
		assertTrue(r.screen(), r.screenActivity() instanceof DeviceListActivity); // no item click on release
		assertEquals(1, ((AlertDialog) r.dialog()).getListView().getCount()); // an ordinary user only gets 收 藏
		r.dialogItem(0);
		assertEquals("收藏成功！", r.toast());
		// The favourite is checked in the local database: exactly one device, the one at position
		// 2, 86001003.
		List<Map<String, String>> fav = new TempmonitorSQLiteOpenHelper(r.screenActivity(), "tempmonitordatabase.db").getDevice();
		assertEquals(1, fav.size());
		assertEquals("86001003", fav.get(0).get("devNum"));
	}

	@Test
	public void orgAdminSetsDeviceParameters() throws Exception {
		StandInServer server = StandInServer.start();
		JSONObject dev = server.data.devices.get("86001007");
		// The device is saved as text and put back as a new object in finally, because the test's
		// edits land in the live JSONObject held in server.data.devices.
		String before = dev.toString();
		try {
			AppRunner r = AppRunner.login("admin", "123456").click(R.id.devnobtn).longClickItem(R.id.listView, 1);
			r.dialogItem(1); // 设 置
			assertTrue(r.screen(), r.screenActivity() instanceof SetDevParamActivity);
			assertEquals("86001007", r.text(R.id.deviceno));
			assertEquals("保温箱07", r.text(R.id.devicename));
			assertEquals("8", r.text(R.id.tempHight));
			assertEquals("温度", r.text(R.id.devtype));
			// The new name holds a space and an ampersand, and must arrive intact on the server,
			// as the check on dev below shows.
			r.type(R.id.devicename, "保温箱 07&B").type(R.id.tempHight, "9").click(R.id.ismsginit).dialogItem(1); // 是否短信初始化: 否
			r.click(R.id.changebtn);
			assertTrue(r.screen(), r.screen().contains("处理成功！"));
			assertEquals("9", dev.getString("tempHight"));
			assertEquals("保温箱 07&B", dev.getString("devName"));
			r.dialogButton(AlertDialog.BUTTON_NEUTRAL);
			assertTrue(r.screen(), r.screenActivity() instanceof DeviceListActivity);
			// Back on the list, the row shows the new upper threshold, 2℃-9℃.
			assertTrue(r.screen(), rows(r, R.id.listView).contains("tempthreshold=2℃-9℃"));
		} finally {
			synchronized (server.data) {
				server.data.devices.put("86001007", new JSONObject(before));
			}
		}
	}

	@Test
	public void emptyParameterFieldIsNamedAndNothingIsSent() throws Exception {
		StandInServer server = StandInServer.start();
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.devnobtn).longClickItem(R.id.listView, 1);
		r.dialogItem(1);
		// An empty name is refused before any request is sent; the tempHight still at 8 at the end
		// confirms it, along with the two refusals that follow.
		r.type(R.id.devicename, "").type(R.id.tempHight, "7").click(R.id.ismsginit).dialogItem(1).click(R.id.changebtn);
		assertTrue(r.screen(), r.screen().contains("标示名不能为空！"));
		// two refusals by the server in a row each show their own reason
		r.dialogButton(AlertDialog.BUTTON_NEUTRAL).type(R.id.devicename, "保温箱07").type(R.id.tempHight, "1").click(R.id.changebtn);
		assertTrue(r.screen(), r.screen().contains("温度阀值设置错误"));
		// This attempt fixes the temperature but sets electhreshold to 200, so a different refusal
		// must replace the previous text.
		r.dialogButton(AlertDialog.BUTTON_NEUTRAL).type(R.id.tempHight, "7").type(R.id.electhreshold, "200").click(R.id.changebtn);
		assertTrue(r.screen(), r.screen().contains("电量阀值设置错误"));
		assertEquals("8", server.data.devices.get("86001007").getString("tempHight"));
	}

	@Test
	public void detailShowsParametersRecordsPagesAndCurve() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.devbtn).clickItem(R.id.listView, 7);
		assertTrue(r.screen(), r.screenActivity() instanceof DeviceDetailActivity);
		assertTrue(r.screen(), r.dialog() == null); // no network dialog on the first open
		// data is the detail activity's record list, read directly; 20 rows make the first page.
		List<Map<String, Object>> records = ((DeviceDetailActivity) r.screenActivity()).data;
		assertEquals(20, records.size());
		assertEquals("5.0℃\n", records.get(0).get("alarmvalue")); // no "%RH" without a humidity value
		// Paging: from 20 rows, one pull up adds the last 4 for 24, a further pull up only toasts
		// that both pages are loaded, and a pull down reloads the first 20.
		pull(r, true);
		assertEquals(24, records.size());
		pull(r, true);
		assertEquals("共2页24记录，已全部加载！", r.toast());
		pull(r, false);
		assertEquals(20, records.size());

		r.click(R.id.tempLine);
		LineChartView chart = r.view(R.id.line_chart);
		assertTrue(chart.isShown());
		List<Line> lines = chart.getLineChartData().getLines();
		// Three lines: the 20 readings, then a flat line at the upper limit 8 and another at the
		// lower limit 2, which match the 2℃-8℃ threshold checked below.
		assertEquals(3, lines.size());
		assertEquals(20, lines.get(0).getValues().size());
		for (PointValue p : lines.get(1).getValues())
			assertEquals(8f, p.getY(), 0f);
		for (PointValue p : lines.get(2).getValues())
			assertEquals(2f, p.getY(), 0f);

		r.click(R.id.parameter);
		assertFalse(r.view(R.id.tempLineView).isShown());
		assertEquals("86001008", r.text(R.id.deviceno));
		assertEquals("温度阀值：2℃-8℃", r.text(R.id.tempthreshold));
		assertEquals("采集频率：60秒/次", r.text(R.id.gatherfreq));
		assertEquals("状态：监控中", r.text(R.id.status));

		r.click(R.id.rebackbtn);
		assertTrue(r.screen(), r.screenActivity() instanceof DeviceListActivity);
	}

	@Test
	public void detailAlarmTabsListTheDevicesAlarmsOfTheirKind() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.devbtn).clickItem(R.id.listView, 0);
		r.click(R.id.rmalarm); // 86001001: T and H
		assertEquals(r.screen(), 2, ((ListView) r.view(R.id.listView2)).getCount());
		r.click(R.id.tempLine); // the curve draws the records, not the alarms just listed
		assertEquals(20, ((LineChartView) r.view(R.id.line_chart)).getLineChartData().getLines().get(0).getValues().size());
		r.click(R.id.prealarm); // YAT and YAH
		assertEquals(r.screen(), 2, ((ListView) r.view(R.id.listView4)).getCount());
		r.click(R.id.elecalarm); // none: says so and shows no other tab's rows
		assertEquals("无数据！", r.toast());
		// Scans every thread's stack for a Looper.loop frame under DeviceDetailActivity, so a
		// worker left waiting in a message loop after the empty tab fails the test.
		for (StackTraceElement[] s : Thread.getAllStackTraces().values()) // the worker has ended
			assertFalse("a worker waits in a message loop", java.util.Arrays.toString(s).matches(".*Looper.loop.*DeviceDetailActivity.*"));
		assertEquals(0, ((ListView) r.view(R.id.listView3)).getCount());
		assertFalse(r.view(R.id.listView4).isShown());

		// Each row gives a device list position, the alarm tab to open and the list that tab must
		// show; kinds holds the text that must appear. Some tabs share a list, such as hmalarm and
		// prealarm on listView4, and outagealarm and comalarm on listView5.
		int[][] tabs = { { 3, R.id.hmalarm, R.id.listView4 }, { 7, R.id.elecalarm, R.id.listView3 },
				{ 8, R.id.outagealarm, R.id.listView5 }, { 5, R.id.comalarm, R.id.listView5 }, { 4, R.id.prealarm, R.id.listView4 } };
		String[] kinds = { "78.5%RH", "15%", "外接电源已断开", "设备通讯中断", "77.0%RH" };
		for (int i = 0; i < tabs.length; i++) {
			// Each case first goes back to the list, since clickItem needs the list screen.
			r.click(R.id.rebackbtn).clickItem(R.id.listView, tabs[i][0]).click(tabs[i][1]);
			assertTrue(r.screen(), r.view(tabs[i][2]).isShown() && r.screen().contains(kinds[i]));
		}
		// 86001005's humidity pre-alarms, YASHT 77.0 and YAHSHT 60.0 %RH, fill their 50-pixel column by percent
		for (int i = 0; i < 2; i++) {
			// detailalllistData is static and holds the alarms loaded last, here 86001005's two
			// humidity pre-alarms. Their order is not assumed, so the alarm type picks the
			// expected heights.
			boolean yasht = DeviceDetailActivity.detailalllistData.get(i).get("alamType").equals("YASHT");
			// By percent of 50 pixels, 77.0% gives 38.5, which becomes 38 and leaves 12; 60.0%
			// gives 30 and leaves 20.
			assertArrayEquals(yasht ? new int[] { 38, 12 } : new int[] { 30, 20 }, r.column(R.id.listView4, i));
		}
	}
}
