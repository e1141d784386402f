/*
 * Lets the user query devices, collected temperature and humidity readings, or alarms, page by
 * page through three service objects, shows the results in one of three lists, and prints the
 * loaded readings over Bluetooth. The radio buttons pick the tab; each tab's query button clears
 * its list, resets nextflag and calls getListData(1), which checks the time range and starts
 * QueryDataThread. That thread fills alllistData and signals handler, and initListView rebuilds
 * the display rows with getDisplayData and binds or refreshes the tab's adapter. Loading more
 * pages sets nextflag and requests page+1, so rows are appended to alllistData rather than
 * replacing it. Printing goes printBtn, toPrint, phandler, then print, which sorts, filters and
 * sends the text in timed chunks.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvolia.temporg.adapter.DevTbAdpter;
import com.welvolia.temporg.handler.PHandler;
import com.welvolia.temporg.receiver.BluetoothConnectActivityReceiver;
import com.welvolia.temporg.service.AlarmService;
import com.welvolia.temporg.service.BlueToothService;
import com.welvolia.temporg.service.DeviceService;
import com.welvolia.temporg.service.ITempmonitorService;
import com.welvolia.temporg.service.TemperatureService;
import com.welvolia.temporg.service.TempmonitorService;
import com.welvolia.temporg.thread.TvUpdateThread;
import com.welvolia.temporg.util.DateUtils;
import com.welvolia.temporg.util.EncryStrUtils;
import com.welvolia.temporg.util.InputTools;
import com.welvolia.temporg.util.TempDataUtils;
import com.widget.time.JudgeDate;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SelectListActivity extends PrintActivity {
	public static boolean isPrint2BarCode = false;
	private Button printSetBtn;
	private Button printBtn;
	private EditText datetimefiled;
	/**
	 * Each adapter is rebuilt on a fresh query (nextflag false) and only notified on paged loads,
	 * so it must exist before any load that runs with nextflag true.
	 */
	private DeviceAdapter deviceAdapter;
	private TempAdapter tempAdapter;
	private SelAlarmAdapter alarmAdapter;
	/**
	 * getPage and getPageCount on these services reflect the last page fetched. They drive the
	 * list footer, hasNextPage and every page+1 request.
	 */
	private ITempmonitorService deviceService;
	private ITempmonitorService alarmService;
	private ITempmonitorService temperatureService;
	private RadioGroup radioGroup;
	private RadioButton devsel;
	private RadioButton tempsel;
	private RadioButton alarmsel;
	private LinearLayout devll;
	private DevTbAdpter devTbAdpter;
	/**
	 * deviceno1, deviceno2 and deviceno3 all take their suggestions from the one devTbAdpter.
	 */
	private AutoCompleteTextView deviceno1;
	private EditText devicename;
	private EditText lowelecthreshold;
	private EditText highthreshold;
	private EditText electhreshold;
	private Button devbtn;
	private LinearLayout templl;
	private AutoCompleteTextView deviceno2;
	private EditText gatherbegin;
	private EditText gatherend;
	private Button tempbtn;
	private LinearLayout alarmll;
	private AutoCompleteTextView deviceno3;
	private EditText alarmbegin;
	private EditText alarmend;
	/**
	 * Holds a label chosen in dialog 9, not a code; QueryDataThread maps the label to the alarm
	 * type codes it sends.
	 */
	private EditText alarmtype;
	private Button alarmbtn;
	/**
	 * listView1 shows devices, listView2 shows readings with pull-to-refresh, and listView3 shows
	 * alarms.
	 */
	private ListView listView1;
	private PullToRefreshListView listView2;
	private ListView listView3;
	/**
	 * Built in onCreate around blueToothService. toPrint sends it message 1 once the print data is
	 * ready.
	 */
	public  Handler phandler;
	private TextView tv_status;
	private Thread tv_update;
	/**
	 * Copied from th.getPrintOption(); initPrintOption stores its four values in CustomApplication
	 * statics, which toPrint and print read.
	 */
	private Map<String, Object> printOption;
	/**
	 * print() fills this with a sorted, interval-filtered copy of alllistData; the confirm
	 * dialog's count and the text sent both come from it.
	 */
	List<Map<String, String>> printDataList; // 打印的数据
	
	
	private void initPrintOption() {
		printOption = th.getPrintOption();
		// Each value is read through string concatenation and Integer.valueOf, so either an
		// Integer or a numeric String parses. A missing key becomes "null", and Integer.valueOf
		// then throws NumberFormatException.
		CustomApplication.printTimeIntval=Integer.valueOf(printOption.get("printTimeIntval")+"");
		CustomApplication.printRhFlag=Integer.valueOf(printOption.get("printRhFlag")+"");
		CustomApplication.printType=Integer.valueOf(printOption.get("printType")+"");
		CustomApplication.printTime=Integer.valueOf(printOption.get("printTime")+"");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs the window feature requested before setContentView, so these two calls
		// must stay in this order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectlistlayout);
		
		//获取打印配置
		initPrintOption();
		printSetBtn=(Button) findViewById(R.id.printSet);
		printSetBtn.setOnClickListener(new PrintSetBtnOnClickListener());
		printBtn=(Button) findViewById(R.id.print);
		printBtn.setOnClickListener(new PrintBtnOnClickListener());
		
		// Creates the service only if none exists, so an existing instance is kept.
		if(blueToothService==null){
			blueToothService = new BlueToothService(this);
		}
		// Discovery, bonding, scan-mode, adapter-state and pairing-request broadcasts go to a
		// receiver that is handed the service and printBtn.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);	
	    filter.addAction(BlueToothService.ACTION_PAIRING_REQUEST);
	    registerReceiver(new BluetoothConnectActivityReceiver(this, blueToothService, printBtn), filter);
	   
	    radioGroup = (RadioGroup) findViewById(R.id.rg);
	    devsel = (RadioButton) findViewById(R.id.devsel);
	    tempsel = (RadioButton) findViewById(R.id.tempsel);
	    alarmsel = (RadioButton) findViewById(R.id.alarmsel);
	    
	    listView1 = (ListView) findViewById(R.id.listView1);
	    listView2 = (PullToRefreshListView) findViewById(R.id.listView2);
	    listView3 = (ListView) findViewById(R.id.listView3);
	    
	    // Item clicks load the next page when the footer is clicked. Long clicks on device and
	    // alarm rows open the favorite dialogs (ids 5 and 7).
	    listView1.setOnItemClickListener(getOnItemClickListener1());
	    listView2.setOnItemClickListener(getOnItemClickListener2());
	    listView3.setOnItemClickListener(getOnItemClickListener3());
	    
	    listView1.setOnItemLongClickListener(getOnItemLongClickListener1());
	    // Only a pull down at the top of the list triggers loading. The labels are set on the
	    // start (header) loading layout alone, via getLoadingLayoutProxy(true, false).
	    listView2.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    	listView2.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉加载更多");
	    	listView2.getLoadingLayoutProxy(true, false).setPullLabel("");
	    	listView2.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
	    	listView2.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以加载更多");
	    	final ListView actualListView = listView2.getRefreshableView();
	    	listView2.setOnRefreshListener(new TempListViewOnRefreshListener2());
	    	
	    listView3.setOnItemLongClickListener(getOnItemLongClickListener3());
	    
	    deviceService=new DeviceService();
	    alarmService=new AlarmService();
	    temperatureService=new TemperatureService();
	    
		radioGroup.setOnCheckedChangeListener(new RgOnCheckedChangeListener());
		
		// The panel fields used below (devll, deviceno1 and so on) are looked up later in
		// onCreate. That only works because these listeners run after onCreate returns.
		devsel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				devll.setVisibility(View.VISIBLE);
				templl.setVisibility(View.GONE);
				alarmll.setVisibility(View.GONE);
				listView1.setVisibility(View.GONE);
				listView2.setVisibility(View.GONE);
				printBtn.setVisibility(View.GONE);
				listView3.setVisibility(View.GONE);
				
				deviceno1.setText("");
				devicename.setText("");
				lowelecthreshold.setText("");
				highthreshold.setText("");
				electhreshold.setText("");
				tv_status.setVisibility(View.GONE);
			}
		});
		// Unlike the other two tabs, this one keeps its fields, so values typed earlier or filled
		// by resumeMethod survive a tab switch.
		tempsel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				devll.setVisibility(View.GONE);
				templl.setVisibility(View.VISIBLE);
				alarmll.setVisibility(View.GONE);
				listView1.setVisibility(View.GONE);
				listView2.setVisibility(View.GONE);
				printBtn.setVisibility(View.GONE);
				listView3.setVisibility(View.GONE);
				tv_status.setVisibility(View.VISIBLE);
			}
		});
		alarmsel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				devll.setVisibility(View.GONE);
				templl.setVisibility(View.GONE);
				alarmll.setVisibility(View.VISIBLE);
				listView1.setVisibility(View.GONE);
				listView2.setVisibility(View.GONE);
				printBtn.setVisibility(View.GONE);
				listView3.setVisibility(View.GONE);
				
				deviceno3.setText("");
				alarmbegin.setText("");
				alarmend.setText("");
				alarmtype.setText("");
				tv_status.setVisibility(View.GONE);
			}
		});


		//设备信息
		devll = (LinearLayout) findViewById(R.id.devll);
		// A null cursor and flags 0 are passed here; the one adapter feeds all three device-number
		// fields.
		devTbAdpter = new DevTbAdpter(this,th,null,0);
		deviceno1=(AutoCompleteTextView)findViewById(R.id.deviceno1);
		deviceno1.setAdapter(devTbAdpter);
		devicename = (EditText) findViewById(R.id.devicename);
		lowelecthreshold = (EditText) findViewById(R.id.lowelecthreshold);
		highthreshold = (EditText) findViewById(R.id.highthreshold);
		electhreshold = (EditText) findViewById(R.id.electhreshold);
		devbtn = (Button) findViewById(R.id.devbtn);
		devbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Detaching the adapter and clearing nextflag makes QueryDataThread replace
				// alllistData, and makes initListView build a new adapter.
				listView1.setAdapter(null);
				nextflag=false;
				getListData(1);
			}
		});
		
		//采集信息
		templl = (LinearLayout) findViewById(R.id.templl);
		deviceno2=(AutoCompleteTextView)findViewById(R.id.deviceno2);
		deviceno2.setAdapter(devTbAdpter);
		// Picking a suggestion here fills the collection time range (see
		// DevicenoOnItemClickListener).
		deviceno2.setOnItemClickListener(new DevicenoOnItemClickListener());
		
		gatherbegin=(EditText)findViewById(R.id.gatherbegin);
		// Each date field gets its own listener instance, which opens the wheel time picker.
		gatherbegin.setOnClickListener(new OnDateEditClickListener());
		gatherend=(EditText)findViewById(R.id.gatherend);
		gatherend.setOnClickListener(new OnDateEditClickListener());
		tempbtn=(Button)findViewById(R.id.tempbtn);
		tempbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				listView2.setAdapter(null);
				nextflag=false;
				getListData(1);
			}
		});
		
		//报警信息
		alarmll = (LinearLayout) findViewById(R.id.alarmll);
		deviceno3=(AutoCompleteTextView)findViewById(R.id.deviceno3);
		deviceno3.setAdapter(devTbAdpter);
		alarmbegin=(EditText)findViewById(R.id.alarmbegin);
		alarmbegin.setOnClickListener(new OnDateEditClickListener());
		alarmend=(EditText)findViewById(R.id.alarmend);
		alarmend.setOnClickListener(new OnDateEditClickListener());
		alarmtype=(EditText)findViewById(R.id.alarmtype);
		// Opens the single-choice type dialog (id 9) instead of letting the user type.
		alarmtype.setOnClickListener(getTypeClickListener());
		alarmbtn=(Button)findViewById(R.id.alarmbtn);
		alarmbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				listView3.setAdapter(null);
				nextflag=false;
				getListData(1);
			}
		});
		
		phandler=new PHandler(blueToothService,this);
		tv_status=(TextView) findViewById(R.id.tv_status);
		// The thread receives tv_status and printBtn, so it can update both while it runs.
		tv_update =new TvUpdateThread(blueToothService, this, tv_status,printBtn);
		tv_update.start();
		
		// Both calls select the readings tab and fire RgOnCheckedChangeListener, which is already
		// registered, so the tab styles are applied. The panel and list visibility is then set by
		// hand, because nothing else does it here.
		tempsel.setChecked(true);
		radioGroup.check(R.id.tempsel);
		devll.setVisibility(View.GONE);
		templl.setVisibility(View.VISIBLE);
		alarmll.setVisibility(View.GONE);
		listView1.setVisibility(View.GONE);
		listView2.setVisibility(View.GONE);
		printBtn.setVisibility(View.GONE);
		listView3.setVisibility(View.GONE);
		
		deviceno2.setText("");
		gatherbegin.setText("");
		gatherend.setText("");
		tv_status.setVisibility(View.VISIBLE);
		new BaseListActivity.UpdateTextTask(this).execute();
		
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called through showDialog(id). Android caches the dialog per id after it is first
		// created, so each case runs once per activity. An id with no case still gets a dialog
		// with only the title.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		switch (id) {
		case 2:
			builder.setMessage("登录成功！");
			builder.setNeutralButton("确 定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			break;
		case 4:
			builder.setMessage("您的网络不给力，请检查网络。");
			builder.setNeutralButton("确 定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		case 3:
			builder.setNeutralButton("确 定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		case 5:// 收藏
			// The single "收 藏" item saves the device row at maposition through
			// getFavoriteListener1.
			builder.setItems(new String[] { "收 藏" }, getFavoriteListener1());
			builder.setNeutralButton("取 消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(5);
						}
					});
			break;
		case 7:// 收藏报警
			builder.setItems(new String[] { "收 藏" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// maposition is set by the alarm long-click listener just after showDialog(7).
					// The item is tapped later, so the index is current by then.
					th.saveAlarm(alllistData.get(maposition));
					Toast.makeText(SelectListActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				}
			});
			builder.setNeutralButton("取 消", null);
			break;
		case 9:// 报警类型
			// The label order must match the index checks in getOnTypeSetListener. Item 0 starts
			// checked.
			builder.setSingleChoiceItems(new String[] {
					"温度报警"
	    			,"电量报警"
	    			,"湿度报警"
	    			,"温度恢复"
	    			,"湿度恢复"
	    			,"断电报警"
	    			,"通讯中断"
	    			,"预报警"
			}, 0, getOnTypeSetListener());
			builder.setCancelable(true);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			break;
		case 10:
			builder.setMessage("验证身份失败，请重试.");
			builder.setNeutralButton("确 定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The failure counter is reset before toStartactivity runs.
							linkcount = 0;
							toStartactivity();
						}
					});
			break;
		}
		// The built dialog is also kept in the inherited dialog field.
		dialog = builder.create();
		return dialog;
	}
	/**
	 * Fetches every remaining collection-data page before printing. Only print type 1 loads data,
	 * on a worker thread that sends message 1 to phandler once the pages are in; the other types
	 * send it at once.
	 */
	private void toPrint(){
		
		switch(CustomApplication.printType){
		
		case 1:
		try {
				// getPageCount comes from the last readings query; more than 20 pages stops before
				// anything loads. At the 20 rows per page stated in the readings toast, that caps
				// a print at 400 loaded rows.
				if(temperatureService.getPageCount()>20){
					Toast.makeText(SelectListActivity.this, "一次加载打印数据不能超过20页，请重新选取采集时间段分批打印!", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(SelectListActivity.this, "加载打印数据请稍候...!", Toast.LENGTH_SHORT).show();
				new Thread() {
					public void run() {
						try {
							// Each pass asks for the page after the last loaded one and appends
							// it; handler (message 1) shows it. hasNextPage is set here as
							// initListView sets it, which ends the loop; an empty or null page
							// ends it early.
							while(isHasNextPage()){
								// Setting nextflag makes a later initListView refresh the existing
								// tempAdapter instead of building a new one.
								nextflag = true;
								List<NameValuePair> parameters = new ArrayList<NameValuePair>();
								// The parameters are rebuilt from the current panel fields, so
								// they need to match the query that produced the pages already
								// loaded.
								parameters.add(new BasicNameValuePair("bm_dtd$device$devNum", deviceno2.getText().toString()));
								parameters.add(new BasicNameValuePair("bm_dtd$devTempDatetime_begin_date", gatherbegin.getText().toString()));
								parameters.add(new BasicNameValuePair("bm_dtd$devTempDatetime_end_date", gatherend.getText().toString()));
								// Example: after page 3 is loaded, getPage() is 3 and this pass
								// asks for page 4.
								parameters.add(new BasicNameValuePair("page", String.valueOf(temperatureService.getPage() + 1)));
								listData = temperatureService.getList(parameters);
								if (listData == null || listData.isEmpty()) {
									break;
								} else {
									alllistData.addAll(listData);
									// Example: with 5 pages, after page 5 is added getPage() is 5,
									// 5 < 5 is false, and the loop stops.
									setHasNextPage(temperatureService.getPage() < temperatureService.getPageCount());
									handler.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Queued after the pages' messages, so printing starts once they are shown.
						phandler.sendEmptyMessage(1);
					}
				}.start();
				return;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Case 1 gets here only when its load could not start; it runs on into case 2, which
		// does nothing, so both reach the message below.
		case 2:
			
			break;
		}
		// Print types other than 1 skip loading and reach this line directly.
		phandler.sendEmptyMessage(1);
	}

	void getListData(int page) {
		
		// The progress dialog stays up until initListView dismisses it, or until a validation
		// return below closes it.
		pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		// Only the readings tab checks its inputs: both times must be set, and the span may be at
		// most seven days.
		if (tempsel.isChecked()) {
			String beginDateStr = gatherbegin.getText() + "";
			String endDateStr = gatherend.getText() + "";
			if (beginDateStr.length() ==0||  endDateStr.length()==0) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "采集开始结束时间不能为空!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				Date beginDate = DateUtils.parseStringToDate(beginDateStr, "yyyy-MM-dd HH:mm");
				Date endDate = DateUtils.parseStringToDate(endDateStr, "yyyy-MM-dd HH:mm");
				int crossDay=7;
				// 7*24*60*60*1000 is 604,800,000 ms, well within int range. Times exactly seven
				// days apart pass, and one minute more is rejected. An end earlier than the start
				// gives a negative difference and is not rejected here.
				if (endDate.getTime() - beginDate.getTime() > crossDay*24*60*60*1000) {
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "采集时间段不能超过" + crossDay + "天!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		new QueryDataThread(this, page).start();
	}

	/**
	 * 重写 根据返回数据生成adapter
	 */
	@Override
	void initListView() {
		// data is emptied and refilled from the whole of alllistData on every call, so a paged
		// load rebuilds the full display list. The adapters are built over this same list object,
		// which lets notifyDataSetChanged show the new rows.
		data.clear();
		data.addAll(getDisplayData());
		
		if (devsel.isChecked()) {
			// Each key in from is bound to the view id at the same index in to; the keys are those
			// getDisplayData puts in each row map.
			String[] from = new String[] { "deviceno1", "deviceno2", "devicename", "devicegroup", "tempthreshold", "electhreshold", "status" };
			int[] to = new int[] { R.id.deviceno1, R.id.deviceno2, R.id.devicename, R.id.devicegroup, R.id.tempthreshold,R.id.electhreshold, R.id.status };
			
			if (nextflag) {
				deviceAdapter.notifyDataSetChanged();
			} else {
				deviceAdapter = new DeviceAdapter(this, data, R.layout.devicelistlinelayout, from, to);
				listView1.setAdapter(deviceAdapter);
			}
			// 没有下一页了，则去掉listfooter
			if (deviceService.getPage() >= deviceService.getPageCount() || data.size() <= 0) {
				listView1.removeFooterView(listfooter);
			} else {
				// The count check stops a second copy of the shared footer from being added.
				if (listView1.getFooterViewsCount() < 1)
					listView1.addFooterView(listfooter);
			}
			if (nextflag) {
				deviceAdapter.notifyDataSetChanged();
			} else {
				deviceAdapter = new DeviceAdapter(this, data, R.layout.devicelistlinelayout, from, to);
				listView1.setAdapter(deviceAdapter);
			}
			
			listView1.setVisibility(View.VISIBLE);
			
			printBtn.setVisibility(View.GONE);
		} else if (tempsel.isChecked()) {
			String[] from = new String[] { "deviceno1", "deviceno2", "devicename", "alarmvalue", "threshold", "humiditythreshold", "devicegroup", "gatherfreq", "reportime" };
			int[] to = new int[] { R.id.deviceno1, R.id.deviceno2, R.id.devicename, R.id.alarmvalue, R.id.threshold, R.id.humiditythreshold, R.id.devicegroup, R.id.gatherfreq, R.id.reportime };
			if (nextflag) {
				tempAdapter.notifyDataSetChanged();
			} else {
				tempAdapter = new TempAdapter(this, data, R.layout.templistlinelayout, from, to);
				listView2.setAdapter(tempAdapter);
			}

			// The readings tab uses hasNextPage and a toast instead of a footer; pulling down
			// reads hasNextPage. Example: with pageCount 5 and currentPage 2, the toast reports
			// page 2 of 5 and hasNextPage becomes true.
			int currentPage = temperatureService.getPage();
			int pageCount = temperatureService.getPageCount();

			if (currentPage >= pageCount || data.size() <= 0) {
				setHasNextPage(false);
				Toast.makeText(getApplicationContext(), "共" + pageCount+"页"+temperatureService.getRowCount() + "记录，已全部加载！", Toast.LENGTH_SHORT).show();
			} else {
				// The range text shows the last row's time first and the first row's time second.
				String beginTempDatatime = alllistData.get(0).get("devTempDatetime");
				String lastTempDatatime = alllistData.get(alllistData.size() - 1).get("devTempDatetime");
				
				Toast.makeText(getApplicationContext(), "共" + pageCount + "页，已加载到第" + currentPage + "页，\n每页20条记录,共"
						+ temperatureService.getRowCount() + "条记录，\n采集时间："+lastTempDatatime +" 到 "+beginTempDatatime+"，\n向下拉动加载更多!", Toast.LENGTH_SHORT).show();
				setHasNextPage(true);
			}

		
			if (nextflag) {
				tempAdapter.notifyDataSetChanged();
			} else {
				tempAdapter = new TempAdapter(this, data, R.layout.templistlinelayout, from, to);
				listView2.setAdapter(tempAdapter);
			}
			listView2.setVisibility(View.VISIBLE);
			
			printBtn.setVisibility(View.VISIBLE);						
			InputTools.HideKeyboard(listView2);
		} else if (alarmsel.isChecked()) {
			String[] from = new String[] { "deviceno1", "deviceno2", "devicename", "alarmvalue", "threshold", "devicegroup", "reportime" };
			int[] to = new int[] { R.id.deviceno1, R.id.deviceno2, R.id.devicename, R.id.alarmvalue, R.id.threshold, R.id.devicegroup, R.id.reportime };
			
			if (nextflag) {
				alarmAdapter.notifyDataSetChanged();
			} else {
				alarmAdapter = new SelAlarmAdapter(this, data, R.layout.alarmlistlinelayout, from, to);
				listView3.setAdapter(alarmAdapter);
			}
			
			// 没有下一页了，则去掉listfooter
			if (alarmService.getPage() >= alarmService.getPageCount() || data.size() <= 0) {
				listView3.removeFooterView(listfooter);
			} else {
				if (listView3.getFooterViewsCount() < 1)
					listView3.addFooterView(listfooter);
			}
			if (nextflag) {
				alarmAdapter.notifyDataSetChanged();
			} else {
				alarmAdapter = new SelAlarmAdapter(this, data, R.layout.alarmlistlinelayout, from, to);
				listView3.setAdapter(alarmAdapter);
			}
			
			listView3.setVisibility(View.VISIBLE);
			
			printBtn.setVisibility(View.GONE);
		} 
		// After any load every query panel is hidden, leaving only the result list on screen.
		devll.setVisibility(View.GONE);
		templl.setVisibility(View.GONE);
		alarmll.setVisibility(View.GONE);

		pd.dismiss();
	}

	/**
	 * 根据alllistData数据生成用于显示的数组
	 */
	 List<Map<String, Object>> getDisplayData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (devsel.isChecked()) {
			for (int i = 0; i < alllistData.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, String> dataMap = alllistData.get(i);

				// The first seven characters go to deviceno1 and the rest to deviceno2. Example:
				// "12345678901" gives "1234567" and "8901". A number of seven characters or fewer
				// goes whole into deviceno1 with an empty deviceno2, and a null devNum throws
				// NullPointerException.
				String devNum = dataMap.get("devNum");
				if (devNum.length() > 7) {
					String deviceno1 = devNum.substring(0, 7);
					map.put("deviceno1", deviceno1);
					String deviceno2 = devNum.substring(7);
					map.put("deviceno2", deviceno2);
				} else {
					map.put("deviceno1", devNum);
					map.put("deviceno2", "");
				}

				String devicename = dataMap.get("devName");
				map.put("devicename", devicename);

				String devicegroup = dataMap.get("devGroupVoName");
				map.put("devicegroup", devicegroup);

				// String concatenation turns a missing bound into the text "null℃".
				String tempthreshold = dataMap.get("tempLower") + "℃" + "-" + dataMap.get("tempHight") + "℃";
				map.put("tempthreshold", tempthreshold);
				
				String electhreshold = dataMap.get("batteryLower")+"%";
				map.put("electhreshold", electhreshold);
				
				String status = dataMap.get("devState");
				map.put("status", status);
				list.add(map);
			}
		}
		else  if (tempsel.isChecked()) {
			for (int i = 0; i < alllistData.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, String> dataMap = alllistData.get(i);

				String devTempData = dataMap.get("devTempData");
				String rh=dataMap.get("rh");
				String alarmvalue =devTempData + "℃";
				// Humidity is added on a second line only when rh is present. Example: "25.3" and
				// "60" give "25.3℃\n60%Rh".
				if(rh!=null&&!rh.isEmpty()){
					alarmvalue=alarmvalue+"\n"+rh+"%Rh";
				}
				map.put("alarmvalue", alarmvalue);
				
				String devNum = dataMap.get("devNum");
				if (devNum.length() > 7) {
					String deviceno1 = devNum.substring(0, 7);
					map.put("deviceno1", deviceno1);
					String deviceno2 = devNum.substring(7);
					map.put("deviceno2", deviceno2);
				} else {
					map.put("deviceno1", devNum);
					map.put("deviceno2", "");
				}

				String devicename = dataMap.get("devName");
				map.put("devicename", devicename);

				String threshold = dataMap.get("tempLower") + "℃" + "-" + dataMap.get("tempHight") + "℃";
				map.put("threshold", threshold);

				String humiditythreshold= dataMap.get("rhLower") + "%Rh"  + "-" + dataMap.get("rhHight") + "%Rh";
				map.put("humiditythreshold", humiditythreshold);
				
				String devicegroup = dataMap.get("devGroupVoName");
				map.put("devicegroup", devicegroup);

				String gatherfreq = dataMap.get("devTempDatetime");
				map.put("gatherfreq", gatherfreq);

				String reportime = dataMap.get("serverDatatime");
				map.put("reportime", reportime);
				list.add(map);
			}
		} else if (alarmsel.isChecked()) {
			
			for (int i = 0; i < alllistData.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, String> dataMap = alllistData.get(i);
				String devTempData=dataMap.get("alarmvalue");
				// These groups match the codes QueryDataThread sends. T, H, YAT and YAH get ℃;
				// SHT, HSHT, YASHT and YAHSHT get %RH; B gets %; S, Z and any other code show the
				// raw value. A null alamType throws NullPointerException at the first equals.
				if(dataMap.get("alamType").equals("T") || dataMap.get("alamType").equals("H")||dataMap.get("alamType").equals("YAT")||dataMap.get("alamType").equals("YAH")){
					String alarmvalue=devTempData + "℃";
					map.put("alarmvalue", alarmvalue);
				}
				else if(dataMap.get("alamType").equals("SHT")||dataMap.get("alamType").equals("HSHT")||dataMap.get("alamType").equals("YASHT")||dataMap.get("alamType").equals("YAHSHT")){
					String alarmvalue=devTempData + "%RH";
					map.put("alarmvalue", alarmvalue);
				}
				else if(dataMap.get("alamType").equals("B")){
					String alarmvalue=devTempData + "%";
					map.put("alarmvalue", alarmvalue);
				}
				else if( dataMap.get("alamType").equals("S")||dataMap.get("alamType").equals("Z")){
					String alarmvalue=devTempData ;
					map.put("alarmvalue", alarmvalue);
				}
				else{
					map.put("alarmvalue", devTempData);
				}
				String devNum = dataMap.get("devNum");
				if (devNum.length() > 7) {
					String deviceno1 = devNum.substring(0, 7);
					map.put("deviceno1", deviceno1);
					String deviceno2 = devNum.substring(7);
					map.put("deviceno2", deviceno2);
				} else {
					map.put("deviceno1", devNum);
					map.put("deviceno2", "");
				}

				String devicename = dataMap.get("devName");
				map.put("devicename", devicename);
				
				if(dataMap.get("alamType").equals("T") || dataMap.get("alamType").equals("H")||dataMap.get("alamType").equals("YAT")||dataMap.get("alamType").equals("YAH")){
					String threshold = dataMap.get("tempLower") + "℃" + "-" + dataMap.get("tempHight") + "℃";
					map.put("threshold", threshold);
				}else if(dataMap.get("alamType").equals("SHT")||dataMap.get("alamType").equals("HSHT")||dataMap.get("alamType").equals("YASHT")||dataMap.get("alamType").equals("YAHSHT")){
					// Humidity thresholds are read from the same tempLower and tempHight keys and
					// only get the %RH unit.
					String threshold = dataMap.get("tempLower") + "%RH" + "-" + dataMap.get("tempHight") + "%RH";
					map.put("threshold", threshold);
				}else if(dataMap.get("alamType").equals("B") ){
					String threshold = dataMap.get("tempLower") + "%";
					map.put("threshold", threshold);
				}else if(dataMap.get("alamType").equals("S") || dataMap.get("alamType").equals("Z") ){
					// For S and Z the sent content stands in as the threshold; for other codes
					// threshold is left out of the map.
					String threshold = dataMap.get("alamSendContent");
					map.put("threshold", threshold);
				}
				
				String devicegroup = dataMap.get("devGroupVoName");
				map.put("devicegroup", devicegroup);

				String reportime = dataMap.get("alamSendDatetime");
				map.put("reportime", reportime);
				list.add(map);
			}
		}
		
		return list;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener1() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This is an identity check, so only the shared footer view counts as a request
				// for more.
				if (view == listfooter) {
					nextflag = true;
					// Removing the footer stops repeat clicks during the load; initListView adds
					// it back if more pages remain.
					listView1.removeFooterView(listfooter);
					int page = deviceService.getPage() + 1;
					getListData(page);
				} else {
					// With no header views, position equals the index in alllistData. The detail
					// tab needs the parent to be a MainTabActivity, or the cast fails.
					maposition = position;
					DeviceDetailActivity.resumelock=1;
					((MainTabActivity) getParent()).mainmenu.setVisibility(View.GONE);
					((MainTabActivity) getParent()).th.setCurrentTabByTag("TAB_DEVICEDETAIL");
				}

			}
		};
		return listener;
	}
	public AdapterView.OnItemClickListener getOnItemClickListener2() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view == listfooter) {
					nextflag = true;
					// Footers on this list live on the inner ListView, so the footer is removed
					// there. Clicking a readings row does nothing.
					final ListView actualListView = listView2.getRefreshableView();
					actualListView.removeFooterView(listfooter);
					int page = temperatureService.getPage() + 1;
					getListData(page);
					
				}

			}
		};
		return listener;
	}
	public AdapterView.OnItemClickListener getOnItemClickListener3() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view == listfooter) {
					nextflag = true;
					listView3.removeFooterView(listfooter);
					int page = alarmService.getPage() + 1;
					getListData(page);
				}

			}
		};
		return listener;
	}
	
	/**
	 * The mode is PULL_FROM_START, so pulls arrive through onPullDownToRefresh. Both callbacks
	 * start GetDataTask, whose onPostExecute loads the next page when hasNextPage is set.
	 */
	class TempListViewOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView>{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.e("TAG", "onPullDownToRefresh");
			new GetDataTask().execute();
			listView2.onRefreshComplete();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.e("TAG", "onPullUpToRefresh");
			new GetDataTask().execute();
			listView2.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();

	}
	/**
	 * Runs only when resumelock is 1, which another screen sets before switching here. It resets
	 * paging, shows the readings query panel and pre-fills it from OrderListActivity.dataMap. It
	 * then clears the lock, so later resumes keep the user's state.
	 */
	public void resumeMethod() {
		if (resumelock == 1) {
			nextflag = false;
			alllistData.clear();
			
			radioGroup.check(R.id.tempsel);
			devll.setVisibility(View.GONE);
			templl.setVisibility(View.VISIBLE);
			alarmll.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);
			
			printBtn.setVisibility(View.GONE);
			
			listView3.setVisibility(View.GONE);
			Map<String, String> dataMap = OrderListActivity.dataMap;
			if (dataMap != null) {
				deviceno2.setText(dataMap.get("devNum"));
				String beginTimeStr = dataMap.get("beginTime");
				// A value in "yyyy-MM-dd HH:mm:ss" form (19 characters) is cut to its first 16,
				// which matches the picker's "yyyy-MM-dd HH:mm". Values of 17 characters or fewer
				// are left unset.
				if (beginTimeStr != null && beginTimeStr.length() > 17) {
					gatherbegin.setText(beginTimeStr.substring(0, 16));
				}
				String endTimeStr = dataMap.get("endTime");
				if (endTimeStr != null && endTimeStr.length() > 17) {
					gatherend.setText(endTimeStr.substring(0, 16));
				}
				
			}
			
			resumelock = 0;
		}
	}
	

	public AdapterView.OnItemLongClickListener getOnItemLongClickListener1() {
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
				// The footer is excluded, so maposition indexes alllistData directly. A row's long press
				// is consumed, so no item click follows.
				if (view != listfooter) {
					// showDialog runs before maposition is set, but the dialog item is tapped
					// later, so it reads the new position.
					showDialog(5);
					maposition = position;
					return true;
				}
				return false;
			}
		};
		return listener;
	}

	public AdapterView.OnItemLongClickListener getOnItemLongClickListener3() {
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
				// Returning false leaves the press unconsumed, so the item click listener also
				// runs; for a row, that listener does nothing.
				if (view != listfooter) {
					showDialog(7);
					maposition = position;
				}
				return false;
			}
		};
		return listener;
	}


	DialogInterface.OnClickListener getFavoriteListener1() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog(5);
				// Index 0 is the dialog's only item, "收 藏"; it saves the device record at
				// maposition through th.saveDevice.
				switch (which) {
				case 0:
					th.saveDevice(alllistData.get(maposition));
					Toast.makeText(SelectListActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		return listener;
	}

	/**
	 * 重设图片大小
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {  
       // Example: a 400×200 bitmap with w=200 gives scaleWidth = 200/400 = 0.5. createBitmap with
       // filter true returns a smoothed, scaled bitmap.
       int width = bitmap.getWidth();  
       int height = bitmap.getHeight();  
       int newWidth = w;  
       int newHeight = h;  
       float scaleWidth = ((float) newWidth) / width;  
       float scaleHeight = ((float) newHeight) / height;  
       Matrix matrix = new Matrix();  
       matrix.postScale(scaleWidth, scaleWidth); // 长和宽放大缩小的比例  
       return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
   }  
	
	/**
	 * Restyles the three tab buttons only, as FavoriteListActivity does: the checked one gets
	 * deviceselect1 with white text, the others deviceselect2 with black. Panels and loading are left
	 * to the click listeners and resumeMethod, since radioGroup.check(R.id.tempsel) fires this too.
	 */
	class RgOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each button is styled by comparing its id with checkedId. A checkedId of -1, which
			// RadioGroup passes when cleared, styles all three as unchecked.
			for (RadioButton rb : new RadioButton[] { devsel, tempsel, alarmsel }) {
				boolean checked = rb.getId() == checkedId;
				rb.setBackgroundResource(checked ? R.drawable.deviceselect1 : R.drawable.deviceselect2);
				rb.setTextColor(checked ? android.graphics.Color.WHITE : android.graphics.Color.BLACK);
			}
		}
	}
	class PrintBtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// scanDevices runs first, then the static paired-device set is checked. If it is
			// empty, the help text string is shown instead of printing.
			blueToothService.scanDevices();
			if(!BlueToothService.mPairedDevices.isEmpty()){
				toPrint();
			}else{
				Toast.makeText(SelectListActivity.this, getResources().getString(R.string.print_shuoming), Toast.LENGTH_SHORT).show();
			}
		}
	}
	class PrintSetBtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Setting the lock on NoticeListActivity and recording currentTag happen alongside the
			// switch to the print-settings tab.
			NoticeListActivity.resumelock=1;
			((MainTabActivity) getParent()).th.setCurrentTabByTag("TAB_PrintSet");
			MainTabActivity.currentTag="TAB_PrintSet";
		}
	}
	/**
	 * Runs the query off the UI thread. Results go to handler as message 1 (show list), 12 (no
	 * rows), 4 (exception) or 10 (login failed).
	 */
	class QueryDataThread extends Thread {
		private Context context;
		private int page;

		public QueryDataThread(Context context, int page) {
			this.context = context;
			this.page = page;

		}

		@Override
		public void run() {
			try {
				if (devsel.isChecked()) {
					// The device query goes as one query string. Only the device name is
					// URL-encoded (UTF-8); the number and thresholds go in as typed.
					String param = "bm_d$devNum_like=" + deviceno1.getText().toString()
							+ "&bm_d$devName_like=" + URLEncoder.encode(devicename.getText().toString(), "UTF-8") + "&bm_d$tempLower=" + lowelecthreshold.getText().toString()  + "&bm_d$tempHight=" + highthreshold.getText().toString() + "&bm_d$batteryLower=" + electhreshold.getText().toString()+ "&page=" + page;
					listData = deviceService.getList(param);
				} else if (tempsel.isChecked()) {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("bm_dtd$device$devNum", deviceno2.getText().toString()));
					parameters.add(new BasicNameValuePair("bm_dtd$devTempDatetime_begin_date", gatherbegin.getText().toString()));
					parameters.add(new BasicNameValuePair("bm_dtd$devTempDatetime_end_date", gatherend.getText().toString()));
					// page comes from the constructor: 1 for a fresh query, page+1 for a footer
					// click or a pull.
					parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
					listData = temperatureService.getList(parameters);
				} else if (alarmsel.isChecked()) {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("bm_dad$device$devNum", deviceno3.getText().toString()));
					parameters.add(new BasicNameValuePair("bm_dad$alamSendDatetime_begin", alarmbegin.getText().toString()));
					parameters.add(new BasicNameValuePair("bm_dad$alamSendDatetime_end", alarmend.getText().toString()));
					parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
					// "预报警" asks for all four pre-alarm codes, joined by ';', under
					// alamType_orstr. Each other label maps to one code, and an empty or unknown
					// label sends an empty alamType.
					if(alarmtype.getText().toString().equals("预报警") ){
						parameters.add(new BasicNameValuePair("bm_dad$alamType_orstr", "YAT;YAH;YASHT;YAHSHT" ));
					}else{
						String atype="";
						if(alarmtype.getText().toString().equals("温度报警")){
							atype="T";
						}else if(alarmtype.getText().toString().equals("电量报警")){
							atype="B";
						}else if(alarmtype.getText().toString().equals("湿度报警")){
							atype="SHT";
						}else if(alarmtype.getText().toString().equals("温度恢复")){
							atype="H";
						}else if(alarmtype.getText().toString().equals("湿度恢复")){
							atype="HSHT";
						}else if(alarmtype.getText().toString().equals("断电报警")){
							atype="S";
						}else if(alarmtype.getText().toString().equals("通讯中断")){
							atype="Z";
						}
						parameters.add(new BasicNameValuePair("bm_dad$alamType",  atype));
					}
					listData = alarmService.getList(parameters);
				}
				if (listData == null) {
					// linkcount counts null answers in a row. Trace: from 0, a null makes it 1 and
					// login() is tried; if login succeeds, run() repeats on this thread with the
					// same page. A second null makes it 2, and since that is over 1 it is reset to
					// 0 and message 10 is sent.
					if (isAutoLogin()) {
						linkcount++;
						if (linkcount > 1) {
							linkcount = 0;
							handler.sendEmptyMessage(10);
						} else {
							boolean loggedIn = login();
							if (loggedIn) {
								run();
							} else {
								handler.sendEmptyMessage(10);
							}
						}
					} else {
						handler.sendEmptyMessage(10);
					}
				} else {
					linkcount = 0;// an answer ends the failure run
					if (listData.isEmpty()) {
						// handler (message 12) closes the progress dialog and shows the toast on
						// the UI thread, so this thread ends.
						handler.obtainMessage(12, "无数据!").sendToTarget();
					} else {
						// nextflag picks appending a page or replacing the results of an earlier
						// query.
						if (nextflag) {
							alllistData.addAll(listData);
						} else {
							alllistData.clear();
							alllistData.addAll(listData);
						}
						handler.sendEmptyMessage(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}
		}
	}
	
	@Override
	public void print(){
		// print() prints whatever alllistData holds; the print button is only shown on the
		// readings tab.
		if (alllistData == null || alllistData.isEmpty()) {
			Toast.makeText(getApplicationContext(),"无打印数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sorting a copy keeps the displayed order of alllistData. Rows are ordered by ascending
		// devTempDatetime, which is parsed with seconds.
		Collections.sort(printDataList = new ArrayList<Map<String, String>>(alllistData),new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> o1, Map<String, String> o2) {
				String o1dateStr = o1.get("devTempDatetime");
				String o2dateStr = o2.get("devTempDatetime");
				Date o1Date = DateUtils.parseStringToDate(o1dateStr,  "yyyy-MM-dd HH:mm:ss");
				Date o2Date = DateUtils.parseStringToDate(o2dateStr,  "yyyy-MM-dd HH:mm:ss");
				return o1Date.compareTo(o2Date);
			}
		});
		// The dialog below counts the rows left after filterData with the configured interval, not
		// all loaded rows.
		printDataList = TempDataUtils.filterData(printDataList, CustomApplication.printTimeIntval);
		
		new AlertDialog.Builder(this)
				.setTitle("打印确认")
				.setMessage("确定打印" + printDataList.size() + "条记录吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() { // 添加确定按钮
							@Override
							public void onClick( DialogInterface dialog, int which) { // 确定按钮的响应事件

						    	Toast.makeText(getApplicationContext(), "打印数据中，请稍后", Toast.LENGTH_SHORT).show();
						    	
								pd = ProgressDialog.show(SelectListActivity.this, "系统提示", "打印数据中，请稍后...");
								/**每次将发送截取成300个字符，并且每隔1秒输出*/
								String printStr = TempDataUtils.getPrintStr(printDataList);
								// Example: 650 characters gives 650/300 = 2 with remainder 50, so
								// 3 chunks: [0,300), [300,600) and [600,650). 120 characters gives
								// one chunk with init set to 120. Exactly 600 gives 2 chunks.
								int init=300;
								int total=printStr.length();
								int cycelTotal=total / init;
								if(total%init!=0){
									cycelTotal++ ;
									if(total< init){
										init=printStr.length();
									}
								}
								Log.d("printStr",printStr);
								Handler blueOutHandler=new Handler();
			 					for(int i=0;i<cycelTotal;i++){
			 						int start=init*i;
			 						int end=init*(i+1);
			 						String onePrintStr ;
			 						// Only the last, short chunk takes the tail here; when end
			 						// equals total the else branch gives the same text.
			 						if(end>total){
			 							onePrintStr = printStr.substring(start);
									}else{
										onePrintStr = printStr.substring(start, init*(i+1));
									}
			 			
			 						// The handler is created on the UI thread, so the chunks run
			 						// there in order, 1000*i ms apart: chunk 0 at once, chunk 1
			 						// after one second, and so on.
			 						blueOutHandler.postDelayed(new BlueOutRunnable(onePrintStr,i,cycelTotal), 1 * 1000 * i);
			 					}
							}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() { // 添加取消按钮
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Declining stops the Bluetooth service; nothing is sent.
				blueToothService.stop();
				return;
			}
		}).show();
	}
	/**
	 * i is the chunk's index and total the chunk count, so only the last chunk stops Bluetooth and
	 * closes the progress dialog.
	 */
	class BlueOutRunnable implements Runnable {
 		 public String outStr;
 		private int i;
		private int total;
 		 public BlueOutRunnable(String outStr,int i,int total){
 			this.outStr=outStr;
 			this.i=i;
 			this.total=total;
 		}
 		 
 		@Override
 		public void run(){		
						// When EncryStrUtils.printType is "encrypt", the chunk goes as encrypted
						// bytes through write; otherwise it goes as text through bluePrint.
						if("encrypt".equals(EncryStrUtils.printType)){
							 byte[] out = EncryStrUtils.encryptStr(outStr);
							 blueToothService.write(out);
						}else{
							blueToothService.bluePrint(outStr);
						}
						if(i+1==total){
							 blueToothService.stop();
							if(pd!=null)
								pd.dismiss();
						}
		}
	}
	//下拉刷新
	class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // No background work is done; the point is to run onPostExecute on the UI thread after
            // the pull.
            return "";
        }
 
        @Override
        protected void onPostExecute(String result) {
             
        	if (isHasNextPage()) {
        		nextflag = true;
				int page = temperatureService.getPage() + 1;
				getListData(page);
        	}else{
        		Toast.makeText(getApplicationContext(), "共" + temperatureService.getPageCount() + "页"+temperatureService.getRowCount() + "记录，已全部加载！", Toast.LENGTH_SHORT).show();
        	}
             
            listView2.onRefreshComplete();
        }
    }
	
      public boolean isHasNextPage() {
			return hasNextPage;
		}
		public void setHasNextPage(boolean hasNextPage) {
			this.hasNextPage = hasNextPage;
		}
		/**
		 * Set by initListView on the readings tab and by the load loop in toPrint; read by
		 * GetDataTask and toPrint.
		 */
		private boolean hasNextPage=false;
	
	class  DevicenoOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row's text is captured here, and the device number is its part before
			// the first space.
			final TextView textview=(TextView)view;
			// The request runs on a worker thread; the times are filled in on the UI thread.
			new Thread() {
				public void run() {
					try {
						// Example: "1234567890 Cold room" gives "1234567890".
						String devNum=textview.getText().toString().split(" ")[0];
						final JSONObject jo=TempmonitorService.sendRequestStatic(
									"http://temp-monitor.example/admin/device/queryBeginMonitorTime.action?devNum="+devNum);
						// When a reply arrives, the end time is always set to now, and the start
						// time only if beginMonitorTime is non-empty. A null reply leaves both
						// fields alone.
						if(jo!=null){
							runOnUiThread(new Runnable() {
								public void run() {
									String beginMonitorTimeStr=jo.optString("beginMonitorTime");
									if(beginMonitorTimeStr!=null&&beginMonitorTimeStr.length()>0){
										Date beginMonitorTime=DateUtils.parseStringToDate(beginMonitorTimeStr,"yyyy-MM-dd HH:mm:ss");
										// Reformatting drops the seconds so the value matches the
										// "yyyy-MM-dd HH:mm" check in getListData.
										gatherbegin.setText(DateUtils.parseDateToString(beginMonitorTime, "yyyy-MM-dd HH:mm"));
									}
									gatherend.setText(DateUtils.getCurrentDateStr("yyyy-MM-dd HH:mm"));
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	//时间控件
	static class OnDateEditClickListener implements View.OnClickListener
	{
		/**
		 * These fields are reassigned on each click, so the OK button writes to the field that
		 * opened this picker.
		 */
		private EditText dateEditText;
		private WheelMain wheelMain;

		@Override
		public void onClick(View view)
		{
			InputTools.HideKeyboard(view);
			dateEditText=(EditText) view;
			View timepickerview = LayoutInflater.from(view.getContext()).inflate(R.layout.timepicker, null);
			// The view's context must be an Activity for this cast.
			ScreenInfo screenInfo = new ScreenInfo((Activity) view.getContext());
			wheelMain = new WheelMain(timepickerview, true);
			wheelMain.screenheight = screenInfo.getHeight();
			String time=dateEditText.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// The picker starts at the field's current value if it parses in the pattern,
			// otherwise at now.
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				calendar.setTime(DateUtils.parseStringToDate(time, "yyyy-MM-dd HH:mm"));
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			wheelMain.initDateTimePicker(year, month, day,hour,min);
			new AlertDialog.Builder(view.getContext()).setTitle("选择时间").setView(timepickerview)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dateEditText.setText(wheelMain.getTime());
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
		}
	}

	private DatePickerDialog.OnDateSetListener getOnDateSetListener() {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, so 1 is added. Example: monthOfYear 2 and
				// dayOfMonth 5 give "-03-05", each padded to two digits.
				int monthValue = monthOfYear + 1;
				String month = monthValue + "";
				if (monthValue < 10) {
					month = "0" + monthValue;
				}
				String day = dayOfMonth + "";
				if (dayOfMonth < 10) {
					day = "0" + dayOfMonth;
				}
				datetimefiled.setText(year + "-" + month + "-" + day);
			}
		};
		return listener;
	}

	public View.OnClickListener getTypeClickListener()
	{
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v)
			{
				// The clicked field is stored in datetimefiled; dialog 9's listener then writes
				// the chosen label into it.
				datetimefiled = (EditText) v;
				showDialog(9);
			}
		};
		return listener;
	}

	private DialogInterface.OnClickListener getOnTypeSetListener() {
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				// These indexes follow the item order in dialog 9, with index 7 being "预报警".
				if(which==0){
					datetimefiled.setText("温度报警");
				}else if(which==1){
					datetimefiled.setText("电量报警");
				}else if(which==2){
					datetimefiled.setText("湿度报警");
				}else if(which==3){
					datetimefiled.setText("温度恢复");
				}else if(which==4){
					datetimefiled.setText("湿度恢复");
				}else if(which==5){
					datetimefiled.setText("断电报警");
				}else if(which==6){
					datetimefiled.setText("通讯中断");
				}else if(which==7){
					datetimefiled.setText("预报警");
				}
				// Dismissing rather than removing keeps the cached dialog, so the last choice
				// stays checked the next time it opens.
				dismissDialog(9);
			}
		};
		return listener;
	}
	@Override
	protected void exhand() {
		super.exhand();
		// After the inherited handling, the footer is removed from the list of whichever tab is
		// checked. The readings footer sits on the inner ListView from getRefreshableView.
		if (devsel.isChecked()) {
			listView1.removeFooterView(listfooter);
		} else if (tempsel.isChecked()) {
			final ListView actualListView = listView2.getRefreshableView();
			actualListView.removeFooterView(listfooter);
		} else if (alarmsel.isChecked()) {
			listView3.removeFooterView(listfooter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
