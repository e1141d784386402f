/*
 * Thins timestamped temperature records to a minimum spacing and turns them into the plain-text
 * body of a cold-chain confirmation slip. getPrintStr checks only the first record's
 * devGroupVoName: names ending in 探头1 or 探头2 go to TempDataUtilsForMutiProbe, and all others get
 * getTitile, listToStr and getBottom in that order. getTitile clears the static dateStrSet and
 * seeds it with the first record's date. listToStr then prints a date heading only for dates not
 * yet in that set, so it must follow getTitile. Records are string maps whose devTempDatetime is
 * "yyyy-MM-dd HH:mm:ss".
 */
package com.welvolia.temporg.util;

import com.welvolia.temporg.activity.CustomApplication;
import com.welvolia.temporg.activity.PrintSetActivity;
import com.welvolia.temporg.vo.DrugInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TempDataUtils {
	
	/**
	 * Printed as the vehicle-number value when CustomApplication.carNo is blank.
	 * TempDataUtilsForMutiProbe reads it too.
	 */
	public static String devName;
	/**
	 * Holds the dates (the first 10 characters of devTempDatetime) already printed as headings. It
	 * is static, so its contents carry across calls until getTitile clears it.
	 */
	public static Set<String> dateStrSet = new HashSet<String>();
	/**
	 * 对数据进行过滤过滤
	 * @param tempDataList
	 * @param exportTimeIntval
	 * @return
	 */
	public static List<Map<String, String>> filterData(List<Map<String, String>> tempDataList, int exportTimeIntval) {
		List<Map<String, String>> retList = new ArrayList<Map<String,String>>();
		// An interval of 0 returns the caller's own list rather than retList, and so does the
		// short-list case below.
		if(exportTimeIntval == 0) {return tempDataList;} 
		int len = tempDataList.size();
		// 长度小于3不过滤
		if(len<3){
			return tempDataList;
		}
		
		// 保存的时间间隔 单位：分钟
		long intvalInMill = exportTimeIntval *60 * 1000;
		long lastRecordTimeInMill = 0;
		int j;
		// The first record is always kept. Each pass scans forward and keeps record j+1 when its
		// gap from the last kept record reaches the interval, or when the record after it would
		// exceed the interval. Example with 5 minutes and records at 0, 2, 4, 6, 9 and 12 min: 0
		// is kept, then 4 (because 6 would be over 5), then 9 (a gap of exactly 5), then 12: the
		// last record is always kept.
		for (int i = 0; i+1 < len; i = j + 1){
			// The first pass records the first record's time as the reference for all later gap
			// checks.
			if(i == 0){
				String dateStr = tempDataList.get(i).get("devTempDatetime");
				Date date = DateUtils.parseStringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
				lastRecordTimeInMill = date.getTime();
				retList.add(tempDataList.get(i));
			}
			// 找到达到时间间隔的点，或下一个点将超过时间间隔的点
			j = i;
			// The bound keeps the look-ahead at j+2 inside the list. When it stops the scan, j+1
			// is the final index.
			while (j+2 < len) {
				String dateStr= tempDataList.get(j+1).get("devTempDatetime");
				Date date = DateUtils.parseStringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
				long timeInMill = date.getTime();
				if(timeInMill - lastRecordTimeInMill >= intvalInMill) {
					break;
				}
				String nextDateStr= tempDataList.get(j+2).get("devTempDatetime");
				Date nextDate = DateUtils.parseStringToDate(nextDateStr, "yyyy-MM-dd HH:mm:ss");
				long nextTimeInMill = nextDate.getTime();
				if(timeInMill - lastRecordTimeInMill < intvalInMill && intvalInMill < nextTimeInMill - lastRecordTimeInMill) {
					break;
				}
				j++;
			}
			// Record j+1 becomes the new reference, and the outer step i = j + 1 restarts the scan
			// from it.
			retList.add(tempDataList.get(j+1));
			String dateStr2= tempDataList.get(j+1).get("devTempDatetime");
			Date date2 = DateUtils.parseStringToDate(dateStr2, "yyyy-MM-dd HH:mm:ss");
			lastRecordTimeInMill = date2.getTime();
		}
		
		return retList;
	}
	
	// 获取打印液头部
	public static String getTitile(List<Map<String, String>> tempDataList){
			// Reads only the first record for the device number, thresholds, group name and date,
			// so the list must not be empty.
			StringBuffer sb=new StringBuffer();
			sb.append(" 送  货  方：___________________\n\n");
			sb.append(" 收  货  方：___________________\n\n");
			Map<String, String> tempDataMap = tempDataList.get(0);
			sb.append("冷链记录确认单\n\n");
			// 加入送货单位
			String deliveryCompany = CustomApplication.deliveryCompany;
			if(!StringUtils.isBlank(deliveryCompany)){
				sb.append("送货单位:"+ deliveryCompany + "\n");
			}
			//打印收货单位
			String receiveCompany = CustomApplication.receiveCompany;
			if(!StringUtils.isBlank(receiveCompany)){
				sb.append("收货单位:"+ receiveCompany + "\n");
			}
			//打印配送单号
			String deliveryOrderNo = CustomApplication.deliveryOrderNo;
			if(!StringUtils.isBlank(deliveryOrderNo)){
				sb.append("配送单号:"+ deliveryOrderNo + "\n");
			}
			//打印打印时间
			if(CustomApplication.printTime == 0){
			    sb.append("打印时间:" + DateUtils.getCurrentDateStr("yyyy-MM-dd HH:mm:ss")+"\n");
			}  
			sb.append("设备号码:" + tempDataMap.get("devNum")+"\n");
			// 获取车牌号码
			String carNo = CustomApplication.carNo;
			if(StringUtils.isBlank(carNo) && !StringUtils.isBlank(devName)){
				carNo = devName;
			}
			sb.append(CustomApplication.carNoText + ":" + carNo + "\n");
			
			
			// Drug rows follow the map's key iteration order. Entries missing a name, quantity or
			// batch number are skipped entirely.
			if(PrintSetActivity.drugInfoMap != null && !PrintSetActivity.drugInfoMap.isEmpty()){
				sb.append("药品品名|药品批号|数量 \n");
				Iterator<String> iter = PrintSetActivity.drugInfoMap.keySet().iterator();
				while (iter.hasNext()) {
				// 遍历药品信息
					String drugInfoKey = iter.next();
					DrugInfo drugInfo = PrintSetActivity.drugInfoMap.get(drugInfoKey);
					String drugName = drugInfo.getDrugName();
					String drugNum = drugInfo.getDrugNum();
					String batchNo = drugInfo.getBatchNo();
					String drugUnit = drugInfo.getDrugUnit();
					//只打印 药品信息都存在的
					if(StringUtils.isBlank(drugName)|| StringUtils.isBlank(drugNum) || StringUtils.isBlank(batchNo)){
						continue;
					}
					// 打印药品名称
					if(!StringUtils.isBlank(drugName)){
						sb.append(drugName+ " |");
					}else{
						sb.append(" |");
					}
					
					// 打印批号
					if(!StringUtils.isBlank(batchNo+"| ")){
						sb.append(batchNo + " |");
					}else{
						sb.append(" | ");
					}
					
					if(!StringUtils.isBlank(drugNum)){
						sb.append(drugNum+drugUnit);
					}
					sb.append("\n");
				}
			}
			
			sb.append("温");
			// A printRhFlag of 0 adds humidity to both headings and the threshold line. Any other
			// value prints temperature only.
			if (CustomApplication.printRhFlag == 0) {
				sb.append("湿");
			}
			sb.append("度阀值:");
			
			sb.append(tempDataMap.get("tempLower")+"～"+tempDataMap.get("tempHight")+"℃");
			if (CustomApplication.printRhFlag == 0) {
				sb.append(" "+ tempDataMap.get("rhLower")+"～"+tempDataMap.get("rhHight")+"%RH");
			}
			sb.append("\n\n");
			sb.append("温");
			if (CustomApplication.printRhFlag == 0) {
				sb.append("湿");
			}
			
			sb.append("度记录:\n");
			// 判断设备是否是双探头
			boolean isMutiProbe = false;
			// A trailing t1 or t2 in the group name marks a multi-probe device here and in
			// listToStr.
			String devGroupName = tempDataMap.get("devGroupVoName");
			if(devGroupName != null){
				if(devGroupName.endsWith("t1") || devGroupName.endsWith("t2")){
					isMutiProbe = true;
				}				
				// 设备名称t1/t2去除
				devGroupName = devGroupName.replace("t1", "").replace("t2", "");
			}	
			
			// Printing the first date here and adding it to dateStrSet stops listToStr from
			// repeating it.
			String dateStr = tempDataMap.get("devTempDatetime").substring(0, 10);
			dateStrSet.clear();
			dateStrSet.add(dateStr);
			sb.append("日期: ").append(dateStr).append("\n");
			// 判断打印双列/单列 双列打印：单探头+不打印湿度时使用双列格式
			if (isMutiProbe || CustomApplication.printRhFlag != 1) {
						if (isMutiProbe) {
							sb.append("探头|");
						}
						sb.append(" 时间 | 温度(℃) ");
						if (CustomApplication.printRhFlag == 0) {
							sb.append("| 湿度(RH)");
						}
						sb.append("\n");
					
			}else {
				sb.append("时间 | 温度(℃) |时间 | 温度(℃) \n");
			}
	
			sb.append("-------------------------------\n");
			return sb.toString();

	}
	// 列表转成字符串打印
	public static String listToStr(List<Map<String, String>> tempDataList){
		
		// 判断设备是否是双探头
		boolean isMutiProbe = false;
		// 判断单个设备时 设备是否是双探头
		Map<String, String> oneTempDataMap = tempDataList.get(0);
		// Probe detection uses only the first record, the same test getTitile uses.
		if(oneTempDataMap != null){
			String devGroupName = oneTempDataMap.get("devGroupVoName");
			if(devGroupName != null){
				if(devGroupName.endsWith("t1") || devGroupName.endsWith("t2")){
					isMutiProbe = true;
				}				
			}
		}	

		StringBuffer sb = new StringBuffer();
		// 单探头双列打印
		if (!isMutiProbe && CustomApplication.printRhFlag == 1) {
				// col is 0 while the left column of a row is being filled and 1 for the right
				// column. For example, three readings on one date produce "08:00:00 | 3.2
				// |08:05:00 | 3.4" on one line and then "08:10:00 | 3.5 |".
				int col = 0;
				for(int i=0;i<tempDataList.size();i++){
					Map<String, String> tempDataMap = tempDataList.get(i);
					// 拼接日期到打印
					String dateStr = tempDataMap.get("devTempDatetime").substring(0, 10);
					if(!dateStrSet.contains(dateStr)){
						// A new date arriving while a row is half filled ends that row before the
						// date heading.
						if(col == 1){
							sb.append("\n");
						}
						sb.append("日期: ").append(dateStr).append("\n");
						
						dateStrSet.add(dateStr);
						sb.append("-------------------------------\n");
						col = 0;
					}
					
					// 打印时间
					String timeStr = tempDataMap.get("devTempDatetime").substring(11);
					sb.append(timeStr +" | ");
					// 打印温度
					String parten = "##0.0";
					// Formats with one decimal place, e.g. 12.34 becomes "12.3" and 7 becomes
					// "7.0".
					DecimalFormat decimal = new DecimalFormat(parten);
					// devTempData must parse as a number, because Double.valueOf throws
					// NumberFormatException otherwise.
					String tempDataStr = decimal.format(Double.valueOf(tempDataMap.get("devTempData")));
					
					sb.append(tempDataStr);
				
					if(col == 1){
						sb.append("\n");
						col = 0;
					}else {
						col = col + 1;
						sb.append(" |");
					}
					
				}
			
		}else {
				for(int i=0;i<tempDataList.size();i++){
					Map<String, String> tempDataMap = tempDataList.get(i);
					// 拼接日期到打印
					String dateStr = tempDataMap.get("devTempDatetime").substring(0, 10);
					if(!dateStrSet.contains(dateStr)){
						sb.append("日期: ").append(dateStr).append("\n");
						dateStrSet.add(dateStr);
						sb.append("\n");
					}
					// 打印设备组
					if (isMutiProbe) {
						String devGroupName = tempDataMap.get("devGroupVoName");
						// The last two characters of the group name label the probe, e.g. "t1".
						String probeName = devGroupName.substring(devGroupName.length()-2);
						sb.append(probeName+ " | ");
					}
					// 打印时间
					sb.append(tempDataMap.get("devTempDatetime").substring(11)+" | ");
					// 打印温度
					String parten = "##0.0";
					DecimalFormat decimal = new DecimalFormat(parten);
					String tempDataStr = decimal.format(Double.valueOf(tempDataMap.get("devTempData")));
					sb.append(tempDataStr);
					
					// 判断是否打印湿度
					String rh = tempDataMap.get("rh");
					// Humidity is printed only when printRhFlag is 0 and rh is not "-", the text
					// "null" or empty.
					if(!"-".equals(rh)&& !"null".equals(rh) && !"".equals(rh)  && CustomApplication.printRhFlag == 0){
						// 打印湿度
						String rhStr = decimal.format(Double.valueOf(rh));
						sb.append(" | " + rhStr);
					}
					
					sb.append("\n");
				}	
		}

		return sb.toString();
	}
	
	/**
	 * 获得打印结尾
	 * @param tempDataList
	 * @return
	 */
	public static String getBottom(List<Map<String, String>> tempDataList) {
		// The list is not read. The footer is fixed text with blank signature lines and trailing
		// newlines.
		StringBuffer sbBottom = new StringBuffer("");
		sbBottom.append("-------------------------------\n\n");
		sbBottom.append("有效开始时间：_________________\n\n");
		sbBottom.append("有效结束时间：_________________\n\n");
		
		sbBottom.append("\n\n\n\n\n\n");
		return sbBottom.toString();
	}

	/**
	 * 获得打印字符串
	 * @return
	 */
	public static String getPrintStr(List<Map<String, String>> tempDataList) {
		String printStr;
		// This routing checks the 探头1/探头2 suffix, while getTitile and listToStr test for t1/t2.
		String devGroupName = tempDataList.get(0).get("devGroupVoName");
		// 探头1 探头2 双探头
		if(devGroupName != null && (devGroupName.endsWith("探头1") || devGroupName.endsWith("探头2"))){
			TempDataUtilsForMutiProbe tempDataUtilsForMutiProbe = new TempDataUtilsForMutiProbe(tempDataList);
			printStr = tempDataUtilsForMutiProbe.getPrintStr(tempDataList);
		//单探头打印
		}else{
			StringBuffer printSb = new StringBuffer();		
			printSb.append(getTitile(tempDataList));
			printSb.append(listToStr(tempDataList));
			printSb.append(getBottom(tempDataList));
			printStr = printSb.toString();	
		}
		return printStr;
	}
}
