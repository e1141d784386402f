/*
 * Fetches the device-group list and maps each entry to id, pid, level and orgname strings. Unlike
 * the other list services, it never writes the paging fields. A null reply yields null, and a
 * missing or empty devGroupVoList yields an empty list.
 */
package com.welvolia.temporg.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrgStructService extends TempmonitorService{

	@Override
	public List<Map<String, String>> getList(String parameters) throws Exception {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		String action = "searchDevGroupList.action?"+parameters;
		JSONObject jo = sendRequest(action);
		if(jo == null){
			list = null;
		}else{
			JSONArray ja = jo.optJSONArray("devGroupVoList");
			if(ja == null || ja.length() == 0) return list;
			for(int i=0; i<ja.length();i++){
				Map<String,String> m = new HashMap<String,String>();
				JSONObject jm = ja.optJSONObject(i);
				if(jm != null){
					// Server keys are renamed: devGroupCode becomes id, devGroupParentCode becomes
					// pid and devGroupVoName becomes orgname. Consumers must use the new names.
					m.put("id", testStringNull(jm.optString("devGroupCode")));
					m.put("pid",testStringNull(jm.optString("devGroupParentCode")));
					m.put("level", testStringNull(jm.optString("devGroupLevel")));
					m.put("orgname",testStringNull(jm.optString("devGroupVoName")));
					list.add(m);
				}
			}
		}
		return list;
	}

	@Override
	public List<Map<String, String>> getList(List<NameValuePair> parameters)
			throws Exception {
		return null;
	}
	
}
