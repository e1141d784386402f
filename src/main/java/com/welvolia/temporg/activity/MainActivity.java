/*
 * Shows the logged-in user's summary and device and alarm counts on the home tab of a TabActivity
 * parent. onCreate binds the views, fills the account header via setLoginOption, wires six
 * shortcut buttons and starts a statistics fetch; onResume repeats both refreshes.
 * getRealtimeStatistics fetches the counts on a worker thread into the shared realtimestatistics
 * field, then posts message 1 so the handler writes them into the TextViews on the UI thread. The
 * shortcut buttons drive the parent's menu and tab host and set static fields on MainTabActivity
 * and the list activities.
 */
package com.welvolia.temporg.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvolia.temporg.service.ITempmonitorService;
import com.welvolia.temporg.service.RealtimeStatisticsService;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

import java.util.Map;

/**
 * 
 * <p>
 * 系统主页面 <br>
 * </p>
 * 
 */
public class MainActivity extends BaseActivity {

    private Map<String, String> loginOption;
    /**
     * Source of the device and alarm counts, called only from the background thread in
     * getRealtimeStatistics.
     */
    private ITempmonitorService rss;

    /**
     * DB处理程序
     */
    private TempmonitorSQLiteOpenHelper th;
    /**
     * Handles message 1 after a fetch, putting each count into its view with a unit suffix; other
     * message codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // A null map, such as one returned for no data, shows every count as zero
                    // instead of the text "null".
                    if (realtimestatistics != null) {
                        deviceCount.setText(realtimestatistics.get("deviceCount") + "台");
                        deviceCountWork.setText(realtimestatistics.get("deviceCountWork") + "台");
                        deviceCountNotWork
                                .setText(realtimestatistics.get("deviceCountNotWork") + "台");
                        devAlarmDataCount.setText(realtimestatistics.get("devAlarmDataCount") + "次");
                        devAlarmDataCountT.setText(realtimestatistics.get("devAlarmDataCountT")
                                + "次");
                        devAlarmDataCountB.setText(realtimestatistics.get("devAlarmDataCountB")
                                + "次");
                    } else {
                        deviceCount.setText("0台");
                        deviceCountWork.setText("0台");
                        deviceCountNotWork.setText("0台");
                        devAlarmDataCount.setText("0次");
                        devAlarmDataCountT.setText("0次");
                        devAlarmDataCountB.setText("0次");
                    }
                    break;
                default:
                    break;

            }

        }

    };
    private TextView truename;
    private TextView username;
    private TextView orgname;
    private TextView autologin;
    private TextView savepassword;
    private ImageButton devbtn;
    private ImageButton devonbtn;
    private ImageButton devnobtn;
    private ImageButton todaybtn;
    private ImageButton tempbtn;
    private ImageButton powerbtn;
    /**
     * Written by the fetch thread and read by the handler; it is package-private rather than
     * private, unlike the view fields.
     */
    Map<String, String> realtimestatistics;
    private TextView deviceCount;
    private TextView deviceCountWork;
    private TextView deviceCountNotWork;
    private TextView devAlarmDataCount;
    private TextView devAlarmDataCountT;
    private TextView devAlarmDataCountB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainlayout);
        rss = new RealtimeStatisticsService();
        truename = (TextView) findViewById(R.id.truename);
        username = (TextView) findViewById(R.id.username);
        orgname = (TextView) findViewById(R.id.orgname);
        autologin = (TextView) findViewById(R.id.autologin);
        savepassword = (TextView) findViewById(R.id.savepassword);
        // The helper and the header views must exist before setLoginOption runs, because it reads
        // from the one and writes into the others.
        th = new TempmonitorSQLiteOpenHelper(this, "tempmonitordatabase.db");
        setLoginOption();
        devbtn = (ImageButton) findViewById(R.id.devbtn);
        // Each shortcut checks a button in the parent's mainmenu group, sets the target list's
        // resumelock to 1, switches the parent tab host by tag and records that tag in
        // MainTabActivity.currentTag; this one opens TAB_DEVICE.
        devbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup mt = (RadioGroup) MainActivity.this.getParent().findViewById(R.id.mainmenu);
                mt.check(R.id.b1);
                DeviceListActivity.resumelock = 1;
                TabActivity pt = (TabActivity) MainActivity.this.getParent();
                pt.getTabHost().setCurrentTabByTag("TAB_DEVICE");
                MainTabActivity.currentTag = "TAB_DEVICE";

            }
        });
        // Same steps as devbtn, but opens TAB_DEVICE1.
        devonbtn = (ImageButton) findViewById(R.id.devonbtn);
        devonbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup mt = (RadioGroup) MainActivity.this.getParent().findViewById(R.id.mainmenu);
                mt.check(R.id.b1);
                DeviceListActivity.resumelock = 1;
                TabActivity pt = (TabActivity) MainActivity.this.getParent();
                pt.getTabHost().setCurrentTabByTag("TAB_DEVICE1");
                MainTabActivity.currentTag = "TAB_DEVICE1";
            }
        });
        // Same steps as devbtn, but opens TAB_DEVICE2.
        devnobtn = (ImageButton) findViewById(R.id.devnobtn);
        devnobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup mt = (RadioGroup) MainActivity.this.getParent().findViewById(R.id.mainmenu);
                mt.check(R.id.b1);
                DeviceListActivity.resumelock = 1;

                TabActivity pt = (TabActivity) MainActivity.this.getParent();
                pt.getTabHost().setCurrentTabByTag("TAB_DEVICE2");
                MainTabActivity.currentTag = "TAB_DEVICE2";
            }
        });
        // The alarm shortcuts check b2 instead of b1 and set AlarmListActivity.resumelock; this
        // one opens TAB_ALARM3.
        todaybtn = (ImageButton) findViewById(R.id.todaybtn);
        todaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup mt = (RadioGroup) MainActivity.this.getParent().findViewById(R.id.mainmenu);
                mt.check(R.id.b2);
                AlarmListActivity.resumelock = 1;
                TabActivity pt = (TabActivity) MainActivity.this.getParent();
                pt.getTabHost().setCurrentTabByTag("TAB_ALARM3");
                MainTabActivity.currentTag = "TAB_ALARM3";
            }
        });
        // Same steps as todaybtn, but opens TAB_ALARM1.
        tempbtn = (ImageButton) findViewById(R.id.tempbtn);
        tempbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup mt = (RadioGroup) MainActivity.this.getParent().findViewById(R.id.mainmenu);
                mt.check(R.id.b2);
                AlarmListActivity.resumelock = 1;
                TabActivity pt = (TabActivity) MainActivity.this.getParent();
                pt.getTabHost().setCurrentTabByTag("TAB_ALARM1");
                MainTabActivity.currentTag = "TAB_ALARM1";
            }
        });
        // Same steps as todaybtn, but opens TAB_ALARM2.
        powerbtn = (ImageButton) findViewById(R.id.powerbtn);
        powerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup mt = (RadioGroup) MainActivity.this.getParent().findViewById(R.id.mainmenu);
                mt.check(R.id.b2);
                AlarmListActivity.resumelock = 1;
                TabActivity pt = (TabActivity) MainActivity.this.getParent();
                pt.getTabHost().setCurrentTabByTag("TAB_ALARM2");
                MainTabActivity.currentTag = "TAB_ALARM2";
            }
        });
        // The count views must be bound before the fetch starts, since the handler writes to them
        // as soon as message 1 arrives.
        deviceCount = (TextView) findViewById(R.id.deviceCount);
        deviceCountWork = (TextView) findViewById(R.id.deviceCountWork);
        deviceCountNotWork = (TextView) findViewById(R.id.deviceCountNotWork);
        devAlarmDataCount = (TextView) findViewById(R.id.devAlarmDataCount);
        devAlarmDataCountT = (TextView) findViewById(R.id.devAlarmDataCountT);
        devAlarmDataCountB = (TextView) findViewById(R.id.devAlarmDataCountB);
        getRealtimeStatistics();
    }

    /**
     * onResume also runs right after onCreate, so the first display starts a second fetch; later
     * resumes refresh the counts and the stored options each time the tab comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getRealtimeStatistics();
        setLoginOption();
    }

    /**
     * If the fetch throws, no message is sent and the views keep their previous text.
     */
    void getRealtimeStatistics() {
        new Thread() {

            @Override
            public void run() {
                try {
                    realtimestatistics = rss.getDetail("");
                    handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * The name, account and organisation come from the static CustomApplication fields filled at
     * login; only the two yes/no lines depend on the stored options.
     */
    void setLoginOption() {
        loginOption = th.getLoginOption();
        truename.setText(CustomApplication.show_truename);
        username.setText("账号：" + CustomApplication.username);
        orgname.setText("单位：" + CustomApplication.orgname);
        // Only the value "1" shows automatic login as on; a missing or other value shows it as
        // off.
        if (loginOption.get("autologin") != null && loginOption.get("autologin").equals("1")) {
            autologin.setText("自动登录：是");
        } else {
            autologin.setText("自动登录：否");
        }

        // Shows the password as saved only when both username and password are non-empty; both
        // keys must be in the map, as a missing one throws a NullPointerException here.
        if (loginOption.get("username").equals("") || loginOption.get("password").equals("")) {
            savepassword.setText("保存密码：否");
        } else {
            savepassword.setText("保存密码：是");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home open the launcher instead of finishing, so the tab activities stay alive
        // in the background; true marks the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent= new Intent(Intent.ACTION_MAIN); 
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
