/*
 * Shows a searchable, paged list of temperature and humidity readings and lets a long-pressed row
 * be saved as a favorite. A search from the input box or a tap on the footer calls getListData,
 * which queries the service on a background thread, fills alllistData and posts message 1 on
 * success, 10 when no data comes back, or 4 on an exception. initListView rebuilds the display
 * rows from alllistData and decides whether the load-more footer stays. The shared field nextflag
 * decides whether a result replaces the list or is appended, condition holds the device-number
 * filter, and maposition holds the long-pressed row.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolia.temporg.service.ITempmonitorService;
import com.welvolia.temporg.service.TemperatureService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 温湿度列表数据
 */
public class TempListActivity extends BaseListActivity{
	private EditText findtext;  //查询输入框
	private ListView listView; 	//查询列表
	/**
	 * Device-number filter that every query carries; resumeMethod resets it to an empty string.
	 */
	public  String condition = "";
	//温湿度数据服务
	private ITempmonitorService ts ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.templistlayout);//设置当前页面
		findtext = (EditText)findViewById(R.id.findtext);//查询输入框
		
		/**
		 * 文本输入框键盘监听
		 */
		findtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				condition = findtext.getText().toString();//获得输入框输入的设备编号
				// The background thread reads condition and nextflag, so both must be set before
				// getListData starts it.
				nextflag = false;//是查询不是上拉加载更多
				getListData(1);//查询列表数据
				// Returning false leaves the editor action unconsumed, so the keyboard's default
				// handling still runs.
				return false;
			}
		});
		listView = (ListView) findViewById(R.id.listView);		
		listView.setOnItemClickListener(getOnItemClickListener());//列表单击监听			
		listView.setOnItemLongClickListener(getOnItemLongClickListener());//列表长按监听
		
		//温湿度数据服务
		ts = new TemperatureService();
	}

	/**
	 * 查询加载列表数据
	 * 调用sv查询列表数据
	 */
	void getListData(final int page) {
		// The dialog is stored in pd and dismissed at the end of initListView.
		pd = ProgressDialog.show(this, "系统提示", "请稍候...");//加载过程提示窗口		
		new Thread(){
			public void run() {
				// For example, condition "T01" and page 2 give
				// "bm_dtd$device$devNum_likestr=T01&page=2".
				String param = "bm_dtd$device$devNum_likestr=" + condition
						+ "&page=" + page;
				try {
			        listData = ts.getList(param);
			        // A null list with auto login allows one login and retry. For example,
			        // linkcount goes 0 to 1, login succeeds and the query runs again; a second
			        // null makes it 2, which is over 1, so it resets to 0 and message 10 is sent.
			        if(listData == null){
						if(isAutoLogin()){//如果是自动重新登陆
							linkcount++;
							if(linkcount > 1){
								linkcount = 0;
								handler.sendEmptyMessage(10);
							}else{
								boolean loggedIn = login();
								if(loggedIn){
									// This calls run() directly, so the retry runs on this same
									// background thread and does not start a new one.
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
						// If true, the next page is appended; otherwise the old rows are dropped
						// first.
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
					// Any exception, including one from login, ends the load with message 4.
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}	
	
	/**
	 * 初始化系统列表界面
	 */
	@Override
	void initListView() {
		// data is rebuilt in full from alllistData on every call, so it keeps the same order and
		// size, and maposition can index alllistData.
		data.clear();
		data.addAll(getDisplayData());
		if(nextflag)
			sa.notifyDataSetChanged();
		else{
			sa = new TempAdapter(this,
					data,// 数据来源
					R.layout.templistlinelayout,// 使用的XML实现
					// data中取的数据用来设定各TextView的内容
					new String[] { "deviceno1","deviceno2","alarmvalue","threshold","humiditythreshold","devicegroup","gatherfreq","reportime"}, 
					// 各TextView的ID
					new int[] { R.id.deviceno1,R.id.deviceno2,R.id.alarmvalue,R.id.threshold,R.id.humiditythreshold,R.id.devicegroup,R.id.gatherfreq,R.id.reportime });
			listView.setAdapter(sa);// 为ListView绑定适配器
		}	
		// 是否上拉加载更多 操作
		if (ts.getPage() < ts.getPageCount() && data.size() > 0) {
			// This check stops the footer from being added twice.
			if (listView.getFooterViewsCount() < 1) {
				listView.addFooterView(listfooter);
			}
		} else {
			listView.removeFooterView(listfooter);
		}
		// In replace mode, a new adapter is set here again, after the footer has been added or
		// removed.
		if(nextflag)
			sa.notifyDataSetChanged();
		else{
			sa = new TempAdapter(this,
					data,// 数据来源
					R.layout.templistlinelayout,// 使用的XML实现
					// data中取的数据用来设定各TextView的内容
					new String[] { "deviceno1","deviceno2","alarmvalue","threshold","humiditythreshold","devicegroup","gatherfreq","reportime"}, 
					// 各TextView的ID
					new int[] { R.id.deviceno1,R.id.deviceno2,R.id.alarmvalue,R.id.threshold,R.id.humiditythreshold,R.id.devicegroup,R.id.gatherfreq,R.id.reportime });
			listView.setAdapter(sa);// 为ListView绑定适配器
		}
		// This dismisses the dialog from the most recent getListData call.
		pd.dismiss();
		
	}	
	
	/**
	 * 获得列表显示的内容
	 */
	List<Map<String, Object>> getDisplayData() {
		/**
		 * 产生在这个界面上需要显示的内容
		 */
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// Each server row becomes one map whose keys match the adapter's from-keys.
		for (int i = 0; i < alllistData.size(); i++) {
			map = new HashMap<String, Object>();	
			Map<String, String> strMap = alllistData.get(i);
			String devTempData = strMap.get("devTempData");
			String rh = strMap.get("rh");
			// rh must not be a Java null. The text "null" or "" marks a missing humidity reading,
			// and then only the temperature is shown.
			if(!rh.equals("null")&&!rh.equals("")){
				map.put("alarmvalue", devTempData+"℃"+"\n"+rh+"%RH");
			}else{
				map.put("alarmvalue", devTempData+"℃"+"\n");
			}
			String devNum = strMap.get("devNum");
			// Device numbers longer than 7 characters are split over two fields. For example,
			// "ABC12345678" gives "ABC1234" and "5678". Shorter numbers go wholly into deviceno1.
			if(devNum.length() > 7){
				String deviceno1 = devNum.substring(0, 7);  //提取设备编号
				map.put("deviceno1", deviceno1);
				String deviceno2 = devNum.substring(7); 
				map.put("deviceno2", deviceno2);
			}else{
				map.put("deviceno1", devNum);
				map.put("deviceno2", "");
			}
			String devicename = strMap.get("devName");
			map.put("devicename", devicename);	
			// The lower and upper limits are joined, for example "2℃-8℃".
			String threshold = strMap.get("tempLower")+"℃"+"-"+strMap.get("tempHight")+"℃";
			map.put("threshold", threshold);	
			String humiditythreshold = strMap.get("rhLower")+"%RH"+"-"+strMap.get("rhHight")+"%RH";
			map.put("humiditythreshold", humiditythreshold);	
			String devicegroup = strMap.get("devGroupVoName");
			map.put("devicegroup", devicegroup);
			// A time like "yyyy-MM-ddTHH:mm:ss" is shown as "yyyy-MM-dd HH:mm:ss".
			String gatherfreq = strMap.get("devTempDatetime").replace("T", " ");
			map.put("gatherfreq", gatherfreq);	
			String reportime = strMap.get("serverDatatime").replace("T", " ");
			map.put("reportime", reportime);	
			list.add(map);
		}
		return list;
	}

	/**
	 * 设备列表相当于一个频道
	 * 送别激活转入此方法重新加载一个频道的内容
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}
	/**
	 * 送别激活转入此方法重新加载一个频道的内容
	 */
	public void resumeMethod(){
		// A reset happens only when resumelock is 1. Setting it back to 0 lets later resumes keep
		// the current list.
		if (resumelock == 1) {
			// The adapter is detached so the old rows vanish while page 1 reloads.
			listView.setAdapter(null);
			nextflag = false;
			condition = "";
			findtext.setText("");
			alllistData.clear();
			this.getListData(1);
			resumelock = 0;
		}	
	}

	/***
	 * "往下翻页"
	 * 
	 * @return OnItemClickListener
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 上拉列表操作中，点击此按钮。重新加载上拉列表。以下为判断依据
				 */
				if (view == listfooter) {
					nextflag = true;
					// The footer is removed while loading, and initListView adds it back if more
					// pages remain.
					listView.removeFooterView(listfooter);				
					// The next page number is taken from the service's current page, so it follows
					// the last successful query.
					int page = ts.getPage() + 1;
					getListData(page);
				}
			}
		};
		return listener;
	}
	//屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back switches the parent tab to "TAB_MORE" instead of closing. The parent is the hosting
		// tab activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabActivity parent = (TabActivity) getParent();
			parent.getTabHost().setCurrentTabByTag("TAB_MORE");
			// The current tag is also written to the static MainTabActivity.currentTag.
			MainTabActivity.currentTag = "TAB_MORE";
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/***
	 * "长按操作"
	 * @return
	 */
	public AdapterView.OnItemLongClickListener getOnItemLongClickListener(){
		AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on a data row opens dialog 5 and records its position, which
				// getFavoriteListener reads later.
				if (view != listfooter) {
					showDialog(5);
					maposition = position;
				}
				return false;
			}
		};
		return listener;
	}
	
	/**
	 * 长按功能监听
	 */
	@Override
	DialogInterface.OnClickListener getFavoriteListener() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dialog option 0 saves the long-pressed row's raw map through th; every other
				// option only closes the dialog.
				dismissDialog(5);
				switch (which) {
					case 0://保存温湿度数据
						th.saveTemperature(alllistData.get(maposition));
						Toast.makeText(TempListActivity.this, "收藏成功！",Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};
		return listener;
	}
	
	@Override
	protected void exhand() {
		// After a failed load, the footer is removed so the load-more control does not linger.
		super.exhand();
		//移除刷新更多按钮
		listView.removeFooterView(listfooter);
	}
}
