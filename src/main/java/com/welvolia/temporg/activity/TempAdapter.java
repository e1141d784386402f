/*
 * Draws one device row as a thermometer column. Each call inflates templistlinelayout afresh and
 * reads the temperature, humidity and their limits from BaseListActivity.alllistData at the same
 * position, not from the adapter's own data. A reading outside its limits swaps the column to the
 * alarm drawables, and the temperature sets the split between the two middle pieces. Finally
 * SimpleAdapter.getView binds the from/to columns into the prepared view.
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

public class TempAdapter extends SimpleAdapter {
	private Context context;

	public TempAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;     
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// convertView is never reused; a new row is inflated for every position.
    	LayoutInflater mInflater = LayoutInflater.from(context);
		View curView = mInflater.inflate(R.layout.templistlinelayout, null);
    	if (curView == null) {
            return super.getView(position, null, parent);
        }
    	
    	//标尺
    	ImageView phruler = (ImageView) curView.findViewById(R.id.phruler);
    	//小白砖
    	ImageView phtop = (ImageView) curView.findViewById(R.id.phtop);
    	ImageView phmiddle1 = (ImageView) curView.findViewById(R.id.phmiddle1);
    	ImageView phmiddle2 = (ImageView) curView.findViewById(R.id.phmiddle2);
    	ImageView phbottom = (ImageView) curView.findViewById(R.id.phbottom);
    	//温度阀值
    	TextView thresholdtext = (TextView) curView.findViewById(R.id.thresholdtext);
    	TextView humiditytext = (TextView) curView.findViewById(R.id.humiditytext);
    	LinearLayout tempview = (LinearLayout)curView.findViewById(R.id.tempview);
    	ImageView powerview = (ImageView)curView.findViewById(R.id.powerview);
    	
		//显示温度
		phruler.setVisibility(View.VISIBLE);
		tempview.setVisibility(View.VISIBLE);
		powerview.setVisibility(View.GONE);
		
    	// A null or empty temperature or limit counts as 0.
    	String alarmvalue=BaseListActivity.alllistData.get(position).get("devTempData");
    	double ialarmvalue=0;
    	if(alarmvalue!=null&&!alarmvalue.equals(""))
    		ialarmvalue=Double.parseDouble(alarmvalue);
    	String tempLower=BaseListActivity.alllistData.get(position).get("tempLower");
    	double itempLower=0;
    	if(tempLower!=null&&!tempLower.equals(""))
    		itempLower=Double.parseDouble(tempLower);
    	String tempHight=BaseListActivity.alllistData.get(position).get("tempHight");
    	double itempHight=0;
    	if(tempHight!=null&&!tempHight.equals(""))
    		itempHight=Double.parseDouble(tempHight);
    	String rh=BaseListActivity.alllistData.get(position).get("rh");
    	double irh=Double.NaN;
		// "-", the literal "null" and "" count as missing humidity and leave NaN, which no
		// limit check below counts as out of range.
		if(!"-".equals(rh)&&!"null".equals(rh)&&!"".equals(rh))
			irh=Double.parseDouble(rh);
		String rhLower=BaseListActivity.alllistData.get(position).get("rhLower");
    	// Unlike rh, a missing humidity limit stays 0. A humidity of 45 with no upper limit
    	// therefore gives 45 > 0 and triggers the alarm look.
    	double irhLower=0;
    	if(!"-".equals(rhLower)&&!"null".equals(rhLower)&&!"".equals(rhLower))
    		irhLower=Double.parseDouble(rhLower);
    	String rhHight=BaseListActivity.alllistData.get(position).get("rhHight");
    	double irhHight=0;
    	if(!"-".equals(rhHight)&&!"null".equals(rhHight)&&!"".equals(rhHight))
    		irhHight=Double.parseDouble(rhHight);
		// Example: temperature 8.5 with limits 2 and 8 exceeds itempHight, so the column turns to
		// the alarm images; 8.0 would not.
		if(ialarmvalue<itempLower||ialarmvalue>itempHight||irh<irhLower||irh>irhHight){
			phmiddle1.setBackgroundResource(R.drawable.tempcol1);
			phbottom.setBackgroundResource(R.drawable.tempbottom);
		}

		// Maps -50..50 degrees onto a 50-pixel column. For 21.5: (50+21.5)*50/100 = 35.75,
		// truncated to 35, so phmiddle1 is 35 high and phmiddle2 takes the remaining 15.
		int colheight=(int)((50+ialarmvalue)*50/100);
		phmiddle1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(7, colheight));
		phmiddle2.setLayoutParams(new android.widget.LinearLayout.LayoutParams(7, 50-colheight));
		thresholdtext.setText("温度阀值：");
		humiditytext.setText("湿度阀值：");
		
		
        // Passing curView as convertView makes SimpleAdapter bind the from/to values into the view
        // prepared above.
        return super.getView(position, curView, parent);
    }
}
