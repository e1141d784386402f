/*
 * Looks up cell-tower positions for cell IDs that the local service reports as unresolved, and
 * saves whatever the lookup returns. Each start initializes the SDK and a CellIdService, creates a
 * main-thread Handler, and starts a background thread. That thread reads the unresolved list and
 * posts one CellGetRunnable per row to the Handler. Each runnable sends an asynchronous JuheData
 * query. Its callback stores the returned coordinates via saveCellId, records certain error codes
 * against the row via updateCellIdNotExistsQueryFlag, or sets stop_req_juhe, which the reading
 * loop checks before posting more rows.
 */
package com.welvolia.temporg.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.welvolia.temporg.service.CellIdService;
import com.welvolia.temporg.util.StringUtil;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.JuheSDKInitializer;
import com.thinkland.sdk.android.Parameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellTimerService extends Service {
	private static final String REQ_URL = "http://v.juhe.cn/cell/get";
	private static final String APPKEY = "YOUR_JUHE_APPKEY";
	public static final String ACTION = "com.welvolia.temporg.activity.CellTimerService";
    private static int did = 8;
    /**
     * Set from a response callback and read by the background loop. Once it is true, rows not yet
     * posted are skipped, but runnables already queued still send their requests.
     */
    private boolean stop_req_juhe = false;
    private Handler mHandler;
    private CellIdService cellIdService;
    private static final int run_period = 1 * 60 * 1000;

    @Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

    @Override
    public void onStart(Intent intent, int startId) {
    	// Every start runs init again, which replaces cellIdService, and launches another reader
    	// thread.
    	init();
    	// Handler() binds to the looper of the calling thread, which is the main thread in
    	// onStart, so posted lookups run there. It is set before the thread that posts to it starts.
    	mHandler = new Handler();//获得主线程的handler
    	new GetCellIdNotExistsListTask().start();
    }
    
    /**
     * Must run before the reader thread starts, because the loop uses cellIdService and the SDK
     * has to be initialized before any request is posted.
     */
    public void init(){
    	cellIdService = new CellIdService();
    	JuheSDKInitializer.initialize(this.getApplicationContext());
    }
    
    /**
     * Runs on the reader thread and checks rows in list order. A row is posted only if mnc is "0"
     * or "1" and its mnc, lac and cell are neither all empty nor all "0". Any exception is printed
     * and the thread ends.
     */
    public void getCellIdNotExistsList(){
    
    	try {
        	List<Map<String,String>> cellIdNotExistsList = cellIdService.getCellIdNotExistsList("");  
            if (cellIdNotExistsList != null && !cellIdNotExistsList.isEmpty()) {  
                for (Map<String, String> cellIdNotExistsMap : cellIdNotExistsList) {  
                	String mnc = cellIdNotExistsMap.get("mnc");
                	String lac = cellIdNotExistsMap.get("lac");
                	String cell = cellIdNotExistsMap.get("cell");

                	if(StringUtil.isEmpty(mnc) && StringUtil.isEmpty(lac) && StringUtil.isEmpty(cell)){
                		return;
                	}     
                	if("0".equals(mnc) && "0".equals(lac) && "0".equals(cell)){
                		return;
                	}

                	// A failed check returns from the whole scan, not just the row. For rows
                	// (0,1,2), (2,5,6), (1,3,4), the first is posted, the second ends the scan,
                	// and the third is never posted.
                	if("0".equals(mnc) || "1".equals(mnc)){
        				//chinamobile and chinacucc
        			}else{
        				return;        				
        			}
                	
        			if(stop_req_juhe){
        				break;
        			}									
    				// Posting moves the request onto the main-thread Handler, so the lookup is
    				// started from there rather than from this thread.
    				mHandler.post(new CellGetRunnable(mnc,lac,cell));
                }
            }  
        	
        }catch (Exception e) {
            e.printStackTrace();
        }

    	
    }

    /**
     * Carries one row's mnc, lac and cell so the callback can use the same values when it records
     * an error flag for that row.
     */
    private class CellGetRunnable implements Runnable {
        String mnc;
        String lac;
        String cell;        
        public CellGetRunnable(String mnc,String lac,String cell){
            this.mnc = mnc;
            this.lac = lac;
            this.cell = cell;
        }
        public void run() {
			Parameters params = new Parameters();
			params.add("mnc", mnc);
			params.add("lac", lac);
			params.add("cell", cell);
			params.add("hex", "10");
			params.add("dtype", "json");
			params.add("callback", "");
			params.add("key", APPKEY);
			try {
				// The call returns before the response arrives, and results come back through the
				// DataCallBack. An exception thrown while starting the request is printed, and
				// that row is not looked up this time.
				JuheData.executeWithAPI(CellTimerService.this,did, REQ_URL, "get", params, new DataCallBack() {
					@Override
					public void onSuccess(int statusCode, String responseString) {

						// A response with any status other than 200 is dropped, and the stored row
						// is left untouched.
						if (statusCode != 200) {
							return;
						}
						try {
							JSONObject jsonRet = new JSONObject(responseString);
							String error_code = jsonRet.getString("error_code");
							// A nonzero error_code ends handling. "10012" stops further posting
							// for this scan. "200803" and "200801" are stored as the row's
							// queryFlag, keyed by the request's mnc, lac and cell. Any other code
							// is ignored.
							if(!"0".equals(error_code)){
								if("10012".equals(error_code)){
									stop_req_juhe = true;
								}else if("200803".equals(error_code) || "200801".equals(error_code)){
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("queryFlag", error_code));
							    	params.add(new BasicNameValuePair("cellId.mnc", mnc));
							    	params.add(new BasicNameValuePair("cellId.lac", lac));
							    	params.add(new BasicNameValuePair("cellId.cell", cell));
							    	cellIdService.updateCellIdNotExistsQueryFlag(params);
								}
								return;
							}
							// Only a resultcode of "200" leads to saving; any other value falls
							// through and nothing is written.
							String resultcode = jsonRet.getString("resultcode");
							if("200".equals(resultcode)){
								JSONObject result = jsonRet.getJSONObject("result");
								if(result == null){
									return;
								}
								JSONArray data = result.getJSONArray("data");
								if(data == null || data.length() == 0){
									return;
								}
								// Each data entry is saved separately, and entries that are not
								// objects are skipped.
								for(int i=0;i<data.length();i++){
									JSONObject cellIdJson = data.optJSONObject(i);
									if(cellIdJson  == null){
										continue;
									}
									String MCC = cellIdJson.getString("MCC");
									String MNC = cellIdJson.getString("MNC");
									String LAC = cellIdJson.getString("LAC");
									String CELL = cellIdJson.getString("CELL");
									String LNG = cellIdJson.getString("LNG");
									String LAT = cellIdJson.getString("LAT");
									String O_LNG = cellIdJson.getString("O_LNG");
									String O_LAT = cellIdJson.getString("O_LAT");
									String PRECISION = cellIdJson.getString("PRECISION");
									String ADDRESS = cellIdJson.getString("ADDRESS");
									
				                	// An entry missing a position field returns from the callback,
				                	// so later entries in the same array are not saved. O_LNG,
				                	// O_LAT, PRECISION and ADDRESS are not checked for emptiness,
				                	// but getString above throws if any key is absent, which lands
				                	// in the JSONException handler.
				                	if(StringUtil.isEmpty(MCC) || 
				                			StringUtil.isEmpty(MNC) || 
				                			StringUtil.isEmpty(LAC) ||
				                			StringUtil.isEmpty(CELL) ||
				                			StringUtil.isEmpty(LNG) ||				                			
				                			StringUtil.isEmpty(LAT)
				                			){
				                		return;
				                	}
									// Saved with the response's own MCC, MNC, LAC and CELL rather
									// than the request values; PRECISION is stored as the radius.
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("cellId.mcc", MCC));
							    	params.add(new BasicNameValuePair("cellId.mnc", MNC));
							    	params.add(new BasicNameValuePair("cellId.lac", LAC));
							    	params.add(new BasicNameValuePair("cellId.cell", CELL));
							    	params.add(new BasicNameValuePair("cellId.lng", LNG));
							    	params.add(new BasicNameValuePair("cellId.lat", LAT));
							    	params.add(new BasicNameValuePair("cellId.o_lng", O_LNG));
							    	params.add(new BasicNameValuePair("cellId.o_lat", O_LAT));
							    	params.add(new BasicNameValuePair("cellId.radius", PRECISION));
							    	params.add(new BasicNameValuePair("cellId.address", ADDRESS));
							    	
							    	cellIdService.saveCellId(params);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						Log.v("CellTimerService", "==================onFinish");
					}

					@Override
					public void onFailure(int statusCode, String responseString, Throwable throwable) {
						Log.v("CellTimerService", "================onFailure=" + statusCode + ", " + responseString + ", " + throwable.getMessage());
					}
				});		
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    class GetCellIdNotExistsListTask extends Thread{

        public void run() {
            try{
            	getCellIdNotExistsList();
            } catch (Exception e) {
    			e.printStackTrace();
    		}
        }
    }
    
    /**
     * Shows the text as a short toast using the application context. Because it is a Runnable, it
     * can be posted to mHandler so the toast is made on the main thread.
     */
    private class ToastRunnable implements Runnable {
        String mText;
        public ToastRunnable(String text){
            mText = text;
        }
        @Override
        public void run(){
            Toast.makeText(getApplicationContext(), mText,Toast.LENGTH_SHORT).show();
        }
    }
}
