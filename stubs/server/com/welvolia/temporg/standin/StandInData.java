// Stand-in for the monitoring server of the temporg app: its data, held in memory and loaded from
// stubs/server/seed.json (times in the seed are relative to the load time, record series are expanded here).
package com.welvolia.temporg.standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's tables. Rows are JSONObjects holding the reply fields (plus a few own ones: devNum,
 * owner, cell, group). Lock this object while changing them from a test.
 */
public class StandInData {

	public static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public final LocalDateTime loadTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
	/** code -> {devGroupCode, devGroupParentCode, devGroupLevel, devGroupVoName} */
	public final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	/** username -> {username, password, truename, usertype, group, devGroupName, deviceId, appVersion} */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** devNum -> device row as searchDeviceList sends it */
	public final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	/** temperature records, newest first */
	public final List<JSONObject> records = new ArrayList<JSONObject>();
	public final List<JSONObject> alarms = new ArrayList<JSONObject>();
	public final List<JSONObject> notices = new ArrayList<JSONObject>();
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** the server's cell table, "mnc/lac/cell" -> {mcc, mnc, lac, cell, lng, lat, o_lng, o_lat, radius, address, queryFlag} */
	public final Map<String, JSONObject> cells = new LinkedHashMap<String, JSONObject>();
	/** the cell table behind the Juhe look-up mock, "mnc/lac/cell" -> seed entry */
	public final Map<String, JSONObject> juheCells = new LinkedHashMap<String, JSONObject>();
	/** look-ups the Juhe key has left; past them the look-up answers 10012 */
	public int juheLeft = Integer.MAX_VALUE;
	/** the update file: versionName, apkUrl, description */
	public final Map<String, String> update = new LinkedHashMap<String, String>();

	public StandInData(Path seedFile) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
		JSONArray ga = seed.getJSONArray("groups");
		for (int i = 0; i < ga.length(); i++) {
			String code = ga.getJSONArray(i).getString(0);
			String parent = "";
			for (String c : groups.keySet()) {
				if (code.startsWith(c) && c.length() > parent.length()) {
					parent = c;
				}
			}
			JSONObject g = new JSONObject().put("devGroupCode", code).put("devGroupParentCode", parent)
					.put("devGroupVoName", ga.getJSONArray(i).getString(1));
			g.put("devGroupLevel", String.valueOf(parent.isEmpty() ? 1 : Integer.parseInt(groups.get(parent).getString("devGroupLevel")) + 1));
			groups.put(code, g);
		}
		JSONArray ua = seed.getJSONArray("users");
		for (int i = 0; i < ua.length(); i++) {
			JSONObject u = ua.getJSONObject(i);
			u.put("devGroupName", groupName(u.getString("group")));
			users.put(u.getString("username"), u);
		}
		JSONArray ca = seed.getJSONArray("cells");
		for (int i = 0; i < ca.length(); i++) {
			JSONObject c = ca.getJSONObject(i);
			cells.put(cellKey(c.getString("mnc"), c.getString("lac"), c.getString("cell")), c.put("mcc", "460").put("queryFlag", ""));
		}
		JSONArray ja = seed.getJSONArray("juhe");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject c = ja.getJSONObject(i);
			juheCells.put(cellKey(c.getString("mnc"), c.getString("lac"), c.getString("cell")), c);
		}
		JSONObject defaults = seed.getJSONObject("deviceDefaults");
		JSONArray da = seed.getJSONArray("devices");
		for (int i = 0; i < da.length(); i++) {
			loadDevice(i + 1, da.getJSONObject(i), defaults);
		}
		records.sort((a, b) -> {
			int c = b.optString("devTempDatetime").compareTo(a.optString("devTempDatetime"));
			return c != 0 ? c : Integer.compare(a.optInt("devTempId"), b.optInt("devTempId"));
		});
		JSONArray aa = seed.getJSONArray("alarms");
		for (int i = 0; i < aa.length(); i++) {
			JSONObject s = aa.getJSONObject(i);
			JSONArray rep = s.optJSONArray("rep");
			LocalDateTime t = at(s.getInt("d"), s.getInt("m"));
			for (int k = 0; k < (rep == null ? 1 : rep.getInt(0)); k++) {
				JSONObject dev = devices.get(s.getString("dev"));
				JSONObject a = new JSONObject().put("devalarmId", String.valueOf(9001 + alarms.size()))
						.put("devNum", s.getString("dev")).put("alamType", s.getString("type"))
						.put("c", s.optString("c")).put("f1", s.optString("f1")).put("f2", s.optString("f2"))
						.put("alamSendContent", s.getString("text"))
						.put("alamSendDatetime", FMT.format(rep == null ? t : t.minusMinutes((long) k * rep.getInt(1))))
						.put("devGroupName", dev.getString("devGroupName"))
						.put("alamState", s.optString("state", "未处理")).put("alamClqk", s.optString("note"));
				alarms.add(a);
			}
		}
		JSONArray na = seed.getJSONArray("notices");
		for (int i = 0; i < na.length(); i++) {
			JSONObject s = na.getJSONObject(i);
			JSONObject by = users.get(s.getString("by"));
			notices.add(new JSONObject().put("noticeId", String.valueOf(i + 1)).put("noticeTitle", s.getString("title"))
					.put("noticeContent", s.getString("html")).put("noticeDate", FMT.format(at(s.getInt("d"), s.getInt("m"))))
					.put("frameUsers", new JSONObject().put("truename", by == null ? "" : by.getString("truename")))
					.put("group", s.getString("g")));
		}
		LocalDateTime base = loadTime.truncatedTo(ChronoUnit.MINUTES);
		base = base.minusMinutes(base.getMinute() % 10);
		JSONArray oa = seed.getJSONArray("orders");
		for (int i = 0; i < oa.length(); i++) {
			JSONObject s = oa.getJSONObject(i);
			orders.add(new JSONObject().put("id", s.getInt("id")).put("orderNo", s.getString("no"))
					.put("orderType", s.getInt("type")).put("devNum", s.getString("dev"))
					.put("beginTime", FMT.format(base.plusMinutes(s.getInt("b"))))
					.put("endTime", FMT.format(base.plusMinutes(s.getInt("e")))).put("remark", s.optString("remark")));
		}
		JSONObject up = seed.getJSONObject("update");
		for (Iterator<String> it = up.keys(); it.hasNext();) {
			String k = it.next();
			update.put(k, up.getString(k));
		}
	}

	/** Builds a device row, its record series and its current state; notes its reported cell. */
	private void loadDevice(int id, JSONObject s, JSONObject defaults) throws JSONException {
		String devNum = s.getString("n");
		boolean rhDev = "温湿度".equals(s.getString("type"));
		double lo = s.getDouble("lo"), hi = s.getDouble("hi");
		JSONObject d = new JSONObject().put("devid", String.valueOf(id)).put("devNum", devNum)
				.put("devImei", "8675300" + devNum).put("devName", s.getString("name")).put("devType", s.getString("type"))
				.put("tempLower", num(lo)).put("tempHight", num(hi))
				.put("rhLower", rhDev ? num(s.getDouble("rlo")) : "").put("rhHight", rhDev ? num(s.getDouble("rhi")) : "")
				.put("devGroupCode", s.getString("g")).put("devGroupName", groupName(s.getString("g")));
		for (Iterator<String> it = defaults.keys(); it.hasNext();) {
			String k = it.next();
			d.put(k, s.optString(k, defaults.getString(k)));
		}
		d.put("devAutoSendKind", autoSendKind(d.getString("devAutoSend")));
		JSONObject owner = users.get(d.getString("owner"));
		d.put("frameUsers", new JSONObject().put("truename", owner == null ? "" : owner.getString("truename")));
		int st = s.getInt("st");
		JSONObject state = new JSONObject().put("monitorState", st).put("currentTempdata", "").put("currentRhdata", "")
				.put("lastReportTime", "").put("lastRhReportTime", "").put("currentBattery", String.valueOf(s.getInt("bat")))
				.put("currentBatteryTime", "").put("alarmTempState", "0").put("alarmRhState", "0")
				.put("alarmInterruptedState", st == 2 ? "1" : "0")
				.put("alarmBatteryState", s.getInt("bat") < Integer.parseInt(d.getString("batteryLower")) ? "1" : "0")
				.put("alarmPowerState", "0").put("signalStrength", "23").put("signalLevel", "4");
		d.put("devCurrentStateVo", state).put("beginMonitorTime", "");
		JSONArray cell = s.optJSONArray("cell");
		if (cell != null) {
			String key = cellKey(cell.getString(0), cell.getString(1), cell.getString(2));
			d.put("cell", key);
			if (!cells.containsKey(key)) {
				cells.put(key, new JSONObject().put("mcc", "460").put("mnc", cell.getString(0)).put("lac", cell.getString(1))
						.put("cell", cell.getString(2)).put("lng", "").put("lat", "").put("o_lng", "").put("o_lat", "")
						.put("radius", "").put("address", "").put("queryFlag", ""));
			}
		}
		devices.put(devNum, d);
		if (st == 0) {
			return;
		}
		JSONArray rec = s.optJSONArray("rec");
		int every = rec == null ? 60 : rec.getInt(0), n = (rec == null ? 1 : rec.getInt(1)) * 24 * 60 / every;
		double base = rec == null ? (lo + hi) / 2 : rec.getDouble(2), amp = rec == null ? (hi - lo) / 6 : rec.getDouble(3);
		double rhBase = rhDev ? (s.getDouble("rlo") + s.getDouble("rhi")) / 2 : 0;
		int probes = s.optInt("probes", 1);
		LocalDateTime end = loadTime.minusMinutes(st == 2 ? s.optInt("stop", 360) : 0).truncatedTo(ChronoUnit.MINUTES);
		end = end.minusMinutes((end.getHour() * 60 + end.getMinute()) % every);
		for (int i = n - 1; i >= 0; i--) {
			LocalDateTime t = end.minusMinutes((long) i * every);
			double v = base + amp * Math.sin(i * 0.35);
			String rh = rhDev ? String.format(Locale.ROOT, "%.1f", rhBase + 8 * Math.sin(i * 0.25)) : "";
			for (int p = 1; p <= probes; p++) {
				String value = String.format(Locale.ROOT, "%.1f", v + (p == 2 ? s.optDouble("p2", 0) : 0));
				String received = FMT.format(t.plusSeconds(30).isAfter(loadTime) ? loadTime : t.plusSeconds(30));
				records.add(new JSONObject().put("devTempId", String.valueOf(records.size() + 1)).put("devNum", devNum)
						.put("devTempData", value).put("devTempDatetime", FMT.format(t)).put("serverDatatime", received)
						.put("tempLower", d.getString("tempLower")).put("tempHight", d.getString("tempHight"))
						.put("rh", rh).put("rhLower", d.getString("rhLower")).put("rhHight", d.getString("rhHight"))
						.put("devGroupName", d.getString("devGroupName") + (probes > 1 ? "探头" + p : "")));
				if (i == 0 && p == 1) {
					state.put("currentTempdata", value).put("currentRhdata", rh).put("lastReportTime", FMT.format(t))
							.put("lastRhReportTime", rhDev ? FMT.format(t) : "").put("currentBatteryTime", FMT.format(t))
							.put("alarmTempState", v < lo || v > hi ? "1" : "0");
				}
			}
			if (i == n - 1) {
				d.put("beginMonitorTime", FMT.format(t));
			}
		}
	}

	/** d 0: m minutes ago but not before today's midnight; d > 0: minute m of the day d days ago. */
	LocalDateTime at(int d, int m) {
		LocalDateTime midnight = loadTime.toLocalDate().atStartOfDay();
		if (d == 0) {
			LocalDateTime t = loadTime.minusMinutes(m);
			return t.isBefore(midnight) ? midnight : t;
		}
		return midnight.minusDays(d).plusMinutes(m);
	}

	public String groupName(String code) {
		JSONObject g = groups.get(code);
		return g == null ? "" : g.optString("devGroupVoName");
	}

	/** A device belongs to the user's organisation when its group code starts with the user's. */
	public boolean inScope(JSONObject user, String devNum) {
		JSONObject d = devices.get(devNum);
		return d != null && d.optString("devGroupCode").startsWith(user.optString("group"));
	}

	static String cellKey(String mnc, String lac, String cell) {
		return mnc + "/" + lac + "/" + cell;
	}

	/** devAutoSend 0 = real time, -1 = no reporting, n minutes = custom (1). */
	static String autoSendKind(String devAutoSend) {
		return "0".equals(devAutoSend) || "-1".equals(devAutoSend) ? devAutoSend : "1";
	}

	static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
