// Stand-in for the monitoring server of the temporg app: temp-monitor.example, api.monitor.example,
// server.example, updates.temporg.example, files.monitor.example, images.example and the Juhe cell look-up
// (v.juhe.cn), served by one JDK com.sun.net.httpserver on the loopback address, port 80, routing every
// host by path.
package com.welvolia.temporg.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start it with {@link #start()} (once per JVM, idempotent) or {@link #main} (stays up). Tests reach the
 * tables through {@link #data} (lock it while changing them) and end every session with {@link #dropSessions()}.
 */
public class StandInServer implements HttpHandler {

	private static final int PAGE_SIZE = 20;
	private static final String[] OPS = {"_begin_date", "_end_date", "_likestr2", "_likestr", "_like", "_orstr", "_begin", "_end"};
	private static final DateTimeFormatter STRICT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
	private static StandInServer running;

	public final StandInData data;
	/** JSESSIONID -> username; guarded by data */
	private final Map<String, String> sessions = new HashMap<String, String>();

	private StandInServer(StandInData data) {
		this.data = data;
	}

	public static synchronized StandInServer start() throws Exception {
		if (running == null) {
			StandInServer s = new StandInServer(new StandInData(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"))));
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.port", 80)), 50);
			http.createContext("/", s);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			running = s;
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in monitoring server listening on port " + Integer.getInteger("standin.port", 80));
		Thread.currentThread().join();
	}

	/** Ends every session, as a server restart would. */
	public void dropSessions() {
		synchronized (data) {
			sessions.clear();
		}
	}

	/** Request parameters: query string and form body merged, in order, duplicates kept. */
	static class Params {
		final Map<String, List<String>> all = new LinkedHashMap<String, List<String>>();

		void parse(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq)), value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				all.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, UTF_8);
			} catch (IllegalArgumentException e) {
				return s.replace('+', ' ');
			}
		}

		/** The first value, or "" when absent. */
		String get(String name) {
			List<String> v = all.get(name);
			return v == null ? "" : v.get(0).trim();
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 500;
		try {
			Params p = new Params();
			p.parse(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.contains("urlencoded")) {
				p.parse(new String(body, UTF_8));
			}
			code = route(ex, ex.getRequestURI().getPath(), p);
		} catch (Throwable t) {
			t.printStackTrace();
			reply(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(UTF_8));
		} finally {
			if (Boolean.getBoolean("standin.log")) {
				System.out.println("stand-in: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
			}
			ex.close();
		}
	}

	private int route(HttpExchange ex, String path, Params p) throws Exception {
		synchronized (data) {
			for (JSONObject n : data.notices) {
				if (n.optString("noticeContent").contains("src=\"" + path + "\"")) {
					return reply(ex, 200, "image/png", png(64, 48, 0x2E86C1));
				}
			}
			if (path.equals(URI.create(data.update.get("apkUrl")).getPath())) {
				return reply(ex, 200, "application/vnd.android.package-archive", apk());
			}
			if (path.equals("/apk/update_t.txt") || path.equals("/apk/update_lb.txt")) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : data.update.entrySet()) {
					sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
				}
				return reply(ex, 200, "text/plain; charset=UTF-8", sb.toString().getBytes(UTF_8));
			}
			if (path.equals("/cell/get")) {
				return json(ex, 200, juhe(p));
			}
			if (path.equals("/mobile/mobileUserLogin.action")) {
				return login(ex, p);
			}
			// CellIdService posts these two through its own client, which carries no session cookie.
			if (path.equals("/admin/cellId/saveCellId.action") || path.equals("/admin/cellId/updateCellIdNotExistsQueryFlag.action")) {
				saveCell(p, path.contains("Flag"));
				return json(ex, 200, new JSONObject());
			}
			if (!path.startsWith("/mobile/") && !path.startsWith("/admin/")) {
				return reply(ex, 404, null, null);
			}
			String sid = sessionId(ex);
			if (sid == null) {
				return json(ex, 401, flag(false, "未登录或会话已失效"));
			}
			JSONObject out = action(path, p, data.users.get(sessions.get(sid)), sid);
			return out == null ? reply(ex, 404, null, null) : json(ex, 200, out);
		}
	}

	private JSONObject action(String path, Params p, JSONObject user, String sid) throws Exception {
		switch (path) {
		case "/mobile/frameUserLogout.action":
			sessions.remove(sid);
			return flag(true, "");
		case "/mobile/updateMobilePassword.action":
			return updatePassword(p, user);
		case "/mobile/getDeskTopInfo.action":
			return deskTop(user);
		case "/mobile/searchDeviceList.action":
			return page(filter(mine(data.devices.values(), user), "d", p), p, "dvoList", r -> r);
		case "/mobile/mobileUpdateDevice.action":
			return updateDevice(p, user);
		case "/mobile/searchDevAlarmDataList.action":
			List<JSONObject> alarms = filter(mine(data.alarms, user), "dad", p);
			alarms.sort((a, b) -> {
				int c = b.optString("alamSendDatetime").compareTo(a.optString("alamSendDatetime"));
				return c != 0 ? c : Integer.compare(b.optInt("devalarmId"), a.optInt("devalarmId"));
			});
			return page(alarms, p, "dadvoList", this::withDevice);
		case "/mobile/saveDealNote.action":
			return dealAlarm(p, user);
		case "/mobile/searchDevTempDataList.action":
			return page(filter(mine(data.records, user), "dtd", p), p, "dtdvoList", this::withDevice);
		case "/mobile/searchNoticeList.action":
			List<JSONObject> notices = new ArrayList<JSONObject>();
			for (JSONObject n : data.notices) {
				String g = n.optString("group"), mine = user.optString("group");
				if (g.startsWith(mine) || mine.startsWith(g)) {
					notices.add(n);
				}
			}
			notices = filter(notices, "n", p);
			notices.sort((a, b) -> b.optString("noticeDate").compareTo(a.optString("noticeDate")));
			return page(notices, p, "nvoList", r -> r);
		case "/mobile/searchDevGroupList.action":
			JSONArray groups = new JSONArray();
			for (JSONObject g : data.groups.values()) {
				if (g.optString("devGroupCode").startsWith(user.optString("group"))) {
					groups.put(g);
				}
			}
			return new JSONObject().put("devGroupVoList", groups);
		case "/mobile/queryDevNumNames.action":
			JSONArray devs = new JSONArray();
			for (JSONObject d : mine(data.devices.values(), user)) {
				devs.put(new JSONObject().put("devNum", d.optString("devNum")).put("devName", d.optString("devName"))
						.put("devImei", d.optString("devImei")));
			}
			return new JSONObject().put("devs", devs);
		case "/admin/device/queryBeginMonitorTime.action":
			JSONObject dev = data.inScope(user, p.get("devNum")) ? data.devices.get(p.get("devNum")) : null;
			boolean monitored = dev != null && dev.getJSONObject("devCurrentStateVo").optInt("monitorState") != 0;
			return new JSONObject().put("beginMonitorTime", monitored ? dev.optString("beginMonitorTime") : "");
		case "/mobile/queryLatestLbs.action":
			return latestLbs(p.get("devNum"), user);
		case "/mobile/searchDevOrderList.action":
			List<JSONObject> orders = filter(mine(data.orders, user), "t", p);
			orders.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
			return page(orders, p, "devOrderVos", this::withDeviceVo);
		case "/mobile/getDevOrderInfo.action":
			return orderInfo(order(p.get("devOrderVo.id"), user), user);
		case "/mobile/deleteDevOrder.action":
			JSONObject o = order(p.get("devOrderVo.id"), user);
			if (o == null) {
				return result(1, "运输单不存在");
			}
			data.orders.remove(o);
			return result(0, "删除成功");
		case "/mobile/saveDevOrder.action":
			return saveOrder(p, user, null);
		case "/mobile/updateDevOrder.action":
			JSONObject old = order(p.get("devOrderVo.id"), user);
			return old == null ? result(1, "运输单不存在") : saveOrder(p, user, old);
		case "/admin/cellId/findCellIdNotExistsList.action":
			List<JSONObject> open = new ArrayList<JSONObject>();
			for (JSONObject c : data.cells.values()) {
				if (c.optString("lng").isEmpty() && c.optString("queryFlag").isEmpty()) {
					open.add(c);
				}
			}
			// rows with another mnc would end the app's pass, so the valid ones come first
			open.sort((a, b) -> Boolean.compare(!a.optString("mnc").matches("[01]"), !b.optString("mnc").matches("[01]")));
			JSONArray list = new JSONArray();
			for (JSONObject c : open) {
				list.put(new JSONObject().put("mnc", c.optString("mnc")).put("lac", c.optString("lac")).put("cell", c.optString("cell")));
			}
			return new JSONObject().put("cellIdNotExistsList", list);
		default:
			return null;
		}
	}

	private int login(HttpExchange ex, Params p) throws Exception {
		JSONObject u = data.users.get(p.get("fuvo.username"));
		if (u == null || !u.optString("password").equals(p.get("fuvo.password"))) {
			return json(ex, 200, flag(false, "用户名或密码错误"));
		}
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(sid, u.getString("username"));
		if (!p.get("fuvo.deviceId").isEmpty()) {
			u.put("deviceId", p.get("fuvo.deviceId"));
		}
		u.put("appVersion", p.get("fuvo.appVersion")).put("apkVersion", p.get("fuvo.apkVersion"));
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		JSONObject fuvo = new JSONObject().put("username", u.getString("username")).put("truename", u.optString("truename"))
				.put("usertype", u.optString("usertype")).put("devGroupName", u.optString("devGroupName"))
				.put("devGroupCode", u.optString("group"));
		return json(ex, 200, flag(true, "").put("fuvo", fuvo));
	}

	/** The live session named by any JSESSIONID in any Cookie header, or null. */
	private String sessionId(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		for (String h : headers == null ? new ArrayList<String>() : headers) {
			for (String c : h.split(";")) {
				c = c.trim();
				if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11))) {
					return c.substring(11);
				}
			}
		}
		return null;
	}

	private JSONObject updatePassword(Params p, JSONObject user) throws JSONException {
		if (!p.get("fuvo.username").equals(user.optString("username"))) {
			return flag(false, "只能修改当前登录用户的密码");
		}
		if (!p.get("fuvo.password").equals(user.optString("password"))) {
			return flag(false, "原密码错误");
		}
		if (p.get("newPassword").isEmpty()) {
			return flag(false, "新密码不能为空");
		}
		user.put("password", p.get("newPassword"));
		return flag(true, "修改成功");
	}

	private JSONObject deskTop(JSONObject user) throws JSONException {
		List<JSONObject> devs = mine(data.devices.values(), user);
		int work = 0, notWork = 0, today = 0, t = 0, b = 0;
		for (JSONObject d : devs) {
			int st = d.getJSONObject("devCurrentStateVo").optInt("monitorState");
			work += st == 1 ? 1 : 0;
			notWork += st == 0 || st == 2 ? 1 : 0;
		}
		String midnight = StandInData.FMT.format(LocalDate.now().atStartOfDay());
		for (JSONObject a : mine(data.alarms, user)) {
			String type = a.optString("alamType");
			today += a.optString("alamSendDatetime").compareTo(midnight) >= 0 ? 1 : 0;
			t += type.equals("T") || type.equals("H") ? 1 : 0;
			b += type.equals("B") ? 1 : 0;
		}
		return new JSONObject().put("deskTopVo", new JSONObject().put("deviceCount", devs.size()).put("deviceCountWork", work)
				.put("deviceCountNotWork", notWork).put("devAlarmDataCount", today).put("devAlarmDataCountT", t)
				.put("devAlarmDataCountB", b));
	}

	private JSONObject updateDevice(Params p, JSONObject user) throws JSONException {
		if (!"orgAdmin".equals(user.optString("usertype"))) {
			return prvo(false, "无权限修改设备参数");
		}
		String devNum = p.get("dvo.devNum"), type = p.get("dvo.devType");
		if (!data.inScope(user, devNum)) {
			return prvo(false, "设备不存在");
		}
		if (p.get("dvo.devName").isEmpty()) {
			return prvo(false, "设备名称不能为空");
		}
		if (!type.equals("温度") && !type.equals("温湿度")) {
			return prvo(false, "设备类型错误");
		}
		if (!ordered(p.get("dvo.tempLower"), p.get("dvo.tempHight"))) {
			return prvo(false, "温度阀值设置错误");
		}
		if (type.equals("温湿度") && !ordered(p.get("dvo.rhLower"), p.get("dvo.rhHight"))) {
			return prvo(false, "湿度阀值设置错误");
		}
		if (!p.get("dvo.batteryLower").matches("\\d{1,2}|100")) {
			return prvo(false, "电量阀值设置错误");
		}
		if (!p.get("dvo.devSendCycle").matches("[1-9]\\d{0,5}")) {
			return prvo(false, "采集频率设置错误");
		}
		if (!p.get("dvo.devAutoSend").matches("-1|0|[1-9]\\d{0,4}")) {
			return prvo(false, "上报周期设置错误");
		}
		if (!p.get("dvo.devMs").matches("[01]") || !p.get("dvo.devMsNum").matches("\\d{1,3}")) {
			return prvo(false, "短信报警设置错误");
		}
		JSONObject d = data.devices.get(devNum);
		for (String k : new String[] {"devName", "devType", "tempLower", "tempHight", "rhLower", "rhHight", "batteryLower",
				"devSendCycle", "devAutoSend", "devMs", "devMsNum"}) {
			d.put(k, p.get("dvo." + k));
		}
		d.put("devAutoSendKind", StandInData.autoSendKind(d.getString("devAutoSend")));
		if ("true".equals(p.get("sendMsgFlag"))) {
			// the configuration waits here for the SMS gateway
			d.put("configSmsTime", StandInData.FMT.format(LocalDateTime.now()));
		}
		return prvo(true, "");
	}

	private static boolean ordered(String lo, String hi) {
		try {
			return Double.parseDouble(lo) < Double.parseDouble(hi);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private JSONObject dealAlarm(Params p, JSONObject user) throws JSONException {
		String id = p.get("dadVo.devalarmId");
		for (JSONObject a : mine(data.alarms, user)) {
			if (a.optString("devalarmId").equals(id)) {
				a.put("alamState", "已处理").put("alamClqk", p.get("dadVo.alamClqk")).put("dealUser", user.optString("truename"))
						.put("dealTime", StandInData.FMT.format(LocalDateTime.now()));
				return new JSONObject().put("dadVo", withDevice(a));
			}
		}
		return new JSONObject().put("dadVo", new JSONObject().put("devalarmId", id).put("alamState", "").put("reason", "报警信息不存在"));
	}

	private JSONObject latestLbs(String devNum, JSONObject user) throws JSONException {
		if (!data.inScope(user, devNum)) {
			return new JSONObject();
		}
		JSONObject d = data.devices.get(devNum), st = d.getJSONObject("devCurrentStateVo");
		JSONObject cell = data.cells.get(d.optString("cell")), pos = new JSONObject();
		if (cell != null && !cell.optString("lng").isEmpty()) {
			pos.put("lng", cell.optString("lng")).put("lat", cell.optString("lat")).put("banjing", cell.optString("radius"))
					.put("upTime", st.optString("lastReportTime")).put("address", cell.optString("address"));
		}
		return new JSONObject().put("devStateVo", pos).put("dcsVo", new JSONObject()
				.put("currentTempdata", st.optString("currentTempdata")).put("lastReportTime", st.optString("lastReportTime")));
	}

	private JSONObject order(String id, JSONObject user) {
		for (JSONObject o : mine(data.orders, user)) {
			if (o.optString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The order with all stages of its orderNo and each stage device's records inside the stage's window. */
	private JSONObject orderInfo(JSONObject order, JSONObject user) throws JSONException {
		if (order == null) {
			return new JSONObject().put("devOrderVo", new JSONObject());
		}
		List<JSONObject> stages = new ArrayList<JSONObject>();
		for (JSONObject o : mine(data.orders, user)) {
			if (o.optString("orderNo").equals(order.optString("orderNo"))) {
				stages.add(o);
			}
		}
		stages.sort((a, b) -> a.optString("beginTime").compareTo(b.optString("beginTime")));
		JSONArray devOrders = new JSONArray(), temps = new JSONArray();
		for (JSONObject s : stages) {
			devOrders.put(withDeviceVo(s));
			for (JSONObject r : data.records) {
				String t = r.optString("devTempDatetime");
				if (r.optString("devNum").equals(s.optString("devNum")) && t.compareTo(s.optString("beginTime")) >= 0
						&& t.compareTo(s.optString("endTime")) <= 0) {
					temps.put(new JSONObject().put("devTempData", r.optString("devTempData")).put("rh", r.optString("rh"))
							.put("devTempDatetime", t).put("devGroupName", r.optString("devGroupName"))
							.put("device", new JSONObject().put("devNum", r.optString("devNum"))));
				}
			}
		}
		return new JSONObject().put("devOrderVo", withDeviceVo(order).put("devOrders", devOrders).put("devTempDataListAll", temps));
	}

	private JSONObject saveOrder(Params p, JSONObject user, JSONObject old) throws JSONException {
		String no = p.get("devOrderVo.orderNo"), type = p.get("devOrderVo.orderType");
		String devNum = p.get("devOrderVo.deviceVo.devNum").isEmpty() ? p.get("devOrderVo.devNum") : p.get("devOrderVo.deviceVo.devNum");
		String begin = time(p.get("devOrderVo.beginTime")), end = time(p.get("devOrderVo.endTime"));
		if (no.isEmpty()) {
			return result(1, "运输单号不能为空");
		}
		if (!type.matches("[012]")) {
			return result(1, "请选择运输类型");
		}
		if (devNum.isEmpty()) {
			return result(1, "设备号不能为空");
		}
		if (!data.inScope(user, devNum)) {
			return result(1, "设备" + devNum + "不存在");
		}
		if (begin == null) {
			return result(1, "开始时间格式不正确");
		}
		if (end == null) {
			return result(1, "结束时间格式不正确");
		}
		if (end.compareTo(begin) < 0) {
			return result(1, "结束时间不能早于开始时间");
		}
		JSONObject o = old;
		if (o == null) {
			int id = 0;
			for (JSONObject x : data.orders) {
				id = Math.max(id, x.optInt("id"));
			}
			o = new JSONObject().put("id", id + 1);
			data.orders.add(o);
		}
		o.put("orderNo", no).put("orderType", Integer.parseInt(type)).put("devNum", devNum).put("beginTime", begin)
				.put("endTime", end).put("remark", p.get("devOrderVo.remark"));
		return result(0, "保存成功");
	}

	/** "yyyy-MM-dd HH:mm[:ss]" as "yyyy-MM-dd HH:mm:ss", or null when it is no valid time. */
	private static String time(String v) {
		try {
			return STRICT.format(STRICT.parse(v.length() == 16 ? v + ":00" : v));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void saveCell(Params p, boolean flagOnly) throws JSONException {
		String mnc = p.get("cellId.mnc"), lac = p.get("cellId.lac"), cell = p.get("cellId.cell");
		if (mnc.isEmpty() || lac.isEmpty() || cell.isEmpty()) {
			return;
		}
		String key = StandInData.cellKey(mnc, lac, cell);
		JSONObject c = data.cells.get(key);
		if (c == null) {
			c = new JSONObject().put("mcc", "460").put("mnc", mnc).put("lac", lac).put("cell", cell).put("lng", "").put("lat", "")
					.put("o_lng", "").put("o_lat", "").put("radius", "").put("address", "");
			data.cells.put(key, c);
		}
		if (flagOnly) {
			c.put("queryFlag", p.get("queryFlag"));
			return;
		}
		for (String k : new String[] {"mcc", "lng", "lat", "o_lng", "o_lat", "radius", "address"}) {
			c.put(k, p.get("cellId." + k));
		}
		c.put("queryFlag", "");
	}

	/** The Juhe cell look-up (GET /cell/get?mnc=&lac=&cell=&hex=10&dtype=json&key=) answered from data.juheCells. */
	private JSONObject juhe(Params p) throws JSONException {
		if (data.juheLeft-- <= 0) {
			return new JSONObject().put("resultcode", "112").put("reason", "超过每日可允许请求次数!").put("result", JSONObject.NULL).put("error_code", 10012);
		}
		String mnc = p.get("mnc");
		int radix = "16".equals(p.get("hex")) ? 16 : 10;
		long lac, cell;
		try {
			lac = Long.parseLong(p.get("lac"), radix);
			cell = Long.parseLong(p.get("cell"), radix);
		} catch (NumberFormatException e) {
			lac = cell = -1;
		}
		if (!mnc.matches("[01]") || lac <= 0 || lac > 65535 || cell <= 0 || cell > 268435455L) {
			return new JSONObject().put("resultcode", "201").put("reason", "错误的请求参数").put("result", JSONObject.NULL).put("error_code", 200801);
		}
		JSONObject c = data.juheCells.get(StandInData.cellKey(mnc, String.valueOf(lac), String.valueOf(cell)));
		if (c == null) {
			return new JSONObject().put("resultcode", "202").put("reason", "查询不到该基站信息").put("result", JSONObject.NULL).put("error_code", 200803);
		}
		JSONObject e = new JSONObject().put("MCC", "460").put("MNC", mnc).put("LAC", String.valueOf(lac)).put("CELL", String.valueOf(cell));
		for (String k : new String[] {"lng", "lat", "o_lng", "o_lat", "precision", "address"}) {
			e.put(k.toUpperCase(), c.optString(k));
		}
		return new JSONObject().put("resultcode", "200").put("reason", "Return Successd!")
				.put("result", new JSONObject().put("data", new JSONArray().put(e))).put("error_code", 0);
	}

	/** Rows whose device belongs to the user's organisation. */
	private List<JSONObject> mine(Collection<JSONObject> rows, JSONObject user) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (data.inScope(user, r.optString("devNum"))) {
				out.add(r);
			}
		}
		return out;
	}

	/** Applies the bm_<alias>$<path>[_op] parameters; empty values and unknown aliases or fields are no filter. */
	private List<JSONObject> filter(List<JSONObject> rows, String alias, Params p) {
		String prefix = "bm_" + alias + "$";
		List<JSONObject> out = new ArrayList<JSONObject>();
		next: for (JSONObject r : rows) {
			for (Map.Entry<String, List<String>> e : p.all.entrySet()) {
				if (!e.getKey().startsWith(prefix)) {
					continue;
				}
				String path = e.getKey().substring(prefix.length()), op = "";
				for (String o : OPS) {
					if (path.endsWith(o)) {
						op = o;
						path = path.substring(0, path.length() - o.length());
						break;
					}
				}
				Object v = resolve(r, path);
				for (String want : e.getValue()) {
					if (v != null && !want.trim().isEmpty() && !test(String.valueOf(v), op, want.trim())) {
						continue next;
					}
				}
			}
			out.add(r);
		}
		return out;
	}

	/** Follows a$b$c through the row (a "Vo" suffix may be left off; device leads to the row's device). */
	private Object resolve(JSONObject row, String path) {
		Object cur = row;
		for (String seg : path.split("\\$")) {
			if (!(cur instanceof JSONObject)) {
				return null;
			}
			JSONObject o = (JSONObject) cur;
			cur = o.has(seg) ? o.opt(seg) : o.has(seg + "Vo") ? o.opt(seg + "Vo")
					: seg.equals("device") ? data.devices.get(o.optString("devNum")) : null;
		}
		return cur instanceof JSONObject || cur instanceof JSONArray ? null : cur;
	}

	private static boolean test(String field, String op, String want) {
		switch (op) {
		case "":
			return same(field, want);
		case "_like":
		case "_likestr2":
			return field.contains(want);
		case "_likestr":
			return field.startsWith(want);
		case "_orstr":
			for (String w : want.split(";")) {
				if (same(field, w.trim())) {
					return true;
				}
			}
			return false;
		case "_begin":
		case "_begin_date":
			return compare(field, bound(want, false)) >= 0;
		default:
			return compare(field, bound(want, true)) <= 0;
		}
	}

	/** A date without time, or a time without seconds, widened to the start or the end of its span. */
	private static String bound(String v, boolean end) {
		if (v.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return v + (end ? " 23:59:59" : " 00:00:00");
		}
		return v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") ? v + (end ? ":59" : ":00") : v;
	}

	private static boolean same(String a, String b) {
		return a.equals(b) || compare(a, b) == 0 && isNum(a) && isNum(b);
	}

	private static int compare(String a, String b) {
		return isNum(a) && isNum(b) ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b);
	}

	private static boolean isNum(String s) {
		return s.matches("-?\\d+(\\.\\d+)?");
	}

	interface Row {
		JSONObject out(JSONObject r) throws JSONException;
	}

	private JSONObject page(List<JSONObject> rows, Params p, String key, Row row) throws JSONException {
		int page = 1;
		if (p.get("page").matches("\\d{1,6}")) {
			page = Math.max(1, Integer.parseInt(p.get("page")));
		}
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			a.put(row.out(rows.get(i)));
		}
		return new JSONObject().put(key, a).put("pageControl", new JSONObject().put("page", page)
				.put("pageCount", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)).put("rowCount", rows.size()));
	}

	/** A copy of an alarm or record row with its device {devNum, devName, devSendCycle}. */
	private JSONObject withDevice(JSONObject r) throws JSONException {
		JSONObject d = data.devices.get(r.optString("devNum"));
		return new JSONObject(r.toString()).put("device", new JSONObject().put("devNum", d.optString("devNum"))
				.put("devName", d.optString("devName")).put("devSendCycle", d.optString("devSendCycle")));
	}

	/** A copy of an order row with its deviceVo {devNum, devName}. */
	private JSONObject withDeviceVo(JSONObject o) throws JSONException {
		JSONObject d = data.devices.get(o.optString("devNum"));
		return new JSONObject(o.toString()).put("deviceVo", new JSONObject().put("devNum", o.optString("devNum"))
				.put("devName", d == null ? "" : d.optString("devName")));
	}

	private static JSONObject flag(boolean ok, String remark) throws JSONException {
		return new JSONObject().put("mobileFlag", ok).put("mobileRemark", remark);
	}

	private static JSONObject prvo(boolean ok, String reason) throws JSONException {
		return new JSONObject().put("prvo", new JSONObject().put("resultFlag", ok).put("reason", reason));
	}

	private static JSONObject result(int flag, String msg) throws JSONException {
		return new JSONObject().put("resultFlag", flag).put("resultMsg", msg);
	}

	private static int json(HttpExchange ex, int code, JSONObject body) throws IOException {
		return reply(ex, code, "application/json;charset=UTF-8", body.toString().getBytes(UTF_8));
	}

	private static int reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		return code;
	}

	/** A solid w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.writeBytes(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
			}
		}
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(UTF_8);
		crc.update(t);
		crc.update(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
		out.writeBytes(t);
		out.writeBytes(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** The update package: a small zip standing for the app's APK. */
	static byte[] apk() throws IOException {
		// The zip holds only README.txt, yet route() serves it as
		// application/vnd.android.package-archive; a package the Android installer accepts must
		// also carry AndroidManifest.xml, compiled code and a signature, so an install started
		// from this download fails after the download itself succeeds.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("temporg update package (stand-in)\n".getBytes(UTF_8));
		}
		return out.toByteArray();
	}
}
