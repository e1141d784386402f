/*
 * Form for changing a user's password. A click validates the four fields in order and shows a
 * toast for the first problem found. If all pass, it shows a progress dialog and calls
 * LoginService.updatePassword on a new thread. The thread reports the outcome to handler as
 * message 1 (success), 2 (failure text in errorMsg) or 3 (exception). The handler runs on the main
 * thread, dismisses the progress dialog and shows the matching dialog built by onCreateDialog.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvolia.temporg.service.LoginService;

import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {
	private EditText username;
	private EditText password;
	private EditText newpassword;
	private EditText confirmpassword;
	private Button changebtn;
	private ProgressDialog pd;	
	/**
	 * Set in onRestart and consumed in onResume, so returning from the stopped state keeps what
	 * the user typed.
	 */
	boolean isRestart = false;
	private LoginService ls;
	/**
	 * Written by the worker thread just before it sends message 2, so the dialog built for id 2
	 * reads the latest text.
	 */
	private String errorMsg="";
	private Dialog dialog;
	/**
	 * Created along with the activity, so it delivers messages on the main thread, where the
	 * dialogs are shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				showDialog(1);
				break;
			case 2:
				pd.dismiss();
				// Managed dialogs are cached per id, and onCreateDialog runs only once per id.
				// Removing id 2 first forces a rebuild, so a second failure shows its own errorMsg
				// instead of the first one.
				removeDialog(2);
				showDialog(2);
				break;
			case 3:
				pd.dismiss();
				showDialog(3);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("系统提示");
		switch (id) {
		case 1:
			b.setMessage("修改成功！");
			b.setNeutralButton("确 定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {							
				}
			});
			break;
		case 2:
			b.setMessage(errorMsg);
			b.setNeutralButton("确 定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {							
				}
			});
			break;
		case 3:
			b.setMessage("您的网络不给力，请检查网络。");
			b.setNeutralButton("确 定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {							
				}
			});
			break;
		}	
		// Keeps the most recently built dialog so onRestart can show it again.
		dialog = b.create();
		return dialog;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepasswordlayout);
		
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		newpassword = (EditText)findViewById(R.id.newpassword);
		confirmpassword = (EditText)findViewById(R.id.confirmpassword);
		changebtn = (Button)findViewById(R.id.changebtn);		
		changebtn.setOnClickListener(getOnClickListener());
		ls = new LoginService();
	}    
	
	private View.OnClickListener getOnClickListener(){
		View.OnClickListener l = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(username.getText().toString() == null || username.getText().toString().trim().equals("")){
					Toast.makeText(ChangePasswordActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();	
				}else if(password.getText().toString() == null || password.getText().toString().trim().equals("")){
					Toast.makeText(ChangePasswordActivity.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(newpassword.getText().toString() == null || newpassword.getText().toString().trim().equals("")){
					Toast.makeText(ChangePasswordActivity.this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(confirmpassword.getText().toString() == null || confirmpassword.getText().toString().trim().equals("")){
					Toast.makeText(ChangePasswordActivity.this, "新密码确认不能为空！", Toast.LENGTH_SHORT).show();
				}else if(!newpassword.getText().toString().equals(confirmpassword.getText().toString())){
					Toast.makeText(ChangePasswordActivity.this, "新密码确认不正确！", Toast.LENGTH_SHORT).show();
				}else{	
					pd = ProgressDialog.show(ChangePasswordActivity.this, "系统提示", "请稍后...");
					new Thread(){
						public void run() {
							super.run();
							try {
								// Reads the fields from the worker thread and sends the values
								// untrimmed.
								JSONObject jo=ls.updatePassword(username.getText().toString(),password.getText().toString(),newpassword.getText().toString());
								if(jo == null){
									errorMsg = "登录失败！";
									handler.sendEmptyMessage(2);
								}else{
									// optBoolean gives false when mobileFlag is missing, so such a
									// response takes the failure path. Its message is
									// mobileRemark, or an empty string if that is absent.
									Boolean mobileFlag = jo.optBoolean("mobileFlag");
									if(mobileFlag!=null && mobileFlag){
										handler.sendEmptyMessage(1);
									}else{
										errorMsg = jo.optString("mobileRemark")+"";
										handler.sendEmptyMessage(2);	
									}
								}
							} catch (Exception e) {
								// Any exception, including one from the service call, is reported
								// with the network dialog.
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		};
		return l;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			// The cast requires this activity to be hosted by a tab activity. Back is consumed
			// and switches to the "TAB_MORE" tab instead of finishing.
			TabActivity mta = (TabActivity)getParent();
			mta.getTabHost().setCurrentTabByTag("TAB_MORE");
			// Keeps the shared current-tab tag in step with the tab just selected.
			MainTabActivity.currentTag = "TAB_MORE";
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		isRestart = true;
		// Dismissing and showing again brings the last dialog back to the front after the activity
		// returns from being stopped.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fields are reset on every resume not preceded by a restart: the username is refilled
		// from CustomApplication.username and the three password fields are cleared.
		if(isRestart){
			isRestart = false;
		}else{
			username.setText(CustomApplication.username);
    		password.setText("");
    		newpassword.setText("");
    		confirmpassword.setText("");
		}
	}
	
}
