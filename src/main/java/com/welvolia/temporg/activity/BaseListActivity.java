/*
 * Base for list screens: onCreate sets up the LoginService, the tempmonitordatabase.db helper and
 * a list footer view, and the class keeps static lists such as alllistData that other classes
 * read. Background work reports back through handler, whose messages dismiss the ProgressDialog pd
 * and show toasts or managed dialogs from onCreateDialog. When the server drops the session,
 * loginAgain uses the stored login options through isAutoLogin and login and allows a single
 * retry. If that does not recover the session, it sends message 10, whose dialog leads to
 * LoginActivity once confirmed.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.welvolia.temporg.service.BlueToothService;
import com.welvolia.temporg.service.LoginService;
import com.welvolia.temporg.util.StringUtils;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseListActivity extends BaseActivity {
	public static BlueToothService blueToothService;
	protected boolean nextflag;
	protected LinearLayout listfooter;
	protected List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	public static int maposition;
	public static List<Map<String,String>> listData;
	/**
	 * Read by AlarmAdapter by row position, so its order must match the data given to that
	 * adapter.
	 */
	public static List<Map<String, String>> alllistData=new ArrayList<Map<String, String>>();
	protected TempmonitorSQLiteOpenHelper th;
    public static int resumelock;
	Dialog dialog;
	ProgressDialog pd;
    protected SimpleAdapter sa;
    private Map<String, String> loginOption;
    int page;
	/**
	 * Counts re-login attempts for loginAgain; reset to 0 there after a second loss, or when
	 * dialog 10 is confirmed.
	 */
	int linkcount=0;//登陆次数

    @Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setTitle("系统提示");
		switch (id) {

		case 2:
			b.setMessage("登录成功！");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}

			});
			break;
		case 3:
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}

			});
			break;
		case 4:
			b.setMessage("您的网络不给力，请检查网络。");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}

			});
			break;
		case 5:
			// Dialogs 5 to 8 take their item listener from getFavoriteListener, which returns null
			// unless overridden.
			b.setItems(new String[] {"收 藏" }, getFavoriteListener());
			b.setNeutralButton("取 消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseListActivity.this.dismissDialog(5);
				}

			});
			break;
		case 6: 
			b.setItems(new String[] {"处 理" }, getFavoriteListener());
			b.setNeutralButton("取 消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseListActivity.this.dismissDialog(6);
				}

			});
			break;
		case 7: 
			b.setItems(new String[] {"收 藏","设 置" }, getFavoriteListener());
			b.setNeutralButton("取 消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseListActivity.this.dismissDialog(7);
				}

			});
			break;
		case 8://打印 
			b.setItems(new String[] {"打印订单" }, getFavoriteListener());
			b.setNeutralButton("取 消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseListActivity.this.dismissDialog(8);
				}

			});
			break;
		case 10:
			b.setMessage("验证身份失败，请重试.");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clearing linkcount lets the next lost session try an auto-login again.
					linkcount=0;
					toStartactivity();
				}

			});
			break;
		case 11:
			b.setMessage("为查询到数据。");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}

			});
			break;
		default:
			break;
		}
		dialog=b.create();
		return dialog;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ls=new LoginService();
		th=new TempmonitorSQLiteOpenHelper(this, "tempmonitordatabase.db");
		listfooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listfooterlayout, null);
	}



	/**
	 * Stores the options in loginOption, which login() reads, so this must run first; a missing or
	 * empty username or password, or autologin absent or "0", gives false.
	 */
	protected boolean isAutoLogin() {
		loginOption=th.getLoginOption();
		if(loginOption.get("username")==null || loginOption.get("username").equals("")
			|| loginOption.get("password")==null || loginOption.get("password").equals("")
			|| loginOption.get("autologin")==null || loginOption.get("autologin").equals("0") )
		{
			return false;
		}
		return true;
	}
	protected boolean login()
	{
		try
		{	
			JSONObject jo=ls.login(loginOption.get("username"), loginOption.get("password"));
			if(jo==null)
			{
				return false;
			}
			// optBoolean gives false when the key is absent or not a boolean, so such a reply
			// counts as a failed login.
			Boolean mobileFlag=jo.optBoolean("mobileFlag");
			if(mobileFlag!=null&&mobileFlag)
		    {
				JSONObject fuvo=jo.optJSONObject("fuvo");
				// A reply without fuvo still counts as success but leaves the CustomApplication
				// fields as they were.
				if(fuvo!=null)
				{
					CustomApplication.truename=testStringNull(fuvo.optString("truename"));
					CustomApplication.show_truename=StringUtils.intevalInsertStr(fuvo.optString("truename")+"", 5, "\n");
					CustomApplication.username=testStringNull(fuvo.optString("username"));
					CustomApplication.orgname=testStringNull(fuvo.optString("devGroupName"));
				}
				return true;
		    }
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			// Any exception, including a NullPointerException when loginOption was never loaded,
			// ends as false.
			e.printStackTrace();
			return false;
			
		}
	}
	/**
	 * A null reply means the session was lost: with auto-login on, logs in once more (true: the
	 * caller tries again); otherwise, or when that fails or the session is lost again, message 10.
	 */
	protected boolean loginAgain() {
		// Trace: with linkcount 0 and a successful login, linkcount becomes 1 and the result is
		// true; the next loss makes it 2, skips login, resets it to 0 and sends 10. If that first
		// login fails, linkcount stays 1 until dialog 10 clears it. With auto-login off, linkcount
		// is not touched.
		if (isAutoLogin() && ++linkcount <= 1 && login()) {
			return true;
		}
		if (linkcount > 1) {
			linkcount = 0;
		}
		handler.sendEmptyMessage(10);
		return false;
	}
	public Handler getHandler() {
		return handler;
	}
	void initListView()
	{}

	DialogInterface.OnClickListener getFavoriteListener() {
				return null;
	}
	protected void toStartactivity()
	{
		Intent i = new Intent(this,LoginActivity.class);
		startActivity(i);
		finish();

	}
	
	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> { 
		private Context context; 
		UpdateTextTask(Context context) { 
			this.context = context; 
		} 
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
			} 
		@Override
		protected Integer doInBackground(Void... params) { 
			// Runs th.initDevTb off the UI thread; the task returns null and its other callbacks
			// only call super.
			th.initDevTb();
			return null; 
			} 
		@Override
		protected void onProgressUpdate(Integer... values) { 
			super.onProgressUpdate(values); 
			} 
		@Override
		protected void onPostExecute(Integer result) { 
			super.onPostExecute(result); 
			} 
		} 
	/**
	 * Created with the no-argument constructor during field setup, so it runs on the thread that
	 * builds the activity; background threads post here to touch the UI.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initListView();
				break;
			case 2:
				if(pd!=null&&pd.isShowing())
						pd.dismiss();
				BaseListActivity.this.showDialog(2);
				break;
			case 3:
				// Message 3 calls pd.dismiss() before the null check, so pd must be set when it
				// arrives.
				pd.dismiss();//取消对话框
				if(pd!=null&&pd.isShowing())
				{
					pd.dismiss();
				}
				break;
			case 4:
				// Messages 4 and 11 both call exhand; only 4 also shows the network dialog.
				exhand();//链接服务器错误的处理
				if(pd!=null&&pd.isShowing())
						pd.dismiss();
				BaseListActivity.this.showDialog(4);
				break;
			case 10://链接服务器成功但验证身份失败
				if(pd!=null&&pd.isShowing())
					pd.dismiss();
				BaseListActivity.this.showDialog(10);
				break;
			case 11://链接错误的处理
				exhand();
				if(pd!=null&&pd.isShowing())
					pd.dismiss();
				break;
			case 12:
				if(pd!=null&&pd.isShowing())
						pd.dismiss();
				// msg.obj is turned into text by string concatenation, so a null obj shows "null".
				Toast.makeText(getApplicationContext(), msg.obj+"",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}};
	
	 protected void exhand() {
	 }
	public String  testStringNull(String s)
	{
		// Maps null to an empty string for the CustomApplication fields.
		return s==null?"":s;
	}
}
