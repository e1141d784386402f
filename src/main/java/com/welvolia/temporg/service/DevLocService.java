/*
 * Looks up a device's latest location and temperature report and returns it as a six-slot string
 * array. Slots 0–3 hold lng, lat, banjing and upTime from devStateVo, and slots 4–5 hold the
 * current temperature and last report time from dcsVo. getList is a stub that returns null.
 */
package com.welvolia.temporg.service;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class DevLocService extends TempmonitorService{

	@Override
	public List<Map<String, String>> getList(
			List<NameValuePair> postNameValuePairs) throws Exception {
		return null;
	}

	public String[] findDevStateForMap(String devNum) throws Exception{
		
		// devNum is appended unencoded to a full URL sent through sendRequestStatic.
		String action = "http://server.example/mobile/queryLatestLbs.action?devNum="+devNum;
		
		String[] lng_latArr = new String[6];
		
		JSONObject jo = sendRequestStatic(action);
		
		if(jo==null){
			// No response gives null, while a missing or empty devStateVo returns the array with
			// all six slots null.
			lng_latArr = null;
		}else{
			
			JSONObject devStateVo = jo.optJSONObject("devStateVo");
			if(devStateVo==null || devStateVo.length()==0){
				return lng_latArr;
			}else{
				
				lng_latArr[0] = testStringNull(devStateVo.optString("lng")); //经度
				lng_latArr[1] = testStringNull(devStateVo.optString("lat")); //纬度
				lng_latArr[2] = testStringNull(devStateVo.optString("banjing"));
				lng_latArr[3] = testStringNull(devStateVo.optString("upTime"));
				
				JSONObject dcsVo = jo.optJSONObject("dcsVo");
				// Without dcsVo, slots 4 and 5 stay null while slots 0–3 are filled.
				if(dcsVo!=null){
					String currentTempdata = testStringNull(dcsVo.optString("currentTempdata")); //当前温度
					String lastReportTime = testStringNull(dcsVo.optString("lastReportTime")); //最后上报时间
					lng_latArr[4] = currentTempdata; //当前温度
					lng_latArr[5] = lastReportTime; //最后上报时间
				}
			}
		}
		return lng_latArr;
	}
	
	
	
	
}
