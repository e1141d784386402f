/*
 * Wraps the server actions for device orders. Save, update and delete post the given pairs through
 * and return the raw JSON. getList parses a page of orders into string maps and updates the
 * inherited paging fields. getDevOrderInfo returns one order's rows and temperature readings in a
 * map under the keys devOrderMapList and tempDataMapList. Action names are relative and are
 * resolved by the inherited sendRequest.
 */
package com.welvolia.temporg.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DevOrderService extends TempmonitorService{

	private static final String get_dev_order_info_action = "getDevOrderInfo.action";
	public static String saveDevOrder_action = "saveDevOrder.action";
	public static String updateDevOrder_action = "updateDevOrder.action";
	public static String deleteDevOrder_action = "deleteDevOrder.action";
	public static String search_dev_order_list_action = "searchDevOrderList.action";
	public static Map<String,String> devOrderVoMap = new HashMap<String, String>();
	
	public JSONObject saveDevOrder(List<NameValuePair> postNameValuePairs) throws Exception{
		return sendRequest(saveDevOrder_action, postNameValuePairs);
	}
	
	public JSONObject updateDevOrder(List<NameValuePair> postNameValuePairs) throws Exception{
		return sendRequest(updateDevOrder_action, postNameValuePairs);
	}
	
	@Override
	public List<Map<String, String>> getList(
			List<NameValuePair> postNameValuePairs) throws Exception {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		JSONObject jo = sendRequest(search_dev_order_list_action, postNameValuePairs);
		if(jo==null){
			list = null;
		}else{
			JSONArray ja = jo.optJSONArray("devOrderVos");
			if(ja==null || ja.length()==0){
				return list;
			}else{
				for(int i=0; i<ja.length(); i++){
					Map<String,String> m = new HashMap<String, String>();
					JSONObject jm = ja.optJSONObject(i);
					if(jm!=null){
						// num is the 1-based index in the JSON array, not in the list, so a
						// skipped null entry leaves a gap; if entry 2 is null, the maps are
						// numbered 1 and 3.
						m.put("num", (i+1)+"");
						m.put("id", testStringNull(jm.optString("id")));
						m.put("orderNo", testStringNull(jm.optString("orderNo")));
						
						// Unlike alarms, an order without deviceVo is still kept, just without
						// devNum and devName.
						JSONObject dvoObj = jm.optJSONObject("deviceVo");
						if(dvoObj!=null){
							m.put("devNum",testStringNull(dvoObj.optString("devNum")));
							m.put("devName",testStringNull(dvoObj.optString("devName")));
						}
						
						m.put("beginTime", testStringNull(jm.optString("beginTime")));
						m.put("endTime", testStringNull(jm.optString("endTime")));
						m.put("orderType", testStringNull(jm.optString("orderType")));
						m.put("remark", testStringNull(jm.optString("remark")));
						list.add(m);
					}
				}
				
				// Paging follows the same rules as the alarm lists: it is read only after a
				// non-empty array, with a one-page default.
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

	public Map<String,Object> getDevOrderInfo(List<NameValuePair> postNameValuePairs) throws Exception{
		Map<String,Object> retMap = new HashMap<String,Object>();
		List<Map<String,String>> tempDataMapList = new ArrayList<Map<String,String>>();
		List<Map<String,String>> devOrderMapList = new ArrayList<Map<String,String>>();
		JSONObject jo = sendRequest(get_dev_order_info_action, postNameValuePairs);
		if(jo==null){
			// Null means no response; an empty order array instead returns an empty map.
			retMap = null;
		}else{
			
			// getJSONObject throws JSONException when devOrderVo is missing, and that exception
			// propagates to the caller, unlike the opt calls used elsewhere.
			JSONObject devOrderVo = jo.getJSONObject("devOrderVo");
			
			JSONArray devOrdersJa = devOrderVo.optJSONArray("devOrders");
			// With no orders the map has no keys, and temperature data is not read even if
			// present.
			if(devOrdersJa==null || devOrdersJa.length()==0){
				return retMap;
			}else{
				for(int i=0; i<devOrdersJa.length(); i++){
					Map<String,String> m = new HashMap<String, String>();
					JSONObject jm = devOrdersJa.optJSONObject(i);
					if(jm!=null){
						m.put("num",(i+1)+"");
						m.put("id", testStringNull(jm.optString("id")));
						m.put("orderNo", testStringNull(jm.optString("orderNo")));
						
						JSONObject dvoObj = jm.optJSONObject("deviceVo");
						if(dvoObj!=null){
							m.put("devNum",testStringNull(dvoObj.optString("devNum")));
						}
						
						m.put("beginTime", testStringNull(jm.optString("beginTime")));
						m.put("endTime", testStringNull(jm.optString("endTime")));
						m.put("orderType", testStringNull(jm.optString("orderType")));
						m.put("remark", testStringNull(jm.optString("remark")));
						devOrderMapList.add(m);
					}
				}
				// Put before the temperature data is read, so an empty temperature array leaves a
				// map holding only this key.
				retMap.put("devOrderMapList", devOrderMapList);
				
				JSONArray tempDataJa = devOrderVo.optJSONArray("devTempDataListAll");
				if(tempDataJa==null || tempDataJa.length()==0){
					return retMap;
				}else{
					for(int i=0; i<tempDataJa.length(); i++){
						Map<String,String> m = new HashMap<String, String>();
						JSONObject jm = tempDataJa.optJSONObject(i);
						if(jm!=null){
							m.put("num", (i+1)+"");
							m.put("rh", testStringNull(jm.optString("rh")));
							m.put("devTempData", testStringNull(jm.optString("devTempData")));
							m.put("devTempDatetime", testStringNull(jm.optString("devTempDatetime")));
							
							String devGroupName = testStringNull(jm.optString("devGroupName"));
							// replace changes every occurrence, not just the suffix; for example,
							// a name ending in 探头1 comes back ending in t1.
							if(devGroupName.endsWith("探头1")){
								devGroupName = devGroupName.replace("探头1", "t1");
							}
							if(devGroupName.endsWith("探头2")){
								devGroupName = devGroupName.replace("探头2", "t2");
							}
							m.put("devGroupName", devGroupName);
							
							// Temperature rows carry their device under the key device, while
							// order rows use deviceVo.
							JSONObject dvoObj = jm.optJSONObject("device");
							if(dvoObj!=null){
								m.put("devNum",testStringNull(dvoObj.optString("devNum")));
							}
							tempDataMapList.add(m);
						}
					}
					retMap.put("tempDataMapList", tempDataMapList);
				}
			}
		}
		return retMap;
	}
	
	/**
	 * Passes the pairs straight to the delete action and returns the raw JSON response.
	 */
	public JSONObject deleteDevOrder(List<NameValuePair> postNameValuePairs) throws Exception{
		
		return sendRequest(deleteDevOrder_action, postNameValuePairs);
	}
	
}
