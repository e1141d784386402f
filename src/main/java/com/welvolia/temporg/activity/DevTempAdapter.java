/*
 * Builds each row of a device temperature list. getView inflates a fresh row, takes the row's map
 * from the static DeviceDetailActivity.detailalllistData by position, shows the group name and
 * sizes the two-part column from the current temperature. It switches to the alarm drawables when
 * the temperature or the humidity lies outside its limits. SimpleAdapter.getView then binds the
 * from/to fields into the prepared view, so its own list and the static list must hold rows in the
 * same order.
 */
package com.welvolia.temporg.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DevTempAdapter extends SimpleAdapter {
	private Context ct;
	public DevTempAdapter(Context context, List<? extends Map<String, ?>> datalist,
				 int resource, String[] from, int[] to){
		super(context, datalist, resource, from, to);
		ct = context;
	}
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater lin = LayoutInflater.from(ct);
		View view = lin.inflate(R.layout.templistlinelayout1, null);
		if(view== null) {
			return super.getView(position, view, parent);
		}else{
			ImageView phruler= (ImageView)view.findViewById(R.id.phruler);
			ImageView phtop= (ImageView)view.findViewById(R.id.phtop);
			ImageView phmiddle1= (ImageView)view.findViewById(R.id.phmiddle1);
			ImageView phmiddle2= (ImageView)view.findViewById(R.id.phmiddle2);
			ImageView phbottom= (ImageView)view.findViewById(R.id.phbottom);
			TextView thresholdtext= (TextView)view.findViewById(R.id.thresholdtext);
			TextView humiditytext= (TextView)view.findViewById(R.id.humiditytext);
			TextView devGroupName= (TextView)view.findViewById(R.id.devGroupName);
			LinearLayout tempview =  (LinearLayout)view.findViewById(R.id.tempview);
			ImageView powerview= (ImageView)view.findViewById(R.id.powerview);
			phruler.setVisibility(View.VISIBLE);
			tempview.setVisibility(View.VISIBLE);
			powerview.setVisibility(View.GONE);
				Map<String, String> devTempDatamap = DeviceDetailActivity.detailalllistData.get(position);
				String  devGroupVoName = devTempDatamap.get("devGroupVoName");
				// The group name is set only when the row layout contains that view.
				if(devGroupName != null) devGroupName.setText(devGroupVoName);
				String  alarmvalue = devTempDatamap.get("devTempData");
				double ialarmvalue = 0.0;
				if(alarmvalue != null && !alarmvalue.equals("")){
					ialarmvalue = Double.parseDouble(alarmvalue);
				}
				String  tempLower = devTempDatamap.get("tempLower");
				double itempLower = 0.0;
				if(tempLower != null && !tempLower.equals("")){
					itempLower = Double.parseDouble(tempLower);
				}
				String  tempHight = devTempDatamap.get("tempHight");
				double itempHight = 0.0;
				if(tempHight != null && !tempHight.equals("")){
					itempHight = Double.parseDouble(tempHight);
				}
				String  rh = devTempDatamap.get("rh");
				double irh = Double.NaN;
				// Humidity fields treat "-", "null" and "" as missing, and a null rh as well; a
				// missing rh stays NaN, which no limit check counts as out of range.
				if(rh != null && !"-".equals(rh) && !"null".equals(rh) && !"".equals(rh)){
					irh = Double.parseDouble(rh);
				}
				String  rhLower = devTempDatamap.get("rhLower");
				double irhLower = 0.0;
				if(!"-".equals(rhLower) && !"null".equals(rhLower) && !"".equals(rhLower)){
					irhLower = Double.parseDouble(rhLower);
				}
				String  rhHight = devTempDatamap.get("rhHight");
				double irhHight = 0.0;
				if(!"-".equals(rhHight) && !"null".equals(rhHight) && !"".equals(rhHight)){
					irhHight = Double.parseDouble(rhHight);
				}
				// Missing bounds count as 0. A temperature of 25 with no tempHight is out of
				// range.
				if(ialarmvalue<itempLower||ialarmvalue>itempHight||irh<irhLower||irh>irhHight){
					phmiddle1.setBackgroundResource(R.drawable.tempcol1);
					phbottom.setBackgroundResource(R.drawable.tempbottom);
				}
				// Same -50..50 temperature mapping as the alarm rows: -10 gives 50*40/100 = 20 px
				// filled and 30 px empty.
				int colheight= (int)(50*(50+ialarmvalue)/100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, colheight);
				phmiddle1.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(7, 50-colheight);
				phmiddle2.setLayoutParams(lp);
				thresholdtext.setText("温度阀值：");
				humiditytext.setText("湿度阀值：");
			// SimpleAdapter binds into the passed view instead of inflating its own, which keeps
			// the sizes and drawables set above.
			return super.getView(position, view, parent);
		}
	  }
}
