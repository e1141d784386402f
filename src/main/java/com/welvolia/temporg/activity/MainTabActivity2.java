/*
 * Hosts the app's screens as tabs of one TabHost and drives them from a five-button radio menu
 * rather than from the tab indicators. onCreate loads the layout and calls init. init must build
 * the tabs before it wires up the menu, because the menu's click handlers switch tabs through the
 * th field. Each menu click may first set a target activity's static resumelock flag, then
 * switches to the tab by tag and records that tag in the static currentTag. Dialog 1 lets the user
 * either end the app or go to the home screen.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MainTabActivity2 extends TabActivity  {
	
	/**
	 * Each tag is used both as the tab's indicator label in initTab and as the key for
	 * setCurrentTabByTag, so renaming one changes both uses.
	 */
	public static final String TAB_MAIN = "TAB_MAIN";
	
	public static final String TAB_DEVICE = "TAB_DEVICE";
	public static final String TAB_DEVICEDETAIL = "TAB_DEVICEDETAIL";
	public static final String TAB_DEVICEDETAIL1 = "TAB_DEVICEDETAIL1";
	
	
	public static final String TAB_ALARM = "TAB_ALARM";
	
	public static final String TAB_SEARCH = "TAB_SEARCH";
	
	public static final String TAB_MORE = "TAB_MORE";
	
	public static final String TAB_NOTICE = "TAB_NOTICE";
	public static final String TAB_NOTICEDETAIL ="TAB_NOTICEDETAIL";
	
	public static final String TAB_FAVORITE = "TAB_FAVORITE";  
	
	public static final String TAB_TEMPERATUR = "TAB_TEMPERATUR";
	
	public static final String TAB_CHANGEPASSWORD = "TAB_CHANGEPASSWORD";
	
	public static final String TAB_LOGINOPTION = "TAB_LOGINOPTION";
	
	 /**
	  * Holds the tag of the tab last chosen from the menu. It starts empty, and initTab sets it to
	  * TAB_ALARM.
	  */
	 public static String currentTag = "";
	 public static String scurrentTag = "";
	 public static String newbackTag = "";
	 
	 
	 
	 /**
	  * Each menu button has two top icons: the ...1 drawable marks the button as unselected and
	  * the ...2 drawable marks it as selected, as the check listener swaps them.
	  */
	 private Drawable btnmain1;
	 private Drawable btnmain2;
	 
	 private Drawable btndevice1;
	 private Drawable btndevice2;
	 
	 private Drawable btnalarm1;
	 private Drawable btnalarm2;
	 
	 private Drawable btnsearch1;
	 private Drawable btnsearch2;
	 
	 private Drawable btnmore1;
	 private Drawable btnmore2;
	 
	 
	 
	
	/**
	 * Stays null until initTab runs; the menu click listeners depend on it being set by then.
	 */
	public TabHost th;
	
	public RadioGroup mainmenu;
	RadioButton btn_main;
	RadioButton btn_device;
	RadioButton btn_alarm;
	RadioButton btn_search;
	RadioButton btn_more;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modeltabs1);
		
		init();
		
		
		
	}
	
	/**
	 * The order matters: initMenu's listeners use th, which initTab assigns.
	 */
	public void init(){
		initTab();
		initMenu();
		
		
	}

	
	
	/**
	 * Registers every screen as a tab, each backed by an intent for its own activity. Selection
	 * elsewhere is always by tag, so the order in which tabs are added only sets their index.
	 */
	protected void initTab() {
		th = this.getTabHost();
		th.addTab(th.newTabSpec(TAB_MAIN)
				.setIndicator(TAB_MAIN)
				.setContent(new Intent(this,MainActivity.class)));		
		th.addTab(th.newTabSpec(TAB_DEVICE)
				.setIndicator(TAB_DEVICE)
				.setContent(new Intent(this,DeviceListActivity.class)));
		th.addTab(th.newTabSpec(TAB_DEVICEDETAIL)
				.setIndicator(TAB_DEVICEDETAIL)
				.setContent(new Intent(this,DeviceDetailActivity.class)));
		th.addTab(th.newTabSpec(TAB_DEVICEDETAIL1)
				.setIndicator(TAB_DEVICEDETAIL1)
				.setContent(new Intent(this,DeviceDetailActivity1.class)));
		th.addTab(th.newTabSpec(TAB_ALARM)
				.setIndicator(TAB_ALARM)
				.setContent(new Intent(this,AlarmListActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_SEARCH)
				.setIndicator(TAB_SEARCH)
				.setContent(new Intent(this,SelectListActivity.class)));		
		th.addTab(th.newTabSpec(TAB_MORE)
				.setIndicator(TAB_MORE)
				.setContent(new Intent(this,MoreListActivity.class)));
		
		th.addTab(th.newTabSpec(TAB_TEMPERATUR)
				.setIndicator(TAB_TEMPERATUR)
				.setContent(new Intent(this,TempListActivity.class)));
		th.addTab(th.newTabSpec(TAB_CHANGEPASSWORD)
				.setIndicator(TAB_CHANGEPASSWORD)
				.setContent(new Intent(this,ChangePasswordActivity.class)));
		th.addTab(th.newTabSpec(TAB_LOGINOPTION)
				.setIndicator(TAB_LOGINOPTION)
				.setContent(new Intent(this,LoginOptionActivity.class)));
		th.addTab(th.newTabSpec(TAB_NOTICE)
				.setIndicator(TAB_NOTICE)
				.setContent(new Intent(this,NoticeListActivity.class)));
		th.addTab(th.newTabSpec(TAB_NOTICEDETAIL)
				.setIndicator(TAB_NOTICEDETAIL)
				.setContent(new Intent(this,NoticeDetailActivity.class)));
		th.addTab(th.newTabSpec(TAB_FAVORITE)
				.setIndicator(TAB_FAVORITE)
				.setContent(new Intent(this,FavoriteListActivity.class)));
		// Set before switching, so the flag is already 1 when the alarm list comes to the front as
		// the opening screen.
		AlarmListActivity.resumelock = 1;
		// The alarm list, not the first-added main tab, is what the user sees at start.
		th.setCurrentTabByTag(TAB_ALARM);
		MainTabActivity2.currentTag = TAB_ALARM;
		
		
	}
	
	
	/**
	 * Looks up the group and its five buttons, and loads both icon variants once so the check
	 * listener can reuse them.
	 */
	protected void initMenu(){
		mainmenu = (RadioGroup)findViewById(R.id.mainmenu);           
		btn_main = (RadioButton)findViewById(R.id.b0);
		btn_device = (RadioButton)findViewById(R.id.b1);
		btn_alarm =  (RadioButton)findViewById(R.id.b2);
		btn_search = (RadioButton)findViewById(R.id.b3);
		btn_more = (RadioButton)findViewById(R.id.b4);
		
		btnmain1 =  getResources().getDrawable(R.drawable.btnmain1);
		btnmain2 =  getResources().getDrawable(R.drawable.btnmain2);
		
		btndevice1 =  getResources().getDrawable(R.drawable.btndevice1);
		btndevice2 =  getResources().getDrawable(R.drawable.btndevice2);
		
		btnalarm1 =  getResources().getDrawable(R.drawable.btnalarm1);
		btnalarm2 =  getResources().getDrawable(R.drawable.btnalarm2);
		
		btnsearch1 =  getResources().getDrawable(R.drawable.btnsearch1);
		btnsearch2 =  getResources().getDrawable(R.drawable.btnsearch2);
		
		btnmore1 =  getResources().getDrawable(R.drawable.btnmore1);
		btnmore2 =  getResources().getDrawable(R.drawable.btnmore2);
		
		
		// Repaints all five buttons on every check change, giving the checked button its ...2 icon
		// and every other button its ...1 icon. For example, checking b3 shows btnsearch2 next to
		// btnmain1, btndevice1, btnalarm1 and btnmore1.
		mainmenu.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {  
			@Override  
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				switch (checkedId) {  
				case R.id.b0:  
					btn_main.setCompoundDrawablesWithIntrinsicBounds(null,btnmain2,null,null);   
					 btn_device.setCompoundDrawablesWithIntrinsicBounds(null,btndevice1,null,null);
					 btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null,btnalarm1,null,null);
		             btn_search.setCompoundDrawablesWithIntrinsicBounds(null,btnsearch1,null,null);
		             btn_more.setCompoundDrawablesWithIntrinsicBounds(null,btnmore1,null,null);
					break;  
				case R.id.b1: 
					btn_main.setCompoundDrawablesWithIntrinsicBounds(null,btnmain1,null,null);   
					 btn_device.setCompoundDrawablesWithIntrinsicBounds(null,btndevice2,null,null);
					 btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null,btnalarm1,null,null);
		             btn_search.setCompoundDrawablesWithIntrinsicBounds(null,btnsearch1,null,null);
		             btn_more.setCompoundDrawablesWithIntrinsicBounds(null,btnmore1,null,null);
					break;  
				case R.id.b2:  
					btn_main.setCompoundDrawablesWithIntrinsicBounds(null,btnmain1,null,null);   
					 btn_device.setCompoundDrawablesWithIntrinsicBounds(null,btndevice1,null,null);
					 btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null,btnalarm2,null,null);
		             btn_search.setCompoundDrawablesWithIntrinsicBounds(null,btnsearch1,null,null);
		             btn_more.setCompoundDrawablesWithIntrinsicBounds(null,btnmore1,null,null);
					break;  
				case R.id.b3:  
					btn_main.setCompoundDrawablesWithIntrinsicBounds(null,btnmain1,null,null);   
					 btn_device.setCompoundDrawablesWithIntrinsicBounds(null,btndevice1,null,null);
					 btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null,btnalarm1,null,null);
		             btn_search.setCompoundDrawablesWithIntrinsicBounds(null,btnsearch2,null,null);
		             btn_more.setCompoundDrawablesWithIntrinsicBounds(null,btnmore1,null,null);
					break;  
				case R.id.b4:  
					btn_main.setCompoundDrawablesWithIntrinsicBounds(null,btnmain1,null,null);   
					 btn_device.setCompoundDrawablesWithIntrinsicBounds(null,btndevice1,null,null);
					 btn_alarm.setCompoundDrawablesWithIntrinsicBounds(null,btnalarm1,null,null);
		             btn_search.setCompoundDrawablesWithIntrinsicBounds(null,btnsearch1,null,null);
		             btn_more.setCompoundDrawablesWithIntrinsicBounds(null,btnmore2,null,null);
					break;  
				// Any other id leaves every icon as it was.
				default:		 
					break;  
				}  
				      
			}  
		});
		
		// Tab switching is done in the click listeners, apart from the icon update. A click on a
		// button that is already checked therefore still re-selects its tab, even though the check
		// listener does not fire again.
		btn_main.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				th.setCurrentTabByTag(TAB_MAIN);
				currentTag = TAB_MAIN;				
			}
		});
		
		btn_device.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before the switch, so the device list sees the flag when it comes to the
				// front.
				DeviceListActivity.resumelock = 1;
				th.setCurrentTabByTag(TAB_DEVICE);
				currentTag = TAB_DEVICE;
				
			}
		});
		
		btn_alarm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlarmListActivity.resumelock = 1;
				th.setCurrentTabByTag(TAB_ALARM);
				currentTag = TAB_ALARM;				
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SelectListActivity.resumelock = 1;
				th.setCurrentTabByTag(TAB_SEARCH);
				currentTag = TAB_SEARCH;				
			}
		});
		
		// Unlike the device, alarm and search buttons, this one sets no resumelock before
		// switching.
		btn_more.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				th.setCurrentTabByTag(TAB_MORE);
				currentTag = TAB_MORE;				
			}
		});
		
	}
	
	
	    /**
	     * Only id 1 gets a message and buttons; any other id yields a dialog with the title alone.
	     */
	    protected Dialog onCreateDialog(int id) {
	        AlertDialog.Builder b = new AlertDialog.Builder(this);
	        b.setTitle("系统提示");
	        switch (id) {
	        case 1:
	            b.setMessage("退出还是返回桌面？");	         
	            b.setPositiveButton("退出",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	// "退出" ends the app through logout.
	                        	logout();	                          
	                        }
	                    });
	            
	            b.setNegativeButton("桌面",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	// "桌面" only moves the home screen to the front and leaves the
	                        	// process running.
	                        	goHome();	                           
	                        }
	                    });
	            
	           
	            break;
	        }

	        return b.create();
	    }
	    
	   
	    
	    /**
	     * Brings the home screen to the front in a new task, then ends the whole process with
	     * System.exit(0). Because of this, all static state, such as currentTag and the resumelock
	     * flags, is lost.
	     */
	    protected void logout(){
	    	 Intent startMain = new Intent(Intent.ACTION_MAIN);
	    	 startMain.addCategory(Intent.CATEGORY_HOME);
	    	 startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	 startActivity(startMain);
	         System.exit(0);
	    }
	    
	    /**
	     * Unlike logout, keeps the process alive, so static state and the tab host remain when the
	     * user comes back.
	     */
	    protected void goHome(){
	    	Intent intent = new Intent(Intent.ACTION_MAIN);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);  
	    }
	   
	
}
