/*
 * Fetches pages of device alarm records and flattens each into a string map for display, and posts
 * a handling note for one alarm. The two getList overloads parse the same way: one appends query
 * text to the action name, the other posts name-value pairs. Both write paging state into the
 * inherited page, pageCount and rowCount fields. A null response gives null, and an empty alarm
 * array gives an empty list without touching the paging fields.
 */
package com.welvolia.temporg.service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmService extends TempmonitorService{

	@Override
	public List<Map<String, String>> getList(String postUrlInfo) throws Exception {
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		// postUrlInfo is appended raw after '?', so the caller must already have URL-encoded its
		// values.
		String action = "searchDevAlarmDataList.action?"+postUrlInfo;
		
		JSONObject jo = sendRequest(action);
		
		if(jo==null){
			// Null signals "no response" to callers, as distinct from an empty list.
			list = null;
		}else{
			
			JSONArray ja = jo.optJSONArray("dadvoList");
			// This early return leaves page, pageCount and rowCount holding the previous call's
			// values.
			if(ja==null || ja.length()==0){
				return list;
			}else{
				for(int i=0; i<ja.length(); i++){
					Map<String,String> m = new HashMap<String, String>();
					JSONObject jm = ja.optJSONObject(i);
					// Null array entries are skipped silently.
					if(jm!=null){
						m.put("devalarmId", testStringNull(jm.optString("devalarmId")));
						m.put("alamSendDatetime", testStringNull(jm.optString("alamSendDatetime")));
						// The map key devGroupVoName is filled from the JSON key devGroupName.
						m.put("devGroupVoName", testStringNull(jm.optString("devGroupName")));
						
						JSONObject device = jm.optJSONObject("device");
						// An alarm without a device object is dropped entirely, even though its
						// first three keys were already put.
						if(device!=null){
							m.put("devNum", testStringNull(device.optString("devNum")));
							m.put("devName", testStringNull(device.optString("devName")));
							String alamSendContent = testStringNull(jm.optString("alamSendContent"));
							m.put("alamSendContent", alamSendContent);
							
							// The alarm value comes from the JSON key c; for types S and Z it is
							// blanked below.
							m.put("alarmvalue", testStringNull(jm.optString("c")));
							
							String alamType = testStringNull(jm.optString("alamType"));
							m.put("alamType", alamType);
							// Type B puts f1 in both bounds, the listed types take f1 and f2 as
							// lower and upper, and S and Z copy the send content into both. Any
							// other type leaves tempLower and tempHight absent from the map.
							if(alamType.equals("B")){
								m.put("tempLower", testStringNull(jm.optString("f1")));
								m.put("tempHight", testStringNull(jm.optString("f1")));
							}else if(
									alamType.equals("T") 
									|| alamType.equals("H") 
									|| alamType.equals("SHT") 
									|| alamType.equals("HSHT") 
									|| alamType.equals("YAT") 
									|| alamType.equals("YAH") 
									|| alamType.equals("YASHT")
									|| alamType.equals("YAHSHT") ){
								m.put("tempLower", testStringNull(jm.optString("f1"))); //温度下限
								m.put("tempHight", testStringNull(jm.optString("f2"))); //温度上限
							}else if(alamType.equals("S") || alamType.equals("Z")){
								m.put("alarmvalue", "");
								m.put("tempLower", alamSendContent);
								m.put("tempHight", alamSendContent);
							}
							m.put("devSendCycle", testStringNull(device.optString("devSendCycle")));
							
							list.add(m);
						}
					}
				}
				
				// Paging is read only after a non-empty array. Without pageControl it defaults to
				// one page with rowCount 0, even when the list has entries.
				JSONObject pageControl = jo.optJSONObject("pageControl");
				if(pageControl!=null){
					page = pageControl.optInt("page");
					pageCount = pageControl.optInt("pageCount");
					rowCount = pageControl.optInt("rowCount");
				}else{
					page = 1;
					pageCount = 1;
					rowCount = 0;
				}
			}
		}
		
		return list;
	}
	
	
	//报警处理 需要报警处理意见
	public JSONObject handAlarm(String devalarmId,String alamClqk) throws Exception{
		// Only the note is encoded, using UTF-8; for example a space becomes '+'. devalarmId is
		// inserted as given.
		String action = "saveDealNote.action?dadVo.devalarmId="+devalarmId+"&dadVo.alamClqk="+URLEncoder.encode(alamClqk, "UTF-8");
		return sendRequest(action);
	}

	
	/**
	 * The same parsing as the string overload, but the pairs are posted to the bare action name;
	 * changes to one overload must be mirrored in the other.
	 */
	@Override
	public List<Map<String, String>> getList(
			List<NameValuePair> postNameValuePairs) throws Exception {
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		String action = "searchDevAlarmDataList.action";
		
		JSONObject jo = sendRequest(action, postNameValuePairs);
		
		if(jo==null){
			list = null;
		}else{
			
			JSONArray ja = jo.optJSONArray("dadvoList");
			if(ja==null || ja.length()==0){
				return list;
			}else{
				for(int i=0; i<ja.length(); i++){
					Map<String,String> m = new HashMap<String, String>();
					JSONObject jm = ja.optJSONObject(i);
					if(jm!=null){
						m.put("devalarmId", testStringNull(jm.optString("devalarmId")));
						m.put("alamSendDatetime", testStringNull(jm.optString("alamSendDatetime")));
						m.put("devGroupVoName", testStringNull(jm.optString("devGroupName")));
						
						JSONObject device = jm.optJSONObject("device");
						if(device!=null){
							m.put("devNum", testStringNull(device.optString("devNum")));
							m.put("devName", testStringNull(device.optString("devName")));
							
							String alamSendContent = testStringNull(jm.optString("alamSendContent"));
							m.put("alamSendContent", alamSendContent);
							
							m.put("alarmvalue", testStringNull(jm.optString("c")));
							
							String alamType = testStringNull(jm.optString("alamType"));
							m.put("alamType", alamType);
							if(alamType.equals("B")){
								m.put("tempLower", testStringNull(jm.optString("f1")));
								m.put("tempHight", testStringNull(jm.optString("f1")));
							}else if(
									alamType.equals("T") 
									|| alamType.equals("H") 
									|| alamType.equals("SHT") 
									|| alamType.equals("HSHT") 
									|| alamType.equals("YAT") 
									|| alamType.equals("YAH") 
									|| alamType.equals("YASHT")
									|| alamType.equals("YAHSHT") ){
								m.put("tempLower", testStringNull(jm.optString("f1"))); //温度下限
								m.put("tempHight", testStringNull(jm.optString("f2"))); //温度上限
							}else if(alamType.equals("S") || alamType.equals("Z")){
								m.put("alarmvalue", "");
								m.put("tempLower", alamSendContent);
								m.put("tempHight", alamSendContent);
							}
							m.put("devSendCycle", testStringNull(device.optString("devSendCycle")));
							
							list.add(m);
						}
					}
				}
				
				JSONObject pageControl = jo.optJSONObject("pageControl");
				if(pageControl!=null){
					page = pageControl.optInt("page");
					pageCount = pageControl.optInt("pageCount");
					rowCount = pageControl.optInt("rowCount");
				}else{
					page = 1;
					pageCount = 1;
					rowCount = 0;
				}
			}
		}
		
		return list;
	}
}
