/*
 * Logs in again in the background on a fixed schedule, using the credentials held in
 * CustomApplication, and refreshes its name and group fields. onStart replaces any existing Timer,
 * so repeated starts never stack schedules, and onDestroy cancels it.
 */
package com.welvolia.temporg.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvolia.temporg.service.LoginService;
import com.welvolia.temporg.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginTimerService extends Service {
    private LoginService loginService;
    /**
     * 1000 * 60 * 5 = 300000 ms, read on each onStart, so a change takes effect from the next
     * start.
     */
    public static long period = 1000 * 60 * 5;
    private Timer timer;

    @Override
    public void onStart(Intent intent, int startId) {
        loginService = new LoginService();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Delay 0 makes the first login run at once, then every period.
        timer.schedule(new LoginTask(), 0, period);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns true only when the reply has mobileFlag true; a null reply, a refusal or any
     * exception gives false. usertype and password are not touched here.
     */
    protected boolean login() {
        JSONObject jo;
        boolean result = false;
        try {
            jo = loginService.login(CustomApplication.username, CustomApplication.password);
            if (jo != null) {
                Boolean mobileFlag = jo.optBoolean("mobileFlag");
                if (mobileFlag != null && mobileFlag) {
                    JSONObject fuvo = jo.optJSONObject("fuvo");
                    if (fuvo != null) {
                        CustomApplication.truename = fuvo.optString("truename") + "";
                        CustomApplication.show_truename = StringUtils.intevalInsertStr(fuvo.optString("truename") + "", 5, "\n");
                        CustomApplication.username = fuvo.optString("username") + "";
                        CustomApplication.orgname = fuvo.optString("devGroupName") + "";
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    class LoginTask extends TimerTask {
        @Override
        public void run() {
            try {
                // A failed attempt is retried once right away; the retry's result is ignored, and
                // the next try waits for the following period.
                boolean loggedIn = login();
                if (!loggedIn) {
                    login();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
