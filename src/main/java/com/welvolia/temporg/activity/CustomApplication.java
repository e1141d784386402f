/*
 * Application subclass holding process-wide state in public static fields, which activities read
 * and write directly. These cover login details, server addresses, receipt-printing settings,
 * delivery details and a lookup of order-type labels. On process start it initializes
 * CustomException with the application context and begins an asynchronous AlibabaSDK init, and
 * only a successful init goes on to register the cloud push service. exitClient finishes each
 * non-null activity in activityList and then ends the process.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.welvolia.temporg.util.CustomException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomApplication extends Application{
	private static final String TAG = "CustomApplication";
	public static String  username = "";//用户名
	public static String  orgname = "";//公司名
	public static String  truename = "";//中文名
	public static String  password = "";//密码
	public static String  usertype = "";
	public static String  sessionid = "";
	public static String  userid = "";
	public static int connnectCount = 0;
	public static String  iccid = "";
	public static String versionCode = "";//版本号
	public static String url = "";//URL地址
	public static String villageurl = "";//URL地址
	public static boolean flag = true;
	//小票打印
	public static int printTimeIntval = 0;
	public static int printRhFlag = 0;
	public static int printType = 0;
	public static int printTime=0;
	public static String  show_truename;
	public static String carNoText = "车牌号";
	public static String  carNo = "";
	public static String  drugName = "";
	public static String  batchNo = "";
	public static String drugNum = "";
	public static String deliveryOrderNo;
	public static String deliveryCompany;
	public static String receiveCompany;
	public static String apkVersion = "temporg";
	public static String devGroupName;
	public static String appVersion = "1";
	/**
	 * Maps the order-type codes "0", "1" and "2" to their display labels. It is built as an
	 * anonymous HashMap subclass that fills itself in its initializer.
	 */
	public static Map<String,String> orderTypeMap = new HashMap<String,String>(){{    
        put("0","配送");
        put("1","仓储");
        put("2","干线");    
	}};
	public static List<Activity> activityList = new ArrayList<Activity>() ;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// CustomException is initialized with the application context before the SDK init is
		// started.
		CustomException customException = CustomException.getInstance();
		customException.init(getApplicationContext());
		initOneSDK(this);
	}

	private void initOneSDK(Context applicationContext) {
        Log.w(TAG, "get App Package Name: " + applicationContext.getPackageName());
        // Final copy so the anonymous callback can capture the context.
        final Context appContext = applicationContext;
        AlibabaSDK.asyncInit(applicationContext, new InitResultCallback() {
            @Override
            public void onSuccess() {

                Log.d(TAG, "init onesdk success");
                // Push registration happens only here, after init succeeds. On failure the error
                // is just logged, and push stays unregistered for this process.
                initCloudChannel(appContext);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "init onesdk failed : " + message);
            }
        });
    }

	private void initCloudChannel(Context applicationContext) {

        final CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        pushService.setLogLevel(3);
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess() {
                // Logs the push device id, the UT device id and the app key read from the SDK's
                // global properties.
                Log.i(TAG, "init CloudPushService success, device id: " + pushService.getDeviceId() + ", UtDid: " + pushService.getUTDeviceId()
                        + ", Appkey: " + AlibabaSDK.getGlobalProperty("com.alibaba.app.appkey"));
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed. errorcode:" + errorCode + ", errorMessage:" + errorMessage);
            }
        });
    }
	
	@Override
	public void onTerminate() {
		Log.e("onTerminate", "onTerminate");
		super.onTerminate();
	}
	@Override
	public void onLowMemory() {
		Log.e("onLowMemory", "onLowMemory");
		super.onLowMemory();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("Configuration", "Configuration");
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * finish() only asks each activity to close. System.exit(0) then ends the process at once, so
	 * every static field here starts again from its declared default on the next launch.
	 */
	public static void exitClient(){
	    Log.e("size", activityList.size()+"");
	    for(int i = 0 ; i<activityList.size();i++){
	        if(null != activityList.get(i)){
	            Log.e("hahha", activityList.get(i).getClass().toString()+"");
	            Log.e("dengyu", activityList.get(i).getClass().toString().equals(LoginActivity.class.toString())+"");
	            activityList.get(i).finish();
	        }
	    }
	    System.exit(0);
	}
	
	
}
