/*
 * Renders the printout for devices whose group names end in 探头1 or 探头2, pairing the two probes'
 * readings by timestamp. The constructor clears and refills three static collections: the distinct
 * timestamps in first-seen order, and one timestamp-to-record map per probe. listToStr reads those
 * collections, so it needs a constructed instance, and a newer instance replaces the data of any
 * earlier one. getPrintStr joins the header, the paired rows and the footer, and filterData
 * returns its input unchanged.
 */
package com.welvolia.temporg.util;

import com.welvolia.temporg.activity.CustomApplication;
import com.welvolia.temporg.activity.PrintSetActivity;
import com.welvolia.temporg.vo.DrugInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  设备名称后缀探头1 探头2 的打印
 *
 */
public class TempDataUtilsForMutiProbe {
	// 所有点的日期列表
	public static List<String> timeStrList = new ArrayList<String>();
	
	// 日期-温度数据dataMap  t1 探头
	public static Map<String, Map<String,String>> t1_time_dataMap = new HashMap<String, Map<String,String>>();
	// 日期-温度数据dataMap  t2 探头
	public static Map<String, Map<String,String>> t2_time_dataMap = new HashMap<String, Map<String,String>>();
	
	/**
	 * Assigned by the constructor. The row output comes from the static maps instead.
	 */
	List<Map<String,String>> tempDataList = new ArrayList<Map<String, String>>();
	
	/**
	 * Every record needs a devGroupVoName. A record for the same probe and timestamp overwrites an
	 * earlier one in that probe's map.
	 */
	public TempDataUtilsForMutiProbe(List<Map<String, String>> tempDataList) {
		super();
		this.tempDataList = tempDataList;
		// 清除上一次打印的数据
		timeStrList.clear();
		t1_time_dataMap.clear();
		t2_time_dataMap.clear();
		for(Map<String, String> tempDataMap : tempDataList){
			String devGroupName = tempDataMap.get("devGroupVoName");
			String devTempDatetime = tempDataMap.get("devTempDatetime");
			if(devGroupName.endsWith("探头1")){
				t1_time_dataMap.put(devTempDatetime, tempDataMap);
			}
			if(devGroupName.endsWith("探头2")){
				t2_time_dataMap.put(devTempDatetime, tempDataMap);
			}
			// The contains check on a list keeps each timestamp once, at the position where it
			// first appeared.
			if(!timeStrList.contains(devTempDatetime)){
				timeStrList.add(devTempDatetime);
			}
			
		}
	}


	/**
	 * 不过滤，直接返回数据
	 * @param tempDataList
	 * @param exportTimeIntval
	 * @return
	 */
	public static List<Map<String, String>> filterData(List<Map<String, String>> tempDataList, int exportTimeIntval) {
		// The input list itself is returned, so every record is kept.
		return tempDataList;
	}
	
	// 获取打印液头部
	public static String getTitile(List<Map<String, String>> tempDataList){
		
		// Matches the single-probe header down to the thresholds but neither touches dateStrSet
		// nor prints a date heading, because each row carries its full timestamp.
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
		if(StringUtils.isBlank(carNo) && !StringUtils.isBlank(TempDataUtils.devName)){
			carNo = TempDataUtils.devName;
		}
		sb.append(CustomApplication.carNoText + ":" + carNo + "\n");
		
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
		// The column order here matches the rows that listToStr writes: values first, then the
		// timestamp.
		sb.append("==============================\n");
		
		if (CustomApplication.printRhFlag == 0) {
			sb.append("温度℃ ");
			sb.append("湿度%RH ");
		}else{
			sb.append("温度℃ ");
		}
		sb.append( "日期  ").append("时间   ").append("\n");
		sb.append("------------------------------\n");
		return sb.toString();

}
	// 列表转成字符串打印
		public String listToStr(List<Map<String, String>> tempDataList){
			// Every value is formatted to one decimal, e.g. 4.06 becomes "4.1".
			DecimalFormat decimal = new  DecimalFormat("##0.0");

			StringBuffer sb = new StringBuffer();
			// 打印两行数据
			for(String timeStr : timeStrList){
				Map<String,String> dataMap1 = t1_time_dataMap.get(timeStr);
				Map<String,String> dataMap2 = t2_time_dataMap.get(timeStr);
				// A timestamp present for only one probe is left out, so the two probes must
				// report at identical times to appear.
				if(dataMap1== null || dataMap2==null){
					continue;
				}
				// 打印设备1温度
				String tempDataStr1 = decimal.format(Double.valueOf(dataMap1.get("devTempData")));
				// 打印设备1湿度
				String rh1 = dataMap1.get("rh");
				String rhStr1= "";
				// An rh of "-", "null" or empty leaves a blank humidity field instead of failing
				// to parse.
				if(!"-".equals(rh1)&& !"null".equals(rh1) && !"".equals(rh1) ){
					rhStr1 = decimal.format(Double.valueOf(rh1));
				}
				
				// 打印设备2温度
				String tempDataStr2 = decimal.format(Double.valueOf(dataMap2.get("devTempData")));
				// 打印设备2湿度
				String rh2 = dataMap2.get("rh");
				String rhStr2= "";
				if(!"-".equals(rh2)&& !"null".equals(rh2) && !"".equals(rh2) ){
					rhStr2 = decimal.format(Double.valueOf(rh2));
				}
				
				// A printRhFlag of 0 writes two lines per timestamp, probe 1 then probe 2,
				// followed by a dashed separator. Any other flag writes one line such as "3.2 4.1
				// <timestamp>".
				if(CustomApplication.printRhFlag == 0){
					sb.append(tempDataStr1).append(" ").append(rhStr1).append(" ").append(timeStr).append("\n");
					sb.append(tempDataStr2).append(" ").append(rhStr2).append(" ").append(timeStr).append("\n");
					sb.append("------------------------------\n");
				}else {
					sb.append(tempDataStr1).append(" ").append(tempDataStr2).append(" ").append(timeStr).append("\n");
				}
				
			}
			
			return sb.toString();
		}
	
	/**
	 * 获得打印结尾
	 * @param tempDataList
	 * @return
	 */
	public String getBottom(List<Map<String, String>> tempDataList) {
		// Fixed footer text that ignores the list.
		StringBuffer sbBottom = new StringBuffer("");
		sbBottom.append("----------------------------\n\n");
		sbBottom.append("有效开始时间：_________________\n\n");
		sbBottom.append("有效结束时间：_________________\n\n");
		
		sbBottom.append("\n\n\n\n\n\n");
		return sbBottom.toString();
	}

	/**
	 * 获得打印字符串
	 * @return
	 */
	public String getPrintStr(List<Map<String, String>> tempDataList) {
		
		// Runs after the constructor has filled the static maps that listToStr reads.
		StringBuffer printSb = new StringBuffer();		
		printSb.append(getTitile(tempDataList));
		printSb.append(listToStr(tempDataList));
		printSb.append(getBottom(tempDataList));
		return printSb.toString();	
		
	}
}
