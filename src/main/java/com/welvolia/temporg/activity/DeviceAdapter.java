/*
 * Builds each row of the device list. getView inflates a fresh row and reads the row's current
 * temperature, humidity and their limits from the static BaseListActivity.alllistData by position.
 * It switches the column and bottom drawables to tempcol1 and tempbottom when either reading is
 * outside its limits. Unlike the detail rows, the column is not resized. SimpleAdapter.getView
 * then binds the from/to fields into that same view.
 */
package com.welvolia.temporg.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class DeviceAdapter extends SimpleAdapter {

	private Context ct;
	public DeviceAdapter(Context context, List<? extends Map<String, ?>> datalist,
				 int resource, String[] from, int[] to){
		super(context, datalist, resource, from, to);
		ct = context;
	}
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater lin = LayoutInflater.from(ct);
		View view = lin.inflate(R.layout.devicelistlinelayout, null);
		if(view== null) {
			return super.getView(position, view, parent);
		}else{
			ImageView phruler= (ImageView)view.findViewById(R.id.phruler);
			ImageView phtop= (ImageView)view.findViewById(R.id.phtop);
			ImageView phmiddle1= (ImageView)view.findViewById(R.id.phmiddle1);
			ImageView phmiddle2= (ImageView)view.findViewById(R.id.phmiddle2);
			ImageView phbottom= (ImageView)view.findViewById(R.id.phbottom);
			LinearLayout layout =  (LinearLayout)view.findViewById(R.id.templl);
			// Rows are read from the static list by position, so the list given to the constructor
			// must hold the same rows in the same order.
			String  alarmvalue = BaseListActivity.alllistData.get(position).get("currentTempdata");
			double ialarmvalue = 0.0;
			if(alarmvalue != null && !alarmvalue.equals("")){
				ialarmvalue = Double.parseDouble(alarmvalue);
			}
			String  tempLower = BaseListActivity.alllistData.get(position).get("tempLower");
			double itempLower = 0.0;
			if(tempLower != null && !tempLower.equals("")){
				itempLower = Double.parseDouble(tempLower);
			}
			String  tempHight = BaseListActivity.alllistData.get(position).get("tempHight");
			double itempHight = 0.0;
			if(tempHight != null && !tempHight.equals("")){
				itempHight = Double.parseDouble(tempHight);
			}
			String  rh = BaseListActivity.alllistData.get(position).get("currentRhdata");
			double irh = Double.NaN;
			// "-", "null" and "" mean no humidity and stay NaN, and so does a null rh (a favourite
			// device stored on the phone has no current reading); no limit check counts NaN as
			// outside.
			if(rh != null && !"-".equals(rh) && !"null".equals(rh) && !"".equals(rh)){
				irh = Double.parseDouble(rh);
			}
			String  rhLower = BaseListActivity.alllistData.get(position).get("rhLower");
			double irhLower = 0.0;
			if(!"-".equals(rhLower) && !"null".equals(rhLower) && !"".equals(rhLower)){
				irhLower = Double.parseDouble(rhLower);
			}
			String  rhHight = BaseListActivity.alllistData.get(position).get("rhHight");
			double irhHight = 0.0;
			if(!"-".equals(rhHight) && !"null".equals(rhHight) && !"".equals(rhHight)){
				irhHight = Double.parseDouble(rhHight);
			}
			// With both temperature bounds missing, both count as 0, so any temperature other than
			// 0 switches the drawables.
			if(ialarmvalue<itempLower||ialarmvalue>itempHight||irh<irhLower||irh>irhHight){
				phmiddle1.setBackgroundResource(R.drawable.tempcol1);
				phbottom.setBackgroundResource(R.drawable.tempbottom);
			}
			// SimpleAdapter uses the passed view instead of inflating one, so the drawables chosen
			// above stay.
			return super.getView(position, view, parent);
		}
	  }
}
