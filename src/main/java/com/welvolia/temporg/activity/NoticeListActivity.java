/*
 * Shows a paged list of notices fetched from the server inside a tab of its parent activity.
 * getListData fetches one page on a worker thread, merges it into alllistData and then signals the
 * handler. initListView turns alllistData into display rows, binds them and shows or hides the
 * "more" footer according to the pages left. resumeMethod reloads from page 1 only when resumelock
 * is 1. Tapping the footer sets nextflag, so the next page is appended instead of replacing the
 * list.
 */
package com.welvolia.temporg.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvolia.temporg.service.ITempmonitorService;
import com.welvolia.temporg.service.NoticeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListActivity extends  BaseListActivity{
	private ITempmonitorService ns;
	private ListView listView;
	/**
	 * Position of the last tapped notice row; it is public and static, so other classes can read
	 * it without a reference to this activity.
	 */
	public static int maposition;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.noticelistlayout);
        listView=(ListView)super.findViewById(R.id.listView);
        listView.addFooterView(this.listfooter);//添加显示点击更多的尾巴
        listView.setOnItemClickListener(getOnItemClickListener());
        this.ns=new NoticeService();
    }
    /**
     * 调用服务通过网络读取服务器的数据
     * 存放到listData中
     */
    void getListData(final int page){
		pd = ProgressDialog.show(this,"系统提示","请稍候...");
    	new Thread(){
    		public void run(){
    			String param="bm_n$noticeTitle_like=&page="+page;
    			try{
					listData=ns.getList(param);
					// A null list means the request failed. With auto-login, the first failure
					// logs in again and reruns run(). A second failure in a row gives up with
					// message 10 and resets the counter. Example: linkcount 0, null gives 1, login
					// succeeds, retry; null again gives 2, which is greater than 1, so it stops.
					if(listData==null){
						if(isAutoLogin()){
    						linkcount++;
    						if(linkcount>1){
    							linkcount=0;
    							handler.sendEmptyMessage(10);
    						}
    						else{
    							boolean loggedIn=login();
    							// The retry runs on this same worker thread, not on a new one.
    							if(loggedIn) this.run(); else handler.sendEmptyMessage(10);
    						}
    					}else handler.sendEmptyMessage(10);
					}
					else{
						linkcount=0;// an answer ends the failure run
						if(nextflag){
							alllistData.addAll(listData);//这个是把查询出来的结果加到原来的数据后面，主要是用于点击更多的时候用
						}else{
							alllistData.clear();
							alllistData.addAll(listData);
						}

						handler.sendEmptyMessage(1);
					}
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
    		}
    	}.start();
    }
    
    /**
     * Touches the list view and dismisses pd, so it needs the progress dialog that getListData
     * created.
     */
    void initListView(){
		// data is refilled in place, so an adapter already bound to it shows the new rows after
		// notifyDataSetChanged.
		data.clear();
		data.addAll(getDisplayData());

		if(nextflag) sa.notifyDataSetChanged();
		else{
			sa=new SimpleAdapter(this,data,R.layout.noticelistlinelayout,new String[]{"title","truename","noticeDate"},
		    		new int[]{R.id.title,R.id.trueName,R.id.noticeDate});
			listView.setAdapter(sa);
		}
		
		// The footer stays only while pages remain. Page 2 of 3 keeps it; page 3 of 3, or an empty
		// list, removes it.
		if(ns.getPage()<ns.getPageCount()&&data.size()>0)
			{
			if(listView.getFooterViewsCount()<1){//判断尾巴数量，有的话就不用再次添加了，不然会监测到多次点击更多
				listView.addFooterView(this.listfooter);
			}
			}
		else{
			listView.removeFooterView(this.listfooter);
		}
		if(nextflag) sa.notifyDataSetChanged();
		else{
			sa=new SimpleAdapter(this,data,R.layout.noticelistlinelayout,new String[]{"title","truename","noticeDate"},
		    		new int[]{R.id.title,R.id.trueName,R.id.noticeDate});
			listView.setAdapter(sa);
		}
		pd.dismiss();
	}
    List<Map<String,Object>> getDisplayData(){
    	List<Map<String,Object>>	list=new ArrayList<Map<String,Object>>();
    	for(int i=0;i<alllistData.size();i++){
    		Map<String,Object> m=new HashMap<String,Object>();
    		Map<String,String> dataMap=alllistData.get(i);
    		String title=dataMap.get("noticeTitle");
    		m.put("title", title);
    		String content=dataMap.get("noticeContent");
    		m.put("content", content);
    		// Keeps the first 10 characters of the date string; a shorter or missing value throws
    		// here.
    		String noticeDate=dataMap.get("noticeDate").substring(0, 10);
    		m.put("noticeDate",noticeDate);
    		String truename=dataMap.get("truename");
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
    public void resumeMethod(){
    	// Reloads only when resumelock is 1, and clearing it afterwards keeps ordinary resumes
    	// from fetching again.
    	if(resumelock==1){
    		// Detaching the adapter hides the old rows while page 1 loads.
    		listView.setAdapter(null);
    		nextflag=false;//标识没有点击过更多
    		alllistData.clear();
    		getListData(1);//更新时统一从第一页加载数据
    		resumelock=0;
    	}
    }
    public OnItemClickListener getOnItemClickListener(){
    	OnItemClickListener listener=new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, android.view.View view,
					int position, long id) {
				if(view==listfooter){//原来点击时会被任务是第一行记录的点击事件
					nextflag=true;//表明点击过更多，在后面更新数据的时候用这个标识来防止清掉原有的list数据
					// The footer is removed during the load so it cannot start a second fetch;
					// initListView adds it back if more pages remain.
					listView.removeFooterView(listfooter);
					getListData(ns.getPage()+1);
				}else{
					maposition=position;
					// The parent must be a TabActivity, or the cast on the next line fails.
					getParent().findViewById(R.id.mainmenu).setVisibility(View.GONE);
					((TabActivity)getParent()).getTabHost().setCurrentTabByTag("TAB_NOTICEDETAIL");
				}
			}
    	};
		return listener;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back switches to the more tab instead of finishing this activity; returning true stops
    	// the default handling.
    	if(keyCode==KeyEvent.KEYCODE_BACK)  {
			((TabActivity)getParent()).getTabHost().setCurrentTabByTag("TAB_MORE");
			MainTabActivity.currentTag="TAB_MORE";
			return true;
		}
    	return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void exhand(){
		super.exhand();
		// After the base error handling, the footer is dropped, so no further page can be
		// requested until the list reloads.
		listView.removeFooterView(listfooter);
	}
    
}
