/*
 * Talks to cell-id admin endpoints at fixed absolute URLs. It fetches the cells, as mnc, lac and
 * cell, that the server lists as not existing. It also posts cells to save and posts a flag update
 * for queried entries. The two POST methods use this instance's own HTTP client with timeouts set
 * on each call, rather than the inherited request helpers. getList is a stub that returns null.
 */
package com.welvolia.temporg.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class CellIdService extends TempmonitorService{

	/**
	 * One client per service instance, shared by both POST methods; its timeout params are
	 * rewritten on every call.
	 */
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	/**
	 * Apache HttpConnectionParams timeouts are in milliseconds, so this gives a 30 s read timeout
	 * and a 10 s connect timeout.
	 */
	public static final int TIME_OUT_READ_WRITE = 30000;
	public static final int TIME_OUT_DELAY = 10000;
	
	@Override
	public List<Map<String, String>> getList(
			List<NameValuePair> postNameValuePairs) throws Exception {
		// Always null; cell lists come from getCellIdNotExistsList instead.
		return null;
	}
	
	public List<Map<String, String>> getCellIdNotExistsList(String serverAddress) throws Exception{
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		// serverAddress is appended after '?' as is, so it must already be a valid query string.
		String action = "http://server.example/admin/cellId/findCellIdNotExistsList.action?"+serverAddress;
		JSONObject jo = sendRequest(action, true);
		if(jo == null){
			list = null;
		}else{
			JSONArray jsonArray = jo.optJSONArray("cellIdNotExistsList");
			// A missing or empty array falls through and returns the empty list, while a null
			// response returns null.
			if(jsonArray == null || jsonArray.length() == 0){
				
			}else{
				for(int i=0; i<jsonArray.length(); i++){
					Map<String,String> m = new HashMap<String, String>();
					JSONObject jm = jsonArray.optJSONObject(i);
					if(jm != null){
						// Each map has exactly these three keys; null entries are skipped.
						m.put("mnc", testStringNull(jm.optString("mnc")));
						m.put("lac", testStringNull(jm.optString("lac")));
						m.put("cell", testStringNull(jm.optString("cell")));
						list.add(m);
					}
				}
			}
		}
		return list;
	}
	public void saveCellId(List<NameValuePair> postNameValuePairs) throws IOException{
		String action = "http://server.example/admin/cellId/saveCellId.action";
		HttpPost request = new HttpPost(action);
		// The pairs are sent as a UTF-8 form body.
		HttpEntity httpEntity = new UrlEncodedFormEntity(postNameValuePairs,HTTP.UTF_8);
		request.setEntity(httpEntity);
		// The timeouts are set before execute so they apply to this request.
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_READ_WRITE);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
		// The response is read and ignored, so only an IOException signals failure to the caller.
		HttpEntity responseEntity = httpClient.execute(request).getEntity();
		// Consuming the entity releases the connection; DefaultHttpClient's default
		// single-connection manager needs this before the client can be reused.
		if(responseEntity != null){
			responseEntity.consumeContent();
		}
	}

	/**
	 * Same request pattern as saveCellId, against the flag-update endpoint.
	 */
	public void updateCellIdNotExistsQueryFlag(List<NameValuePair> postNameValuePairs) throws IOException{
		String action = "http://server.example/admin/cellId/updateCellIdNotExistsQueryFlag.action";
		HttpPost request = new HttpPost(action);
		HttpEntity httpEntity = new UrlEncodedFormEntity(postNameValuePairs,HTTP.UTF_8);
		request.setEntity(httpEntity);
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_READ_WRITE);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
		// The response is read and ignored, as in saveCellId.
		HttpEntity responseEntity = httpClient.execute(request).getEntity();
		if(responseEntity != null){
			responseEntity.consumeContent();
		}
	}
	
}
