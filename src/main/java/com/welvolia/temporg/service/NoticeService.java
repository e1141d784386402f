/*
 * Retrieves the notice list through sendRequest and turns each JSON entry into a map of content,
 * date, id, title and owner name. It then records paging from the reply's pageControl into the
 * inherited page, pageCount and rowCount fields. A null reply gives a null list. A missing or
 * empty nvoList gives an empty list and returns before the paging fields are touched.
 */
package com.welvolia.temporg.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息服务
 */
public class NoticeService extends TempmonitorService{

    @Override
    public List<Map<String, String>> getList(String parameters) throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // The caller's parameters are appended verbatim after the question mark.
        String action = "searchNoticeList.action?" + parameters;
        JSONObject jo = sendRequest(action);
        if (jo == null) {
            list = null;
        } else {
            JSONArray ja = jo.optJSONArray("nvoList");
            if (ja == null || ja.length() == 0) { return list; }
            for (int i = 0; i < ja.length(); i++) {
                Map<String, String> m = new HashMap<String, String>();
                JSONObject jm = ja.optJSONObject(i);
                // Entries that are not JSON objects are dropped, so the list can be shorter than
                // nvoList.
                if (jm != null) {
                    m.put("noticeContent", testStringNull(jm.optString("noticeContent")));
                    m.put("noticeDate", testStringNull(jm.optString("noticeDate")));
                    m.put("noticeId", testStringNull(jm.optString("noticeId")));
                    m.put("noticeTitle", testStringNull(jm.optString("noticeTitle")));
                    

                    // 无归属时显示为空字符串
                    JSONObject frameUsers = jm.optJSONObject("frameUsers");
                    if (frameUsers != null) {
                        // Unlike the other fields, truename is stored straight from optString
                        // without testStringNull; an absent key still yields an empty string.
                        String truename = frameUsers.optString("truename");
                        m.put("truename", truename);
                    } else {
						m.put("truename", "");
					}
                    list.add(m);
                }
            }
            
            JSONObject pageControl = jo.optJSONObject("pageControl");
            // Missing keys inside pageControl read as 0 through optInt; a missing pageControl sets
            // single-page defaults of page 1, pageCount 1 and rowCount 0.
            if (pageControl != null) {
                this.page = pageControl.optInt("page");
                this.pageCount = pageControl.optInt("pageCount");
                this.rowCount = pageControl.optInt("rowCount");
            } else {
                this.page = 1;
                this.pageCount = 1;
                this.rowCount = 0;
            }
        }
        return list;
    }

    @Override
    public List<Map<String, String>> getList(List<NameValuePair> parameters) throws Exception {
        return null;
    }

}
