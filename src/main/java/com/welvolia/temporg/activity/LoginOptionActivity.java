/*
 * Runs the login form that appears inside one tab of a TabActivity parent; getParent is cast to
 * TabActivity and searched for the mainmenu view. The flow matches the standalone login screen. A
 * click checks the fields and starts a worker thread, which calls LoginService with username and
 * password only, fills CustomApplication and sends code 1, 2 or 3 to the main-thread handler. On
 * success the options are saved, and the parent switches to the TAB_MAIN tab rather than a new
 * activity being started. MainTabActivity.currentTag is kept in step with every tab switch made
 * here.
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
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welvolia.temporg.service.LoginService;
import com.welvolia.temporg.util.StringUtils;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

import java.util.Map;

import org.json.JSONObject;

public class LoginOptionActivity extends Activity {
    private EditText username;
    private EditText password;
    private CheckBox savepassword;
    private CheckBox autologin;
    /**
     * Holds the username, password and autologin ("1" or "0") values loaded from and saved back to
     * the database.
     */
    private Map<String, String> loginOption;
    private String errorMsg = "";
    private TempmonitorSQLiteOpenHelper th;
    private ProgressDialog pd;
    private Dialog dialog;
    ImageButton loginbtn;
    private LoginService ls;

    /**
     * Bound to the main thread at construction, so the worker thread's result codes can touch
     * views and the parent tab host.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any result closes the progress dialog first.
            if (pd != null) {
                pd.dismiss();
            }
            switch (msg.what) {
                case 1:
                    //账号保存操作
                    if (savepassword.isChecked()) {
                        // Stores the typed values; autologin starts at "0" and becomes "1" only
                        // when its box is ticked as well.
                        loginOption.put("username", username.getText().toString());
                        loginOption.put("password", password.getText().toString());
                        loginOption.put("autologin", "0");
                        if (autologin.isChecked()) {
                            loginOption.put("autologin", "1");
                        }
                        th.saveLoginOption(loginOption);
                    } else {
                        // Blank values are saved so the form opens empty next time.
                        loginOption.put("username", "");
                        loginOption.put("password", "");
                        loginOption.put("autologin", "0");
                        th.saveLoginOption(loginOption);
                    }
                    ((RadioGroup) getParent().findViewById(R.id.mainmenu)).check(R.id.b0);
                    getParent().findViewById(R.id.mainmenu).setVisibility(View.VISIBLE);
                    ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("TAB_MAIN");
                    MainTabActivity.currentTag = "TAB_MAIN";
                    break;
                case 2:
                    // The cached dialog 2 is dropped so that it is rebuilt with the current
                    // errorMsg.
                    removeDialog(2);
                    showDialog(2);
                    break;
                case 3:
                    showDialog(3);
                    break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the alert for ids 1 to 3, each with a neutral button whose handler does nothing
        // beyond the default close; any other id gives a title-only dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("系统提示");
        switch (id) {
            case 1:
                b.setMessage("登录成功！");
                b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            case 2:
                b.setMessage(errorMsg);
                b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            case 3:
                b.setMessage("您的网络不给力，请检查网络。");
                b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
        }
        dialog = b.create();
        return dialog;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loginoptlayout);
        ls = new LoginService();
        th = new TempmonitorSQLiteOpenHelper(this,
                "tempmonitordatabase.db");
        loginOption = th.getLoginOption();

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        savepassword = (CheckBox) findViewById(R.id.savepassword);
        autologin = (CheckBox) findViewById(R.id.autologin);
        loginbtn = (ImageButton) findViewById(R.id.loginbtn);

        //判断是否已经存储了登录信息，若已经存储则自动填充用户名和密码
        if (!loginOption.get("username").equals("") && !loginOption.get("password").equals("")) {
            // Pre-fills only when both stored username and password are non-empty; the equals
            // calls require both keys to be present in the map.
            username.setText(loginOption.get("username"));
            password.setText(loginOption.get("password"));
            savepassword.setChecked(true);
            if (loginOption.get("autologin") != null && loginOption.get("autologin").equals("1")) {
                autologin.setChecked(true);
            }
        }
        //设置btn事件
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //非空判断
                if (username.getText().toString() == null || username.getText().toString().trim().equals("")) {
                    // Blank or whitespace-only input stops the login with a short toast.
                    Toast.makeText(LoginOptionActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString() == null || password.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginOptionActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // Closed by handler whichever code the worker sends back.
                    pd = ProgressDialog.show(LoginOptionActivity.this, "系统提示", "请稍后...");
                    login();
                }
            }
        });
    }

    private void login() {
        // Starts a new anonymous thread on every accepted click, so the network call stays off the
        // main thread.
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Sends no device id, and leaves CustomApplication.password unchanged.
                    JSONObject jo = ls.login(username.getText().toString(), password.getText().toString());
                    if (jo == null) {
                        errorMsg = "登录失败！";
                        handler.sendEmptyMessage(2);
                    } else {
                        // A missing or false mobileFlag is a refusal, and mobileRemark becomes the
                        // message in dialog 2.
                        Boolean mobileFlag = jo.optBoolean("mobileFlag");
                        if (mobileFlag == null || !mobileFlag) {
                            errorMsg = jo.optString("mobileRemark");
                            handler.sendEmptyMessage(2);
                        } else {
                            // If fuvo is absent the login still succeeds, and the
                            // CustomApplication fields keep their old values.
                            JSONObject fuvo = jo.optJSONObject("fuvo");
                            if (fuvo != null) {
                                CustomApplication.truename = fuvo.optString("truename") + "";
                                CustomApplication.show_truename = StringUtils.intevalInsertStr(fuvo.optString("truename") + "", 5, "\n");
                                CustomApplication.username = fuvo.optString("username") + "";
                                CustomApplication.usertype = fuvo.optString("usertype") + "";
                                CustomApplication.orgname = fuvo.optString("devGroupName") + "";
                            }
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    // Any exception maps to code 3 and the fixed network message.
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is consumed: the menu bar is shown and the parent moves to TAB_MORE, so this
        // activity is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getParent().findViewById(R.id.mainmenu).setVisibility(View.VISIBLE);
            ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("TAB_MORE");
            MainTabActivity.currentTag = "TAB_MORE";
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
