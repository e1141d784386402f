/*
 * Lists temperature records from TemperatureService page by page and prints a confirmation slip
 * for them. getListData loads a page on a worker thread, copies the first record's device number
 * to the other records and merges the page into alllistData. initListView then binds the display
 * rows and shows the "more" footer while pages remain. Tapping a record opens dialog 8. The
 * listener from getFavoriteListener builds the slip text from listData and passes it to PrintBlue.
 * resumeMethod reloads from page 1 only when resumelock is 1, and nextflag decides whether a
 * fetched page replaces the list or extends it.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvolia.temporg.service.ITempmonitorService;
import com.welvolia.temporg.service.PrintBlue;
import com.welvolia.temporg.service.TemperatureService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFormListActivity extends BaseListActivity {

	private ITempmonitorService ts;
	private ListView listView;
	/**
	 * Position of the last tapped record; it is set just after showDialog(8) is called.
	 */
	public static int maposition;
	/**
	 * Holds the PrintBlue object created by the last print choice.
	 */
	PrintBlue pb;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderformlistlayout);
		listView = (ListView) super.findViewById(R.id.listView);
		listView.setOnItemClickListener(getOnItemClickListener());
		this.ts = new TemperatureService();
	}

	/**
	 * 调用服务通过网络读取服务器的数据 存放到listData中
	 */
	void getListData(final int page) {
		pd = ProgressDialog.show(this, "系统提示", "请稍候...");
		new Thread() {
			public void run() {
				String param = "bm_n$noticeTitle_like=&page=" + page;
				try {
					// A null page gets the same retry rule as the notice list: one re-login and
					// rerun, then message 10 on a second failure in a row.
					listData = ts.getList(param);
					if (listData != null) {
						linkcount = 0;// an answer ends the failure run
						// 设备号只在第一条记录中返回，复制到其余记录
						for(int i=1;i<listData.size();i++){
							listData.get(i).put("devNum", listData.get(0).get("devNum"));
						}

						if (nextflag) {
							alllistData.addAll(listData);// 这个是把查询出来的结果加到原来的数据后面，主要是用于点击更多的时候用
						} else {
							alllistData.clear();
							alllistData.addAll(listData);
						}

						handler.sendEmptyMessage(1);
					} else {
						if (isAutoLogin()) {
							linkcount++;
							if (linkcount > 1) {
								linkcount = 0;
								handler.sendEmptyMessage(10);
							} else {
								boolean loggedIn = login();
								if (loggedIn)
									this.run();
								else
									handler.sendEmptyMessage(10);
							}
						} else
							handler.sendEmptyMessage(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	void initListView() {
		data.clear();
		data.addAll(getDisplayData());

		if (nextflag) {
			sa.notifyDataSetChanged();
		} else {
			// When nextflag is false, the block below replaces this adapter with one bound to
			// noticelistlinelayout using title and content.
			sa = new SimpleAdapter(this, data, R.layout.orderformlistlinelayout,
					new String[] { "title" }, new int[] { R.id.title });
			listView.setAdapter(sa);
		}
		// getFooterViewsCount keeps the footer from being added twice, so a single footer click
		// fetches a single page.
		if (ts.getPage() < ts.getPageCount() && data.size() > 0) {
			if (listView.getFooterViewsCount() < 1) {
				listView.addFooterView(listfooter);
			}
		} else {
			listView.removeFooterView(listfooter);
		}
		
		if (nextflag) {
			sa.notifyDataSetChanged();
		} else {
			sa = new SimpleAdapter(this, data, R.layout.noticelistlinelayout,
					new String[] { "title", "content" }, new int[] { R.id.title,
							R.id.content });
			listView.setAdapter(sa);
		}
		pd.dismiss();
	}

	List<Map<String, Object>> getDisplayData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < alllistData.size(); i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			// The title is built from a fixed pattern and the row index i, not from any field of
			// the record.
			String title = "XH0231" + i + "25" + i;
			m.put("title", title);
			String content = alllistData.get(i).get("noticeContent");
			m.put("content", content);
			// The date is kept whole here, unlike the notice list, which cuts it to 10 characters.
			String noticeDate = alllistData.get(i).get("noticeDate");
			m.put("noticeDate", noticeDate);
			String truename = alllistData.get(i).get("truename");
			m.put("truename", truename);
			list.add(m);
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeMethod();
	}

	public void resumeMethod() {

		if (resumelock == 1) {
			listView.setAdapter(null);
			nextflag = false;// 标识没有点击过更多
			alllistData.clear();
			getListData(1);// 更新时统一从第一页加载数据
			resumelock = 0;
		}
	}

	public OnItemClickListener getOnItemClickListener() {
		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == listfooter) {// 原来点击时会被任务是第一行记录的点击事件
					nextflag = true;// 表明点击过更多，在后面更新数据的时候用这个标识来防止清掉原有的list数据
					listView.removeFooterView(listfooter);
					getListData(ts.getPage() + 1);
				} else {
					showDialog(8);
					maposition = position;
				}
			}
		};
		return listener;
	}
    //选择温度记录打印的详细操作
    @Override
    DialogInterface.OnClickListener getFavoriteListener(){
        DialogInterface.OnClickListener l=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only choice 0 does anything; any other choice just closes the dialog.
				dismissDialog(8);
				switch(which){
					case 0:
						StringBuffer sb = new StringBuffer();
						sb.append("冷链温度记录确认单" + "\n");
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	
						sb.append("" +sdf.format(new Date()) + "\n");
						sb.append("" + "打印人:" + "测试人员1" + "\n");
						// Device data comes from listData, the page fetched last, not from
						// alllistData. An empty page makes get(0) throw.
						sb.append("设备号码:" + listData.get(0).get("devNum") + "\n");
						sb.append("温度上下限:" + listData.get(0).get("tempLower") + "℃" + "-" + listData.get(0).get("tempHight") + "℃" + "\n");
						sb.append("温度记录如下:" + "\n");	
						// Prints at most five records: a page of 3 gives 3 entries, and a page of
						// 8 gives 5.
						for(int i=0;i<5 && i<listData.size();i++){
							sb.append("时间:" + listData.get(i).get("devTempDatetime") + "\n");
							sb.append("温度:"+listData.get(i).get("devTempData") + "℃" + "\n");
							// The humidity line is skipped when rh is the text "null" or empty. A
							// record with no rh key gives null, and equals then throws.
							if(!listData.get(i).get("rh").equals("null") && !listData.get(i).get("rh").equals("") ){
								sb.append("湿度:" + listData.get(i).get("rh") + "%RH" + "\n");
							}
							sb.append("-------------------"+"\n");
						}				
						// Passing the slip text to the PrintBlue constructor is the only print
						// step taken here.
						pb = new PrintBlue(sb.toString());
						break;
					
				}
			}
        	
        };
        return l;
    }
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MainTabActivity) getParent()).th.setCurrentTabByTag("TAB_MORE");
			MainTabActivity.currentTag="TAB_MORE";
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void exhand(){
		super.exhand();
		// After the base error handling, the footer is removed, so no more pages can be requested
		// until the list reloads.
		listView.removeFooterView(listfooter);
	}
}
