/*
 * Builds each row of an alarm list for an Android list view. Every call inflates a new row layout
 * and reads the alarm at the same position in SelectListActivity.alllistData. Depending on its
 * alamType, it either sizes a two-part column gauge for a temperature or humidity threshold, or
 * hides the gauge and shows an icon. SimpleAdapter then fills the from/to fields from the
 * adapter's own data list, so both lists are read by the same position and their entries must line
 * up.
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

/**
 * Extends SimpleAdapter so the usual column binding still runs after the row's gauge or icon has
 * been set up.
 */
public class SelAlarmAdapter extends SimpleAdapter {
    /**
     * Kept only to obtain a LayoutInflater in getView.
     */
    private Context ct;
    public SelAlarmAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		ct=context;
	}
	/**
	 * Ignores the recycled view it is given and inflates a fresh row each time, so no setting from
	 * an earlier row carries over. The new view is then passed to SimpleAdapter's getView as the
	 * view to reuse.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		   LayoutInflater layoutInflater=LayoutInflater.from(ct);
		   View lineview=layoutInflater.inflate(R.layout.alarmlistlinelayout,null);
		   // If inflation gives no view, SimpleAdapter builds the row itself from the
		   // constructor's resource, with no gauge setup.
		   if (lineview == null) {
			   return super.getView(position, lineview, parent);
		   } else {
			   ImageView phruler=(ImageView) lineview.findViewById(R.id.phruler);
			   ImageView phtop=(ImageView) lineview.findViewById(R.id.phtop);
			   ImageView phmiddle1=(ImageView) lineview.findViewById(R.id.phmiddle1);
			   ImageView phmiddle2=(ImageView) lineview.findViewById(R.id.phmiddle2);
			   ImageView phbottom=(ImageView) lineview.findViewById(R.id.phbottom);
			   TextView thresholdtext=(TextView) lineview.findViewById(R.id.thresholdtext);
			   LinearLayout tempview=(LinearLayout) lineview.findViewById(R.id.tempview);
			   ImageView powerview=(ImageView) lineview.findViewById(R.id.powerview);
			   // These are the defaults the gauge branches rely on: ruler and gauge shown, icon
			   // hidden. The icon branches below reverse all three.
			   phruler.setVisibility(View.VISIBLE);
		       tempview.setVisibility(View.VISIBLE);
		       powerview.setVisibility(View.GONE);
			   // The entry at this position must hold an alamType. T and H share the temperature
			   // gauge, whose 50-pixel column spans thresholds from -50 to 50.
			   if (SelectListActivity.alllistData.get(position).get("alamType").equals("T")||SelectListActivity.alllistData.get(position).get("alamType").equals("H")) {//温度
				   String alarmvalue=SelectListActivity.alllistData.get(position).get("alarmvalue");
				   double ialarmvalue=0;
				   // An empty or missing value leaves the threshold at 0, which draws the column
				   // half full, 25 and 25.
				   if (alarmvalue!=null&&!alarmvalue.equals("")) {
					   ialarmvalue=Double.parseDouble(alarmvalue);
				   }
				   // Shifts by 50, halves, then truncates toward zero: 20 gives 35 filled and 15
				   // left, and -15 gives 17.5, cut to 17, with 33 left.
				   int colheight=(int) (50*(50+ialarmvalue)/100);
				   // The two 7-pixel-wide pieces always add up to 50, with phmiddle1 as the filled
				   // part and phmiddle2 as the rest.
				   phmiddle1.setLayoutParams(new LinearLayout.LayoutParams(7,colheight));
				   phmiddle2.setLayoutParams(new LinearLayout.LayoutParams(7,50-colheight));
				   thresholdtext.setText("温度阀值：");
				   // H swaps in other fill and bottom drawables, while T keeps the ones from the
				   // layout.
				   if (SelectListActivity.alllistData.get(position).get("alamType").equals("H")) {
					   phmiddle1.setBackgroundResource(R.drawable.temprcol1);
					   phbottom.setBackgroundResource(R.drawable.temprbottom);
				   }
			   } else if (SelectListActivity.alllistData.get(position).get("alamType").equals("SHT")) {//湿度
				   String alarmvalue=SelectListActivity.alllistData.get(position).get("alarmvalue");
				   double ialarmvalue=0;
				   if (alarmvalue!=null&&!alarmvalue.equals("")) {
					   ialarmvalue=Double.parseDouble(alarmvalue);
				   }
				   // Humidity from 0 to 100 maps straight onto 0 to 50 pixels, so 30 gives 15
				   // filled and 35 left.
				   int colheight=(int) (50*ialarmvalue/100);
				   phmiddle1.setLayoutParams(new LinearLayout.LayoutParams(7,colheight));
				   phmiddle2.setLayoutParams(new LinearLayout.LayoutParams(7,50-colheight));
				   phmiddle1.setBackgroundResource(R.drawable.humcol1);
				   phbottom.setBackgroundResource(R.drawable.humbottom);
				   phruler.setBackgroundResource(R.drawable.humruler);
				   thresholdtext.setText("湿度阀值：");
			   } else if (SelectListActivity.alllistData.get(position).get("alamType").equals("HSHT")) {//湿度
				   String alarmvalue=SelectListActivity.alllistData.get(position).get("alarmvalue");
				   double ialarmvalue=0;
				   if (alarmvalue!=null&&!alarmvalue.equals("")) {
					   ialarmvalue=Double.parseDouble(alarmvalue);
				   }
				   int colheight=(int) (50*ialarmvalue/100);
				   phmiddle1.setLayoutParams(new LinearLayout.LayoutParams(7,colheight));
				   phmiddle2.setLayoutParams(new LinearLayout.LayoutParams(7,50-colheight));
				   phmiddle1.setBackgroundResource(R.drawable.humrcol1);
				   phbottom.setBackgroundResource(R.drawable.humrbottom);
				   phruler.setBackgroundResource(R.drawable.humruler);
				   thresholdtext.setText("湿度阀值：");
			   } else if (SelectListActivity.alllistData.get(position).get("alamType").equals("YAT")||SelectListActivity.alllistData.get(position).get("alamType").equals("YAH")) {//温度
			       String alarmvalue=SelectListActivity.alllistData.get(position).get("alarmvalue");
			       double ialarmvalue=0;
			       // Unlike the T and H branch, this one also treats the text "null" as no value,
			       // so the threshold stays at 0.
			       if (alarmvalue!=null&&!alarmvalue.equals("")&&!alarmvalue.equals("null")) {
				       ialarmvalue=Double.parseDouble(alarmvalue);
			       }
			       int colheight=(int) (50*(50+ialarmvalue)/100);
			       phmiddle1.setLayoutParams(new LinearLayout.LayoutParams(7,colheight));
		           phmiddle2.setLayoutParams(new LinearLayout.LayoutParams(7,50-colheight));
			       thresholdtext.setText("温度阀值：");
			       if (SelectListActivity.alllistData.get(position).get("alamType").equals("YAH")) {
				       phmiddle1.setBackgroundResource(R.drawable.temprcol1);
				       phbottom.setBackgroundResource(R.drawable.temprbottom);
			       }
		       } else if (SelectListActivity.alllistData.get(position).get("alamType").equals("YASHT")||SelectListActivity.alllistData.get(position).get("alamType").equals("YAHSHT")) {//湿度
		           String alarmvalue=SelectListActivity.alllistData.get(position).get("alarmvalue");
		           double ialarmvalue=0;
		           // The text "null" is skipped here too, so the threshold stays 0 and the column
		           // is drawn empty, 0 and 50.
		           if (alarmvalue!=null&&!alarmvalue.equals("")&&!alarmvalue.equals("null")) {
			           ialarmvalue=Double.parseDouble(alarmvalue);
		           }
		           // This branch maps humidity as SHT does. For example, 80 gives 40 and 10.
		           int colheight=(int) (50*ialarmvalue/100);
		           phmiddle1.setLayoutParams(new LinearLayout.LayoutParams(7,colheight));
		           phmiddle2.setLayoutParams(new LinearLayout.LayoutParams(7,50-colheight));
		           thresholdtext.setText("湿度阀值：");
		           phmiddle1.setBackgroundResource(R.drawable.humcol1);
		           phbottom.setBackgroundResource(R.drawable.humbottom);
		           phruler.setBackgroundResource(R.drawable.humruler);
		           // YAHSHT first receives the hum drawables above, and these calls then overwrite
		           // them.
		           if (SelectListActivity.alllistData.get(position).get("alamType").equals("YAHSHT")) {
			           phmiddle1.setBackgroundResource(R.drawable.humrcol1);
			           phbottom.setBackgroundResource(R.drawable.humrbottom);
		           }
		       } else if (SelectListActivity.alllistData.get(position).get("alamType").equals("B")) {//电量
				   phruler.setVisibility(View.GONE);
				   tempview.setVisibility(View.GONE);
				   powerview.setVisibility(View.VISIBLE);
				   thresholdtext.setText("电量阀值：");
			   } else if (SelectListActivity.alllistData.get(position).get("alamType").equals("S")) {//外接电源
				   phruler.setVisibility(View.GONE);
				   tempview.setVisibility(View.GONE);
				   powerview.setVisibility(View.VISIBLE);
				   thresholdtext.setText("报警内容：");
				   // The entry must hold alamSendContent. Only this exact text, meaning external
				   // power connected, shows poweron; every other text shows poweroff.
				   if (SelectListActivity.alllistData.get(position).get("alamSendContent").equals("外接电源已接入供电")) {
					   powerview.setBackgroundResource(R.drawable.poweron);
				   } else {
					   powerview.setBackgroundResource(R.drawable.poweroff);
				   }
			   } else if (SelectListActivity.alllistData.get(position).get("alamType").equals("Z")) {//通信中断
				   phruler.setVisibility(View.GONE);
				   tempview.setVisibility(View.GONE);
				   powerview.setVisibility(View.VISIBLE);
				   powerview.setBackgroundResource(R.drawable.comoff);
				   thresholdtext.setText("报警内容：");
			   } else {//其他
				   phruler.setVisibility(View.GONE);
				   tempview.setVisibility(View.GONE);
				   powerview.setVisibility(View.VISIBLE);
				   powerview.setBackgroundResource(R.drawable.otheralarm);
				   thresholdtext.setText("报警内容：");
			   }
		   }
		   // SimpleAdapter reuses the prepared row and binds the from/to data into it. Text set
		   // above can therefore be replaced if its view id is listed in to.
		   return super.getView(position, lineview, parent);
	}
}
