/*
 * Builds each row of an alarm list as a small gauge. getView inflates a fresh row and reads that
 * row's map from the static DeviceDetailActivity.detailalllistData by position. By the "alamType"
 * value it sizes and colours a two-part column for temperature or humidity thresholds, or hides
 * the column and shows a single icon for the B, S and Z types. It then hands the prepared view to
 * SimpleAdapter.getView, which binds the from/to fields into it. The styling reads the static list
 * while the binding reads the constructor's list, so both must hold the same rows in the same
 * order.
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

public class DevAlarmAdapter extends SimpleAdapter {
	/**
	 * Kept only to build the LayoutInflater in getView.
	 */
	private Context ct;
	public DevAlarmAdapter(Context context, List<? extends Map<String, ?>> datalist,
				 int resource, String[] from, int[] to){
		super(context, datalist, resource, from, to);
		ct = context;
	}
	/**
	 * A new row is inflated on every call and convertView is not reused, so each row starts from
	 * the layout's default visibility, sizes and drawables, and no styling carries over from a row
	 * shown earlier.
	 */
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater lin = LayoutInflater.from(ct);
		View view = lin.inflate(R.layout.alarmlistlinelayout1, null);
		if(view== null) {
			return super.getView(position, view, parent);
		}else{
			ImageView phruler= (ImageView)view.findViewById(R.id.phruler);
			ImageView phtop= (ImageView)view.findViewById(R.id.phtop);
			ImageView phmiddle1= (ImageView)view.findViewById(R.id.phmiddle1);
			ImageView phmiddle2= (ImageView)view.findViewById(R.id.phmiddle2);
			ImageView phbottom= (ImageView)view.findViewById(R.id.phbottom);
			TextView thresholdtext= (TextView)view.findViewById(R.id.thresholdtext);
			LinearLayout tempview =  (LinearLayout)view.findViewById(R.id.tempview);
			ImageView powerview= (ImageView)view.findViewById(R.id.powerview);
			// Default state for the gauge types: ruler and column shown, icon hidden; the B, S and
			// Z branches below reverse this.
			phruler.setVisibility(View.VISIBLE);
			tempview.setVisibility(View.VISIBLE);
			powerview.setVisibility(View.GONE);

			// The type checks are separate ifs rather than else-if, but each compares against a
			// distinct string, so at most one branch runs; a type that matches none leaves the row
			// in its default state.
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("T")||
					DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("H")){
				String  alarmvalue = DeviceDetailActivity.detailalllistData.get(position).get("alarmvalue");
				// A null or empty value counts as 0, which gives 50*50/100 = 25 px, a half-filled
				// column.
				double ialarmvalue = 0.0;
				if(alarmvalue != null && !alarmvalue.equals("")){
					ialarmvalue = Double.parseDouble(alarmvalue);
				}
				// Temperature maps -50..50 onto the 50-pixel column: a value of 10 gives
				// 50*(50+10)/100 = 30, so phmiddle1 gets 30 px and phmiddle2 the remaining 20; the
				// cast truncates, so 10.9 also gives 30.
				int colheight= (int)(50*(50+ialarmvalue)/100);
				// The width is fixed at 7 and the two heights always add up to 50, so the column
				// keeps the same total length.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, colheight);
				phmiddle1.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(7, 50-colheight);
				phmiddle2.setLayoutParams(lp);
				thresholdtext.setText("温度阀值：");

				// H only swaps the column and bottom drawables; T keeps the layout's defaults.
				if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("H")){
					phmiddle1.setBackgroundResource(R.drawable.temprcol1);
					phbottom.setBackgroundResource(R.drawable.temprbottom);
				}
			}
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("SHT")){
				String  alarmvalue = DeviceDetailActivity.detailalllistData.get(position).get("alarmvalue");
				double ialarmvalue = 0.0;
				if(alarmvalue != null && !alarmvalue.equals("")){
					ialarmvalue = Double.parseDouble(alarmvalue);
				}
				// Humidity maps 0..100 with no offset: 60 gives 50*60/100 = 30 px filled and 20 px
				// empty.
				int colheight= (int)(50*(ialarmvalue)/100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, colheight);
				phmiddle1.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(7, 50-colheight);
				phmiddle2.setLayoutParams(lp);
				phmiddle1.setBackgroundResource(R.drawable.humcol1);
				phbottom.setBackgroundResource(R.drawable.humbottom);
				// Humidity rows also swap the ruler to the humidity scale.
				phruler.setBackgroundResource(R.drawable.humruler);

				thresholdtext.setText("湿度阀值：");
			}
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("HSHT")){
				String  alarmvalue = DeviceDetailActivity.detailalllistData.get(position).get("alarmvalue");
				double ialarmvalue = 0.0;
				if(alarmvalue != null && !alarmvalue.equals("")){
					ialarmvalue = Double.parseDouble(alarmvalue);
				}
				int colheight= (int)(50*(ialarmvalue)/100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, colheight);
				phmiddle1.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(7, 50-colheight);
				phmiddle2.setLayoutParams(lp);
				// HSHT differs from SHT only in using the humrcol1 and humrbottom drawables.
				phmiddle1.setBackgroundResource(R.drawable.humrcol1);
				phbottom.setBackgroundResource(R.drawable.humrbottom);
				phruler.setBackgroundResource(R.drawable.humruler);

				thresholdtext.setText("湿度阀值：");
			}
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("YAT")||
					DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("YAH")){
				String  alarmvalue = DeviceDetailActivity.detailalllistData.get(position).get("alarmvalue");
				double ialarmvalue = 0.0;
				// The YA types also treat the literal text "null" as missing, so it becomes 0 and
				// is not passed to Double.parseDouble.
				if(alarmvalue !=null &&!alarmvalue.equals("")&&!alarmvalue.equals("null")){
					ialarmvalue = Double.parseDouble(alarmvalue);
				}

				int colheight= (int)(50*(50+ialarmvalue)/100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, colheight);
				phmiddle1.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(7, 50-colheight);
				phmiddle2.setLayoutParams(lp);
				thresholdtext.setText("温度阀值：");
				// YAH, like H, switches to the temprcol1 and temprbottom drawables.
				if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("YAH")){
					phmiddle1.setBackgroundResource(R.drawable.temprcol1);
					phbottom.setBackgroundResource(R.drawable.temprbottom);
				}

			}
			// These humidity types use the same 0..100 mapping as SHT and HSHT.
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("YASHT")||
					DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("YAHSHT")){
				String  alarmvalue = DeviceDetailActivity.detailalllistData.get(position).get("alarmvalue");
				double ialarmvalue = 0.0;
				if(alarmvalue !=null &&!alarmvalue.equals("")&&!alarmvalue.equals("null")){
					ialarmvalue = Double.parseDouble(alarmvalue);
				}
				int colheight= (int)(50*(ialarmvalue)/100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, colheight);
				phmiddle1.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(7, 50-colheight);
				phmiddle2.setLayoutParams(lp);
				thresholdtext.setText("湿度阀值：");
				phmiddle1.setBackgroundResource(R.drawable.humcol1);
				phbottom.setBackgroundResource(R.drawable.humbottom);
				phruler.setBackgroundResource(R.drawable.humruler);
				// YAHSHT first gets the YASHT drawables and then overrides the column and bottom,
				// which matches HSHT.
				if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("YAHSHT")){
					phmiddle1.setBackgroundResource(R.drawable.humrcol1);
					phbottom.setBackgroundResource(R.drawable.humrbottom);
				}

			}
			// B, S and Z hide the ruler and column and show the single icon instead.
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("B")){
				phruler.setVisibility(View.GONE);
				tempview.setVisibility(View.GONE);
				powerview.setVisibility(View.VISIBLE);
				thresholdtext.setText("电量阀值：");
			}
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("S")){
				phruler.setVisibility(View.GONE);
				tempview.setVisibility(View.GONE);
				powerview.setVisibility(View.VISIBLE);
				thresholdtext.setText("报警内容：");
				// The icon is poweron only when alamSendContent equals this fixed message exactly;
				// any other text shows poweroff.
				if(DeviceDetailActivity.detailalllistData.get(position).get("alamSendContent").equals("外接电源已接入供电"))
					powerview.setBackgroundResource(R.drawable.poweron);
				else
					powerview.setBackgroundResource(R.drawable.poweroff);
			}
			if(DeviceDetailActivity.detailalllistData.get(position).get("alamType").equals("Z")){
				phruler.setVisibility(View.GONE);
				tempview.setVisibility(View.GONE);
				powerview.setVisibility(View.VISIBLE);
				// Z always shows the comoff icon.
				powerview.setBackgroundResource(R.drawable.comoff);
				thresholdtext.setText("报警内容：");
			}
			// SimpleAdapter reuses the non-null view passed here and fills the from/to fields into
			// it, so the styling done above is kept.
			return super.getView(position, view, parent);
		}
	  }
}
