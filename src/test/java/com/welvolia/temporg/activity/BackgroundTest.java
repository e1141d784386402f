/*
 * Drives the app through AppRunner logins and checks its background work against StandInServer's
 * data: the session keep-alive of LoginTimerService, cell placement and the look-up stop in
 * CellTimerService, push device-id registration, the crash handler and DevLocService.
 * startedService takes the service intents the app queued, so each service can be built with the
 * same intent the app used. await pumps the main looper while the app's worker threads run. Tests
 * that change server cells first snapshot them with copyCells and put them back with restore in a
 * finally block; both helpers touch the map only while holding the lock on server.data.
 */
package com.welvolia.temporg.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.welvolia.temporg.service.CellIdService;
import com.welvolia.temporg.service.DevLocService;
import com.welvolia.temporg.standin.StandInServer;
import com.welvolia.temporg.util.CustomException;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The services MainTabActivity starts, push registration, the crash handler, device location. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/** The intent the app started for the given service, resolved as the system resolves it. */
	private static Intent startedService(Class<?> service) {
		Application app = RuntimeEnvironment.getApplication();
		// Drains the queue of started-service intents in order, so intents for other services are
		// used up and dropped. A second call for the same service therefore finds nothing and
		// fails.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// Resolving through the package manager matches an intent however it names the
			// service; ri is null when no service matches.
			ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
			if (ri != null && ri.serviceInfo.name.equals(service.getName()))
				return i;
		}
		throw new AssertionError(service.getSimpleName() + " was not started");
	}

	/** Runs the main looper while the app's threads work, until done() or 15 s. */
	private static void await(Callable<Boolean> done) throws Exception {
		// The done check runs before each pass, so a condition that is already true returns at
		// once. On timeout the method returns silently and leaves the failure to the assertions
		// that follow.
		for (long end = System.currentTimeMillis() + 15000; !done.call() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the background threads time to progress between idles.
			Thread.sleep(50);
		}
	}

	private static Map<String, JSONObject> copyCells(StandInServer server) throws Exception {
		Map<String, JSONObject> copy = new LinkedHashMap<String, JSONObject>();
		synchronized (server.data) {
			// Each JSONObject is copied by re-parsing its text, so later edits to the live objects
			// don't reach the snapshot.
			for (Map.Entry<String, JSONObject> e : server.data.cells.entrySet())
				copy.put(e.getKey(), new JSONObject(e.getValue().toString()));
		}
		return copy;
	}

	private static void restore(StandInServer server, Map<String, JSONObject> cells) {
		synchronized (server.data) {
			server.data.cells.clear();
			server.data.cells.putAll(cells);
			// juheLeft is reset to Integer.MAX_VALUE on every restore, whatever the snapshot held,
			// so a test that lowered it leaves no limit behind.
			server.data.juheLeft = Integer.MAX_VALUE;
		}
	}

	@Test
	public void loginTimerServiceRevivesDroppedSession() throws Exception {
		AppRunner r = AppRunner.login("admin", "123456");
		Intent timer = startedService(LoginTimerService.class);
		// Dropping the sessions on the server makes the current sessionid stale; the wait below
		// ends only once the service has logged in again and replaced it.
		StandInServer.start().dropSessions();
		final String dropped = CustomApplication.sessionid;
		Robolectric.buildService(LoginTimerService.class, timer).create().startCommand(0, 1);
		await(() -> !dropped.equals(CustomApplication.sessionid));
		// no saved auto-login: without the keep-alive this list would say 验证身份失败
		r.click(R.id.b2);
		assertNull(r.screen(), r.dialog());
		ListView list = r.view(R.id.listView);
		assertEquals(r.screen(), 20, list.getCount() - list.getFooterViewsCount());
		// started twice, then stopped: no timer keeps logging in
		LoginTimerService.period = 100;
		try {
			Robolectric.buildService(LoginTimerService.class, timer).create().startCommand(0, 1).startCommand(0, 2).destroy();
			// After 300 ms, any tick already under way has finished. If a timer survived destroy,
			// the 600 ms wait spans about six periods and would change sessionid.
			Thread.sleep(300);
			String last = CustomApplication.sessionid;
			Thread.sleep(600);
			assertEquals(last, CustomApplication.sessionid);
		} finally {
			LoginTimerService.period = 1000 * 60 * 5;
		}
	}

	@Test
	public void cellTimerServicePlacesAndFlagsUnplacedCells() throws Exception {
		StandInServer server = StandInServer.start();
		Map<String, JSONObject> before = copyCells(server);
		try {
			AppRunner.login("admin", "123456");
			final CellIdService cells = new CellIdService();
			// Four cells start unplaced. The wait below ends when none is left, meaning each was
			// either given a position or flagged.
			assertEquals(4, cells.getCellIdNotExistsList("").size());
			Robolectric.buildService(CellTimerService.class, startedService(CellTimerService.class)).create().startCommand(0, 1);
			await(() -> cells.getCellIdNotExistsList("").isEmpty());
			synchronized (server.data) {
				JSONObject found = server.data.cells.get("0/20613/12346");
				assertEquals("121.5447", found.getString("lng"));
				assertEquals("31.2218", found.getString("lat"));
				assertEquals("650", found.getString("radius"));
				assertEquals("上海市浦东新区世纪大道100号", found.getString("address"));
				assertEquals("120.6195", server.data.cells.get("1/9773/40221").getString("lng"));
				// Cells that could not be placed carry a queryFlag instead of coordinates, and the
				// two expected values differ per cell.
				assertEquals("200803", server.data.cells.get("0/20999/77777").getString("queryFlag"));
				assertEquals("200801", server.data.cells.get("1/0/5").getString("queryFlag"));
			}
		} finally {
			restore(server, before);
		}
	}

	@Test
	public void cellLookupsStopOnceJuheAnswers10012() throws Exception {
		final StandInServer server = StandInServer.start();
		Map<String, JSONObject> before = copyCells(server);
		try {
			AppRunner.login("admin", "123456");
			synchronized (server.data) {
				server.data.juheLeft = 1;
			}
			ServiceController<CellTimerService> service = Robolectric.buildService(CellTimerService.class,
					startedService(CellTimerService.class)).create().startCommand(0, 1);
			// one look-up answered, the other three refused with 10012
			await(() -> server.data.juheLeft == -3);
			Thread.sleep(300);
			// A second start command after the 10012 answers gives the service another chance to
			// query. The sleeps and the idle let any such query reach the server before the count
			// is checked.
			service.startCommand(0, 2);
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(500);
			synchronized (server.data) {
				assertEquals("no look-up after 10012", -3, server.data.juheLeft);
				assertEquals("121.5447", server.data.cells.get("0/20613/12346").getString("lng"));
			}
			// Only the one answered cell was placed, which leaves three of the four unplaced.
			assertEquals(3, new CellIdService().getCellIdNotExistsList("").size());
		} finally {
			restore(server, before);
		}
	}

	@Test
	public void pushDeviceIdIsRegisteredAndStoredAtLogIn() throws Exception {
		AppRunner.login("admin", "123456");
		String id = AlibabaSDK.getService(CloudPushService.class).getDeviceId();
		boolean registered = false;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CustomApplication"))
			registered |= l.msg.startsWith("init CloudPushService success, device id: " + id);
		assertTrue(registered);
		StandInServer server = StandInServer.start();
		synchronized (server.data) {
			assertEquals(id, server.data.users.get("admin").getString("deviceId"));
		}
	}

	@Test
	public void crashHandlerRecordsUncaughtExceptionAndHandsItOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is installed before init, so the exception CustomException passes on lands
		// in handedOn.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			handedOn[0] = e;
			e.printStackTrace();
		});
		try {
			CustomException.getInstance().init(RuntimeEnvironment.getApplication());
			Thread t = new Thread(() -> {
				throw new IllegalStateException("probe failure");
			}, "worker");
			t.start();
			t.join();
		} finally {
			// The previous handler is restored even when the test fails, so later tests keep their
			// usual handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("probe failure", handedOn[0].getMessage());
		String log = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log").toPath()), "UTF-8");
		// The log must begin with the thread's name, worker, and contain both the exception class
		// and its message.
		assertTrue(log, log.startsWith("worker") && log.contains("IllegalStateException: probe failure"));
	}

	@Test
	public void devLocServiceGivesLatestPositionAndReading() throws Exception {
		AppRunner.login("admin", "123456");
		String[] loc = new DevLocService().findDevStateForMap("86001001");
		StandInServer server = StandInServer.start();
		JSONObject st;
		synchronized (server.data) {
			st = server.data.devices.get("86001001").getJSONObject("devCurrentStateVo");
		}
		// Expected order: longitude, latitude and radius, then the state's lastReportTime,
		// currentTempdata and lastReportTime again, all read from the server's devCurrentStateVo.
		assertArrayEquals(new String[] {"121.4737", "31.2304", "500", st.getString("lastReportTime"),
				st.getString("currentTempdata"), st.getString("lastReportTime")}, loc);
	}
}
