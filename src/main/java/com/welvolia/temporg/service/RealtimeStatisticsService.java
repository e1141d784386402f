/*
 * Supplies dashboard counts on top of TempmonitorService. getDetail sends getDeskTopInfo.action
 * through the inherited sendRequest and copies six fields of the deskTopVo object into a map,
 * while getList returns null.
 */
package com.welvolia.temporg.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class RealtimeStatisticsService extends TempmonitorService{

	@Override
	public List<Map<String, String>> getList(
			List<NameValuePair> parameters) throws Exception {
		return null;
	}

	@Override
	public Map<String, String> getDetail(String paramString) throws Exception {
		Map m =new HashMap();
		String action ="getDeskTopInfo.action";
		JSONObject jo = sendRequest(action);
		// A null response or a missing deskTopVo makes the result null; a missing field reaches
		// testStringNull as an empty string, because optString returns "" by default.
		if(jo==null){
			m=null;
		}else{
			JSONObject jm = jo.optJSONObject("deskTopVo");
			if(jm==null){
				m=null;
			}else{
				m.put("devAlarmDataCount", testStringNull(jm.optString("devAlarmDataCount")));
				m.put("devAlarmDataCountB", testStringNull(jm.optString("devAlarmDataCountB")));
				m.put("devAlarmDataCountT", testStringNull(jm.optString("devAlarmDataCountT")));
				m.put("deviceCount", testStringNull(jm.optString("deviceCount")));
				m.put("deviceCountNotWork", testStringNull(jm.optString("deviceCountNotWork")));
				m.put("deviceCountWork", testStringNull(jm.optString("deviceCountWork")));
			}
		}
		return m;
	}

}
