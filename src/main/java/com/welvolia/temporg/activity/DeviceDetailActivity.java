/*
 * Shows one device's parameters and, under a radio group of tabs, its temperature records, a
 * temperature curve with threshold lines, and several filtered alarm lists, and can send records
 * to a Bluetooth printer. onResume picks the device map from BaseListActivity.alllistData. After
 * that, each tab change resets nextflag and calls getListData, whose worker thread queries ts or
 * as with a page number and merges the rows into the static detailalllistData. initListView, fed
 * by getListDisplayData, then refills the shared data list or the chart series, shows the view of
 * the checked tab and hides the rest. Paging depends on nextflag: a footer tap or a pull-up sets
 * it so the next page is appended instead of replacing the rows. Long-pressing a record on the
 * record tab stores its position and opens the print options dialog.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvolia.temporg.handler.PHandler1;
import com.welvolia.temporg.service.AlarmService;
import com.welvolia.temporg.service.BlueToothService;
import com.welvolia.temporg.service.ITempmonitorService;
import com.welvolia.temporg.service.TemperatureService;
import com.welvolia.temporg.thread.TvUpdateThread1;
import com.welvolia.temporg.util.EncryStrUtils;
import com.welvolia.temporg.util.TempDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 
 * @ClassName: DeviceDetailActivity
 * @Description: 设备详细数据
 */

public class DeviceDetailActivity extends BaseListActivity {

	/**
	 * Assigned an AlarmService in onCreate; every alarm tab queries it through getList, and its
	 * getPage and getPageCount decide whether the alarm lists show a footer.
	 */
	protected ITempmonitorService as;
	/**
	 * Adapter shared by all alarm tabs: rebuilt when nextflag is false and only notified when a
	 * page is appended, so a page-one load must have built it before any append.
	 */
	protected DevAlarmAdapter aa;
	/**
	 * Temperature record list, pulled down to reload page one and pulled up to append the next
	 * page.
	 */
	protected PullToRefreshListView listView1;
	/**
	 * Alarm lists by tab: listView2 shows rmalarm, listView3 elecalarm, listView4 hmalarm and
	 * prealarm, listView5 outagealarm and comalarm.
	 */
	protected ListView listView2;
	protected ListView listView3;
	protected ListView listView4;
	protected ListView listView5;
	/**
	 * Parameter panel; it is shown only by the parameter branch of the tab listener and hidden by
	 * initListView after every load.
	 */
	protected LinearLayout detailll;
	protected TextView deviceno;
	protected TextView devicename;
	protected TextView devicegroup;
	protected TextView tempthreshold;//温度阀值
	protected TextView humiditythreshold;//湿度阀值
	protected TextView electhreshold;//电量阀值
	protected TextView gatherfreq;
	protected TextView reportcycle;
	protected TextView operator;
	protected TextView status;
	protected RadioGroup rg;
	protected RadioButton parameter;
	protected RadioButton tmrecord;
	protected RadioButton tempLine;
	protected RadioButton rmalarm;
	protected RadioButton hmalarm;
	protected RadioButton elecalarm;
	protected RadioButton outagealarm;
	protected RadioButton comalarm;
	protected RadioButton prealarm;
	protected ImageButton rebackbtn;
	/**
	 * Rows of the last page fetched, written by the getListData worker thread; being static, it is
	 * shared by every instance of this activity.
	 */
	public static List<Map<String, String>> detailistData;
	/**
	 * All rows loaded so far for the checked tab: replaced on page one, extended on later pages,
	 * cleared on an empty answer; print and getListDisplayData read it.
	 */
	public static List<Map<String, String>> detailalllistData = new ArrayList<Map<String, String>>();
	/**
	 * Device map chosen in getDisplayData; getListData reads its devNum for every query, so it has
	 * to be set before the first load finishes its worker thread.
	 */
	public Map<String, String> m;
	/**
	 * Index into detailalllistData of the last long-pressed record, header rows already
	 * subtracted. It hides BaseListActivity.maposition, which is why getDisplayData names the base
	 * class to read the device index.
	 */
	public static int maposition;
	/**
	 * Assigned a TemperatureService; the record and curve tabs query it, and its page counters set
	 * hasNextPage and the next page number.
	 */
	protected ITempmonitorService ts;
	/**
	 * Record list adapter, rebuilt on page one and only notified on appended pages.
	 */
	protected DevTempAdapter ta;
	public ScrollView sv;
	private LineChartView mLineChartView;
	private ScrollView tempLineView;
	/**
	 * Print handler built in onCreate from blueToothService; toPrint sends it message 1.
	 */
	public Handler phandler;
	/**
	 * Print settings read in initPrintOption; savePrintOptionToDb writes the humidity flag back
	 * into it before saving.
	 */
	private Map<String, Object> printOption;
	/**
	 * Inflated once in onCreate and used as the body of dialog 6, so the spinner keeps its
	 * selection between showings.
	 */
	private View printOptionView;
	private Spinner printRhFlagSpin;
	private TextView tv_status;
	/**
	 * Thread started in onCreate with blueToothService and tv_status.
	 */
	private Thread tv_update;
	/**
	 * Records queued by print(); cleared and refilled on every call.
	 */
	List<Map<String, String>> printDataList = new ArrayList<Map<String, String>>();
	/**
	 * Curve series rebuilt by getListDisplayData: for each charted record the upper threshold,
	 * lower threshold, reading and X label share one x index.
	 */
	private List<PointValue> mPointValuesHight = new ArrayList<PointValue>();
	private List<PointValue> mPointValuesLower = new ArrayList<PointValue>();
	private List<PointValue> mPointValues = new ArrayList<PointValue>();
	private List<AxisValue> mAxisValues = new ArrayList<AxisValue>();
	/**
	 * Points and labels of rows whose group name contains t2 or 探头2, counted with their own index
	 * j and kept out of the three drawn series.
	 */
	private List<PointValue> mPointValues1 = new ArrayList<PointValue>();
	private List<AxisValue> mAxisValues1 = new ArrayList<AxisValue>();
	private boolean isCubic = true;//是否平滑曲线
	private boolean hasPoints = true;//是否显示表的本身的点
	private boolean isFilled = false;//设置表的点下面的显示区域
	private boolean hasLabels = false;//设置表的点显示的值
	private boolean hasLabelForSelected = false;//设置当表的数据点被触摸时，显示值
	private boolean hasLines = true;//坐标轴是否显示网格线
	/**
	 * Set only when the record tab loads, from ts page counters; GetDataTask reads it on pull-up
	 * to decide whether another page exists.
	 */
	private boolean hasNextPage = false;//是否有下一页

	/**
	 * Builds the views and tab listeners, checks the record tab, prepares the print options
	 * spinner, and starts the printer status thread; the device itself is chosen later in
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口标题
		// An inflation failure is only printed and not rethrown, so the view lookups that follow
		// still run.
		try {
			setContentView(R.layout.devicedetaillayout);
		} catch (Exception e) {
			e.printStackTrace();
		}

		as = new AlarmService();
		ts = new TemperatureService();
		rg = (RadioGroup) findViewById(R.id.rg);
		parameter = (RadioButton) findViewById(R.id.parameter);
		tmrecord = (RadioButton) findViewById(R.id.tmrecord);
		tempLine = (RadioButton) findViewById(R.id.tempLine);
		rmalarm = (RadioButton) findViewById(R.id.rmalarm);
		hmalarm = (RadioButton) findViewById(R.id.hmalarm);
		elecalarm = (RadioButton) findViewById(R.id.elecalarm);
		outagealarm = (RadioButton) findViewById(R.id.outagealarm);
		comalarm = (RadioButton) findViewById(R.id.comalarm);
		prealarm = (RadioButton) findViewById(R.id.prealarm);
		detailll = (LinearLayout) findViewById(R.id.detailll);
		listView1 = (PullToRefreshListView) findViewById(R.id.listView1);
		// Mode.BOTH turns on both pull gestures handled by the listener below.
		listView1.setMode(Mode.BOTH);
		listView1.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// RefreshDataTask reloads page one from its onPostExecute on the UI thread; the
				// refresh indicator is also cleared here at once.
				new RefreshDataTask().execute();
				listView1.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// GetDataTask appends the next page only if the last record load set hasNextPage,
				// and clears the indicator itself when done.
				new GetDataTask().execute();
			}
		});
		// The long-click listener is set on the inner ListView from getRefreshableView; its
		// position counts header rows, which the listener subtracts.
		ListView actualListView = listView1.getRefreshableView();
		actualListView.setOnItemLongClickListener(getOnTempListItemLongClickListener());
		tempLineView = (ScrollView) findViewById(R.id.tempLineView);
		mLineChartView = (LineChartView) findViewById(R.id.line_chart);
		listView2 = (ListView) findViewById(R.id.listView2);
		listView3 = (ListView) findViewById(R.id.listView3);
		listView4 = (ListView) findViewById(R.id.listView4);
		listView5 = (ListView) findViewById(R.id.listView5);
		// Each list's item listener reacts only to a tap on listfooter, which requests the next
		// page.
		listView1.setOnItemClickListener(getOnItemClickListener1());
		listView2.setOnItemClickListener(getOnItemClickListener2());
		listView3.setOnItemClickListener(getOnItemClickListener3());
		listView4.setOnItemClickListener(getOnItemClickListener4());
		listView5.setOnItemClickListener(getOnItemClickListener5());
		deviceno = (TextView) findViewById(R.id.deviceno);
		devicename = (TextView) findViewById(R.id.devicename);
		devicegroup = (TextView) findViewById(R.id.devicegroup);
		tempthreshold = (TextView) findViewById(R.id.tempthreshold);
		humiditythreshold = (TextView) findViewById(R.id.humiditythreshold);
		electhreshold = (TextView) findViewById(R.id.electhreshold);
		gatherfreq = (TextView) findViewById(R.id.gatherfreq);
		reportcycle = (TextView) findViewById(R.id.reportcycle);
		operator = (TextView) findViewById(R.id.operator);
		status = (TextView) findViewById(R.id.status);
		// The screen size is only logged.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e("width", dm.widthPixels + "");
		Log.e("height", dm.heightPixels + "");

		sv = (ScrollView) findViewById(R.id.sv);
		rebackbtn = (ImageButton) findViewById(R.id.rebackbtn);
		// Inside MainTabActivity the button makes mainmenu visible and switches tabs: the TAB_MORE
		// tag leads to TAB_FAVORITE, any other non-empty tag back to that same tag; with no tag
		// the activity finishes. onKeyDown repeats this for the hardware back key.
		rebackbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainTabActivity.currentTag != null
						&& !MainTabActivity.currentTag.equals("")) {
					if (MainTabActivity.currentTag.equals("TAB_MORE")) {
						((MainTabActivity) getParent()).mainmenu.setVisibility(View.VISIBLE);
						((MainTabActivity) getParent()).th.setCurrentTabByTag("TAB_FAVORITE");
					} else {
						((MainTabActivity) getParent()).mainmenu.setVisibility(View.VISIBLE);
						((MainTabActivity) getParent()).th.setCurrentTabByTag(MainTabActivity.currentTag);
					}
				} else {
					finish();
				}
			}
		});
		// Each branch paints the checked button with deviceselect1 and white text and every other
		// button with deviceselect2 and black text. The parameter branch only swaps views; every
		// other branch resets nextflag and loads page one.
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.parameter) {
					parameter
							.setBackgroundResource(R.drawable.deviceselect1);
					parameter.setTextColor(Color.WHITE);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					tempLine.setBackgroundResource(R.drawable.deviceselect2);
					tempLine.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect2);
					rmalarm.setTextColor(Color.BLACK);
					hmalarm.setBackgroundResource(R.drawable.deviceselect2);
					hmalarm.setTextColor(Color.BLACK);
					elecalarm.setBackgroundResource(R.drawable.deviceselect2);
					elecalarm.setTextColor(Color.BLACK);
					outagealarm.setBackgroundResource(R.drawable.deviceselect2);
					outagealarm.setTextColor(Color.BLACK);
					comalarm.setBackgroundResource(R.drawable.deviceselect2);
					comalarm.setTextColor(Color.BLACK);
					prealarm.setBackgroundResource(R.drawable.deviceselect2);
					prealarm.setTextColor(Color.BLACK);
					// The parameter tab needs no query, because getDisplayData already filled the
					// panel.
					listView1.setVisibility(View.GONE);
					listView2.setVisibility(View.GONE);
					listView3.setVisibility(View.GONE);
					listView4.setVisibility(View.GONE);
					listView5.setVisibility(View.GONE);
					tempLineView.setVisibility(View.GONE);
					detailll.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.tmrecord) {
					// 获取报文
					tmrecordCheck();
				} else if (checkedId == R.id.tempLine) {
					tempLine.setBackgroundResource(R.drawable.deviceselect1);
					tempLine.setTextColor(Color.WHITE);
					parameter.setBackgroundResource(R.drawable.deviceselect2);
					parameter.setTextColor(Color.BLACK);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect2);
					rmalarm.setTextColor(Color.BLACK);
					hmalarm.setBackgroundResource(R.drawable.deviceselect2);
					hmalarm.setTextColor(Color.BLACK);
					elecalarm.setBackgroundResource(R.drawable.deviceselect2);
					elecalarm.setTextColor(Color.BLACK);
					outagealarm.setBackgroundResource(R.drawable.deviceselect2);
					outagealarm.setTextColor(Color.BLACK);
					comalarm.setBackgroundResource(R.drawable.deviceselect2);
					comalarm.setTextColor(Color.BLACK);
					prealarm.setBackgroundResource(R.drawable.deviceselect2);
					prealarm.setTextColor(Color.BLACK);
					// The curve tab loads the first page of records and draws it as a chart.
					nextflag = false;
					getListData(1);//获取报文第一页
				} else if (checkedId == R.id.rmalarm) {
					parameter.setBackgroundResource(R.drawable.deviceselect2);
					parameter.setTextColor(Color.BLACK);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					tempLine.setBackgroundResource(R.drawable.deviceselect2);
					tempLine.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect1);
					rmalarm.setTextColor(Color.WHITE);
					hmalarm.setBackgroundResource(R.drawable.deviceselect2);
					hmalarm.setTextColor(Color.BLACK);
					elecalarm.setBackgroundResource(R.drawable.deviceselect2);
					elecalarm.setTextColor(Color.BLACK);
					outagealarm.setBackgroundResource(R.drawable.deviceselect2);
					outagealarm.setTextColor(Color.BLACK);
					comalarm.setBackgroundResource(R.drawable.deviceselect2);
					comalarm.setTextColor(Color.BLACK);
					prealarm.setBackgroundResource(R.drawable.deviceselect2);
					prealarm.setTextColor(Color.BLACK);
					listView2.setAdapter(null);
					// 获取报文
					nextflag = false;
					getListData(1);//获取报文第一页
				} else if (checkedId == R.id.hmalarm) {
					parameter.setBackgroundResource(R.drawable.deviceselect2);
					parameter.setTextColor(Color.BLACK);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					tempLine.setBackgroundResource(R.drawable.deviceselect2);
					tempLine.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect2);
					rmalarm.setTextColor(Color.BLACK);
					hmalarm.setBackgroundResource(R.drawable.deviceselect1);
					hmalarm.setTextColor(Color.WHITE);
					elecalarm.setBackgroundResource(R.drawable.deviceselect2);
					elecalarm.setTextColor(Color.BLACK);
					outagealarm.setBackgroundResource(R.drawable.deviceselect2);
					outagealarm.setTextColor(Color.BLACK);
					comalarm.setBackgroundResource(R.drawable.deviceselect2);
					comalarm.setTextColor(Color.BLACK);
					prealarm.setBackgroundResource(R.drawable.deviceselect2);
					prealarm.setTextColor(Color.BLACK);
					listView4.setAdapter(null);
					// 获取报文
					nextflag = false;
					getListData(1);//获取报文第一页
				} else if (checkedId == R.id.elecalarm) {
					parameter.setBackgroundResource(R.drawable.deviceselect2);
					parameter.setTextColor(Color.BLACK);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					tempLine.setBackgroundResource(R.drawable.deviceselect2);
					tempLine.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect2);
					rmalarm.setTextColor(Color.BLACK);
					hmalarm.setBackgroundResource(R.drawable.deviceselect2);
					hmalarm.setTextColor(Color.BLACK);
					elecalarm.setBackgroundResource(R.drawable.deviceselect1);
					elecalarm.setTextColor(Color.WHITE);
					outagealarm.setBackgroundResource(R.drawable.deviceselect2);
					outagealarm.setTextColor(Color.BLACK);
					comalarm.setBackgroundResource(R.drawable.deviceselect2);
					comalarm.setTextColor(Color.BLACK);
					prealarm.setBackgroundResource(R.drawable.deviceselect2);
					prealarm.setTextColor(Color.BLACK);
					listView3.setAdapter(null);
					// 获取报文
					nextflag = false;
					getListData(1);
				} else if (checkedId == R.id.outagealarm) {
					parameter.setBackgroundResource(R.drawable.deviceselect2);
					parameter.setTextColor(Color.BLACK);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					tempLine.setBackgroundResource(R.drawable.deviceselect2);
					tempLine.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect2);
					rmalarm.setTextColor(Color.BLACK);
					hmalarm.setBackgroundResource(R.drawable.deviceselect2);
					hmalarm.setTextColor(Color.BLACK);
					elecalarm.setBackgroundResource(R.drawable.deviceselect2);
					elecalarm.setTextColor(Color.BLACK);
					outagealarm.setBackgroundResource(R.drawable.deviceselect1);
					outagealarm.setTextColor(Color.WHITE);
					comalarm.setBackgroundResource(R.drawable.deviceselect2);
					comalarm.setTextColor(Color.BLACK);
					prealarm.setBackgroundResource(R.drawable.deviceselect2);
					prealarm.setTextColor(Color.BLACK);
					listView5.setAdapter(null);
					// 获取报文
					nextflag = false;
					getListData(1);
				} else if (checkedId == R.id.comalarm) {
					parameter.setBackgroundResource(R.drawable.deviceselect2);
					parameter.setTextColor(Color.BLACK);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					tempLine.setBackgroundResource(R.drawable.deviceselect2);
					tempLine.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect2);
					rmalarm.setTextColor(Color.BLACK);
					hmalarm.setBackgroundResource(R.drawable.deviceselect2);
					hmalarm.setTextColor(Color.BLACK);
					elecalarm.setBackgroundResource(R.drawable.deviceselect2);
					elecalarm.setTextColor(Color.BLACK);
					outagealarm.setBackgroundResource(R.drawable.deviceselect2);
					outagealarm.setTextColor(Color.BLACK);
					comalarm.setBackgroundResource(R.drawable.deviceselect1);
					comalarm.setTextColor(Color.WHITE);
					prealarm.setBackgroundResource(R.drawable.deviceselect2);
					prealarm.setTextColor(Color.BLACK);
					listView5.setAdapter(null);
					// 获取报文
					nextflag = false;
					getListData(1);
				} else if (checkedId == R.id.prealarm) {
					parameter.setBackgroundResource(R.drawable.deviceselect2);
					parameter.setTextColor(Color.BLACK);
					tmrecord.setBackgroundResource(R.drawable.deviceselect2);
					tmrecord.setTextColor(Color.BLACK);
					tempLine.setBackgroundResource(R.drawable.deviceselect2);
					tempLine.setTextColor(Color.BLACK);
					rmalarm.setBackgroundResource(R.drawable.deviceselect2);
					rmalarm.setTextColor(Color.BLACK);
					hmalarm.setBackgroundResource(R.drawable.deviceselect2);
					hmalarm.setTextColor(Color.BLACK);
					elecalarm.setBackgroundResource(R.drawable.deviceselect2);
					elecalarm.setTextColor(Color.BLACK);
					outagealarm.setBackgroundResource(R.drawable.deviceselect2);
					outagealarm.setTextColor(Color.BLACK);
					comalarm.setBackgroundResource(R.drawable.deviceselect2);
					comalarm.setTextColor(Color.BLACK);
					prealarm.setBackgroundResource(R.drawable.deviceselect1);
					prealarm.setTextColor(Color.WHITE);
					listView5.setAdapter(null);
					// 获取报文
					nextflag = false;
					getListData(1);
				}
			}
		});
		// Checking the record tab runs the group listener at once, which takes the tmrecordCheck
		// path.
		rg.check(R.id.tmrecord);//勾选对应的报文
		printOptionView = LayoutInflater.from(this).inflate(R.layout.print_dialog1, null);
		printRhFlagSpin = (Spinner) printOptionView.findViewById(R.id.printRhFlag);
		// Spinner position 0 means print humidity and 1 means do not; dialog 6 stores that
		// position itself as printRhFlag.
		String[] printRhFlagSpinnerItems = { "打印湿度数据", "不打印湿度数据" };
		ArrayAdapter<String> printRhFlagAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, printRhFlagSpinnerItems);
		printRhFlagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		printRhFlagSpin.setAdapter(printRhFlagAdapter);
		// Copies the saved print options into CustomApplication before any print can start.
		initPrintOption();// 初始化打印选项
		// 如果打印服务尚未生成，在此生成
		if (blueToothService == null) {
			blueToothService = new BlueToothService(this);
		}
		// 打印句柄
		phandler = new PHandler1(blueToothService, this);
		// 打印状态栏，不然看不到当前蓝牙打印机连接状态
		tv_status = (TextView) this.findViewById(R.id.tv_status);
		tv_status.setVisibility(View.VISIBLE);
		// 打印状态条更新线程
		tv_update = new TvUpdateThread1(blueToothService, this, tv_status);
		tv_update.start();
	}

	/**
	 * 打印温湿度记录
	 */
	public void print() {
		// With no loaded records only a toast is shown and no dialog opens.
		if (detailalllistData == null || detailalllistData.isEmpty()) {
			Toast.makeText(getApplicationContext(), "无打印数据", Toast.LENGTH_SHORT).show();
		} else {
			printDataList.clear();
			// Copies records from the first up to maposition inclusive. Example: maposition 2
			// copies rows 0, 1 and 2 and breaks, so the dialog asks about 3 records; if maposition
			// is past the end or negative, every row is copied.
			int i = 0;
			for (Map<String, String> dataMap : detailalllistData) {
				printDataList.add(dataMap);
				if (i == maposition) {
					break;
				}
				i++;
			}
			new AlertDialog.Builder(this).setTitle("打印确认").setMessage("确定打印" + printDataList.size() + "条记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getApplicationContext(), "打印数据中，请稍后", Toast.LENGTH_SHORT).show();
							pd = ProgressDialog.show(DeviceDetailActivity.this, "系统提示", "打印数据中，请稍后...");
							// The text is sent in chunks of up to 300 characters, one chunk per
							// second, each posted to a Handler created here on the UI thread.
							String printStr = TempDataUtils.getPrintStr(printDataList);
							int init = 300;
							int total = printStr.length();
							// The chunk count is the length divided by 300, rounded up. Example:
							// 650 characters give 2 plus 1 for the remaining 50, so chunks 0-300,
							// 300-600 and 600 to the end, posted at 0, 1000 and 2000 ms. With 120
							// characters the count becomes 1 and init shrinks to 120, so the only
							// chunk is substring(0, 120). An empty text posts no chunk.
							int cycelTotal = total / init;
							if (total % init != 0) {
								cycelTotal++;
								if (total < init) {
									init = printStr.length();
								}
							}
							Log.d("printStr", printStr);
							Handler blueOutHandler = new Handler();
							for (int i = 0; i < cycelTotal; i++) {
								int start = init * i;
								int end = init * (i + 1);
								String onePrintStr = "";
								// A chunk whose end runs past the text takes the rest from start
								// instead.
								if (end > total) {
									onePrintStr = printStr.substring(start);
								} else {
									onePrintStr = printStr.substring(start, end);
								}
								// Delays of i seconds keep the chunks in order and spaced apart;
								// only the runnable whose index is cycelTotal minus 1 stops the
								// service and closes pd.
								blueOutHandler.postDelayed(new BlueOutRunnable(onePrintStr, i, cycelTotal), i * 1000);
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Declining stops the Bluetooth service without printing.
							blueToothService.stop();
						}
					}).show();
		}
	}
	
	private void initPrintOption() {
		// Options are stored as text, so each value is turned into a string before
		// Integer.valueOf; a missing key becomes the text null and makes Integer.valueOf throw
		// NumberFormatException.
		printOption = th.getPrintOption();
		CustomApplication.printTimeIntval= Integer.valueOf(""+printOption.get("printTimeIntval"));
		CustomApplication.printRhFlag= Integer.valueOf(""+printOption.get("printRhFlag"));
		CustomApplication.printType = Integer.valueOf(""+printOption.get("printType"));
	}

	/**
	 * 温度记录被选中
	 * 获取报文
	 */
	private void tmrecordCheck() {
		// Marks the record tab as selected and all others as unselected, drops listView1's adapter
		// and loads page one from scratch.
		parameter.setBackgroundResource(R.drawable.deviceselect2);
		parameter.setTextColor(Color.BLACK);
		tmrecord.setBackgroundResource(R.drawable.deviceselect1);
		tmrecord.setTextColor(Color.WHITE);
		tempLine.setBackgroundResource(R.drawable.deviceselect2);
		tempLine.setTextColor(Color.BLACK);
		rmalarm.setBackgroundResource(R.drawable.deviceselect2);
		rmalarm.setTextColor(Color.BLACK);
		hmalarm.setBackgroundResource(R.drawable.deviceselect2);
		hmalarm.setTextColor(Color.BLACK);
		elecalarm.setBackgroundResource(R.drawable.deviceselect2);
		elecalarm.setTextColor(Color.BLACK);
		outagealarm.setBackgroundResource(R.drawable.deviceselect2);
		outagealarm.setTextColor(Color.BLACK);
		comalarm.setBackgroundResource(R.drawable.deviceselect2);
		comalarm.setTextColor(Color.BLACK);
		prealarm.setBackgroundResource(R.drawable.deviceselect2);
		prealarm.setTextColor(Color.BLACK);
		listView1.setAdapter(null);
		// 获取报文
		nextflag = false;
		getListData(1);
	}

	/**
	 * 长按温度记录时弹出打印选项，并记下长按的位置
	 */
	public OnItemLongClickListener getOnTempListItemLongClickListener() {
		OnItemLongClickListener listener = new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The footer row is not a record, so it neither opens the dialog nor moves
				// maposition.
				if(view != listfooter){
					if(tmrecord.isChecked()){
						// Print options are offered only on the record tab; onCreateDialog builds
						// dialog 6.
						showDialog(6);
					}
					// Header rows are subtracted so maposition indexes detailalllistData, which
					// has the same order as the list rows. Example: with one header row, position
					// 4 gives record 3.
					maposition = position - ((ListView) arg0).getHeaderViewsCount();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		};
		return listener;
	}

	/**
	 * Builds dialog 6, the print options dialog around printOptionView; any other id gets an empty
	 * builder. The created dialog is also kept in the dialog field.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Builder b = new AlertDialog.Builder(this);
		switch (id) {
		case 6:
			b.setTitle("打印选项")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(printOptionView)
					.setPositiveButton("打印",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stores the spinner position as printRhFlag, saves the
									// options, then hands printing to phandler; printTimeIntval is
									// only logged here and left unchanged.
									dismissDialog(6);
									CustomApplication.printRhFlag = printRhFlagSpin.getSelectedItemPosition();
									savePrintOptionToDb();
									toPrint();
									Log.d(getClass().getName(), "打印时间间隔"
											+ CustomApplication.printTimeIntval + "，是否打印湿度数据"
											+ CustomApplication.printRhFlag);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismissDialog(6);
								}
							});
			break;
		}
		dialog = b.create();
		return dialog;
	}
	
	private void savePrintOptionToDb() {
		// The flag is saved as text, the form initPrintOption parses back.
		printOption.put("printRhFlag", ""+CustomApplication.printRhFlag);
		th.savePrintOption(printOption);
	}
	
	private void toPrint() {
		// Printing from dialog 6 goes through phandler message 1 rather than through print().
		phandler.sendEmptyMessage(1);
	}

	/**
	 * Loads one page for the checked tab on a worker thread and merges it into detailalllistData,
	 * replacing or appending according to nextflag. The tab is read from the radio buttons while
	 * the thread runs, and results are passed on only as handler messages.
	 */
	void getListData(final int page) {
		// pd is created on the first call and only shown again afterwards; initListView dismisses
		// it. The callers are UI callbacks and onPostExecute, both on the UI thread.
		if (pd == null) {
			pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		}
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Reads m, so getDisplayData must have chosen the device first.
					String devNum = m.get("devNum");
					String param = "";
					// The temperature record and curve tabs query ts. Every alarm tab queries as
					// with its own type filter.
					if (tmrecord.isChecked() || tempLine.isChecked()) {
						// Example: devNum D1 and page 2 give bm_dtd$device$devNum=D1&page=2.
						param = "bm_dtd$device$devNum=" + devNum
								+ "&page=" + page;
						detailistData = ts.getList(param);
					} else if (rmalarm.isChecked()) {
						// The alarm tabs differ only in their type filter, either a semicolon list
						// in alamType_orstr or a single alamType value, and all match the device
						// through devNum_likestr.
						param = "bm_dad$alamType_orstr=T;H;Z;B&page="
								+ page + "&bm_dad$device$devNum_likestr=" + devNum;
						detailistData = as.getList(param);
					} else if (hmalarm.isChecked()) {
						param = "bm_dad$alamType_orstr=SHT;HSHT&page="
								+ page + "&bm_dad$device$devNum_likestr=" + devNum;
						detailistData = as.getList(param);
					} else if (elecalarm.isChecked()) {
						param = "bm_dad$device$devNum_likestr=" + devNum
								+ "&bm_dad$alamType=B&page=" + page;
						detailistData = as.getList(param);
					} else if (outagealarm.isChecked()) {
						param = "bm_dad$device$devNum_likestr=" + devNum
								+ "&bm_dad$alamType=S&page=" + page;
						detailistData = as.getList(param);
					} else if (comalarm.isChecked()) {
						param = "bm_dad$device$devNum_likestr=" + devNum
								+ "&bm_dad$alamType=Z&page=" + page;
						detailistData = as.getList(param);
					} else if (prealarm.isChecked()) {
						param = "bm_dad$alamType_orstr=YAT;YAH;YASHT;YAHSHT&page="
								+ page + "&bm_dad$device$devNum_likestr=" + devNum;
						detailistData = as.getList(param);
					}
					// A null answer is taken as a lost session. Example: the first null raises
					// linkcount to 1, login runs and run() repeats the whole query; a second null
					// raises it to 2, resets it and sends message 10, so each call retries at most
					// once. After a failed login linkcount stays at 1, so the next null answer
					// sends message 10 without another login.
					if (detailistData == null) {
						if (isAutoLogin()) {
							linkcount++;
							if (linkcount > 1) {
								linkcount = 0;
								handler.sendEmptyMessage(10);
							} else {
								boolean loggedIn = login();
								if (loggedIn) {
									// 重新登录成功，再执行获取数据
									run();
								} else {
									// 重新登录失败
									handler.sendEmptyMessage(10);
								}
							}
						} else {
							handler.sendEmptyMessage(10);
						}
					} else {
						linkcount = 0;// an answer ends the failure run
						if (detailistData.isEmpty()) {
							// The toast is shown by handler (message 12) on the UI thread, so this
							// worker ends as the non-empty path does.
							handler.obtainMessage(12, "无数据！").sendToTarget();
							detailalllistData.clear();// the tab shows its own empty list
							handler.sendEmptyMessage(1);
						} else {
							// 判断翻页
							if (nextflag) {
								// Example: 20 rows from page one plus 20 from page two leave 40
								// rows in detailalllistData.
								detailalllistData.addAll(detailistData);
							} else {
								detailalllistData.clear();
								detailalllistData.addAll(detailistData);
							}
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the query or the merge ends in message 4.
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * Rebuilds data from getListDisplayData and shows the view of the checked tab. With nextflag
	 * set the existing adapter is notified, otherwise a new adapter is built. An alarm list shows
	 * the footer only while as reports more pages and data is not empty.
	 */
	@Override
	void initListView() {
		// data is the list the adapters hold, so it is refilled in place and not replaced;
		// notifyDataSetChanged then sees the new rows.
		data.clear();
		data.addAll(getListDisplayData());
		if (tmrecord.isChecked()) {
			String[] from = { "deviceno1", "deviceno2", "devicename",
					"alarmvalue", "threshold",
					"humiditythreshold", "devicegroup", "gatherfreq",
					"reportime" };
			int[] to = { R.id.deviceno1, R.id.deviceno2, R.id.devicename,
					R.id.alarmvalue, R.id.threshold,
					R.id.humiditythreshold, R.id.devicegroup,
					R.id.gatherfreq, R.id.reportime };
			if (nextflag) {
				ta.notifyDataSetChanged();
			} else {
				ta = new DevTempAdapter(DeviceDetailActivity.this,
						data, R.layout.templistlinelayout, from, to);
				listView1.setAdapter(ta);
			}
			// hasNextPage is true only while ts reports a page after the current one and rows
			// exist. Example: page 2 of 5 with rows gives true; page 5 of 5 gives false.
			int currentPage = ts.getPage();
			int pageCount = ts.getPageCount();
			if (currentPage < pageCount && data.size() > 0) {
				hasNextPage = true;
			} else {
				hasNextPage = false;
			}
			if (nextflag) {
				ta.notifyDataSetChanged();
			} else {
				ta = new DevTempAdapter(DeviceDetailActivity.this,
						data, R.layout.templistlinelayout, from, to);
				listView1.setAdapter(ta);
			}
			listView1.setVisibility(View.VISIBLE);
			tempLineView.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.GONE);
			listView5.setVisibility(View.GONE);
		} else if(tempLine.isChecked()){
			try {
				mLineChartView.setOnValueTouchListener(new ValueTouchListener());
				mLineChartView.refreshDrawableState();// 刷新展示
				// 手动设置视窗范围
				Viewport v = new Viewport(mLineChartView.getMaximumViewport());
				v.bottom = Float.parseFloat("-50");
				v.top = Float.parseFloat("50");
				v.left = 0;
				v.right = mPointValues.size() - 1;
				mLineChartView.setMaximumViewport(v);
				mLineChartView.setCurrentViewport(v);

				if (hasLabels) {// for selected
					hasLabelForSelected = false;
					mLineChartView.setValueSelectionEnabled(hasLabelForSelected);
				}
				// The three lines share the same x indexes: readings in tempLineColor, the upper
				// threshold in red and the lower threshold in blueviolet.
				Line line = new Line(mPointValues);
				int tempLineColor = this.getResources().getColor(R.color.tempLineColor);
				line.setColor(tempLineColor);
				line.setCubic(isCubic);
				line.setHasPoints(hasPoints);
				line.setFilled(isFilled);// 设置下方颜色区域
				line.setHasLabels(hasLabels);
				line.setHasLabelsOnlyForSelected(hasLabelForSelected);
				List<Line> lines = new ArrayList<Line>();
				lines.add(line);
				// 温度上限线
				Line lineHight = new Line(mPointValuesHight);
				int tempLineColorHight = this.getResources().getColor(R.color.red);
				lineHight.setColor(tempLineColorHight);
				lineHight.setCubic(isCubic);
				lineHight.setHasPoints(hasPoints);
				lineHight.setFilled(isFilled);// 设置下方颜色区域
				lineHight.setHasLabels(hasLabels);
				lineHight.setHasLabelsOnlyForSelected(hasLabelForSelected);
				lines.add(lineHight);
				// 温度下限线
				Line lineLower = new Line(mPointValuesLower);
				int tempLineColorLower = this.getResources().getColor(R.color.blueviolet);
				lineLower.setColor(tempLineColorLower);
				lineLower.setCubic(isCubic);
				lineLower.setHasPoints(hasPoints);
				lineLower.setFilled(isFilled);// 设置下方颜色区域
				lineLower.setHasLabels(hasLabels);
				lineLower.setHasLabelsOnlyForSelected(hasLabelForSelected);
				lines.add(lineLower);
				LineChartData data = new LineChartData();
				data.setLines(lines);
				Axis axisX = new Axis();// X轴
				axisX.setHasTiltedLabels(true);
				axisX.setTextColor(Color.BLUE);
				axisX.setName("采集时间");// 轴名称
				axisX.setMaxLabelChars(14);// 标签最大字符数
				axisX.setValues(mAxisValues);// 填充X轴的坐标名称
				axisX.setHasLines(hasLines);
				data.setAxisXBottom(axisX);// x 轴在底部
				Axis axisY = new Axis();// Y轴
				axisY.setMaxLabelChars(5);
				axisY.setName("温度");// 轴名称
				axisY.setHasLines(hasLines);
				axisY.setTextColor(Color.BLUE);
				data.setAxisYLeft(axisY);// Y轴设置在左边
				mLineChartView.setInteractive(true);
				mLineChartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
				mLineChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
				mLineChartView.setLineChartData(data);//设置图表属性
				mLineChartView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// A chart error is only printed; the chart container is still made visible below.
				e.printStackTrace();
			}
			listView1.setVisibility(View.GONE);
			tempLineView.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.GONE);
			listView5.setVisibility(View.GONE);
		}
		else if (rmalarm.isChecked()) {
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView2.setAdapter(aa);
			}
			// The footer is added once when as reports more pages and rows exist, and removed
			// otherwise; the footer-count check stops a second copy being added.
			if (as.getPage() < as.getPageCount()
					&& data.size() > 0) {
				if (listView2.getFooterViewsCount() < 1) {
					listView2.addFooterView(listfooter);
				}
			} else {
				listView2.removeFooterView(listfooter);
			}
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView2.setAdapter(aa);
			}
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.GONE);
			listView5.setVisibility(View.GONE);
			tempLineView.setVisibility(View.GONE);
		} else if (hmalarm.isChecked()) {
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView4.setAdapter(aa);
			}
			if (as.getPage() < as.getPageCount()
					&& data.size() > 0) {
				if (listView4.getFooterViewsCount() < 1) {
					listView4.addFooterView(listfooter);
				}
			} else {
				listView4.removeFooterView(listfooter);
			}
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView4.setAdapter(aa);
			}
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.VISIBLE);
			listView5.setVisibility(View.GONE);
			tempLineView.setVisibility(View.GONE);
		} else if (elecalarm.isChecked()) {
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView3.setAdapter(aa);
			}
			if (as.getPage() < as.getPageCount()
					&& data.size() > 0) {
				if (listView3.getFooterViewsCount() < 1) {
					listView3.addFooterView(listfooter);
				}
			} else {
				listView3.removeFooterView(listfooter);
			}
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView3.setAdapter(aa);
			}
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.VISIBLE);
			listView4.setVisibility(View.GONE);
			listView5.setVisibility(View.GONE);
			tempLineView.setVisibility(View.GONE);
		} else if (outagealarm.isChecked()) {
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView5.setAdapter(aa);
			}
			if (as.getPage() < as.getPageCount()
					&& data.size() > 0) {
				if (listView5.getFooterViewsCount() < 1) {
					listView5.addFooterView(listfooter);
				}
			} else {
				listView5.removeFooterView(listfooter);
			}
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView5.setAdapter(aa);
			}
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.GONE);
			listView5.setVisibility(View.VISIBLE);
			tempLineView.setVisibility(View.GONE);
		} else if (comalarm.isChecked()) {
			// Same footer rule as the other alarm tabs, applied to listView5.
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView5.setAdapter(aa);
			}
			if (as.getPage() < as.getPageCount()
					&& data.size() > 0) {
				if (listView5.getFooterViewsCount() < 1) {
					listView5.addFooterView(listfooter);
				}
			} else {
				listView5.removeFooterView(listfooter);
			}
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView5.setAdapter(aa);
			}
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.GONE);
			listView5.setVisibility(View.VISIBLE);
			tempLineView.setVisibility(View.GONE);
		} else if (prealarm.isChecked()){
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView4.setAdapter(aa);
			}
			if (as.getPage() < as.getPageCount()
					&& data.size() > 0) {
				if (listView4.getFooterViewsCount() < 1) {
					listView4.addFooterView(listfooter);
				}
			} else {
				listView4.removeFooterView(listfooter);
			}
			if (nextflag) {
				aa.notifyDataSetChanged();
			} else {
				aa = new DevAlarmAdapter(DeviceDetailActivity.this, data,
						R.layout.alarmlistlinelayout1, new String[] { "deviceno1",
								"deviceno2", "devicename", "alarmvalue", "threshold",
								"devicegroup", "reportime" }, new int[] {
								R.id.deviceno1, R.id.deviceno2, R.id.devicename,
								R.id.alarmvalue, R.id.threshold, R.id.devicegroup,
								R.id.reportime });
				listView4.setAdapter(aa);
			}
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.VISIBLE);
			listView5.setVisibility(View.GONE);
			tempLineView.setVisibility(View.GONE);
		}
		// Whatever tab loaded, the parameter panel is hidden here, and the pd shown by getListData
		// is dismissed.
		detailll.setVisibility(View.GONE);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * The device and its first page are loaded on resume, not in onCreate, through resumeMethod.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}

	/**
	 * Fills the parameter panel from the chosen device map and keeps that map in m for later
	 * queries; the device name is also copied to TempDataUtils.devName.
	 */
	public void getDisplayData() {
		// Scrolls the panel back to the top for the newly shown device.
		sv.scrollTo(0, 0);
		sv.smoothScrollTo(0, 0);
		// Throws if alllistData has no row at that index, so BaseListActivity must have set both
		// beforehand.
		m = BaseListActivity.alllistData.get(BaseListActivity.maposition);
		deviceno.setText(m.get("devNum"));
		String devName = m.get("devName");
		TempDataUtils.devName = devName;
		devicename.setText(devName);// 设备名称
		devicegroup.setText(m.get("devGroupVoName"));// 设备组
		tempthreshold.setText("温度阀值：" + m.get("tempLower") + "℃-"
				+ m.get("tempHight") + "℃");
		// Only a device whose devType equals 温湿度 shows humidity thresholds; any other device shows
		// --.
		if(m.get("devType").equals("温湿度")){
			humiditythreshold.setText("湿度阀值：" + m.get("rhLower") + "%RH-"
					+ m.get("rhHight") + "%RH");
		} else {
			humiditythreshold.setText("湿度阀值：--");
		}
		electhreshold.setText("电量阀值：" + m.get("batteryLower") + "%");// 电量阀值
		gatherfreq.setText("采集频率：" + m.get("devSendCycle") + "秒/次");// 采集频率
		reportcycle.setText("上报周期：" + m.get("reportcycle"));// 上报周期
		operator.setText("负责人：" + m.get("truename"));
		status.setText("状态：" + m.get("devState"));
	}

	// 温度报文，获取List显示的数据
	List<Map<String, Object>> getListDisplayData() {
		// For the list tabs it turns each record into a row map keyed by the names the adapters
		// bind; for the curve tab it refills the chart series instead and returns an empty list.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> m;
		if (tmrecord.isChecked()) {
			for (int i = 0; i < detailalllistData.size(); i++) {
				m = new HashMap<String, Object>();
				Map<String, String> dataMap = detailalllistData.get(i);
				//采集值
				String devTempData = dataMap.get("devTempData");
				m.put("alarmvalue", devTempData+"℃");
				String rh = dataMap.get("rh");
				// A missing humidity reading arrives as the text "null" or "". For such rows only the
				// temperature and a line break are shown.
				if(!rh.equals("null") && !rh.isEmpty()){
					// Example: devTempData 5.2 and rh 60 give 5.2℃, a line break and 60%RH.
					m.put("alarmvalue", devTempData+"℃\n"+rh+"%RH");
				} else{
					m.put("alarmvalue", devTempData+"℃\n");
				}
				//湿度阀值
				String humiditythreshold = "" + dataMap.get("rhLower")
						+ "%RH" + "-"
						+ dataMap.get("rhHight")
						+ "%RH";
				m.put("humiditythreshold", humiditythreshold);
				String devNum = dataMap.get("devNum");
				String deviceno1 = devNum;
				String deviceno2 = "";
				// Numbers longer than 7 characters are split over two fields, the first 7
				// characters and the rest. Example: a 10-character number gives 7 characters and
				// 3.
				if(devNum.length()>7){
					deviceno1 = devNum.substring(0,7);
					deviceno2 = devNum.substring(7);
				}
				m.put("deviceno1", deviceno1);
				m.put("deviceno2", deviceno2);
				String devicename = dataMap.get("devName");
				m.put("devicename", devicename);
				//温度阀值
				String threshold = "" + dataMap.get("tempLower") + "℃"
						+ "-" + dataMap.get("tempHight") + "℃";
				m.put("threshold", threshold);
				String devicegroup = dataMap.get("devGroupVoName");
				m.put("devicegroup", devicegroup);
				String devTempDatetime = dataMap.get("devTempDatetime");
				// The gatherfreq column shows the record time devTempDatetime.
				m.put("gatherfreq", devTempDatetime);
				String reportime = dataMap.get("serverDatatime");
				m.put("reportime", reportime);
				list.add(m);
			}
		} else if (tempLine.isChecked()) {
			// All series are cleared first, so the chart shows only the rows now in
			// detailalllistData.
			mPointValuesHight.clear();
			mPointValuesLower.clear();
			mPointValues.clear();
			mAxisValues.clear();
			int j = 0;
			mPointValues1.clear();
			mAxisValues1.clear();
			int k = 0;
			// Walks from the last row to the first, so the last row gets x 0 and the first row the
			// highest index.
			for (int i = detailalllistData.size()-1; i >= 0; i--) {
				Map<String, String> dataMap = detailalllistData.get(i);
				// 阀值
				String tempLower = dataMap.get("tempLower");
				String tempHight = dataMap.get("tempHight");
				String devTempData = dataMap.get("devTempData");
				String devTempDatetime = dataMap.get("devTempDatetime");
				String devGroupVoName = dataMap.get("devGroupVoName");
				//过滤探头2
				if(devGroupVoName.contains("t2") || devGroupVoName.contains("探头2")){
					//分组线条
					mPointValues1.add(new PointValue(j, Float.valueOf(devTempData)));
					mAxisValues1.add(new AxisValue(j).setLabel(j+devTempDatetime));
					j++;
				} else{
					//分组线条
					mPointValues.add(new PointValue(k, Float.valueOf(devTempData)));
					// Each label is the index, a tilde and the record time, and ValueTouchListener
					// shows this label. Example: the third charted row is labelled 2~ followed by
					// its time.
					mAxisValues.add(new AxisValue(k).setLabel(k + "~" + devTempDatetime));
					// The threshold points repeat each row's own tempHight and tempLower at the
					// same x, so a threshold change shows as a step.
					mPointValuesHight.add(new PointValue(k, Float.valueOf(tempHight)));
					mPointValuesLower.add(new PointValue(k, Float.valueOf(tempLower)));
					k++;
				}
			}
		} else if (rmalarm.isChecked() || hmalarm.isChecked()
				|| elecalarm.isChecked() || prealarm.isChecked()) {
			for (int i = 0; i < detailalllistData.size(); i++) {
				m = new HashMap<String, Object>();
				Map<String, String> dataMap = detailalllistData.get(i);
				String alarmvalue = dataMap.get("alarmvalue");
				// The unit follows alamType: T, H, YAT and YAH take ℃; SHT, HSHT, YASHT and YAHSHT
				// take %RH; B takes %. Any other type leaves alarmvalue and threshold unset in the
				// row.
				if (dataMap.get("alamType").equals("T")
						|| dataMap.get("alamType").equals("H")
						|| dataMap.get("alamType").equals("YAT")
						|| dataMap.get("alamType").equals("YAH")) {
					m.put("alarmvalue", alarmvalue + "℃");
				} else if (dataMap.get("alamType").equals("SHT")
						|| dataMap.get("alamType").equals("HSHT")
						|| dataMap.get("alamType").equals("YASHT")
						|| dataMap.get("alamType").equals("YAHSHT")) {
					m.put("alarmvalue", alarmvalue + "%RH");
				} else if (dataMap.get("alamType").equals("B")) {
					m.put("alarmvalue", alarmvalue + "%");
				}
				String devNum = dataMap.get("devNum");
				String deviceno1 = devNum;
				String deviceno2 = "";
				if(devNum.length()>7){
					deviceno1 = devNum.substring(0,7);
					deviceno2 = devNum.substring(7);
				}
				m.put("deviceno1", deviceno1);
				m.put("deviceno2", deviceno2);
				String devicename = dataMap.get("devName");
				m.put("devicename", devicename);
				if (dataMap.get("alamType").equals("T")
						|| dataMap.get("alamType").equals("H")
						|| dataMap.get("alamType").equals("YAT")
						|| dataMap.get("alamType").equals("YAH")) {
					String threshold = ""
							+ dataMap.get("tempLower") + "℃" + "-"
							+ dataMap.get("tempHight") + "℃";
					m.put("threshold", threshold);
				} else if (dataMap.get("alamType").equals("SHT")
						|| dataMap.get("alamType").equals("HSHT")
						|| dataMap.get("alamType").equals("YASHT")
						|| dataMap.get("alamType").equals("YAHSHT")) {
					// Humidity thresholds come from the same tempLower and tempHight keys, shown
					// with %RH.
					String threshold = ""
							+ dataMap.get("tempLower") + "%RH" + "-"
							+ dataMap.get("tempHight") + "%RH";
					m.put("threshold", threshold);
				} else if (dataMap.get("alamType").equals("B")) {
					// Battery alarms show only the lower bound.
					String threshold = ""
							+ dataMap.get("tempLower") + "%";
					m.put("threshold", threshold);
				}
				String devicegroup = dataMap.get("devGroupVoName");
				m.put("devicegroup", devicegroup);
				// Alarm rows show the alarm send time alamSendDatetime instead of the reading
				// time.
				String reportime = dataMap.get("alamSendDatetime");
				m.put("reportime", reportime);
				list.add(m);
			}
		} else {
			// Outage and communication rows show alamSendContent in the threshold column and carry
			// no alarm value.
			if (outagealarm.isChecked() || comalarm.isChecked()) {
				for (int i = 0; i < detailalllistData.size(); i++) {
					m = new HashMap<String, Object>();
					Map<String, String> dataMap = detailalllistData.get(i);
					String alarmvalue = dataMap.get("alarmvalue");
					String devNum = dataMap.get("devNum");
					String deviceno1 = devNum;
					String deviceno2 = "";
					if(devNum.length()>7){
						deviceno1 = devNum.substring(0,7);
						deviceno2 = devNum.substring(7);
					}
					m.put("deviceno1", deviceno1);
					m.put("deviceno2", deviceno2);
					String devicename = dataMap.get("devName");
					m.put("devicename", devicename);
					String threshold = dataMap.get("alamSendContent");
					m.put("threshold", threshold);// 阀值
					String devicegroup = dataMap.get("devGroupVoName");
					m.put("devicegroup", devicegroup);
					String reportime = dataMap.get("alamSendDatetime");
					m.put("reportime", reportime);// 上报日期
					list.add(m);
				}
			}
		}
		// For the curve tab, or when no handled tab is checked, the list is empty.
		return list;
	}
	
	/**
	 * On the record list a footer tap sets nextflag and asks ts for the page after its current
	 * one, which is then appended.
	 */
	public OnItemClickListener getOnItemClickListener1() {
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == listfooter) {
					nextflag = true;
					getListData(ts.getPage() + 1);
				}
			}
		};
		return listener;
	}

	/**
	 * The footer is removed before the next page is fetched so it cannot be tapped twice;
	 * initListView adds it back while more pages remain.
	 */
	public OnItemClickListener getOnItemClickListener2() {
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (view == listfooter) {
					nextflag = true;
					listView2.removeFooterView(listfooter);
					getListData(as.getPage() + 1);
				}
			}
		};
		return listener;
	}

	public OnItemClickListener getOnItemClickListener3() {
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (view == listfooter) {
					nextflag = true;
					listView3.removeFooterView(listfooter);
					getListData(as.getPage() + 1);
				}
			}
		};
		return listener;
	}

	public OnItemClickListener getOnItemClickListener4() {
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (view == listfooter) {
					nextflag = true;
					listView4.removeFooterView(listfooter);
					getListData(as.getPage() + 1);
				}
			}
		};
		return listener;
	}

	public OnItemClickListener getOnItemClickListener5() {
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (view == listfooter) {
					nextflag = true;
					listView5.removeFooterView(listfooter);
					getListData(as.getPage() + 1);
				}
			}
		};
		return listener;
	}
	
	/**
	 * The back key follows the same tab navigation as rebackbtn and returns true so the key is
	 * consumed; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainTabActivity.currentTag != null
					&& !MainTabActivity.currentTag.equals("")) {
				if (MainTabActivity.currentTag.equals("TAB_MORE")) {
					((MainTabActivity) getParent()).mainmenu.setVisibility(View.VISIBLE);
					((MainTabActivity) getParent()).th.setCurrentTabByTag("TAB_FAVORITE");
				} else {
					((MainTabActivity) getParent()).mainmenu.setVisibility(View.VISIBLE);
					((MainTabActivity) getParent()).th.setCurrentTabByTag(MainTabActivity.currentTag);
				}
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Runs only when resumelock is 1 and sets it back to 0, so later resumes leave the tab and
	 * rows alone until resumelock is set to 1 again.
	 */
	public void resumeMethod() {
		if (resumelock == 1) {
			nextflag = false;
			detailll.setVisibility(View.GONE);
			getDisplayData();
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			listView4.setVisibility(View.GONE);
			listView5.setVisibility(View.GONE);
			tempLineView.setVisibility(View.GONE);
			// setChecked fires the group listener, which loads page one, only when the checked
			// button changes, so tmrecordCheck is called directly only when it is checked
			// already. Either runs after getDisplayData has picked the device.
			if (tmrecord.isChecked()) {
				tmrecordCheck();
			} else {
				tmrecord.setChecked(true);
			}
			resumelock = 0;
		}
	}

	@Override
	protected void exhand() {
		// Base handling runs first; only listView2 and listView3 lose their footer, and the other
		// lists keep theirs.
		super.exhand();
		// After an error, the footer is dropped from the rmalarm/elecalarm lists so a failed
		// page is not offered again.
		if (!tmrecord.isChecked()) {
			if (rmalarm.isChecked()) {
				listView2.removeFooterView(listfooter);
			} else if (elecalarm.isChecked()) {
				listView3.removeFooterView(listfooter);
			}
		}
	}

	//获取更多
	class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * No background work is done; the task exists so that onPostExecute runs on the UI thread
		 * after the pull gesture.
		 */
		@Override
		protected String doInBackground(Void... params) {
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			// Example: on page 3 of 3 hasNextPage is false, so instead of loading, a toast reports
			// the page count and row count from ts.
			if(isHasNextPage()){
				nextflag = true;
				getListData(ts.getPage() + 1);
			} else{
				Toast.makeText(
						getApplicationContext(),
						"共" + ts.getPageCount() + "页"
								+ ts.getRowCount()
								+ "记录，已全部加载！", Toast.LENGTH_SHORT).show();
			}
			listView1.onRefreshComplete();
		}
	}
	
	//刷新第一页
	class RefreshDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			// Pull-down always restarts from page one and replaces the rows.
			nextflag = false;
			getListData(1);
			listView1.onRefreshComplete();
		}
	}
	
	/**
	 * 点中折线上的点时，提示其时间和温度
	 */
	private class ValueTouchListener implements LineChartOnValueSelectListener {

		/**
		 * pointIndex is looked up in mAxisValues whatever lineIndex was touched, since all three
		 * drawn lines share the same x indexes.
		 */
		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			float y = value.getY();
			char[] xLabel= mAxisValues.get(pointIndex).getLabelAsChars();
			Toast.makeText(getApplicationContext(), "时间："+String.valueOf(xLabel)+" 温度："+y+"℃" ,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onValueDeselected() {
		}
	}

	
	/**
	 * 分段异步发送打印数据，最后一段发送后断开蓝牙
	 */
	class BlueOutRunnable implements Runnable {
		/**
		 * One chunk of print text, with its index and the total chunk count.
		 */
		public String outStr;
		private int i;
		private int total;

		public BlueOutRunnable(String outStr, int i, int total) {
			this.outStr = outStr;
			this.i = i;
			this.total = total;
		}

		/**
		 * Runs on the UI thread through the Handler in print(). When EncryStrUtils.printType is
		 * encrypt, the chunk is encrypted to bytes and written raw; otherwise it goes through
		 * bluePrint.
		 */
		@Override
		public void run() {
			if ("encrypt".equals(EncryStrUtils.printType)) {
				byte[] out = EncryStrUtils.encryptStr(outStr);
				blueToothService.write(out);
			} else {
				blueToothService.bluePrint(outStr);
			}
			// Only the last chunk stops the service and closes pd. Example: with total 3 that is i
			// 2, run 2000 ms after the first chunk.
			if (i + 1 == total) {
				blueToothService.stop();
				if (pd != null) {
					pd.dismiss();
				}
			}
		}
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
}
