/*
 * Sends login, logout and password-change requests through the inherited sendRequest, building
 * each query string by hand. Usernames and passwords are URL-encoded as UTF-8, while the two
 * version values come from static fields of CustomApplication. Replies are returned as raw JSON
 * for callers to interpret, and only logout swallows failures instead of throwing.
 */
package com.welvolia.temporg.service;

import com.welvolia.temporg.activity.CustomApplication;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class LoginService extends TempmonitorService{
	
	public JSONObject login(String username,String password) throws Exception{
		 return sendRequest("mobileUserLogin.action?fuvo.username="+URLEncoder.encode(username, "UTF-8")+"&fuvo.password="+URLEncoder.encode(password, "UTF-8")+"&fuvo.appVersion="+CustomApplication.appVersion+"&fuvo.apkVersion="+CustomApplication.apkVersion);
	}

	/**
	 * Same request as the two-argument login with fuvo.deviceId added; deviceId is appended
	 * without encoding.
	 */
	public JSONObject login(String username,String password,String deviceId) throws Exception{
		 return sendRequest("mobileUserLogin.action?fuvo.username="+URLEncoder.encode(username, "UTF-8")+"&fuvo.password="+URLEncoder.encode(password, "UTF-8")+"&fuvo.deviceId="+deviceId+"&fuvo.appVersion="+CustomApplication.appVersion+"&fuvo.apkVersion="+CustomApplication.apkVersion);
	}
	
	public void logout(){
		try {
			// Any exception is only printed, so logout never fails toward its caller.
			sendRequest("frameUserLogout.action");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新密码
	 * @return JSONObject 返回更新是否成功的信息
	 * @throws Exception 异常
	 */
	public JSONObject updatePassword(String username, String password, String newpassword) throws Exception {
	  // The current username and password are sent alongside newPassword, all three URL-encoded.
	  return sendRequest("updateMobilePassword.action?fuvo.username="
			  +URLEncoder.encode(username, "UTF-8")+"&fuvo.password="+URLEncoder.encode(password, "UTF-8")
			  +"&newPassword="+URLEncoder.encode(newpassword, "UTF-8"));
	}
	
	@Override
	public List<Map<String, String>> getList(List<NameValuePair> parameters)
			throws Exception {
		return null;
	}
}
