/*
 * Exercises the More tab's entries after logging in: temperature records with search, paging and
 * favourites, notices with paging and a detail that embeds an image, the password form, the
 * login-options screen, the same rows inside MainTabActivity2, and the favourites list. Every test
 * goes through AppRunner and the shared server data. Where a test changes that data (a record's
 * humidity, extra notices, a password, a broken user), it does so under the data's lock and
 * restores it in finally. The rows passed to more() are positions in the More list: 0 temperature
 * data, 1 notices, 2 password, 3 login options, 5 favourites.
 */
package com.welvolia.temporg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolia.temporg.standin.StandInData;
import com.welvolia.temporg.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The More menu's temperature data, notices, password change, login options and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

	/**
	 * Logs in as admin, opens the More tab and taps the given row; the returned runner is on that
	 * row's screen.
	 */
	private static AppRunner more(int row) throws Exception {
		return AppRunner.login("admin", "123456").click(R.id.b4).clickItem(R.id.listView, row);
	}

	/**
	 * Counts data rows only, leaving out footer views such as the load-more row.
	 */
	private static int rows(AppRunner r, int listId) {
		ListView l = r.view(listId);
		return l.getCount() - l.getFooterViewsCount();
	}

	@Test
	public void temperatureDataSearchesLoadsNextPageAndStoresARecord() throws Exception {
		AppRunner r = more(0);
		assertEquals(r.screen(), TempListActivity.class, r.screenActivity().getClass());
		// a humidity logger's record without a humidity reading keeps the in-limits gauge
		StandInData d = StandInServer.start().data;
		// first keeps the earliest match, because later matches are skipped once it is set.
		JSONObject first = null;
		for (JSONObject t : d.records)
			if (first == null && t.optString("devNum").equals("86001004"))
				first = t;
		// Kept so the finally block can put the reading back for other tests.
		String rh = first.getString("rh");
		try {
			synchronized (d) {
				first.put("rh", "");
			}
			((EditText) r.type(R.id.findtext, "86001004").view(R.id.findtext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			r.settle();
			ListView l = r.view(R.id.listView);
			// Builds row 0 through the adapter directly, then reads which drawable resource the
			// gauge background was created from.
			View ph = l.getAdapter().getView(0, null, l).findViewById(R.id.phmiddle1);
			assertEquals(R.drawable.temprcol1, org.robolectric.Shadows.shadowOf(ph.getBackground()).getCreatedFromResId());
		} finally {
			synchronized (d) {
				first.put("rh", rh);
			}
		}
		((EditText) r.type(R.id.findtext, "86001001").view(R.id.findtext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		r.settle();
		ListView l = r.view(R.id.listView);
		// One page holds 20 rows plus one footer. Clicking the footer at position 20 loads the
		// next page, giving 40.
		assertEquals(r.screen(), 20, rows(r, R.id.listView));
		assertEquals(1, l.getFooterViewsCount());
		assertFalse(r.screen(), r.screen().contains("%RH 所属组"));
		r.clickItem(R.id.listView, 20);
		assertEquals(r.screen(), 40, rows(r, R.id.listView));
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject t : StandInServer.start().data.records)
			if (t.optString("devNum").equals("86001001"))
				records.add(t);
		// Row 39 must be the server's 40th record for that device in server order; its time is
		// kept under the key gatherfreq.
		assertEquals(records.get(39).getString("devTempDatetime"), ((Map<?, ?>) l.getAdapter().getItem(39)).get("gatherfreq"));
		// Long-presses row 25 and picks the first menu item, which stores it as a favourite.
		r.longClickItem(R.id.listView, 25).dialogItem(0);
		assertEquals("收藏成功！", r.toast());
		// The stored record's time is read from alllistData, the static list data the screen
		// keeps.
		String stored = BaseListActivity.alllistData.get(25).get("devTempDatetime");
		r.back();
		// More row 5 is favourites, and tempsel shows the stored temperature records, where the
		// one saved record must appear.
		r.clickItem(R.id.listView, 5).click(R.id.tempsel);
		assertEquals(r.screen(), 1, rows(r, R.id.listView2));
		assertTrue(r.screen(), r.screen().contains("8600100 1") && r.screen().contains(stored));
	}

	@Test
	public void noticesPageAndShowTheDetailWithItsImage() throws Exception {
		StandInData d = StandInServer.start().data;
		List<JSONObject> seeded = new ArrayList<JSONObject>(d.notices);
		try {
			synchronized (d) {
				// Adds 20 copies of the second seeded notice with new titles, so the list pages:
				// 20 rows first, then 23 after the footer, with the 3 seeded notices.
				for (int i = 0; i < 20; i++)
					d.notices.add(new JSONObject(seeded.get(1).toString()).put("noticeTitle", "通知" + i).put("noticeDate", "2020-01-01 08:00:00"));
			}
			AppRunner r = more(1);
			assertEquals(r.screen(), 20, rows(r, R.id.listView));
			r.clickItem(R.id.listView, 20);
			assertEquals(r.screen(), 23, rows(r, R.id.listView));
			r.clickItem(R.id.listView, 1);
			assertEquals(NoticeDetailActivity.class, r.screenActivity().getClass());
			assertEquals("系统升级通知", r.text(R.id.title));
			assertEquals("发布人：王建国", r.text(R.id.truename));
			TextView content = r.view(R.id.content);
			assertTrue(r.screen(), content.getText().toString().contains("平台将于本周六凌晨进行升级"));
			// The content holds exactly one image, which must have arrived as an ImageSpan with a
			// loaded drawable.
			ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
			assertEquals(1, images.length);
			assertNotNull("image fetched from images.example", images[0].getDrawable());
			// The back button returns to the list, which still holds both loaded pages.
			r.click(R.id.rebackbtn);
			assertEquals(r.screen(), NoticeListActivity.class, r.screenActivity().getClass());
			assertEquals(23, rows(r, R.id.listView));
		} finally {
			synchronized (d) {
				// Refills the same list object rather than replacing it, because the shared data
				// keeps that instance.
				d.notices.clear();
				d.notices.addAll(seeded);
			}
		}
	}

	@Test
	public void passwordChangeRefusesEmptyMismatchedAndWrongInput() throws Exception {
		AppRunner r = more(2);
		// Each case fills username, old, new and confirmation, then expects the toast in the fifth
		// column and no dialog, meaning no request was sent. Only one field is empty or wrong per
		// case, so each message can be checked on its own.
		String[][] empty = { { "", "1", "2", "2", "用户名不能为空！" }, { "admin", "", "2", "2", "原密码不能为空！" },
				{ "admin", "1", "", "2", "新密码不能为空！" }, { "admin", "1", "2", "", "新密码确认不能为空！" },
				{ "admin", "1", "2", "3", "新密码确认不正确！" } };
		for (String[] c : empty) {
			r.type(R.id.username, c[0]).type(R.id.password, c[1]).type(R.id.newpassword, c[2]).type(R.id.confirmpassword, c[3]);
			r.click(R.id.changebtn);
			assertEquals(c[4], r.toast());
			assertEquals(null, r.dialog());
		}
		// The username stays admin from the last case; the server refuses the wrong old password.
		r.type(R.id.password, "654321").type(R.id.newpassword, "111111").type(R.id.confirmpassword, "111111").click(R.id.changebtn);
		assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 原密码错误"));
		r.dialogButton(AlertDialog.BUTTON_NEUTRAL);
		// The server refuses to change another user's password, even with the other fields filled.
		r.type(R.id.username, "user").click(R.id.changebtn);
		assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 只能修改当前登录用户的密码"));
		// Neither refused attempt changed the stored password.
		assertEquals("123456", StandInServer.start().data.users.get("admin").optString("password"));
	}

	@Test
	public void passwordChangeWorksAtTheNextLogin() throws Exception {
		StandInData d = StandInServer.start().data;
		try {
			AppRunner r = more(2);
			assertEquals("admin", r.text(R.id.username));
			// The new password holds a plus, an ampersand and a space, so it has to pass through
			// the request unchanged to work at the next login.
			r.type(R.id.password, "123456").type(R.id.newpassword, "c0ld+ch&in 1").type(R.id.confirmpassword, "c0ld+ch&in 1").click(R.id.changebtn);
			assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 修改成功！"));
			// The old password no longer logs in; the new runner stays on the login screen.
			assertEquals(LoginActivity.class, AppRunner.login("admin", "123456").current.getClass());
			r = AppRunner.login("admin", "c0ld+ch&in 1");
			assertEquals(r.screen(), MainTabActivity.class, r.current.getClass());
			assertTrue(r.screen(), r.screen().contains("账号：admin"));
		} finally {
			synchronized (d) {
				// Reset so later tests can still log in as admin with the seeded password.
				d.users.get("admin").put("password", "123456");
			}
		}
	}

	@Test
	public void loginOptionsLogInAgainAndStoreOrClearTheSavedLogin() throws Exception {
		AppRunner r = more(3);
		MainTabActivity tabs = (MainTabActivity) r.current;
		// The login-options screen hides the bottom menu; a successful login from it shows the
		// menu again with b0 checked.
		assertEquals(View.GONE, tabs.mainmenu.getVisibility());
		// a later failure of another kind (the server fails on a broken user record) shows its own text
		r.type(R.id.username, "admin").type(R.id.password, "000000").click(R.id.loginbtn);
		assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 用户名或密码错误"));
		StandInData d = StandInServer.start().data;
		synchronized (d) {
			d.users.put("broken", new JSONObject().put("password", "1"));
		}
		try {
			r.dialogButton(AlertDialog.BUTTON_NEUTRAL).type(R.id.username, "broken").type(R.id.password, "1").click(R.id.loginbtn);
			assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 登录失败！"));
		} finally {
			synchronized (d) {
				d.users.remove("broken");
			}
		}
		// Closes the failure dialog left by the broken-user attempt.
		r.dialogButton(AlertDialog.BUTTON_NEUTRAL);
		// Logs in as user with both options ticked, so the home screen reports both on.
		r.type(R.id.username, "user").type(R.id.password, "123456");
		((CheckBox) r.view(R.id.savepassword)).setChecked(true);
		((CheckBox) r.view(R.id.autologin)).setChecked(true);
		r.click(R.id.loginbtn);
		assertEquals(r.screen(), MainActivity.class, r.screenActivity().getClass());
		assertEquals(View.VISIBLE, tabs.mainmenu.getVisibility());
		assertEquals(R.id.b0, tabs.mainmenu.getCheckedRadioButtonId());
		assertTrue(r.screen(), r.screen().contains("李晓明 账号：user 单位：华东冷链集团 自动登录：是 保存密码：是"));

		// Opening the options again shows the saved state: user, with auto-login still ticked.
		r.click(R.id.b4).clickItem(R.id.listView, 3);
		assertEquals("user", r.text(R.id.username));
		assertTrue(((CheckBox) r.view(R.id.autologin)).isChecked());
		((CheckBox) r.view(R.id.savepassword)).setChecked(false);
		r.click(R.id.loginbtn);
		assertTrue(r.screen(), r.screen().contains("账号：user 单位：华东冷链集团 自动登录：否 保存密码：否"));
	}

	@Test
	public void moreRowsOpenTheirScreensInTheAlarmFirstTabHostToo() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456");
		// Swaps in the MainTabActivity2 tab host; the More rows must open the same screens there.
		r.current = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
		r.settle().click(R.id.b4).clickItem(R.id.listView, 2);
		assertEquals(r.screen(), ChangePasswordActivity.class, r.screenActivity().getClass());
		r.click(R.id.b4).clickItem(R.id.listView, 3).type(R.id.username, "admin").type(R.id.password, "123456").click(R.id.loginbtn);
		assertEquals(r.screen(), MainActivity.class, r.screenActivity().getClass());
		// Notices, then its first row, opens the notice detail.
		r.click(R.id.b4).clickItem(R.id.listView, 1).clickItem(R.id.listView, 0);
		assertEquals(r.screen(), NoticeDetailActivity.class, r.screenActivity().getClass());
	}

	@Test
	public void favouritesShowStoredDevicesAndRecordsOpenADeviceAndDelete() throws Exception {
		// devbtn opens the device list; the long-press menu's first item stores row 1 as a
		// favourite.
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.devbtn);
		r.longClickItem(R.id.listView, 1).dialogItem(0);
		assertEquals("收藏成功！", r.toast());
		r.click(R.id.b4).clickItem(R.id.listView, 5);
		assertEquals(r.screen(), FavoriteListActivity.class, r.screenActivity().getClass());
		// Favourites are opened from the More tab, so the current tag stays TAB_MORE.
		assertEquals(MainTabActivity.TAB_MORE, MainTabActivity.currentTag);
		assertEquals(r.screen(), 1, rows(r, R.id.listView1));
		assertTrue(r.screen(), r.screen().contains("8600100 2 冷藏车沪A002 所属组： 上海分公司 温度阀值： 2℃-8℃"));

		r.clickItem(R.id.listView1, 0);
		assertEquals(r.screen(), DeviceDetailActivity.class, r.screenActivity().getClass());
		assertEquals("86001002", r.text(R.id.deviceno));
		r.back();
		assertEquals(r.screen(), FavoriteListActivity.class, r.screenActivity().getClass());

		// longPressItem holds the row and releases it. The release must not also count as a click,
		// so the favourites screen stays.
		r.longPressItem(R.id.listView1, 0);
		assertEquals(r.screen(), FavoriteListActivity.class, r.screenActivity().getClass()); // no item click on release
		// On a favourite, the first menu item deletes it, leaving an empty list.
		r.dialogItem(0);
		assertEquals(r.screen(), 0, rows(r, R.id.listView1));
	}

	@Test
	public void favouritePowerAlarmsShowTheirContent() throws Exception {
		// b3 opens the search tab, and alarmsel switches it to alarm search for device 86001009,
		// whose first alarm is then stored.
		AppRunner r = AppRunner.login("admin", "123456").click(R.id.b3).click(R.id.alarmsel).type(R.id.deviceno3, "86001009")
				.click(R.id.alarmbtn);
		r.longClickItem(R.id.listView3, 0).dialogItem(0);
		// In favourites, alarmsel lists stored alarms; the stored power alarm must show its
		// content text.
		r.click(R.id.b4).clickItem(R.id.listView, 5).click(R.id.alarmsel);
		assertEquals(r.screen(), 1, rows(r, R.id.listView3));
		assertTrue(r.screen(), r.screen().contains("冷藏车苏E009 所属组： 苏州分公司 报警内容： 外接电源已接入供电"));
	}
}
