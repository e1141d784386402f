/*
 * Runs the startup screen: it checks for an app update, then decides between automatic login and
 * the manual login screen. onCreate reads the stored login options and builds a DownloadService
 * that is handed this activity's handler, then posts message 5 so the update check starts on the
 * UI thread. Because the handler is shared, the download side can post back; message 20 schedules
 * loginRunnable after 2000 ms. The runnable logs in on a worker thread and reports through
 * messages 1, 2 or 3. Those messages open MainTabActivity or one of the dialogs built in
 * onCreateDialog.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.welvolia.temporg.service.LoginService;
import com.welvolia.temporg.util.PropertiesUtil;
import com.welvolia.temporg.util.StringUtils;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;
import com.xianhua.DownloadService;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * <p>
 * 表示从Logo图片跳过来后，所有要处理的程序。 <br>
 * </p>
 * 
 */
public class LogoActivity extends Activity {
    /**
     * Holds the one live instance; onCreate finishes any second instance while this is non-null,
     * and onDestroy clears it only when the instance being destroyed is the one stored.
     */
    public static LogoActivity la = null;
    private Dialog dialog;
    boolean lock = false;
    private ProgressDialog pd;

    /**
     * Written by the login thread before it sends message 2, then read on the UI thread when
     * dialog 2 is built.
     */
    private String errorMsg = "";
    /**
     * Stored username, password and autologin flag read from the local database in onCreate;
     * loginRunnable reads all three.
     */
    private Map<String, String> loginOption;
    /**
     * DB处理程序
     */
    private TempmonitorSQLiteOpenHelper th;
    private LoginService ls;
    private DownloadService ds;
	/*
	 *
	 * <p> 用来处理更新以及登录过程等耗时操作的消息. <br> </p>
	 */

    private Handler handler = new Handler()//消息的处理机制
    {

        @Override
        public void handleMessage(Message msg) {
            // Every message first closes the login progress dialog, so none stays on screen
            // whatever the outcome.
            super.handleMessage(msg);
            if (pd != null) {
                pd.dismiss();
            }
            switch (msg.what) {

                // Replaces this screen with the tabbed main screen; finish() keeps back navigation
                // from returning here.
                case 1:// 登录成功

                    Intent mainItent = new Intent(LogoActivity.this, MainTabActivity.class);
                    LogoActivity.this.startActivity(mainItent);
                    LogoActivity.this.finish();
                    break;
                case 2:
                    // showDialog builds dialogs through onCreateDialog, which creates each id only
                    // once per activity, so dialog 2 shows the errorMsg that was current when it
                    // was first created.
                    LogoActivity.this.showDialog(2);
                    break;
                case 3:
                    LogoActivity.this.showDialog(3);
                    break;
                case 5:
                    try {
                        // Only runs once DownloadService has been built in onCreate; a thrown
                        // exception is only printed, and no login is scheduled from here.
                        ds.checkUpdateByUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20:
                    // Starts the login decision two seconds later, which leaves the logo visible
                    // for that long.
                    lock = true;
                    handler.postDelayed(loginRunnable, 2000);
                    break;

            }

        }

    };
    /**
     * Falls back to LoginActivity unless a username, a password and an enabled autologin flag are
     * all stored; otherwise it logs in in the background.
     */
    Runnable loginRunnable = new Runnable() {

        @Override
        public void run() {

            Intent i = new Intent(LogoActivity.this, LoginActivity.class);

            if (loginOption.get("username") == null || loginOption.get("username").equals("")) {
                startActivity(i);
                LogoActivity.this.finish();
                return;
            }
            if (loginOption.get("password") == null || loginOption.get("password").equals("")) {
                startActivity(i);
                LogoActivity.this.finish();
                return;
            }

            // A missing flag or "0" counts as off; any other value, such as "1", allows automatic
            // login.
            if (loginOption.get("autologin") == null || loginOption.get("autologin").equals("0")) {
                startActivity(i);
                LogoActivity.this.finish();
                return;
            }

            // Shown on the UI thread before the worker starts; the handler dismisses it on any
            // reply.
            pd = ProgressDialog.show(LogoActivity.this, "系统提示", "请稍后...");
            new Thread() {
                public void run() {
                    try {

                        JSONObject jo = ls
                                .login(loginOption.get("username"), loginOption.get("password"));
                        // A null reply counts as a failed login rather than a network error.
                        if (jo == null) {
                            errorMsg = "登录失败！";
                            handler.sendEmptyMessage(2);
                        } else {
                            // optBoolean gives false when the key is absent, so a reply without
                            // mobileFlag takes the failure branch and shows mobileRemark.
                            Boolean mobileFlag = jo.optBoolean("mobileFlag");
                            if (mobileFlag != null && mobileFlag) {
                                JSONObject fuvo = jo.optJSONObject("fuvo");
                                if (fuvo != null) {
                                    // These static fields are read later by other screens, such as
                                    // MainActivity's header; if fuvo is absent the login still
                                    // succeeds but they keep their earlier values.
                                    CustomApplication.truename = fuvo.optString("truename") + "";
                                    CustomApplication.show_truename = StringUtils.intevalInsertStr(
                                            fuvo.optString("truename") + "", 5, "\n");
                                    CustomApplication.username = fuvo.optString("username") + "";
                                    CustomApplication.usertype = fuvo.optString("usertype") + "";
                                    CustomApplication.password = loginOption.get("password") + "";
                                    CustomApplication.orgname = fuvo.optString("devGroupName") + "";
                                }
                                handler.sendEmptyMessage(1);
                            } else {
                                errorMsg = jo.optString("mobileRemark") + "";
                                handler.sendEmptyMessage(2);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception during login, network errors included, leads to dialog 3,
                        // which closes the app.
                        handler.sendEmptyMessage(3);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    };

    /**
     * Builds the managed dialogs for ids 1–3 and remembers the last one in dialog so onRestart can
     * show it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("系统提示");
        // Not cancelable, so only the button can close it and trigger its follow-up action.
        b.setCancelable(false);
        switch (id) {

            case 1:// 登录成功
                b.setMessage("登录成功！");
                b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;
            case 2:// 登录失败
                b.setMessage(errorMsg);
                b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(LogoActivity.this, LoginActivity.class);
                        startActivity(i);
                        LogoActivity.this.finish();
                    }
                });
                break;
            case 3:// 网络不给力
                b.setMessage("您的网络不给力，请检查网络。");
                b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes this screen, sends the user to the home screen, then ends the
                        // whole process with System.exit(0).
                        LogoActivity.this.finish();
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                });
                break;
        }
        dialog = b.create();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // A missing property makes Boolean.valueOf return false, which selects the second update
        // file.
        boolean isLongWatch = Boolean.valueOf(PropertiesUtil.getProperties(getApplicationContext())
                .getProperty("isLongWatch"));
        Log.i("temporg", isLongWatch + "");
        String updateInfoUrl;
        if (isLongWatch) {
            updateInfoUrl = "http://updates.temporg.example/apk/update_lb.txt";
        } else {
            updateInfoUrl = "http://updates.temporg.example/apk/update_t.txt";
        }
        setContentView(R.layout.logolayout_lb);
        th = new TempmonitorSQLiteOpenHelper(this, "tempmonitordatabase.db");
        loginOption = th.getLoginOption();
        ls = new LoginService();
        // Stays "1" if the package lookup fails; CustomApplication.appVersion is set only when the
        // lookup succeeds.
        String appVersion = "1";
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion = info.versionName;
            // 取程序版本号
            CustomApplication.appVersion = appVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The update check is started only by the first instance; a later one finishes at once,
        // before it sets up ds.
        if (la == null) {
            ds = new DownloadService(this, handler, appVersion, updateInfoUrl,
                    "/sdcard/");
            handler.sendEmptyMessage(5);
            la = this;
        } else {
            this.finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Dismissing and showing again redisplays a pending dialog after the screen returns; with
        // no dialog open, coming back to this screen just closes it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (la == this) {
            la = null;
        }
    }

    /**
     * Returns false without calling super, so every key, back included, skips the base key
     * handling here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
