/*
 * Fetches device temperature and humidity records from the server's searchDevTempDataList action
 * and flattens each one into a string map. Both getList overloads send a request through the
 * inherited sendRequest and copy the same record fields and nested device fields. They then store
 * the server's paging info in the inherited page, pageCount and rowCount fields. Callers should
 * therefore read getPage, getPageCount and getRowCount only after getList returns.
 */
package com.welvolia.temporg.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TemperatureService extends TempmonitorService {

	@Override
	public List<Map<String, String>> getList(String param) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		// The caller's param is appended as-is after from=android, so it must already be
		// name=value text joined with & and encoded; for example, param "page=2" gives
		// searchDevTempDataList.action?from=android&page=2.
		String action = "searchDevTempDataList.action?from=android" + "&" + param;

		JSONObject jo = sendRequest(action);

		// A null reply from a network error, a non-200 status, or an empty or unparsable body
		// makes the method return null rather than an empty list.
		if (jo == null) {
			list = null;
		} else {

			JSONArray ja = jo.optJSONArray("dtdvoList");

			// With no records the list stays empty and the paging fields keep whatever the
			// previous call set.
			if (ja == null || ja.length() == 0) {

			} else {
				for (int i = 0; i < ja.length(); i++) {

					Map<String, String> m = new HashMap<String, String>();

					JSONObject jm = ja.optJSONObject(i);

					if (jm == null) {
						continue;
					}

					m.put("devTempId", testStringNull(jm.optString("devTempId")));
					m.put("devTempData", testStringNull(jm.optString("devTempData")));
					// Timestamps arrive with a T between date and time, and every T is replaced by
					// a space, so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss.
					m.put("devTempDatetime", testStringNull(jm.optString("devTempDatetime")).replace("T", " "));
					m.put("serverDatatime", testStringNull(jm.optString("serverDatatime")).replace("T", " "));
					m.put("tempHight", testStringNull(jm.optString("tempHight")));
					m.put("tempLower", testStringNull(jm.optString("tempLower")));
					m.put("rh", testStringNull(jm.optString("rh")));
					m.put("rhLower", testStringNull(jm.optString("rhLower")));
					m.put("rhHight", testStringNull(jm.optString("rhHight")));
					// The server's devGroupName is stored under the key devGroupVoName.
					m.put("devGroupVoName", testStringNull(jm.optString("devGroupName")));

					JSONObject device = jm.optJSONObject("device");

					// A record without a device object is skipped entirely, so the list can be
					// shorter than the server's array and its rowCount.
					if (device == null) {
						continue;
					}

					m.put("devNum", testStringNull(device.optString("devNum")));
					m.put("devName", testStringNull(device.optString("devName")));
					m.put("devSendCycle", testStringNull(device.optString("devSendCycle")));

					list.add(m);
				}

				JSONObject pageControl = jo.optJSONObject("pageControl");

				// Without pageControl the result counts as one page; with it, optInt yields 0 for
				// any missing field.
				if (pageControl == null) {
					page = 1;
					pageCount = 1;
					rowCount = 0;
				} else {
					page = pageControl.optInt("page");
					pageCount = pageControl.optInt("pageCount");
					rowCount = pageControl.optInt("rowCount");
				}
			}
		}

		return list;
	}

	@Override
	public List<Map<String, String>> getList(List<NameValuePair> parameters) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		// The filters travel as a form-encoded POST body built from parameters rather than in the
		// query string, and no from=android marker is added.
		String action = "searchDevTempDataList.action";

		JSONObject jo = sendRequest(action, parameters);

		if (jo == null) {
			list = null;
		} else {

			JSONArray ja = jo.optJSONArray("dtdvoList");

			if (ja == null || ja.length() == 0) {

			} else {

				for (int i = 0; i < ja.length(); i++) {

					Map<String, String> m = new HashMap<String, String>();

					JSONObject jm = ja.optJSONObject(i);

					if (jm == null) {
						continue;
					}

					m.put("devTempId", testStringNull(jm.optString("devTempId")));
					m.put("devTempData", testStringNull(jm.optString("devTempData")));
					m.put("devTempDatetime", testStringNull(jm.optString("devTempDatetime")).replace("T", " "));
					m.put("serverDatatime", testStringNull(jm.optString("serverDatatime")).replace("T", " "));
					m.put("tempHight", testStringNull(jm.optString("tempHight")));
					m.put("tempLower", testStringNull(jm.optString("tempLower")));
					m.put("rh", testStringNull(jm.optString("rh")));
					m.put("rhLower", testStringNull(jm.optString("rhLower")));
					m.put("rhHight", testStringNull(jm.optString("rhHight")));
					
					// Group names ending in 探头1 or 探头2 are shortened to t1 or t2, and only this
					// overload does so. Because replace changes every occurrence, A探头1 becomes
					// At1, while other names pass through unchanged.
					String devGroupName = testStringNull(jm.optString("devGroupName"));
					if(devGroupName.endsWith("探头1")){
						devGroupName = devGroupName.replace("探头1", "t1");
					}
					if(devGroupName.endsWith("探头2")){
						devGroupName = devGroupName.replace("探头2", "t2");
					}
					
					m.put("devGroupVoName", devGroupName);

					JSONObject device = jm.optJSONObject("device");

					if (device == null) {
						continue;
					}

					m.put("devNum", testStringNull(device.optString("devNum")));
					m.put("devName", testStringNull(device.optString("devName")));
					m.put("devSendCycle", testStringNull(device.optString("devSendCycle")));

					list.add(m);
				}

				JSONObject pageControl = jo.optJSONObject("pageControl");

				if (pageControl == null) {
					page = 1;
					pageCount = 1;
					rowCount = 0;
				} else {
					page = pageControl.optInt("page");
					pageCount = pageControl.optInt("pageCount");
					rowCount = pageControl.optInt("rowCount");
				}

			}
		}

		return list;
	}
}
