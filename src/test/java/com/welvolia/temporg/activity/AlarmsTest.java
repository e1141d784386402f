package com.welvolia.temporg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.welvolia.temporg.standin.StandInServer;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alarm list with its filters, and handling an alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	/** How many of admin's alarms the server holds of these types (none: all types) from this time on. */
	private static int count(String from, String... types) throws Exception {
		StandInServer server = StandInServer.start();
		int n = 0;
		// Read under the data's lock, as the other tests edit the data under it.
		synchronized (server.data) {
			for (JSONObject a : server.data.alarms)
				if (server.data.inScope(server.data.users.get("admin"), a.optString("devNum"))
						&& (types.length == 0 || Arrays.asList(types).contains(a.optString("alamType")))
						&& a.optString("alamSendDatetime").compareTo(from) >= 0)
					n++;
		}
		return n;
	}

	private static int rows(AppRunner r) {
		ListView l = r.view(R.id.listView);
		// The footer row that loads more is not an alarm.
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	private static int icon(AppRunner r, int position, int id) {
		ListView l = r.view(R.id.listView);
		View v = l.getAdapter().getView(position, null, l).findViewById(id);
		// Returns the drawable resource the icon was made from, or 0 when the icon is hidden.
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getBackground()).getCreatedFromResId() : 0;
	}

	@Test
	public void filtersListTheServersAlarmsOfTheirKind() throws Exception {
		StandInServer.start();
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b2);
		assertTrue(((RadioButton) r.view(R.id.nomanage)).isChecked());
		// The first page holds 20 rows.
		assertEquals(20, rows(r));
		ListView l = r.view(R.id.listView);
		// Clicking the footer at position 20 loads the remaining alarms.
		l.performItemClick(((BaseListActivity) r.screenActivity()).listfooter, 20, 0);
		r.settle();
		assertEquals(r.screen(), count("", "H", "B", "T", "Z", "SHT", "HSHT"), rows(r));
		assertTrue(r.screen(), r.screen().contains("8600100 2 9.3℃ 所属组： 上海分公司 温度阀值： 2℃-8℃ 报警时间："));

		r.click(R.id.humidityalarm);
		assertEquals(count("", "SHT", "HSHT"), rows(r));
		assertTrue(r.screen(), r.screen().contains("78.5%RH 所属组： 浦东冷库 湿度阀值： 35%RH-75%RH"));
		assertEquals(R.drawable.humcol1, icon(r, 1, R.id.phmiddle1));
		r.click(R.id.outagealarm);
		assertEquals(count("", "S"), rows(r));
		assertEquals(R.drawable.poweron, icon(r, 0, R.id.powerview));
		assertEquals(R.drawable.poweroff, icon(r, 1, R.id.powerview));
		r.click(R.id.comalarm);
		assertEquals(count("", "Z"), rows(r));
		assertTrue(r.screen(), r.screen().contains("报警内容： 设备通讯中断"));
		assertEquals(R.drawable.comoff, icon(r, 0, R.id.powerview));
		r.click(R.id.prealarm);
		assertEquals(count("", "YAT", "YAH", "YASHT", "YAHSHT"), rows(r));
		// humidity pre-alarms fill their 50-pixel column by percent: YASHT 77.0 and YAHSHT 60.0 %RH
		for (int i = 0; i < rows(r); i++) {
			String type = BaseListActivity.alllistData.get(i).get("alamType");
			// Only humidity rows have the column; 77.0 percent of 50 pixels is 38.5, shown as 38
			// filled and 12 empty, and 60.0 gives 30 and 20.
			if (type.endsWith("SHT"))
				assertArrayEquals(type, type.equals("YASHT") ? new int[] { 38, 12 } : new int[] { 30, 20 }, r.column(R.id.listView, i));
		}

		// the dashboard's shortcuts open the list on their filter
		Object[][] shortcuts = { { R.id.tempbtn, R.id.tempalarm, new String[] { "T", "H" } },
				{ R.id.powerbtn, R.id.powalarm, new String[] { "B" } }, { R.id.todaybtn, R.id.todayalarm, new String[0] } };
		for (Object[] s : shortcuts) {
			r.click(R.id.b0).click((Integer) s[0]);
			assertTrue(r.screen(), ((RadioButton) r.view((Integer) s[1])).isChecked());
			// The today shortcut counts from midnight of the test day; the others count every
			// alarm.
			String from = s[1].equals(R.id.todayalarm) ? LocalDate.now() + " 00:00:00" : "";
			// At most the 20 rows of the first page show.
			assertEquals(r.screen(), Math.min(20, count(from, (String[]) s[2])), rows(r));
		}
	}

	@Test
	public void handlingAnAlarmRecordsTheReply() throws Exception {
		StandInServer server = StandInServer.start();
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b2).click(R.id.comalarm);
		// The row's devalarmId finds the server's own record, so the assertions see the reply's
		// effect.
		JSONObject alarm = find(server, BaseListActivity.alllistData.get(0));
		try {
			r.longClickItem(R.id.listView, 0).dialogItem(0); // 处 理
			assertTrue(r.screen(), r.screenActivity() instanceof HandAlarmActivity);
			r.type(R.id.reply, "已换电池 张三").click(R.id.changebtn);
			assertTrue(r.screen(), r.screen().contains("处理成功！"));
			assertEquals("已处理", alarm.getString("alamState"));
			assertEquals("已换电池 张三", alarm.getString("alamClqk"));
			// The neutral button closes the result dialog and returns to the list.
			r.dialogButton(AlertDialog.BUTTON_NEUTRAL);
			assertTrue(r.screen(), r.screenActivity() instanceof AlarmListActivity);
			assertTrue(r.screen(), ((RadioButton) r.view(R.id.nomanage)).isChecked()); // reloaded on its first filter
			assertEquals(20, rows(r));
		} finally {
			// Puts the alarm back as unhandled, so later tests see the seeded data.
			synchronized (server.data) {
				alarm.put("alamState", "未处理").put("alamClqk", "");
				alarm.remove("dealUser");
				alarm.remove("dealTime");
			}
		}
	}

	@Test
	public void replyToAnAlarmTheServerNoLongerHoldsFails() throws Exception {
		StandInServer server = StandInServer.start();
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b2).click(R.id.comalarm);
		JSONObject alarm = find(server, BaseListActivity.alllistData.get(0));
		// The index lets finally reinsert the alarm where it was, keeping the list's order.
		int at = server.data.alarms.indexOf(alarm);
		try {
			r.longClickItem(R.id.listView, 0).dialogItem(0);
			synchronized (server.data) {
				// Removed after the reply form opened, so only the reply request meets the missing
				// alarm.
				server.data.alarms.remove(at); // deleted on the server meanwhile
			}
			r.type(R.id.reply, "已派人检查网络").click(R.id.changebtn);
			assertTrue(r.screen(), r.screen().contains("处理失败！"));
			assertTrue(r.screenActivity() instanceof HandAlarmActivity);
		} finally {
			synchronized (server.data) {
				server.data.alarms.add(at, alarm);
			}
		}
		// Checked after the restore: the failed reply left the record unhandled.
		assertEquals("未处理", alarm.getString("alamState"));
	}

	/**
	 * Matches on devalarmId and fails the test when the server holds no such alarm.
	 */
	private static JSONObject find(StandInServer server, Map<String, String> row) {
		List<JSONObject> all = server.data.alarms;
		for (JSONObject a : all)
			if (a.optString("devalarmId").equals(row.get("devalarmId")))
				return a;
		throw new AssertionError("no alarm " + row);
	}
}
