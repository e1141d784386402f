/*
 * Declares the contract the service classes implement: list queries by query string or by
 * name-value pairs, a detail query, a string normalizer and paging accessors. It also holds the
 * server base address, the update-file addresses and two timeout values. URL is built from
 * HOST_URL, so changing HOST_URL moves both.
 */
package com.welvolia.temporg.service;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface ITempmonitorService {
	  public final static String HOST_URL = "http://api.monitor.example";  //指定上线地址
	
	  public final static String URL = HOST_URL + "/mobile/";  //指定上线地址
	   
	  public final static String update_url = "http://files.monitor.example/apk/update_t.txt"; //指定更新地址
	  public final static String update_url_lb = "http://files.monitor.example/apk/update_lb.txt";

	public final static int TIME_OUT_READ_WRITE = 20000;
	public final static int TIME_OUT_DELAY = 10000;
	public List<Map<String, String>> getList(String parameters) throws Exception;
	public List<Map<String, String>> getList(List<NameValuePair> parameters) throws Exception;
	public Map<String, String> getDetail(String parameters) throws Exception;
	//  空值处理
	public String testStringNull(String string);
	public int getPage();
	public int getPageCount();
	public int getRowCount();
}
