/*
 * Lets the user edit one device's parameters and submit them. clearEditText fills the form from
 * the row BaseListActivity.alllistData.get(maposition). Clicking the report-cycle, device-type or
 * yes/no fields fills the inherited dialogoption and optionField, then rebuilds and shows a
 * single-choice dialog. The change button runs test(); if every required field is filled, it
 * builds a parameter map and operate() sends it through DeviceService.setDevParam on a worker
 * thread. The outcome goes to the inherited handler as codes 1, 2 or 3, the same ids
 * onCreateDialog uses for the success, error and network dialogs. Success and the back key both
 * return to MainTabActivity's current tab.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvolia.temporg.service.DeviceService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetDevParamActivity extends BaseEditActivity{
	//被操作设备编号
	private TextView deviceno;
	//标示名
	private EditText devicename;
	//低温阀值
	private EditText tempLower;
	//高温阀值
	private EditText tempHight;
	//电量阀值
	private EditText electhreshold;
	//采集频率
	private EditText gatherfreq;
	//上报周期
	private EditText reportcycle;
	/**
	 * Holds the numeric report cycle that is actually submitted: "0" for 实时上报, "-1" for 不上报, or
	 * the typed minutes for 自定义.
	 */
	private EditText reportcyclevalue;
	//上报周期框
	private LinearLayout reportll;
	//设备类型
	private EditText devtype;
	//湿度下限
	private EditText rhLower;
	//湿度上限
	private EditText rhHight;
	/**
	 * Humidity limit rows, hidden for 温度 devices, whose humidity limits are forced to "0" so they
	 * still pass test().
	 */
	private TableRow rhlrow;
	private TableRow rhhrow;
	//是否短信报警
	private EditText isalarm;
	//报警次数
	private EditText alarmnum;
	//是否短信初始化
	private EditText ismsginit;
	private DeviceService deviceService;
	/**
	 * Rebuilt on every valid press of the change button and handed to operate().
	 */
	private Map<String, String> params;
	private Button changebtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setdevparamlayout);
		deviceno=(TextView)this.findViewById(R.id.deviceno);
		devicename=(EditText)this.findViewById(R.id.devicename);
		tempLower=(EditText)this.findViewById(R.id.tempLower);
		tempHight=(EditText)this.findViewById(R.id.tempHight);
		electhreshold=(EditText)this.findViewById(R.id.electhreshold);
		gatherfreq=(EditText)this.findViewById(R.id.gatherfreq);
		reportcycle=(EditText)this.findViewById(R.id.reportcycle);
		reportcycle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// onCreateDialog reads dialogoption, so it must be set before showDialog.
				// removeDialog drops Android's cached dialog so it is rebuilt with these options
				// rather than reused.
				dialogoption=new String[]{"实时上报","不上报","自定义"};
				optionField = (EditText)v;
				removeDialog(90);
        		showDialog(90);				
			}
			
		});
		reportcyclevalue=(EditText)this.findViewById(R.id.reportcyclevalue);
		devtype=(EditText)this.findViewById(R.id.devtype);
		devtype.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogoption=new String[]{"温度","温湿度"};
				optionField = (EditText)v;
				removeDialog(91);
        		showDialog(91);				
			}
			
		});
		rhLower=(EditText)this.findViewById(R.id.rhLower);
		rhHight=(EditText)this.findViewById(R.id.rhHight);
		rhlrow=(TableRow)this.findViewById(R.id.rhlrow);
		rhhrow=(TableRow)this.findViewById(R.id.rhhrow);
		isalarm=(EditText)this.findViewById(R.id.isalarm);
		// isalarm and ismsginit share dialog id 5. The removeDialog call in each listener forces
		// the dialog to be rebuilt for the field just clicked.
		isalarm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogoption=new String[]{"是","否"};
				optionField = (EditText)v;
				removeDialog(5);
        		showDialog(5);				
			}
			
		});
		alarmnum=(EditText)this.findViewById(R.id.alarmnum);
		ismsginit=(EditText)this.findViewById(R.id.ismsginit);	
		ismsginit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogoption=new String[]{"是","否"};
				optionField = (EditText)v;
				removeDialog(5);
        		showDialog(5);				
			}
			
		});
		reportll=(LinearLayout)this.findViewById(R.id.reportll);
		changebtn=(Button)this.findViewById(R.id.changebtn);
		changebtn.setOnClickListener(getOnClickListener());
		deviceService = new DeviceService();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setTitle("系统提示");
        switch(id){
        case 1:						
        	b.setMessage("处理成功！");		
		    b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
					int which) {
				    // Only the success box does more than close: it sends the user back through
				    // successReturn().
				    successReturn();				
			    }
		    });
			break;
		case 2:
			b.setMessage(errorMsg);
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
			    		int which) {
				}
		    });
			break;
		case 3:
			b.setMessage("您的网络不给力，请检查网络。");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
			    		int which) {
				}
		    });
			break;
		case 4:
			b.setMessage(nullfield+"不能为空！");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
			    		int which) {
				}
		    });
			break;
		case 5:
			b.setSingleChoiceItems(dialogoption, 0,this.getDialogOptionSetListener(5));
			b.setCancelable(true);
			b.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.cancel();
				}
			});
			break;
		case 90:
			b.setSingleChoiceItems(dialogoption, 0,this.getReportSetListener());
			b.setCancelable(true);
			b.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.cancel();
				}
			});			
			break;
		case 91:
			b.setSingleChoiceItems(dialogoption, 0,this.getDevtypeSetListener());
			b.setCancelable(true);
			b.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.cancel();
				}
			});			
			break;
		default:
				break;
		}
		// The built dialog is kept in the inherited field as well as returned.
		dialog=b.create();
		return dialog;
	}
	/**
	 * 设置
	 */
	private View.OnClickListener getOnClickListener(){
		View.OnClickListener l=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When test() fails it has already set nullfield, which dialog 4 names in its
				// "不能为空" message.
				if (test()) {
					params = new HashMap<String, String>();
					// The device number is taken from the selected list row rather than from the
					// deviceno TextView.
					params.put("deviceno",BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devNum"));
					params.put("devicename",devicename.getText().toString());
					params.put("tempLower",tempLower.getText().toString());
					params.put("tempHight",tempHight.getText().toString());
					params.put("electhreshold",electhreshold.getText().toString());
					params.put("gatherfreq",gatherfreq.getText().toString());
					params.put("reportcyclevalue",reportcyclevalue.getText().toString());
					// The two yes/no fields are encoded differently: 是 becomes "1" for isalarm but
					// "true" for ismsginit; anything else becomes "0" or "false".
					if(isalarm.getText().toString().equals("是"))
						params.put("isalarm","1");
					else
						params.put("isalarm","0");
					params.put("alarmnum",alarmnum.getText().toString());
					if(ismsginit.getText().toString().equals("是"))
						params.put("ismsginit","true");
					else
						params.put("ismsginit","false");
					// devType is sent as its display text 温度 or 温湿度.
					params.put("devType",devtype.getText().toString());
					params.put("rhLower",rhLower.getText().toString());
					params.put("rhHight",rhHight.getText().toString());
					operate(params);
				} else {
					removeDialog(4);
					showDialog(4);
				}				
			}			
		};
		return l;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasprocess=false;
		// Back is consumed here: it shows the main menu and switches the parent tab host to
		// MainTabActivity.currentTag instead of finishing the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			((com.welvolia.temporg.activity.MainTabActivity)this.getParent()).mainmenu.setVisibility(View.VISIBLE);
			((com.welvolia.temporg.activity.MainTabActivity)this.getParent()).th.setCurrentTabByTag(MainTabActivity.currentTag);
			hasprocess=true;
		}else
			hasprocess=super.onKeyDown(keyCode, event);
		return hasprocess;
	}
    @Override
	protected void successReturn() {
		// Sets DeviceListActivity's static resumelock to 1, then navigates exactly as the back key
		// does.
		DeviceListActivity.resumelock=1;
		((com.welvolia.temporg.activity.MainTabActivity)this.getParent()).mainmenu.setVisibility(View.VISIBLE);
		((com.welvolia.temporg.activity.MainTabActivity)this.getParent()).th.setCurrentTabByTag(MainTabActivity.currentTag);						
	}
	void operate(final Map<String, String> params){
		pd=ProgressDialog.show(this, "系统提示", "请稍后...");
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					// Runs off the UI thread. A null reply or a missing "prvo" object gives code 2
					// with 处理失败; a true resultFlag gives code 1; otherwise code 2 with the
					// server's reason. Any exception gives code 3.
					JSONObject jo = deviceService.setDevParam(params);
					
					if(jo==null){
						// errorMsg is written before the message is sent, so dialog 2 can read it
						// when it is built.
						errorMsg = "处理失败！";
						handler.sendEmptyMessage(2);
					}else {
						JSONObject jm = jo.optJSONObject("prvo");
						if (jm == null) {
							errorMsg = "处理失败！";
							handler.sendEmptyMessage(2);
						}else{
							// optBoolean returns false when the key is absent, so a missing flag
							// counts as failure; optString then yields "" if there is no reason.
							Boolean resultFlag = jm.optBoolean("resultFlag");
							if (resultFlag) {
								handler.sendEmptyMessage(1);
							} else {
								errorMsg = jm.optString("reason");
								handler.sendEmptyMessage(2);
							}
						}
					}
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(3);
                    e.printStackTrace();
				}				
			}
		}.start();	
	}
	/**
	 * 非空校验
	 * @return 全部非空时为 true
	 */
	boolean test(){
		// Checks fields in on-screen order and stops at the first empty one, so only that field is
		// named. alarmnum and devtype are not checked.
		boolean flag=false;
		if(this.testNull(devicename))
			nullfield="标示名";
		else if(this.testNull(tempLower))
			nullfield="低温阀值";
		else if(this.testNull(tempHight))
			nullfield="高温阀值";
		else if(this.testNull(electhreshold))
			nullfield="电量阀值";
		else if(this.testNull(gatherfreq))
			nullfield="采集频率";
		else if(this.testNull(reportcyclevalue))
			nullfield="上报周期";
		else if(this.testNull(rhLower))
			nullfield="湿度下限";
		else if(this.testNull(rhHight))
			nullfield="湿度上限";
		else if(this.testNull(isalarm))
			nullfield="是否短信报警";
		else if(this.testNull(ismsginit))
			nullfield="是否短信初始化";
		else
			flag=true;
		return flag;
	}
	@Override
	protected void clearEditText(){
		// Every value comes from the map of the row currently selected in BaseListActivity.
		deviceno.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devNum"));
		devicename.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devName"));
		tempLower.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("tempLower"));
		tempHight.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("tempHight"));
		electhreshold.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("batteryLower"));
		gatherfreq.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devSendCycle"));
		// A stored text such as "30分/次" matches neither fixed option. indexOf gives 2, so the
		// value field gets "30". A text without the unit, or one starting with it, leaves the
		// field empty.
		if(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("reportcycle").equals("实时上报")){
			reportcycle.setText("实时上报");
			reportcyclevalue.setText("0");
			reportll.setVisibility(View.GONE);
		}
		else if(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("reportcycle").equals("不上报")){
			reportcycle.setText("不上报");
			reportcyclevalue.setText("-1");
			reportll.setVisibility(View.GONE);
		}
		else {
			reportcycle.setText("自定义");
			int unitIndex=BaseListActivity.alllistData.get(BaseListActivity.maposition).get("reportcycle").indexOf("分/次");
			if(unitIndex>0)
				reportcyclevalue.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("reportcycle").substring(0, unitIndex));
			else
				reportcyclevalue.setText("");
			reportll.setVisibility(View.VISIBLE);
		}
		// A devType other than these two leaves the type and humidity fields and their rows
		// untouched.
		if(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devType").equals("温度")){
			devtype.setText("温度");
			rhLower.setText("0");
			rhHight.setText("0");
			rhlrow.setVisibility(View.GONE);
			rhhrow.setVisibility(View.GONE);			
		}else if(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devType").equals("温湿度")){
			devtype.setText("温湿度");
			rhLower.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("rhLower"));
			rhHight.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("rhHight"));
			rhlrow.setVisibility(View.VISIBLE);
			rhhrow.setVisibility(View.VISIBLE);		
		}
		// Only devMs "1" shows 是; every other value shows 否.
		if(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devMs").equals("1"))
			isalarm.setText("是");
		else
			isalarm.setText("否");
		alarmnum.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("devMsNum"));
		// Cleared on every fill, so test() rejects the form until the user picks 是 or 否.
		ismsginit.setText("");
	}
	protected DialogInterface.OnClickListener getReportSetListener(){
		DialogInterface.OnClickListener l=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,
					int which) {
				// which is an index into {"实时上报","不上报","自定义"} as set by the reportcycle click
				// listener.
				switch(which){
				case 0:
					reportcycle.setText("实时上报");
					reportll.setVisibility(View.GONE);
					reportcyclevalue.setText("0");
					break;
				case 1:
					reportcycle.setText("不上报");
					reportll.setVisibility(View.GONE);
					reportcyclevalue.setText("-1");
					break;
				case 2:
					reportcycle.setText("自定义");
					// Choosing 自定义 restores the value stored in the list row, discarding anything
					// typed earlier in this session.
					int unitIndex=BaseListActivity.alllistData.get(BaseListActivity.maposition).get("reportcycle").indexOf("分/次");
					if(unitIndex>0)
						reportcyclevalue.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("reportcycle").substring(0, unitIndex));
					else
						reportcyclevalue.setText("");
					reportll.setVisibility(View.VISIBLE);
					reportcyclevalue.requestFocus();
				    break;
				}
				dismissDialog(90);
			}
		};
		return l;
	}
	protected DialogInterface.OnClickListener getDevtypeSetListener(){
		DialogInterface.OnClickListener l=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,
					int which) {
				// which indexes {"温度","温湿度"}. Switching back to 温湿度 reloads the row's stored
				// humidity limits.
				switch(which){
				case 0:
					devtype.setText("温度");
					rhlrow.setVisibility(View.GONE);
					rhhrow.setVisibility(View.GONE);
					rhLower.setText("0");
					rhHight.setText("0");
					break;
				case 1:
					devtype.setText("温湿度");
					rhLower.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("rhLower"));
					rhHight.setText(BaseListActivity.alllistData.get(BaseListActivity.maposition).get("rhHight"));
					rhlrow.setVisibility(View.VISIBLE);
					rhhrow.setVisibility(View.VISIBLE);
				    break;
				}
				dismissDialog(91);
			}
		};
		return l;
	}
}
