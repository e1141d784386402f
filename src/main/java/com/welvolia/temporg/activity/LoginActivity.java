/*
 * Runs the standalone login screen. The screen is pre-filled from stored login options, and the
 * credential check runs on a background thread. A button click checks the fields, shows a progress
 * dialog and starts LoginThread. LoginThread calls LoginService with the username, the password
 * and the push device id, copies the returned profile into CustomApplication's static fields, and
 * reports to handler with code 1 (accepted), 2 (rejected, text in errorMsg) or 3 (exception). On
 * the main thread, handler ends the wait, saves or clears the login options according to the
 * checkboxes, and then opens MainTabActivity or shows the dialog that onCreateDialog builds for
 * that code.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.welvolia.temporg.service.LoginService;
import com.welvolia.temporg.util.StringUtils;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    private EditText username;
    private EditText password;
    private CheckBox savepassword;
    private CheckBox autologin;
    /**
     * Read from the database in onCreate and written back after each successful login; the keys
     * are username, password and autologin, with autologin stored as "1" or "0".
     */
    private Map<String, String> loginOption;
    /**
     * Written by the worker thread just before it sends message 2, then read by onCreateDialog
     * when dialog 2 is rebuilt.
     */
    private String errorMsg = "";
    private TempmonitorSQLiteOpenHelper th;
    private ProgressDialog pd;
    private Dialog dialog;
    ImageButton loginbtn;
    private LoginService ls;

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread;
     * this is the only path by which LoginThread's result reaches the views and dialogs.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result code ends the wait, so the progress dialog from the click is closed
            // before any branch runs.
            if (pd != null) {
                pd.dismiss();
            }
            switch (msg.what) {
                case 1:
                    //账号保存操作
                    if (savepassword.isChecked()) {
                        // Stores what the user typed, not what the server returned; autologin is
                        // written as "0" first and raised to "1" only when that box is also
                        // ticked.
                        loginOption.put("username", username.getText().toString());
                        loginOption.put("password", password.getText().toString());
                        loginOption.put("autologin", "0");
                        if (autologin.isChecked()) {
                            loginOption.put("autologin", "1");
                        }
                        th.saveLoginOption(loginOption);
                    } else {
                        // Blank values are saved so that the next onCreate fails its
                        // stored-credentials test and leaves the fields empty.
                        loginOption.put("username", "");
                        loginOption.put("password", "");
                        loginOption.put("autologin", "0");
                        th.saveLoginOption(loginOption);
                    }
                    //跳转到主页面
                    Intent mainItent = new Intent(LoginActivity.this, MainTabActivity.class);
                    startActivity(mainItent);
                    // Finishing removes the login screen from the back stack once the main screen
                    // is opened.
                    LoginActivity.this.finish();
                    break;
                case 2:
                    // removeDialog drops the cached dialog 2, so onCreateDialog runs again with
                    // the current errorMsg; without this, showDialog would keep showing the first
                    // message it built.
                    removeDialog(2);
                    showDialog(2);
                    break;
                case 3:
                    // Dialog 3 has fixed text, so its cached instance can be reused as it is.
                    showDialog(3);
                    break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds an alert for the given id, with one neutral button whose handler does nothing
        // beyond the default close. Ids 2 and 3 match the handler's codes. An unknown id yields a
        // dialog with only the title, and the last dialog built is also kept in the dialog field.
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
        // Must come before setContentView, or the window feature request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loginlayout);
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
            // Pre-fills the form only when both username and password are non-empty in the stored
            // map. Those two lookups call equals on the result, so both keys must be present; the
            // autologin lookup is null-checked and ticks its box only for "1".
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
                    // trim makes a whitespace-only entry count as empty, but the untrimmed text is
                    // what LoginThread sends.
                    Toast.makeText(LoginActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString() == null || password.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown before the thread starts; handler dismisses it whatever the outcome.
                    pd = ProgressDialog.show(LoginActivity.this, "系统提示", "请稍后...");
                    login();
                }
            }
        });
        // Only LoginThread reads pushService, and that thread starts only after a click, which
        // cannot happen before onCreate returns.
        pushService = AlibabaSDK.getService(CloudPushService.class);
    }

    // 声明阿里云推送Service
    private CloudPushService pushService;

    private void login() {
        // Each accepted click starts a separate LoginThread.
        new LoginThread().start();
    }

    class LoginThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                //获取用户名和密码
                String usernameStr = username.getText().toString();
                String passwordStr = password.getText().toString();
                // 获取云推送SDK提供的设备唯一标识
                String deviceId = pushService.getDeviceId();
                // A null reply is treated as a generic failure and shown through dialog 2.
                JSONObject jo = ls.login(usernameStr, passwordStr, deviceId);
                if (jo == null) {
                    errorMsg = "登录失败！";
                    handler.sendEmptyMessage(2);
                } else {
                    // A missing or false mobileFlag means the server refused the login; optString
                    // gives an empty message if mobileRemark is absent.
                    Boolean mobileFlag = jo.optBoolean("mobileFlag");
                    if (mobileFlag == null || !mobileFlag) {
                        errorMsg = jo.optString("mobileRemark");
                        handler.sendEmptyMessage(2);
                    } else {
                        // Without a fuvo object the login still counts as accepted, and the
                        // CustomApplication fields keep their previous values.
                        JSONObject fuvo = jo.optJSONObject("fuvo");
                        if (fuvo != null) {
                            CustomApplication.truename = fuvo.optString("truename") + "";
                            // show_truename is truename passed through
                            // StringUtils.intevalInsertStr with 5 and a newline, for display.
                            CustomApplication.show_truename = StringUtils.intevalInsertStr(fuvo.optString("truename") + "", 5, "\n");
                            CustomApplication.username = fuvo.optString("username") + "";
                            // Taken from the input field because the server reply carries no
                            // password; LoginTimerService reads this value when it logs in again.
                            CustomApplication.password = password.getText() + "";
                            CustomApplication.usertype = fuvo.optString("usertype") + "";
                            CustomApplication.orgname = fuvo.optString("devGroupName") + "";
                        }
                        handler.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a network failure, becomes code 3, which shows the
                // fixed network message.
                handler.sendEmptyMessage(3);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Both keys bring up the home screen and end the process with System.exit, so returning to
        // the app starts it from scratch.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            System.exit(0); //杀进程
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
