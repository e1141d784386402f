/*
 * Adds tab-aware back handling to DeviceDetailActivity. Both the on-screen back button and the
 * hardware back key do one of two things. If MainTabActivity.currentTag is set, they show the
 * hosting MainTabActivity's main menu again and return to its favourites tab; if the tag is null
 * or empty, they finish the activity.
 */
package com.welvolia.temporg.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class DeviceDetailActivity1 extends DeviceDetailActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first because the listener below is attached to rebackbtn from the parent class.
		super.onCreate(savedInstanceState);
		rebackbtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				 // With a tab tag set, getParent() is cast to MainTabActivity, so this path needs
				 // the activity to be hosted in that tab container.
				 if(MainTabActivity.currentTag!=null&&!MainTabActivity.currentTag.equals(""))  {
					 ((MainTabActivity)getParent()).mainmenu.setVisibility(View.VISIBLE);
					 ((MainTabActivity)getParent()).th.setCurrentTabByTag("TAB_FAVORITE");
			        }else{
			        	finish();
			        }
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK)
	    {
			 if(MainTabActivity.currentTag!=null&&!MainTabActivity.currentTag.equals(""))  {
				 ((MainTabActivity)getParent()).mainmenu.setVisibility(View.VISIBLE);
				 ((MainTabActivity)getParent()).th.setCurrentTabByTag("TAB_FAVORITE");
		        }else{
		        	finish();
		        }
	       // Returning true consumes the back key, so the default back handling does not also
	       // finish the activity.
	       return true;
	     }
		return super.onKeyDown(keyCode, event);
	}
}
