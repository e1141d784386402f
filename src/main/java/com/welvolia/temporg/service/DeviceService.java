/*
 * Fetches the device list through sendRequest and flattens each JSON device entry into a map of
 * strings, including its nested current-state object and its owner object. It then records paging
 * from the reply in the inherited page, pageCount and rowCount fields, which in this class only
 * getList(String) writes. setDevParam builds an update query from a map keyed by screen field
 * names and sends it. A null reply yields a null list, while a missing or empty device array
 * yields an empty list, so callers must handle both.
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

public class DeviceService extends TempmonitorService {

    @Override
    public List<Map<String, String>> getList(String parameters) throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String action = "searchDeviceList.action?" + parameters;
        JSONObject jo = sendRequest(action);
        if (jo == null) {
            // Returning null rather than an empty list lets callers tell a failed request from an
            // empty result; the paging fields keep whatever the previous call left in them.
            list = null;
        } else {
            JSONArray ja = jo.optJSONArray("dvoList");
            // This early return skips the pageControl block below, so page, pageCount and rowCount
            // keep their earlier values when no devices come back.
            if (ja == null || ja.length() == 0) { return list; }
            for (int i = 0; i < ja.length(); i++) {
                Map<String, String> m = new HashMap<String, String>();
                JSONObject jm = ja.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (jm != null) {
                    //先获得device信息，放到map中
                    m.put("batteryLower", testStringNull(jm.optString("batteryLower")));
                    m.put("devAdjustTime", testStringNull(jm.optString("devAdjustTime")));
                    m.put("devAutoSend", testStringNull(jm.optString("devAutoSend")));
                    m.put("devEncryption", testStringNull(jm.optString("devEncryption")));
                    m.put("devNum", testStringNull(jm.optString("devNum")));
                    m.put("devImei", testStringNull(jm.optString("devImei")));
                    m.put("devName", testStringNull(jm.optString("devName")));
                    m.put("devMs", testStringNull(jm.optString("devMs")));
                    m.put("devMsNum", testStringNull(jm.optString("devMsNum")));
                    m.put("devRemarks", testStringNull(jm.optString("devRemarks")));
                    m.put("devSendCycle", testStringNull(jm.optString("devSendCycle")));
                    m.put("devSendTime", testStringNull(jm.optString("devSendTime")));
                    m.put("devServerIp", testStringNull(jm.optString("devServerIp")));
                    m.put("devServerPort", testStringNull(jm.optString("devServerPort")));

                    //从devCurrentStateVo中提取状态信息，放到map中
                    JSONObject devCurrentStateVoJSONObj = jm.optJSONObject("devCurrentStateVo");
                    if (devCurrentStateVoJSONObj == null) {
                        // a device without a current state shows its state fields empty
                        devCurrentStateVoJSONObj = new JSONObject();
                    }
                    if (devCurrentStateVoJSONObj != null) {
                        //devState
                        String devStateno = testStringNull(devCurrentStateVoJSONObj.optString("monitorState"));
                        // Only the codes "1", "0" and "2" get a label; any other value, including
                        // an absent monitorState, stores an empty devState so the key is always
                        // present.
                        if (devStateno.equals("1")) {
                            m.put("devState", "监控中");
                        } else if (devStateno.equals("0")) {
                            m.put("devState", "未监控");
                        } else if (devStateno.equals("2")) {
                            m.put("devState", "监控中断");
                        } else {
                            m.put("devState", "");
                        }
                        //currentTempdata
                        String currentTempdata = testStringNull(devCurrentStateVoJSONObj
                                .optString("currentTempdata"));
                        // Every state value goes into the map under the same key name it has in
                        // devCurrentStateVo, so a screen reads, say, currentBattery directly.
                        m.put("currentTempdata", currentTempdata);
                        //lastReportTime
                        String lastReportTime = testStringNull(devCurrentStateVoJSONObj
                                .optString("lastReportTime"));
                        m.put("lastReportTime", lastReportTime);
                        //currentRhdata
                        String currentRhdata = testStringNull(devCurrentStateVoJSONObj
                                .optString("currentRhdata"));
                        m.put("currentRhdata", currentRhdata);
                        //lastRhReportTime
                        String lastRhReportTime = testStringNull(devCurrentStateVoJSONObj
                                .optString("lastRhReportTime"));
                        m.put("lastRhReportTime", lastRhReportTime);
                        //currentBattery
                        String currentBattery = testStringNull(devCurrentStateVoJSONObj
                                .optString("currentBattery"));
                        m.put("currentBattery", currentBattery);
                        //currentBatteryTime
                        String currentBatteryTime = testStringNull(devCurrentStateVoJSONObj
                                .optString("currentBatteryTime"));
                        m.put("currentBatteryTime", currentBatteryTime);
                        //alarmTempState
                        String alarmTempState = testStringNull(devCurrentStateVoJSONObj
                                .optString("alarmTempState"));
                        m.put("alarmTempState", alarmTempState);
                        //alarmRhState
                        String alarmRhState = testStringNull(devCurrentStateVoJSONObj
                                .optString("alarmRhState"));
                        m.put("alarmRhState", alarmRhState);
                        //alarmInterruptedState
                        String alarmInterruptedState = testStringNull(devCurrentStateVoJSONObj
                                .optString("alarmInterruptedState"));
                        m.put("alarmInterruptedState", alarmInterruptedState);
                        //alarmBatteryState
                        String alarmBatteryState = testStringNull(devCurrentStateVoJSONObj
                                .optString("alarmBatteryState"));
                        m.put("alarmBatteryState", alarmBatteryState);
                        //alarmPowerState
                        String alarmPowerState = testStringNull(devCurrentStateVoJSONObj
                                .optString("alarmPowerState"));
                        m.put("alarmPowerState", alarmPowerState);
                        //signalStrength
                        String signalStrength = testStringNull(devCurrentStateVoJSONObj
                                .optString("signalStrength"));
                        m.put("signalStrength", signalStrength);
                        //signalLevel
                        String signalLevel = testStringNull(devCurrentStateVoJSONObj
                                .optString("signalLevel"));
                        m.put("signalLevel", signalLevel);
                    }

                    // These limits and identifiers come from the top-level device object, not from
                    // devCurrentStateVo.
                    m.put("devid", testStringNull(jm.optString("devid")));
                    m.put("tempHight", testStringNull(jm.optString("tempHight")));
                    m.put("tempLower", testStringNull(jm.optString("tempLower")));
                    m.put("devType", testStringNull(jm.optString("devType")));
                    m.put("rhLower", testStringNull(jm.optString("rhLower")));
                    m.put("rhHight", testStringNull(jm.optString("rhHight")));
                    //上报周期
                    String devAutoSendKind = testStringNull(jm.optString("devAutoSendKind"));
                    // Worked cases: kind "0" gives the real-time label and kind "-1" the no-report
                    // label. Any other kind, including an absent one, falls to the else branch;
                    // for example, devAutoSend "30" gives "30分/次".
                    if(devAutoSendKind.equals("0")){
                        m.put("reportcycle", "实时上报");
                    }else if(devAutoSendKind.equals("-1")){
                        m.put("reportcycle", "不上报");
                    }else{
                        String devAutoSend = testStringNull(jm.optString("devAutoSend"));
                        m.put("reportcycle",devAutoSend+"分/次");
                    }
                    //归属
                    JSONObject frameUsers = jm.optJSONObject("frameUsers");
                    // Storing an empty truename when frameUsers is absent keeps the key present
                    // for every row.
                    if (frameUsers != null) {
                        String truename = testStringNull(frameUsers.optString("truename"));
                        m.put("truename", truename);
                    } else
                        m.put("truename", "");
                    jm.optJSONObject("devGroups");
                    // The value is read from the top-level devGroupName key but stored under
                    // devGroupVoName, which is the key consumers must use.
                    m.put("devGroupVoName", testStringNull(jm.optString("devGroupName")));
                    list.add(m);
                }
            }
            // When pageControl is present, any of its keys that is missing reads as 0 through
            // optInt. When pageControl is absent, the result is treated as one page with no row
            // count.
            JSONObject pageControl = jo.optJSONObject("pageControl");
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


    /**
     * 设置设备参数
     * 
     * @param map name-value对的map，对应设备参数
     * @return response 返回resp的json形式
     * @throws Exception exption
     */
    public JSONObject setDevParam(Map<String, String> map) throws Exception {
        // Screen keys map to dvo parameters, for example deviceno to dvo.devNum and gatherfreq to
        // dvo.devSendCycle. Only devicename is URL-encoded, and a missing devicename makes
        // URLEncoder.encode throw NullPointerException. Any other missing key is concatenated as
        // the text "null".
        String url = "mobileUpdateDevice.action?dvo.devNum=" + map.get("deviceno")
                + "&dvo.devName=" + URLEncoder.encode(map.get("devicename"), "UTF-8")
                + "&dvo.tempLower=" + map.get("tempLower")
                + "&dvo.tempHight=" + map.get("tempHight")
                + "&dvo.batteryLower=" +  map.get("electhreshold")
                + "&dvo.devSendCycle=" + map.get("gatherfreq")
                + "&dvo.devAutoSend=" + map.get("reportcyclevalue")
                + "&dvo.devMs=" + map.get("isalarm")
                + "&dvo.devMsNum="+ map.get("alarmnum")
                + "&sendMsgFlag="+ map.get("ismsginit")
                + "&dvo.devType="+ map.get("devType")
                + "&dvo.rhLower="+ map.get("rhLower")
                + "&dvo.rhHight="+ map.get("rhHight")
                ;
        // The reply is returned unparsed for the caller to inspect.
        return sendRequest(url);
    }
    

    @Override
    public List<Map<String, String>> getList(List<NameValuePair> parameters) throws Exception {
        return null;
    }

}
