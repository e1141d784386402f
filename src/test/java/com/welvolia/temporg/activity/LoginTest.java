/*
 * Drives the app through Robolectric with AppRunner and the shared StandInServer to check the
 * launch path: the update prompt on the splash, automatic and typed login, the dashboard counts
 * and shortcuts, the bottom menu, logging out, and a session the server has forgotten. Each test
 * starts with AppRunner.start or AppRunner.login. It then reads the current activity, the rendered
 * screen text, dialogs, toasts and the intents the app sent outside itself. The server's data
 * outlives a test, so every change to it is made under its lock and undone in a finally block.
 * Saved login options are written through the app's own SQLite helper before the app starts.
 */
package com.welvolia.temporg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.welvolia.temporg.service.RealtimeStatisticsService;
import com.welvolia.temporg.standin.StandInServer;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

import java.io.File;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start, update check, log in, dashboard, bottom menu, log out and a lost session. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Writes login options straight into the app's database, so the next AppRunner.start reads
	 * them as if an earlier session had saved them. The tests pass "1" for autologin to get the
	 * automatic login at start.
	 */
	private static void saveLogin(String user, String password, String autologin) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("username", user);
		m.put("password", password);
		m.put("autologin", autologin);
		new TempmonitorSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "tempmonitordatabase.db").saveLoginOption(m);
	}

	/**
	 * Starts the app while the server offers the given versionName to the splash's update check.
	 * The value must be set before AppRunner.start, because the check runs while starting. The
	 * finally block puts back the value the other tests expect, even if start throws, so no later
	 * test sees a newer version.
	 */
	private static AppRunner startWithUpdate(String versionName) throws Exception {
		StandInServer server = StandInServer.start();
		synchronized (server.data) {
			server.data.update.put("versionName", versionName);
		}
		try {
			return AppRunner.start();
		} finally {
			synchronized (server.data) {
				server.data.update.put("versionName", "2.3.1");
			}
		}
	}

	@Test
	public void newerVersionAcceptedDownloadsAndStartsInstaller() throws Exception {
		AppRunner r = startWithUpdate("2.3.2");
		assertEquals(LogoActivity.class, r.current.getClass());
		assertTrue(r.screen(), r.screen().contains("发现新版本 2.3.2"));
		r.dialogButton(AlertDialog.BUTTON_POSITIVE);
		File apk = new File(Environment.getExternalStorageDirectory(), "temporg.apk");
		assertTrue(apk.length() > 0);
		// outside records the intents the app sent beyond itself. The installer is the last of
		// them and must open exactly the file that was downloaded, typed as an APK.
		Intent install = r.outside.get(r.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, new File(install.getData().getPath()));
		// Accepting the update keeps the splash on screen instead of moving on to the login
		// screen.
		assertEquals(LogoActivity.class, r.current.getClass());
	}

	@Test
	public void newerVersionDeclinedGoesToLoginScreen() throws Exception {
		AppRunner r = startWithUpdate("3.0");
		assertTrue(r.screen(), r.screen().contains("发现新版本 3.0"));
		r.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class, r.current.getClass());
		// Declining records no intent outside the app, so nothing was downloaded or installed.
		assertTrue(r.outside.isEmpty());
	}

	@Test
	public void startedAgainInTheSameProcessAfterTheSplashClosedGoesOn() throws Exception {
		AppRunner r = AppRunner.start();
		// Destroys the first splash before a second one is built in the same process. The second
		// start runs with the first already gone and must still settle on the login screen.
		r.splash.pause().stop().destroy();
		r.current = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The new splash has to run its pending work before it moves on.
		r.settle();
		assertEquals(r.screen(), LoginActivity.class, r.current.getClass());
	}

	@Test
	public void savedAutoLoginOpensMainTabsAtStart() throws Exception {
		// A saved user with autologin "1" skips the login screen; the tabs open with MainActivity
		// as the visible tab.
		saveLogin("user", "123456", "1");
		AppRunner r = AppRunner.start();
		assertEquals(MainTabActivity.class, r.current.getClass());
		assertEquals(MainActivity.class, r.screenActivity().getClass());
		assertEquals("李晓明", r.text(R.id.truename));
		assertEquals("账号：user", r.text(R.id.username));
	}

	@Test
	public void savedPasswordRefusedShowsServerMessageThenLoginScreen() throws Exception {
		// The server refuses the stored password, so the splash shows the server's own message.
		// The neutral button then leads to the login screen with the saved name filled in.
		saveLogin("admin", "654321", "1");
		AppRunner r = AppRunner.start();
		assertEquals(LogoActivity.class, r.current.getClass());
		assertTrue(r.screen(), r.screen().contains("用户名或密码错误"));
		r.dialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(LoginActivity.class, r.current.getClass());
		assertEquals("admin", r.text(R.id.username));
	}

	@Test
	public void logInSavesTheChosenOptionsForTheNextStart() throws Exception {
		AppRunner r = AppRunner.start();
		// Only save-password is checked here, so the dashboard reports auto-login off and
		// save-password on.
		r.type(R.id.username, "admin").type(R.id.password, "123456");
		((CheckBox) r.view(R.id.savepassword)).setChecked(true);
		r.click(R.id.loginbtn);
		assertEquals(MainTabActivity.class, r.current.getClass());
		assertEquals("自动登录：否", r.text(R.id.autologin));
		assertEquals("保存密码：是", r.text(R.id.savepassword));

		// A fresh start in the same test reads what the login stored. Without auto-login it stops
		// on the login screen with the saved name, password and box states.
		r = AppRunner.start();
		assertEquals(LoginActivity.class, r.current.getClass());
		assertEquals("admin", r.text(R.id.username));
		assertEquals("123456", r.text(R.id.password));
		assertTrue(((CheckBox) r.view(R.id.savepassword)).isChecked());
		assertFalse(((CheckBox) r.view(R.id.autologin)).isChecked());
	}

	@Test
	public void wrongPasswordShowsServerRemark() throws Exception {
		// The server's refusal text is shown as the dialog message, not a fixed string from the
		// app.
		AppRunner r = AppRunner.login("admin", "000000");
		assertEquals(LoginActivity.class, r.current.getClass());
		assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 用户名或密码错误"));
		// a later failure of another kind (the server fails on a broken user record) shows its own text
		StandInServer server = StandInServer.start();
		synchronized (server.data) {
			server.data.users.put("broken", new JSONObject().put("password", "1"));
		}
		try {
			// The neutral button closes the first error dialog, so the second attempt is typed
			// into the same login screen.
			r.dialogButton(AlertDialog.BUTTON_NEUTRAL).type(R.id.username, "broken").type(R.id.password, "1").click(R.id.loginbtn);
			assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 登录失败！"));
		} finally {
			// Removed even when an assertion fails, because the server data is shared with later
			// tests.
			synchronized (server.data) {
				server.data.users.remove("broken");
			}
		}
	}

	@Test
	public void emptyUsernameOrPasswordOnlyToasts() throws Exception {
		AppRunner r = AppRunner.login("", "123456");
		// A toast with no dialog means the empty field was caught before any request was sent.
		assertEquals("用户名不能为空！", r.toast());
		// a request would end in a dialog: the progress, then an error or the main tabs
		assertNull(r.dialog());
		// A password made only of a space is refused like an empty one.
		r.type(R.id.username, "admin").type(R.id.password, " ").click(R.id.loginbtn);
		assertEquals("密码不能为空！", r.toast());
		assertNull(r.dialog());
		assertEquals(LoginActivity.class, r.current.getClass());
	}

	@Test
	public void dashboardShowsUserCountsAndShortcutsOpenFilteredLists() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456");
		assertEquals("王建国", r.text(R.id.truename));
		assertEquals("账号：admin", r.text(R.id.username));
		assertEquals("单位：华东冷链集团", r.text(R.id.orgname));
		assertEquals("自动登录：否", r.text(R.id.autologin));
		assertEquals("保存密码：否", r.text(R.id.savepassword));
		// the seed's organisation 001: 24 devices, 17 monitoring, 7 not; 7 alarms today, 25 T/H, 2 B
		assertEquals("24台", r.text(R.id.deviceCount));
		assertEquals("17台", r.text(R.id.deviceCountWork));
		assertEquals("7台", r.text(R.id.deviceCountNotWork));
		assertEquals("7次", r.text(R.id.devAlarmDataCount));
		assertEquals("25次", r.text(R.id.devAlarmDataCountT));
		assertEquals("2次", r.text(R.id.devAlarmDataCountB));

		// Each row holds a dashboard shortcut, the bottom-menu button expected checked after it,
		// and the data rows expected in the list it opens; tags holds the tab each one selects.
		// The lists show one page, so all 24 devices give 20 rows and 25 temperature alarms give
		// 20.
		MainTabActivity tabs = (MainTabActivity) r.current;
		int[][] shortcuts = {{R.id.devbtn, R.id.b1, 20}, {R.id.devonbtn, R.id.b1, 17}, {R.id.devnobtn, R.id.b1, 7},
				{R.id.todaybtn, R.id.b2, 7}, {R.id.tempbtn, R.id.b2, 20}, {R.id.powerbtn, R.id.b2, 2}};
		String[] tags = {"TAB_DEVICE", "TAB_DEVICE1", "TAB_DEVICE2", "TAB_ALARM3", "TAB_ALARM1", "TAB_ALARM2"};
		for (int i = 0; i < shortcuts.length; i++) {
			// Goes back to the home tab first, so every shortcut is pressed from the dashboard.
			r.click(R.id.b0).click(shortcuts[i][0]);
			assertEquals(tags[i], tabs.th.getCurrentTabTag());
			assertEquals(shortcuts[i][1], tabs.mainmenu.getCheckedRadioButtonId());
			ListView list = r.view(R.id.listView);
			String screen = r.screen();
			// The load-more footer is not counted, only data rows.
			assertEquals(screen, shortcuts[i][2], list.getCount() - list.getFooterViewsCount());
			switch (i) {
			case 1:
				// Splitting on the status marker gives one more piece than it has matches, so 17
				// monitoring rows give 18 pieces.
				assertEquals(screen, 17, screen.split("状态： 监控中 ").length - 1);
				break;
			case 2:
				assertFalse(screen, screen.contains("状态： 监控中 "));
				break;
			case 4:
				// Temperature alarms show no humidity unit.
				assertFalse(screen, screen.contains("%RH"));
				break;
			case 5:
				// Power alarms show the battery threshold and no temperature.
				assertTrue(screen, screen.contains("电量阀值： 20%") && !screen.contains("℃"));
				break;
			}
		}
	}

	@Test
	public void bottomMenuSwitchesTabsAndHighlightsItsIcon() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456");
		MainTabActivity t = (MainTabActivity) r.current;
		// b0 comes last, so every other tab is visited before coming home. Each step checks that
		// only the clicked button carries its second icon.
		int[] buttons = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b0};
		Class<?>[] screens = {OrgStructListActivity.class, AlarmListActivity.class, SelectListActivity.class,
				MoreListActivity.class, MainActivity.class};
		String[] tags = {"TAB_ORG", "TAB_ALARM", "TAB_SEARCH", "TAB_MORE", "TAB_MAIN"};
		for (int i = 0; i < buttons.length; i++) {
			r.click(buttons[i]);
			assertEquals(screens[i], r.screenActivity().getClass());
			assertEquals(tags[i], MainTabActivity.currentTag);
			// Identity checks against the activity's own drawables: the ...2 drawable for the
			// selected button, ...1 for all others.
			assertSame(i == 4 ? t.btnmain2 : t.btnmain1, icon(r, R.id.b0));
			assertSame(i == 0 ? t.btndevice2 : t.btndevice1, icon(r, R.id.b1));
			assertSame(i == 1 ? t.btnalarm2 : t.btnalarm1, icon(r, R.id.b2));
			assertSame(i == 2 ? t.btnsearch2 : t.btnsearch1, icon(r, R.id.b3));
			assertSame(i == 3 ? t.btnmore2 : t.btnmore1, icon(r, R.id.b4));
		}
	}

	private static Object icon(AppRunner r, int id) {
		// Index 1 of getCompoundDrawables is the drawable above the text.
		return ((RadioButton) r.view(id)).getCompoundDrawables()[1];
	}

	/**
	 * Thrown from the exit check, so System.exit unwinds back into the test instead of stopping
	 * the JVM.
	 */
	static class ExitCalled extends SecurityException {
	}

	/** Presses the dialog button that leaves the app; its System.exit(0) is stopped in the test JVM. */
	private static void exits(AppRunner r, int button) {
		SecurityManager before = System.getSecurityManager();
		// checkPermission is overridden to allow everything; otherwise installing a manager would
		// make the app's other permission checks throw.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			r.dialogButton(button);
			// Reached only if the button returned normally, meaning exit was never requested.
			fail("the app did not exit");
		} catch (ExitCalled e) {
			// System.exit(0), as the app leaves
		} finally {
			// Restored in finally, so later tests run with the manager that was there before.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void logOutEndsServerSessionAndLeavesApp() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456");
		// Row 4 of the More list asks whether to quit.
		r.click(R.id.b4).clickItem(R.id.listView, 4);
		assertTrue(r.screen(), r.screen().contains("是否确定退出？"));
		// getDetail answers while the server session is live and returns null once logout has
		// ended it; this is how the test sees the session end.
		assertNotNull(new RealtimeStatisticsService().getDetail(""));
		exits(r, AlertDialog.BUTTON_POSITIVE);
		// The home intent was started just before the exit was stopped, so it is still queued on
		// the application.
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(String.valueOf(home), home.hasCategory(Intent.CATEGORY_HOME));
		assertNull(new RealtimeStatisticsService().getDetail(""));
	}

	@Test
	public void backOnATabWithoutItsOwnHandlingAsksToLeaveOrGoHome() throws Exception {
		// Back on the home tab goes straight to the home screen with no dialog.
		AppRunner r = AppRunner.login("admin", "123456").back();
		assertNull(r.screen(), r.dialog());
		assertTrue(r.outside.remove(0).hasCategory(Intent.CATEGORY_HOME));
		r.click(R.id.b2).back();
		assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 退出还是返回桌面？"));
		// The negative button also goes home, but leaves the tabs running on the alarm tab.
		r.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(r.outside.remove(0).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(r.current.isFinishing());
		assertEquals(r.screen(), AlarmListActivity.class, r.screenActivity().getClass());
		// A second back asks again; the positive button exits.
		exits(r.back(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void lostSessionWithSavedAutoLoginLogsInAgain() throws Exception {
		AppRunner r = AppRunner.start();
		r.type(R.id.username, "admin").type(R.id.password, "123456");
		((CheckBox) r.view(R.id.savepassword)).setChecked(true);
		((CheckBox) r.view(R.id.autologin)).setChecked(true);
		r.click(R.id.loginbtn);
		// dropSessions makes the server forget the login, so the next request fails
		// authentication.
		StandInServer.start().dropSessions();
		r.click(R.id.b2);
		// With auto-login saved, the app logs in again without a dialog. The alarm list still
		// loads its first page of 20, and the service has a session again.
		assertEquals(AlarmListActivity.class, r.screenActivity().getClass());
		assertNull(r.screen(), r.dialog());
		ListView list = r.view(R.id.listView);
		assertEquals(r.screen(), 20, list.getCount() - list.getFooterViewsCount());
		assertNotNull(new RealtimeStatisticsService().getDetail(""));
	}

	@Test
	public void lostSessionWithoutAutoLoginGoesBackToLoginScreen() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456");
		StandInServer.start().dropSessions();
		r.click(R.id.b2);
		// Without saved auto-login, the failed authentication ends in this dialog, and its neutral
		// button returns to login.
		assertTrue(r.screen(), r.screen().contains("[dialog] 系统提示 验证身份失败，请重试."));
		r.dialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(LoginActivity.class, r.current.getClass());
	}
}
