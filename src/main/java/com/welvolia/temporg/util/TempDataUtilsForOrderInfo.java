/*
 * Turns temperature readings, each a map of string fields such as "devTempDatetime",
 * "devTempData", "rh" and "devGroupName", into a plain-text cold-chain record slip. filterData
 * thins the readings to an export interval in minutes. getPrintStr joins a header from getTitile,
 * one row per reading from listToStr and a footer from getBottom. getTitile must run before
 * listToStr: it clears the shared dateStrSet and seeds it with the first reading's date, so
 * listToStr only prints a date heading for dates not yet printed. Header content also comes from
 * static state in OrderInfoActivity and CustomApplication.
 */
package com.welvolia.temporg.util;

import com.welvolia.temporg.activity.CustomApplication;
import com.welvolia.temporg.activity.OrderInfoActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TempDataUtilsForOrderInfo {

	/**
	 * Dates already headed on the current slip; static and shared across calls, and emptied only
	 * by getTitile.
	 */
	public static Set<String> dateStrSet = new HashSet<>();
	
	public static String devName;
	
	/**
	 * 根据输出时间间隔进行过滤
	 * @param tempDataList
	 * @param exportTimeIntval
	 * @return
	 */
	public static List<Map<String,String>> filterData(List<Map<String,String>> tempDataList,int exportTimeIntval) {
		List<Map<String,String>> retList = new ArrayList<Map<String,String>>();
		// A zero interval returns the caller's own list object, not a new list.
		if(exportTimeIntval == 0) {
			retList = tempDataList;
		}else {
			int len = tempDataList.size();
			// With fewer than three readings, the input list is returned as is.
			if(len < 3) {
				retList = tempDataList;
			}else {
				// Minutes to milliseconds, e.g. 5 becomes 300000.
				long intvalInMill = exportTimeIntval * 60 * 1000;
				
				long lastRecordTimeInMill = 0L;
				
				int j;
				// continue scanning right after the last record that was kept
				for (int i = 0; (i+ 1) < len ; i = j + 1) {
					
					// Readings are expected in time order, since each one is measured against the
					// last kept time.
					if(i == 0) {
						//第一条数据规则不同 一定会保存下来
						String dateStr = tempDataList.get(i).get("devTempDatetime");
						Date date = DateUtils.parseStringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
						lastRecordTimeInMill = date.getTime();
						
						retList.add(tempDataList.get(i));
					}
					
					// The candidate to keep is always j+1; the scan moves it forward while it is
					// still short of the interval.
					j = i;
					
					while((j + 2) < len) {
						String dateStr = tempDataList.get(j+1).get("devTempDatetime");
						Date date = DateUtils.parseStringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
						long timeInMill = date.getTime();
						boolean reachesInterval = (timeInMill - lastRecordTimeInMill) >= intvalInMill ;
						if(reachesInterval) {
							break;
						}else {
							//获取下下条的时间
							String nextDateStr = tempDataList.get(j+2).get("devTempDatetime");
							Date nextDate = DateUtils.parseStringToDate(nextDateStr, "yyyy-MM-dd HH:mm:ss");
							long nextTimeInMill = nextDate.getTime();
							
							// Keeps the latest reading still under the interval when the one after
							// it lands strictly past it. Example with 5 minutes and readings at 0,
							// 2, 4, 6, 9: 0 is kept, then 4 (since 6 overshoots), then 9.
							boolean nextOvershoots = (timeInMill - lastRecordTimeInMill) < intvalInMill && intvalInMill < (nextTimeInMill - lastRecordTimeInMill);
							if(nextOvershoots) {
								break;
							}else {
								j++;
							}
						}
					}
					
					// The scan stops at j = len-2, so the final reading is always kept, whatever
					// its gap.
					retList.add(tempDataList.get(j+1));

					String dateStr = tempDataList.get(j+1).get("devTempDatetime");
					Date date = DateUtils.parseStringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");

					lastRecordTimeInMill = date.getTime();
				}
			}
		}
		
		return retList;
	}
	
	public static String getTitile(List<Map<String,String>> tempDataList) {
		StringBuffer sb = new StringBuffer();
		
		sb.append(" 送  货  方：___________________\n\n");
		sb.append(" 收  货  方：___________________\n\n");
		
		// Throws on an empty list; the first reading supplies the date and probe mode.
		Map<String,String> tempDataMap = tempDataList.get(0);
		sb.append("冷链记录确认单\n\n");
		sb.append("单号："+ OrderInfoActivity.orderNo +"\n");
		
		List<Map<String, String>> devOrderMapList = OrderInfoActivity.devOrderMapList ;
		if(devOrderMapList != null && !devOrderMapList.isEmpty()) {
			sb.append("阶段|设备号|开始时间|结束时间 \n");
			for(Map<String, String> devOrderMap : devOrderMapList) {
				String orderType=devOrderMap.get("orderType");
				String orderTypeStr=CustomApplication.orderTypeMap.get(orderType);
				String devNum=devOrderMap.get("devNum");
				String beginTime=devOrderMap.get("beginTime");
				Date beginTimeDate = DateUtils.parseStringToDate(beginTime, "yyyy-MM-dd HH:mm:ss");
				// Shortens timestamps to a two-digit year without seconds for the narrow slip.
				String beginTimeStr = DateUtils.parseDateToString(beginTimeDate, "yy-MM-dd HH:mm");
				
				String endTime=devOrderMap.get("endTime");
				Date endTimeDate = DateUtils.parseStringToDate(endTime, "yyyy-MM-dd HH:mm:ss");
				String endTimeStr = DateUtils.parseDateToString(endTimeDate, "yy-MM-dd HH:mm");
				
				sb.append(orderTypeStr).append("|").append(devNum).append("|").append(beginTimeStr).append("|").append(endTimeStr).append("\n");
			}
		}
		
		sb.append("\n\n");
		sb.append("温");
		// printRhFlag 0 turns on humidity, making the label "温湿度" instead of "温度" and adding the
		// RH column.
		if(CustomApplication.printRhFlag == 0 ) {
			sb.append("湿");
		}
		sb.append("度记录:\n");
		
		boolean isMutiProbe = false;
		String devGroupName = tempDataMap.get("devGroupName");
		// A group name ending in "t1" or "t2" marks a multi-probe device, which adds a probe
		// column.
		if(devGroupName != null && (devGroupName.endsWith("t1") || devGroupName.endsWith("t2"))) {
			isMutiProbe = true;
		}
		// The first ten characters are the yyyy-MM-dd date part.
		String dateStr = tempDataMap.get("devTempDatetime").substring(0,10);
		dateStrSet.clear();
		dateStrSet.add(dateStr);
		sb.append("日期: ").append(dateStr).append("\n");
		
		if(isMutiProbe) {
			sb.append("探头").append("|");
		}
		sb.append(" 时间 | 温度(℃) ");
		if(CustomApplication.printRhFlag == 0 ) {
			sb.append("| 湿度(RH)");
		}
		sb.append("\n");
		sb.append("-------------------------------\n");
		return sb.toString();
	}
	
	public static String listToStr(List<Map<String,String>> tempDataList) {
		boolean isMutiProbe = false;
		Map<String,String> oneTempDataMap = tempDataList.get(0);
		if(oneTempDataMap != null ) {
			String devGroupName = oneTempDataMap.get("devGroupName");
			if(devGroupName != null && (devGroupName.endsWith("t1") || devGroupName.endsWith("t2"))) {
				isMutiProbe = true;
			}
		}
		
		StringBuffer sb = new StringBuffer(); 
		for (int i = 0; i < tempDataList.size(); i++) {
			Map<String,String> tempDataMap = tempDataList.get(i);
			
			// Prints a new date heading the first time a date appears after the header's date.
			String dateStr = tempDataMap.get("devTempDatetime").substring(0,10);
			if(!dateStrSet.contains(dateStr)) {
				sb.append("\n").append("日期: ").append(dateStr);
				dateStrSet.add(dateStr);
				sb.append("\n");
			}
			
			if(isMutiProbe) {
				String devGroupName = tempDataMap.get("devGroupName");
				// The last two characters of the group name, e.g. "t1", name the probe.
				String probeName = devGroupName.substring(devGroupName.length()-2);
				sb.append(probeName).append(" | ");
			}
			
			// Text after index 11 is the time of day following the date and space.
			sb.append(tempDataMap.get("devTempDatetime").substring(11) + " | ");
			
			String parten="##0.0";  
			// Rounds to one decimal place, e.g. 3.14 prints as 3.1.
			DecimalFormat decimal=new DecimalFormat(parten);  
			String tempDataStr = decimal.format(Double.valueOf(tempDataMap.get("devTempData")));  
			
			sb.append(tempDataStr);
			
			String rh = tempDataMap.get("rh");
			// Humidity is printed only when a value is present and humidity printing is on.
			if(!"-".equals(rh) && !"null".equals(rh) && !"".equals(rh) && CustomApplication.printRhFlag == 0) {
				String rhStr = decimal.format(Double.valueOf(rh));
				sb.append(" | " + rhStr);
			}
			
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public static String getBottom(List<Map<String,String>> tempDataList) {
		StringBuffer sbBottom = new StringBuffer("");
		sbBottom.append("-------------------------------\n\n");

		sbBottom.append("\n\n\n\n\n\n");
		return sbBottom.toString();
	}
	
	public static String getPrintStr(List<Map<String,String>> tempDataList) {
		StringBuffer printSb = new StringBuffer();
		// Header before rows, since getTitile resets dateStrSet, which listToStr reads.
		printSb.append(getTitile(tempDataList));
		printSb.append(listToStr(tempDataList));
		printSb.append(getBottom(tempDataList));
		return printSb.toString();
	}
}
