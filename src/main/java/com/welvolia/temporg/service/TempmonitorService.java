/*
 * Base for the app's services: it posts requests to the mobile backend through one static Apache
 * HttpClient and parses each reply as a JSONObject. It keeps the server session alive by sending
 * CustomApplication.sessionid as a JSESSIONID cookie and refreshing it from the client's cookie
 * store after each success. Subclasses call a sendRequest variant, read the JSON, and write the
 * paging fields that getPage, getPageCount and getRowCount report. Every request method locks on
 * the shared client, so calls from any thread or instance run one at a time. Network, status and
 * parse failures come back as null rather than as exceptions.
 */
package com.welvolia.temporg.service;

import android.util.Log;

import com.welvolia.temporg.activity.CustomApplication;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class TempmonitorService implements ITempmonitorService {

	/**
	 * Being static, the client shares its connections, cookie store and timeout settings across
	 * all services, and it is also the lock for every request.
	 */
	protected static DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * Paging state is written by subclasses after a list response that has records and is read
	 * through the getters; these defaults hold until then.
	 */
	protected int page = 0;
	protected int pageCount = 1;
	protected int rowCount = 0;

	/**
	 * Posts to action with the mobile base URL prefixed, unless noHost is true, in which case
	 * action must be a full URL. It returns the parsed reply, or null on a non-200 status, an
	 * empty body or any caught exception.
	 */
	protected JSONObject sendRequest(String action, boolean noHost) throws Exception {
		JSONObject jo = null;
		synchronized (httpClient) {
			HttpEntity entity = null;
			HttpPost post = null;
			try {
				String url = action;
				if (noHost == false) {
					url = "http://temp-monitor.example/mobile/" + action;
				}
				post = new HttpPost(url);// 创建HttpPost对
				// When a session id is stored, it is sent as a cookie so the server sees the same
				// session.
				if (CustomApplication.sessionid != null && !CustomApplication.sessionid.equals("")) {
					post.setHeader("Cookie", "JSESSIONID=" + CustomApplication.sessionid);
				}
				// The timeouts are set on the shared client on every call, so they apply to all
				// later requests from any service; the values come from the interface constants.
				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_READ_WRITE);
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
				HttpResponse response = httpClient.execute(post);// 发送一个请求并取得服务端的响应
				Log.e("getStatusCode", response.getStatusLine().getStatusCode() + "");

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();
					String retSrc = EntityUtils.toString(entity);
					// An empty 200 body returns null before the cookie store is read, so the
					// session id is not refreshed in that case.
					if (retSrc == null || retSrc.equals("")) {
						return jo;
					}
					jo = new JSONObject(retSrc);

					// After a successful parse, the JSESSIONID found in the cookie store replaces
					// the stored id; if several cookies match, the last one wins.
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							CustomApplication.sessionid = cookies.get(i).getValue();
						}
					}
					return jo;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Draining the entity and aborting the post release the connection on every path,
				// including the early returns above.
				if (entity != null) {
					entity.consumeContent();
				}
				if (post != null) {
					post.abort();
				}
			}

		}
	}

	/**
	 * Shorthand for a request relative to the base URL.
	 */
	protected JSONObject sendRequest(String action) throws Exception {

		return sendRequest(action, false);
	}
	

/**
 * Static variant that takes a full URL, for callers without a service instance; it behaves like
 * sendRequest(action, true).
 */
public static JSONObject sendRequestStatic(String url) throws Exception {
		
		JSONObject jo = null;
		synchronized (httpClient) {
			HttpEntity entity = null;
			HttpPost post = null;
			try {
					post = new HttpPost(url);// 创建HttpPost对
					if (CustomApplication.sessionid != null && !CustomApplication.sessionid.equals("")) {
						post.setHeader("Cookie", "JSESSIONID=" + CustomApplication.sessionid);
					}
					httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_READ_WRITE);
					httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
					HttpResponse response = httpClient.execute(post);// 发送一个请求并取得服务端的响应
					Log.e("getStatusCode", response.getStatusLine().getStatusCode() + "");

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						entity = response.getEntity();
						String retSrc = EntityUtils.toString(entity);
						if (retSrc == null || retSrc.equals("")) {
							return jo;
						}
						jo = new JSONObject(retSrc);

						List<Cookie> cookies = httpClient.getCookieStore().getCookies();
						if (!cookies.isEmpty()) {
							for (int i = 0; i < cookies.size(); i++) {
								if (cookies.get(i).getName().equals("JSESSIONID")) {
									CustomApplication.sessionid = cookies.get(i).getValue();
								}
							}
						}
					} else {
						return null;
					}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (entity != null) {
					entity.consumeContent();
				}
				if (post != null) {
					post.abort();
				}
			}

		}
		return jo;
	}

	/**
	 * Sends parameters as a UTF-8 form body. An empty 200 body makes new JSONObject throw, which
	 * is caught, so that case also yields null.
	 */
	protected JSONObject sendRequest(String action, List<NameValuePair> parameters) throws Exception {
		JSONObject jo = null;
		synchronized (httpClient) {
			HttpEntity entity = null;
			HttpPost post = null;
			try {
				post = new HttpPost("http://temp-monitor.example/mobile/" + action);// 创建HttpPost对

				if (CustomApplication.sessionid != null && !CustomApplication.sessionid.equals("")) {
					post.setHeader("Cookie", "JSESSIONID=" + CustomApplication.sessionid);
				}
				// HTTP POST
				HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				post.setEntity(httpEntity);

				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_READ_WRITE);
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
				HttpResponse response = httpClient.execute(post);// 发送一个请求并取得服务端的响应
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String retSrc = EntityUtils.toString(response.getEntity());
					jo = new JSONObject(retSrc);
					entity = response.getEntity();
					entity.consumeContent();

					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					if(!cookies.isEmpty()){
						for (int i = 0; i < cookies.size(); i++) {
							if (cookies.get(i).getName().equals("JSESSIONID")) {
								CustomApplication.sessionid = cookies.get(i).getValue();
							}
						}
					}
				} else {
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (entity != null) {
					entity.consumeContent();
				}
				if (post != null) {
					post.abort();
				}
			}

		}
		return jo;
	}

	/**
	 * Sends param's JSON text as a UTF-8 body. A null param throws from toString, and the outer
	 * catch turns that into a null return.
	 */
	protected JSONObject sendRequest(String action, JSONObject param) throws Exception {
		JSONObject jo = null;
		synchronized (httpClient) {
			HttpEntity entity = null;
			HttpPost post = null;
			StringEntity stringEntity = null;
			try {
				post = new HttpPost("http://temp-monitor.example/mobile/" + action);// 创建HttpPost对

				try {
					stringEntity = new StringEntity(param.toString(), HTTP.UTF_8);
					post.setEntity(stringEntity);
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
					return jo;
				}

				if (CustomApplication.sessionid != null && !CustomApplication.sessionid.equals("")) {
					post.setHeader("Cookie", "JSESSIONID=" + CustomApplication.sessionid);
				}
				// HTTP POST

				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT_READ_WRITE);
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
				HttpResponse response = httpClient.execute(post);// 发送一个请求并取得服务端的响应

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String retSrc = EntityUtils.toString(response.getEntity());
					jo = new JSONObject(retSrc);
					entity = response.getEntity();
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							CustomApplication.sessionid = cookies.get(i).getValue();
						}
					}
				} else {
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (entity != null) {
					entity.consumeContent();
				}
				if (post != null) {
					post.abort();
				}
			}

		}
		return jo;
	}

	/**
	 * Both getList and getDetail default to null; subclasses override the ones their endpoint
	 * supports.
	 */
	@Override
	public List<Map<String, String>> getList(String param) throws Exception {
		return null;
	}

	@Override
	public Map<String, String> getDetail(String param) throws Exception {
		return null;
	}

	/**
	 * Turns both null and the text "null" into an empty string so map values are never null; for
	 * example, "null" gives "" while "12.5" is returned unchanged.
	 */
	@Override
	public String testStringNull(String s) {
		if (s == null || "null".equals(s)) {
			return "";
		} else {
			return s;
		}
	}
	
	/**
	 * Reflects only the most recent getList that processed records.
	 */
	@Override
	public int getPage() {
		return page;
	}
	
	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}
}
