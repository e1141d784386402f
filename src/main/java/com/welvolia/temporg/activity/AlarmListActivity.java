/*
 * Shows a paged list of alarm records fetched from AlarmService, filtered by alarm type or by date
 * through a row of radio buttons. onResume hands off to resumeMethod, which, while resumelock is
 * 1, picks the starting filter from the intent's clicktype extra, checks the matching button with
 * its listener detached, then attaches the listener and loads page 1. getListData fetches a page
 * on a background thread and signals the inherited handler. initListView turns the accumulated
 * rows from getDisplayData into adapter rows and shows a footer while more pages remain. Tapping
 * the footer appends the next page; long-pressing a row opens dialog 6, whose first choice
 * switches the parent tab.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvolia.temporg.service.AlarmService;
import com.welvolia.temporg.service.ITempmonitorService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListActivity extends BaseListActivity {

	/**
	 * Static, so every instance shares it; holds the list position of the last long-pressed row,
	 * never the footer's.
	 */
	public static int maposition = 0;
	/**
	 * Text placed right after "bm_dad$alamType=" in the request. It is either a bare type code
	 * such as "B", or a whole extra parameter starting with "&", which leaves the alamType value
	 * itself empty.
	 */
	public String condition = "";
	private ListView listView;
	private ITempmonitorService alarmService;
	/**
	 * Read from the intent's "clicktype" extra in onCreate; resumeMethod uses it to choose the
	 * first filter, and null or blank means all types.
	 */
	public String clicktype = "";
	RadioGroup radioGroup;
	RadioButton tempalarm;
	RadioButton humidityalarm;
	RadioButton powalarm;
	RadioButton outagealarm;
	RadioButton comalarm;
	RadioButton nomanage;
	RadioButton prealarm;
	RadioButton todayalarm;
    /**
     * Set once when the activity object is built, so the today filter keeps using that day,
     * formatted by sdf as yyyy-MM-dd, for as long as this instance lives.
     */
    Date date = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The window feature must be requested before setContentView, or Android throws. Every radio
	 * button is looked up here because resumeMethod, which runs later from onResume, restyles them
	 * and would otherwise hit null fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlistlayout);
		
		Intent intent = getIntent();
		this.clicktype = intent.getStringExtra("clicktype");
		
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(getOnItemClickListener());
		listView.setOnItemLongClickListener(getOnItemLongClickListener());
		alarmService = new AlarmService();
		
		radioGroup = (RadioGroup) this.findViewById(R.id.rg);
		nomanage = (RadioButton) this.findViewById(R.id.nomanage);
		tempalarm = (RadioButton) this.findViewById(R.id.tempalarm);
		humidityalarm = (RadioButton) this.findViewById(R.id.humidityalarm);
		powalarm = (RadioButton) this.findViewById(R.id.powalarm);
		outagealarm = (RadioButton) this.findViewById(R.id.outagealarm);
		comalarm = (RadioButton) this.findViewById(R.id.comalarm);
		prealarm = (RadioButton) this.findViewById(R.id.prealarm);
		todayalarm = (RadioButton) this.findViewById(R.id.todayalarm);
	}
	
	/**
	 * Shows a progress dialog and fetches one page on a new thread. For condition "B" and page 2
	 * the parameter is "bm_dad$alamType=B&page=2"; for condition "&bm_dad$alamType_orstr=T;H" and
	 * page 1 it is "bm_dad$alamType=&bm_dad$alamType_orstr=T;H&page=1". initListView is where pd
	 * is dismissed.
	 */
	void getListData(final int page) {
		pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		new Thread() {
			public void run() {
				String param = "bm_dad$alamType="+condition+"&page="+page;
				try {
					listData = alarmService.getList(param);
					// A null list counts as a failed fetch. With auto-login on, linkcount allows
					// one re-login: the first null sets it to 1, logs in and calls run() again on
					// the same thread; a second null makes it 2, resets it to 0 and sends message
					// 10. Message 10 is also sent when login fails or auto-login is off.
					if(listData == null){
						if(isAutoLogin()){ 
							linkcount++;
							if(linkcount > 1){
								linkcount = 0;
								handler.sendEmptyMessage(10);
							}else{
								boolean loggedIn = login();
								if(loggedIn){
									run();
								}else{
									handler.sendEmptyMessage(10);
								}
							}
						}else{
							handler.sendEmptyMessage(10);
						}
						
					}else{
						linkcount = 0;// an answer ends the failure run
						// nextflag true means a footer tap asked for the next page, so rows are
						// appended; otherwise the page replaces everything held, as after a filter
						// change.
						if(nextflag){
							alllistData.addAll(listData);
						}else{
							alllistData.clear();
							alllistData.addAll(listData);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
	
	/**
	 * Rebuilds data from every accumulated row, not only the newest page, so an appended page
	 * redraws the whole list. On a fresh load a new AlarmAdapter is bound; on an append the
	 * existing one is notified.
	 */
	@Override
	void initListView() {
		data.clear();
		data.addAll(getDisplayData());		
        if (nextflag) {
			sa.notifyDataSetChanged();
		} else {
			sa = new AlarmAdapter(this, data, R.layout.alarmlistlinelayout,
					new String[] { "deviceno1","deviceno2", "alarmvalue", "threshold", "devicegroup", "reportime" },
					new int[] { R.id.deviceno1, R.id.deviceno2, R.id.alarmvalue, R.id.threshold, R.id.devicegroup, R.id.reportime });
			listView.setAdapter(sa);
		}
		// The footer is shown only while the service reports pages beyond the current one and at
		// least one row exists; the footer count check stops it being added twice. Example: page 2
		// of 5 with rows keeps the footer, page 5 of 5 removes it.
		if (alarmService.getPage() < alarmService.getPageCount() && data.size() > 0) {
			if (listView.getFooterViewsCount() < 1) {
				listView.addFooterView(listfooter);
			}
		} else {
			listView.removeFooterView(listfooter);
		}		
		
		// The adapter step runs again after the footer change, so on a fresh load the list is
		// bound once more with the footer already added or removed.
		if (nextflag) {
			sa.notifyDataSetChanged();
		} else {
			sa = new AlarmAdapter(this, data, R.layout.alarmlistlinelayout,
					new String[] { "deviceno1","deviceno2", "alarmvalue", "threshold", "devicegroup", "reportime" },
					new int[] { R.id.deviceno1, R.id.deviceno2, R.id.alarmvalue, R.id.threshold, R.id.devicegroup, R.id.reportime });
			listView.setAdapter(sa);
		}
		// Closes the dialog that getListData opened; the fetch thread never closes it itself.
		pd.dismiss();
	}

	/**
	 * Maps each raw row to the keys AlarmAdapter binds: deviceno1, deviceno2, alarmvalue,
	 * threshold, devicegroup and reportime. Every row must hold non-null alamType, alarmvalue and
	 * devNum strings, since equals and length are called on them directly.
	 */
	List<Map<String, Object>> getDisplayData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < alllistData.size(); i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			
			//value数据 因alamType的不同而不同
			String  alarmvalue = alllistData.get(i).get("alarmvalue");
			// Unit by type: T, H, YAT and YAH get ℃; SHT, HSHT, YASHT and YAHSHT get %RH; B gets
			// %; S, Z and any other type keep the bare value. Example: type T with value 25.3
			// shows "25.3℃".
			if (alllistData.get(i).get("alamType").equals("T") || alllistData.get(i).get("alamType").equals("H") || alllistData.get(i).get("alamType").equals("YAT") || alllistData.get(i).get("alamType").equals("YAH")) {
				m.put("alarmvalue", alarmvalue + "℃");
			} else if (alllistData.get(i).get("alamType").equals("SHT") || alllistData.get(i).get("alamType").equals("HSHT") || alllistData.get(i).get("alamType").equals("YASHT") || alllistData.get(i).get("alamType").equals("YAHSHT")) {
				m.put("alarmvalue", alarmvalue + "%RH");
			}else if (alllistData.get(i).get("alamType").equals("B")) {
				m.put("alarmvalue", alarmvalue + "%");
			} else if (alllistData.get(i).get("alamType").equals("S") || alllistData.get(i).get("alamType").equals("Z")) {
				m.put("alarmvalue", alarmvalue);
			} else {
				m.put("alarmvalue", alarmvalue);
			}
			
			// A value that arrived as the text "null" is shown blank, replacing whatever was put
			// above, unit included.
			if(alarmvalue.equals("null")){
				m.put("alarmvalue", "");
			}
			
			
			//设备编号
			String devNum = alllistData.get(i).get("devNum");			
			String deviceno1 = "";
			String deviceno2 = "";
			// Numbers longer than seven characters are split across two text views: "1234567890"
			// becomes "1234567" and "890". A number of seven or fewer characters stays whole in
			// deviceno1 and deviceno2 is blank.
			if (devNum.length() > 7) {
				deviceno1 = devNum.substring(0, 7);
				deviceno2 = devNum.substring(7);
				m.put("deviceno1", deviceno1);
				m.put("deviceno2", deviceno2);
			} else {
				m.put("deviceno1", devNum);
				m.put("deviceno2","");
			}

			// Threshold follows the same type groups: a range from tempLower to tempHight for
			// temperature and humidity types, for example "2℃-8℃"; tempLower alone with % for B;
			// alamSendContent for S and Z. Any other type puts no threshold key into the row.
			if (alllistData.get(i).get("alamType").equals("T") || alllistData.get(i).get("alamType").equals("H") || alllistData.get(i).get("alamType").equals("YAT") || alllistData.get(i).get("alamType").equals("YAH")) {				
				String threshold = alllistData.get(i).get("tempLower") + "℃" + "-"+ alllistData.get(i).get("tempHight") + "℃";
				m.put("threshold", threshold);	

			} else if (alllistData.get(i).get("alamType").equals("SHT") || alllistData.get(i).get("alamType").equals("HSHT") || alllistData.get(i).get("alamType").equals("YASHT") || alllistData.get(i).get("alamType").equals("YAHSHT")) {
				String threshold = alllistData.get(i).get("tempLower") + "%RH" + "-"+ alllistData.get(i).get("tempHight") + "%RH";
				m.put("threshold", threshold);
				
			} else if (alllistData.get(i).get("alamType").equals("B")) {
				String threshold = alllistData.get(i).get("tempLower") + "%";
				m.put("threshold",threshold);
				
			} else if (alllistData.get(i).get("alamType").equals("S") || alllistData.get(i).get("alamType").equals("Z")) {
				String threshold = alllistData.get(i).get("alamSendContent");
				m.put("threshold", threshold);
			}
			
			//所属组
			String devicegroup = alllistData.get(i).get("devGroupVoName");
			m.put("devicegroup", devicegroup);
			//上报时间
			String reportime = alllistData.get(i).get("alamSendDatetime");
			m.put("reportime", reportime);
			list.add(m);
		}
		return list;
	}

	/**
	 * Every resume goes through resumeMethod, which reloads only while resumelock is 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}
	
	/**
	 * Resets the screen to page 1 of the starting filter, then sets resumelock to 0 so later
	 * resumes keep the list as it is until resumelock is 1 again. nextflag, the adapter and the
	 * held rows are cleared first so the first load replaces rather than appends.
	 */
	public void resumeMethod(){
		if(resumelock == 1){
			nextflag = false;
			listView.setAdapter(null);
			alllistData.clear();
			// The listener is detached before radioGroup.check because the listener starts its own
			// load; left attached, the check would trigger a fetch on top of the one at the end of
			// this method.
			radioGroup.setOnCheckedChangeListener(null);
			// Starting filters: null or blank clicktype means H, B, T, Z, SHT and HSHT;
			// "tempalarm" means T and H; "powalarm" means B; "todayalarm" means alarms sent from
			// the date held in date onward. Any other clicktype leaves condition and the button
			// styles as they were, and the load below still runs.
			if(clicktype == null || clicktype.trim().equals("")){
				condition = "&bm_dad$alamType_orstr=H;B;T;Z;SHT;HSHT";
				radioGroup.check(R.id.nomanage);
				nomanage.setBackgroundResource(R.drawable.deviceselect1);
				nomanage.setTextColor(Color.WHITE);				
				tempalarm.setBackgroundResource(R.drawable.deviceselect2);
				tempalarm.setTextColor(Color.BLACK);
				humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
				humidityalarm.setTextColor(Color.BLACK);
				powalarm.setBackgroundResource(R.drawable.deviceselect2);
				powalarm.setTextColor(Color.BLACK);
				outagealarm.setBackgroundResource(R.drawable.deviceselect2);
				outagealarm.setTextColor(Color.BLACK);
				comalarm.setBackgroundResource(R.drawable.deviceselect2);
				comalarm.setTextColor(Color.BLACK);
				prealarm.setBackgroundResource(R.drawable.deviceselect2);
				prealarm.setTextColor(Color.BLACK);
				todayalarm.setBackgroundResource(R.drawable.deviceselect2);
				todayalarm.setTextColor(Color.BLACK);
			}else if(clicktype.equals("tempalarm")){
				condition = "&bm_dad$alamType_orstr=T;H";
				radioGroup.check(R.id.tempalarm);
				nomanage.setBackgroundResource(R.drawable.deviceselect2);
				nomanage.setTextColor(Color.BLACK);				
				tempalarm.setBackgroundResource(R.drawable.deviceselect1);
				tempalarm.setTextColor(Color.WHITE);
				humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
				humidityalarm.setTextColor(Color.BLACK);
				powalarm.setBackgroundResource(R.drawable.deviceselect2);
				powalarm.setTextColor(Color.BLACK);
				outagealarm.setBackgroundResource(R.drawable.deviceselect2);
				outagealarm.setTextColor(Color.BLACK);
				comalarm.setBackgroundResource(R.drawable.deviceselect2);
				comalarm.setTextColor(Color.BLACK);
				prealarm.setBackgroundResource(R.drawable.deviceselect2);
				prealarm.setTextColor(Color.BLACK);
				todayalarm.setBackgroundResource(R.drawable.deviceselect2);
				todayalarm.setTextColor(Color.BLACK);
			}else if(clicktype.equals("powalarm")){
				condition = "B";
				radioGroup.check(R.id.powalarm);
				nomanage.setBackgroundResource(R.drawable.deviceselect2);
				nomanage.setTextColor(Color.BLACK);				
				tempalarm.setBackgroundResource(R.drawable.deviceselect2);
				tempalarm.setTextColor(Color.BLACK);
				humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
				humidityalarm.setTextColor(Color.BLACK);					
				powalarm.setBackgroundResource(R.drawable.deviceselect1);
				powalarm.setTextColor(Color.WHITE);
				outagealarm.setBackgroundResource(R.drawable.deviceselect2);
				outagealarm.setTextColor(Color.BLACK);
				todayalarm.setBackgroundResource(R.drawable.deviceselect2);
				todayalarm.setTextColor(Color.BLACK);
			}else if(clicktype.equals("todayalarm")){
				condition = "&bm_dad$alamSendDatetime_begin=" + sdf.format(date);
				radioGroup.check(R.id.todayalarm);
				nomanage.setBackgroundResource(R.drawable.deviceselect2);
				nomanage.setTextColor(Color.BLACK);				
				tempalarm.setBackgroundResource(R.drawable.deviceselect2);
				tempalarm.setTextColor(Color.BLACK);
				humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
				humidityalarm.setTextColor(Color.BLACK);
				powalarm.setBackgroundResource(R.drawable.deviceselect2);
				powalarm.setTextColor(Color.BLACK);
				outagealarm.setBackgroundResource(R.drawable.deviceselect2);
				outagealarm.setTextColor(Color.BLACK);
				todayalarm.setBackgroundResource(R.drawable.deviceselect1);
				todayalarm.setTextColor(Color.WHITE);
			}
			
			// Each branch marks its own button selected (deviceselect1, white text) and the others
			// unselected (deviceselect2, black text), sets condition, drops the adapter and loads
			// page 1 with nextflag false so the fetched page replaces the old rows.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
		
					if(checkedId == R.id.nomanage){						
						nomanage.setBackgroundResource(R.drawable.deviceselect1);
						nomanage.setTextColor(Color.WHITE);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect2);
						tempalarm.setTextColor(Color.BLACK);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
						humidityalarm.setTextColor(Color.BLACK);
						powalarm.setBackgroundResource(R.drawable.deviceselect2);
						powalarm.setTextColor(Color.BLACK);
						outagealarm.setBackgroundResource(R.drawable.deviceselect2);
						outagealarm.setTextColor(Color.BLACK);
						comalarm.setBackgroundResource(R.drawable.deviceselect2);
						comalarm.setTextColor(Color.BLACK);
						prealarm.setBackgroundResource(R.drawable.deviceselect2);
						prealarm.setTextColor(Color.BLACK); 
						todayalarm.setBackgroundResource(R.drawable.deviceselect2);
						todayalarm.setTextColor(Color.BLACK);
						// This filter lists H, B, T, Z, SHT and HSHT only; S and the YA types are
						// reached through the outage and prealarm buttons.
						condition = "&bm_dad$alamType_orstr=H;B;T;Z;SHT;HSHT";
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);
					}else if(checkedId == R.id.tempalarm){
						nomanage.setBackgroundResource(R.drawable.deviceselect2);
						nomanage.setTextColor(Color.BLACK);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect1);
						tempalarm.setTextColor(Color.WHITE);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
						humidityalarm.setTextColor(Color.BLACK);
						powalarm.setBackgroundResource(R.drawable.deviceselect2);
						powalarm.setTextColor(Color.BLACK);
						outagealarm.setBackgroundResource(R.drawable.deviceselect2);
						outagealarm.setTextColor(Color.BLACK);
						comalarm.setBackgroundResource(R.drawable.deviceselect2);
						comalarm.setTextColor(Color.BLACK);
						prealarm.setBackgroundResource(R.drawable.deviceselect2);
						prealarm.setTextColor(Color.BLACK);
						todayalarm.setBackgroundResource(R.drawable.deviceselect2);
						todayalarm.setTextColor(Color.BLACK);
						condition = "&bm_dad$alamType_orstr=T;H";
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);
					}else if(checkedId == R.id.humidityalarm){
						nomanage.setBackgroundResource(R.drawable.deviceselect2);
						nomanage.setTextColor(Color.BLACK);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect2);
						tempalarm.setTextColor(Color.BLACK);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect1);
						humidityalarm.setTextColor(Color.WHITE);
						powalarm.setBackgroundResource(R.drawable.deviceselect2);
						powalarm.setTextColor(Color.BLACK);
						outagealarm.setBackgroundResource(R.drawable.deviceselect2);
						outagealarm.setTextColor(Color.BLACK);
						comalarm.setBackgroundResource(R.drawable.deviceselect2);
						comalarm.setTextColor(Color.BLACK);
						prealarm.setBackgroundResource(R.drawable.deviceselect2);
						prealarm.setTextColor(Color.BLACK); 
						todayalarm.setBackgroundResource(R.drawable.deviceselect2);
						todayalarm.setTextColor(Color.BLACK);
						condition = "&bm_dad$alamType_orstr=SHT;HSHT";
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);
						
					}else if(checkedId == R.id.powalarm){
						nomanage.setBackgroundResource(R.drawable.deviceselect2);
						nomanage.setTextColor(Color.BLACK);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect2);
						tempalarm.setTextColor(Color.BLACK);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
						humidityalarm.setTextColor(Color.BLACK);					
						powalarm.setBackgroundResource(R.drawable.deviceselect1);
						powalarm.setTextColor(Color.WHITE);
						outagealarm.setBackgroundResource(R.drawable.deviceselect2);
						outagealarm.setTextColor(Color.BLACK);
						comalarm.setBackgroundResource(R.drawable.deviceselect2);
						comalarm.setTextColor(Color.BLACK);
						prealarm.setBackgroundResource(R.drawable.deviceselect2);
						prealarm.setTextColor(Color.BLACK);
						todayalarm.setBackgroundResource(R.drawable.deviceselect2);
						todayalarm.setTextColor(Color.BLACK);
						// Power, outage and communication filters pass a bare type code instead of
						// an orstr list, so it lands directly as the alamType value.
						condition = "B";
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);						
					}else if(checkedId == R.id.outagealarm){
						nomanage.setBackgroundResource(R.drawable.deviceselect2);
						nomanage.setTextColor(Color.BLACK);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect2);
						tempalarm.setTextColor(Color.BLACK);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
						humidityalarm.setTextColor(Color.BLACK);
						powalarm.setBackgroundResource(R.drawable.deviceselect2);
						powalarm.setTextColor(Color.BLACK);
						outagealarm.setBackgroundResource(R.drawable.deviceselect1);
						outagealarm.setTextColor(Color.WHITE);
						comalarm.setBackgroundResource(R.drawable.deviceselect2);
						comalarm.setTextColor(Color.BLACK);
						prealarm.setBackgroundResource(R.drawable.deviceselect2);
						prealarm.setTextColor(Color.BLACK);
						todayalarm.setBackgroundResource(R.drawable.deviceselect2);
						todayalarm.setTextColor(Color.BLACK);
						condition = "S";
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);
					}else if(checkedId == R.id.comalarm){
						nomanage.setBackgroundResource(R.drawable.deviceselect2);
						nomanage.setTextColor(Color.BLACK);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect2);
						tempalarm.setTextColor(Color.BLACK);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
						humidityalarm.setTextColor(Color.BLACK);
						powalarm.setBackgroundResource(R.drawable.deviceselect2);
						powalarm.setTextColor(Color.BLACK);
						outagealarm.setBackgroundResource(R.drawable.deviceselect2);
						outagealarm.setTextColor(Color.BLACK);
						comalarm.setBackgroundResource(R.drawable.deviceselect1);
						comalarm.setTextColor(Color.WHITE);
						prealarm.setBackgroundResource(R.drawable.deviceselect2);
						prealarm.setTextColor(Color.BLACK); 
						todayalarm.setBackgroundResource(R.drawable.deviceselect2);
						todayalarm.setTextColor(Color.BLACK);
						condition = "Z";
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);
					}else if(checkedId == R.id.prealarm){
						nomanage.setBackgroundResource(R.drawable.deviceselect2);
						nomanage.setTextColor(Color.BLACK);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect2);
						tempalarm.setTextColor(Color.BLACK);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
						humidityalarm.setTextColor(Color.BLACK);
						powalarm.setBackgroundResource(R.drawable.deviceselect2);
						powalarm.setTextColor(Color.BLACK);
						outagealarm.setBackgroundResource(R.drawable.deviceselect2);
						outagealarm.setTextColor(Color.BLACK);
						comalarm.setBackgroundResource(R.drawable.deviceselect2);
						comalarm.setTextColor(Color.BLACK);
						todayalarm.setBackgroundResource(R.drawable.deviceselect2);
						todayalarm.setTextColor(Color.BLACK);
						prealarm.setBackgroundResource(R.drawable.deviceselect1);
						prealarm.setTextColor(Color.WHITE);
						// Prealarm covers the YA variants of the temperature and humidity types,
						// which getDisplayData formats like their plain counterparts.
						condition = "&bm_dad$alamType_orstr=YAT;YAH;YASHT;YAHSHT";
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);
						
					}else if(checkedId == R.id.todayalarm){
						nomanage.setBackgroundResource(R.drawable.deviceselect2);
						nomanage.setTextColor(Color.BLACK);				
						tempalarm.setBackgroundResource(R.drawable.deviceselect2);
						tempalarm.setTextColor(Color.BLACK);
						humidityalarm.setBackgroundResource(R.drawable.deviceselect2);
						humidityalarm.setTextColor(Color.BLACK);
						powalarm.setBackgroundResource(R.drawable.deviceselect2);
						powalarm.setTextColor(Color.BLACK);
						outagealarm.setBackgroundResource(R.drawable.deviceselect2);
						outagealarm.setTextColor(Color.BLACK);
						comalarm.setBackgroundResource(R.drawable.deviceselect2);
						comalarm.setTextColor(Color.BLACK);
						prealarm.setBackgroundResource(R.drawable.deviceselect2);
						prealarm.setTextColor(Color.BLACK);
						todayalarm.setBackgroundResource(R.drawable.deviceselect1);
						todayalarm.setTextColor(Color.WHITE);
						condition = "&bm_dad$alamSendDatetime_begin=" + sdf.format(date);
						listView.setAdapter(null);
						nextflag = false;
						getListData(1);
					}					
				}
			});
			
			getListData(1);
			// Cleared only after the load has been started; the fetch itself continues on its own
			// thread.
			resumelock = 0;
		}		
	}
	
	/**
	 * Only the footer reacts to a tap. It is removed at once so it cannot start a second request
	 * while one is running, and initListView adds it back if pages remain. With page 3 loaded the
	 * request is for page 4, and nextflag makes the result append.
	 */
	public OnItemClickListener getOnItemClickListener() {
		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == listfooter) {
					nextflag = true;
					listView.removeFooterView(listfooter);
					getListData(alarmService.getPage() + 1);
				}
			}

		};
		return listener;
	}

	/**
	 * Long-pressing a data row opens dialog 6 and records the row's position in maposition; a long
	 * press on the footer does nothing. Returning false marks the long press as not consumed.
	 */
	public OnItemLongClickListener getOnItemLongClickListener() {
		OnItemLongClickListener listener = new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				if (view != listfooter) {
					showDialog(6);
					maposition = position;
				}
				return false;
			}
		};
		return listener;
	}

	/**
	 * Handles the choice in dialog 6: choice 0 calls setCurrentTabByTag with "TAB_HANDALARM" on
	 * the parent's th, and any other choice just closes the dialog. The parent activity must be a
	 * MainTabActivity or the cast throws.
	 */
	@Override
	DialogInterface.OnClickListener getFavoriteListener() {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dialog 6 is the one the long press showed, whatever the filter.
				dismissDialog(6);
				switch(which){
				case 0:
					((MainTabActivity)getParent()).th.setCurrentTabByTag("TAB_HANDALARM");
					break;
				default:
					break;
				}
			}
		};
		return l;
	}

	/**
	 * Keeps the base handling and also removes the footer, so no further page can be requested
	 * from it.
	 */
	@Override
	protected void exhand() {
		super.exhand();
		listView.removeFooterView(listfooter);
	}
	
	

}
