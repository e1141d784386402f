/*
 * Builds each row of an alarm list on top of SimpleAdapter. getView inflates a fresh
 * alarmlistlinelayout row and styles it from the alarm at the same position in the static
 * BaseListActivity.alllistData. It then passes the row to SimpleAdapter.getView, which binds the
 * adapter's own from/to fields into that same view, so the adapter's data list and alllistData
 * have to hold the same rows in the same order. The alarm type chooses between a bar, drawn as two
 * 7-pixel-wide images whose heights sum to 50, and a single status icon, and every type sets the
 * threshold label text.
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

public class AlarmAdapter extends SimpleAdapter{
	/**
	 * Context kept for the LayoutInflater used on every getView call.
	 */
	private Context ct;
	public AlarmAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context,data,resource,from,to);
		this.ct=context;
	}
	@Override   
    public View getView(int position, View convertView, ViewGroup parent) 
    {   
		ImageView phruler;
		ImageView phtop;
		ImageView phmiddle1;
		ImageView phmiddle2;
		ImageView phbottom;
		TextView thresholdtext;
		LinearLayout tempview;
		ImageView powerview;
		// Inflates with a null parent and ignores convertView, so every call builds a new row and
		// the visibility and background settings below always start from the layout's own values.
		LayoutInflater factory = LayoutInflater.from(ct);
		View lineview = factory.inflate(R.layout.alarmlistlinelayout,null);
		// Fallback: with a null view, SimpleAdapter.getView inflates its own resource and binds
		// it, without any alarm styling.
		if(lineview==null)
		{
			return super.getView(position,lineview,parent);
		}
		else
		{
    		   phruler=(ImageView)lineview.findViewById(R.id.phruler);
    		 phtop=(ImageView)lineview.findViewById(R.id.phtop);
    		 phmiddle1=(ImageView)lineview.findViewById(R.id.phmiddle1);
    		   phmiddle2=(ImageView)lineview.findViewById(R.id.phmiddle2);
     		
    		   phbottom=(ImageView)lineview.findViewById(R.id.phbottom);
     		 thresholdtext=(TextView) lineview.findViewById(R.id.thresholdtext);
     		   tempview=(LinearLayout) lineview.findViewById(R.id.tempview);
     		   powerview=(ImageView)lineview.findViewById(R.id.powerview);
     		  // Bar layout is the default, with the ruler and bar shown and the icon hidden; the
     		  // non-bar branches below switch this round.
     		  phruler.setVisibility(ImageView.VISIBLE);
     		     tempview.setVisibility(LinearLayout.VISIBLE);
     		    powerview.setVisibility(ImageView.GONE);
     		   double ialarmvalue;
     		  //阀值加50后按0~100映射到0~50的柱高
     		  double hmin=0;
			   // hmin and hmax feed the T/H, YAT/YAH and YASHT/YAHSHT scaling; the SHT and HSHT
			   // branches write the same 0 and 100 inline.
			   double hmax=100; 
     		   // alamType is compared with equals on the map value, so a row with no alamType key
     		   // throws NullPointerException here.
     		   if(BaseListActivity.alllistData.get(position).get("alamType").equals("T") || BaseListActivity.alllistData.get(position).get("alamType").equals("H"))
     		   {
     			  String alarmvalue=BaseListActivity.alllistData.get(position).get("alarmvalue");
     			  // Every branch parses alarmvalue the same way: null, empty or the text "null"
     			  // become 0, and anything else goes through Double.parseDouble, which throws
     			  // NumberFormatException on non-numeric text.
     			  if(alarmvalue==null || alarmvalue.equals("") || alarmvalue.equals("null"))
     				{
     				 ialarmvalue=0;	
     				}
     				else
     				{
     			  ialarmvalue=Double.parseDouble(alarmvalue);
     				}
               	// Temperature thresholds are shifted by 50 before scaling: 30 gives hvalue 80,
               	// avgvalue (int)(80*50/100)=40 for phmiddle1 and pvalue 10 for phmiddle2; -50
               	// gives 0 and 50.
               	double hvalue=(ialarmvalue+50);
    			 
                 int avgvalue=(int)((hvalue-hmin)*50/(hmax-hmin));
                 // pvalue is the rest of the 50-high bar, so the two heights always sum to 50; the
                 // int cast truncates, e.g. 31 gives (int)40.5=40 and pvalue 10.
                 int pvalue=(50-avgvalue);
                   // LayoutParams takes width and height in pixels; 7 is the fixed bar width.
                   LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(7,avgvalue);  
                   phmiddle1.setLayoutParams(param1); 
                   LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(7,pvalue);  
                   phmiddle2.setLayoutParams(param2); 
                   thresholdtext.setText("温度阀值："); 
                   // Only H swaps to the temprcol1 and temprbottom images; T keeps the images from
                   // the freshly inflated layout.
                   if(BaseListActivity.alllistData.get(position).get("alamType").equals("H"))
                   {
				   phmiddle1.setBackgroundResource(R.drawable.temprcol1);
	 			   phbottom.setBackgroundResource(R.drawable.temprbottom);
                   }
     		   }
     		   else if(BaseListActivity.alllistData.get(position).get("alamType").equals("SHT"))
     		   {
     			  String alarmvalue=BaseListActivity.alllistData.get(position).get("alarmvalue");
     			  if(alarmvalue==null || alarmvalue.equals("") || alarmvalue.equals("null"))
     				{
     				 ialarmvalue=0;	
     				}
     				else
     				{
     			  ialarmvalue=Double.parseDouble(alarmvalue);
     				}
            		// Humidity is not shifted: 70 maps to avgvalue 35 and pvalue 15, so 0 to 100
            		// fills the 50-high bar.
            		double hvalue=(ialarmvalue-0);
   	                 int avgvalue=(int)((hvalue-0)*50/(100-0));
   	                 int pvalue=50-avgvalue;
   	                   LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(7,avgvalue);  
   	                   phmiddle1.setLayoutParams(param1); 
   	                   LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(7,pvalue);  
   	                   phmiddle2.setLayoutParams(param2); 
   	                   // Humidity images replace the bar, base and ruler backgrounds.
   	                   phmiddle1.setBackgroundResource(R.drawable.humcol1);
   	    	 			phbottom.setBackgroundResource(R.drawable.humbottom);
   	    	 			phruler.setBackgroundResource(R.drawable.humruler);
   	                   thresholdtext.setText("湿度阀值：");
     		   }
     		   else if(BaseListActivity.alllistData.get(position).get("alamType").equals("HSHT"))
     		   {
     			  String alarmvalue=BaseListActivity.alllistData.get(position).get("alarmvalue");
     			  if(alarmvalue==null || alarmvalue.equals("") || alarmvalue.equals("null"))
     				{
     				 ialarmvalue=0;	
     				}
     				else
     				{
     			  ialarmvalue=Double.parseDouble(alarmvalue);
     				}
            		double hvalue=(ialarmvalue-0);
   	                 int avgvalue=(int)((hvalue-0)*50/(100-0));
   	                 int pvalue=50-avgvalue;
   	                   LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(7,avgvalue);  
   	                   phmiddle1.setLayoutParams(param1); 
   	                   LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(7,pvalue);  
   	                   phmiddle2.setLayoutParams(param2); 
   	                   // HSHT differs from SHT only in its bar and base images, humrcol1 and
   	                   // humrbottom.
   	                   phmiddle1.setBackgroundResource(R.drawable.humrcol1);
   	    	 			phbottom.setBackgroundResource(R.drawable.humrbottom);
   	    	 			phruler.setBackgroundResource(R.drawable.humruler);
   	                   thresholdtext.setText("湿度阀值：");
     		   }
     		   else if(BaseListActivity.alllistData.get(position).get("alamType").equals("YAT") || BaseListActivity.alllistData.get(position).get("alamType").equals("YAH"))
     		   {
     			  String alarmvalue=BaseListActivity.alllistData.get(position).get("alarmvalue");
     			  if(alarmvalue==null || alarmvalue.equals("") || alarmvalue.equals("null"))
     				{
     				 ialarmvalue=0;	
     				}
     				else
     				{
     			  ialarmvalue=Double.parseDouble(alarmvalue);
     				}
               	// Same scaling as T/H: YAT and YAH add 50 before mapping.
               	double hvalue=(ialarmvalue+50);
             		 
                 int avgvalue=(int)((hvalue-hmin)*50/(hmax-hmin));
                 int pvalue=50-avgvalue;
                  LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(7,avgvalue);  
                   phmiddle1.setLayoutParams(param1); 
                   LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(7,pvalue);  
                   phmiddle2.setLayoutParams(param2);
                   thresholdtext.setText("温度阀值：");
                   if(BaseListActivity.alllistData.get(position).get("alamType").equals("YAH"))
                   {
 				   phmiddle1.setBackgroundResource(R.drawable.temprcol1);
	 			   phbottom.setBackgroundResource(R.drawable.temprbottom);
                   }
     		   }
     		   else if(BaseListActivity.alllistData.get(position).get("alamType").equals("YASHT") || BaseListActivity.alllistData.get(position).get("alamType").equals("YAHSHT"))
     		   {
     			  String alarmvalue=BaseListActivity.alllistData.get(position).get("alarmvalue");
     			  if(alarmvalue==null || alarmvalue.equals("") || alarmvalue.equals("null"))
     				{
     				 ialarmvalue=0;	
     				}
     				else
     				{
     			  ialarmvalue=Double.parseDouble(alarmvalue);
     				}
     			  // No shift here, so with hmin 0 and hmax 100 this matches the SHT scaling; 45
     			  // gives 22 and 28.
     			  double hvalue=(ialarmvalue-0);
    			 
                 int avgvalue=(int)((hvalue-hmin)*50/(hmax-hmin));
                 int pvalue=50-avgvalue;
                 
                 LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(7,avgvalue);  
                   phmiddle1.setLayoutParams(param1); 
                   LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(7,pvalue);  
                   phmiddle2.setLayoutParams(param2);
                   thresholdtext.setText("湿度阀值：");
		      	 	phmiddle1.setBackgroundResource(R.drawable.humcol1);
		 			phbottom.setBackgroundResource(R.drawable.humbottom);
		 			phruler.setBackgroundResource(R.drawable.humruler);
		 			// YAHSHT first gets the humidity images, then its bar and base are overwritten
		 			// with the humr ones.
		 			if(BaseListActivity.alllistData.get(position).get("alamType").equals("YAHSHT"))
		 			{
		 				phmiddle1.setBackgroundResource(R.drawable.humrcol1);
		 	 			phbottom.setBackgroundResource(R.drawable.humrbottom);
		 			}
     		   }
     		   else if(BaseListActivity.alllistData.get(position).get("alamType").equals("B"))
     		   {
     			  // B shows the icon instead of the bar; no background is set here, so the icon
     			  // keeps what the layout gives it.
     			  phruler.setVisibility(ImageView.GONE);
   		      	 tempview.setVisibility(LinearLayout.GONE);
   		     		    powerview.setVisibility(ImageView.VISIBLE);
		           thresholdtext.setText("电量阀值：");
     		   }
     		   else if(BaseListActivity.alllistData.get(position).get("alamType").equals("S"))//外接电源
     		   {
     			  phruler.setVisibility(ImageView.GONE);
   		      	 tempview.setVisibility(LinearLayout.GONE);
   		     		    powerview.setVisibility(ImageView.VISIBLE);
		           thresholdtext.setText("报警内容：");
		           // Exact match on alamSendContent: any other text, even a slight variant, shows
		           // poweroff, and a missing key throws NullPointerException on equals.
		           if(BaseListActivity.alllistData.get(position).get("alamSendContent").equals("外接电源已接入供电"))
		           {powerview.setBackgroundResource(R.drawable.poweron);}
		           else
		           {powerview.setBackgroundResource(R.drawable.poweroff);}
     		   }
     		   else if(BaseListActivity.alllistData.get(position).get("alamType").equals("Z"))//通讯断开
     		   {
     			  phruler.setVisibility(ImageView.GONE);
   		      	 tempview.setVisibility(LinearLayout.GONE);
   		     		    powerview.setVisibility(ImageView.VISIBLE);
   		     		  // Z always shows the comoff icon, whatever the alarm content.
   		     		  powerview.setBackgroundResource(R.drawable.comoff);
		           thresholdtext.setText("报警内容：");
     		   }
     		   else
     		   {
     			  // Every alamType not matched above gets the otheralarm icon.
     			  phruler.setVisibility(ImageView.GONE);
   		      	 tempview.setVisibility(LinearLayout.GONE);
   		     		    powerview.setVisibility(ImageView.VISIBLE);
   		     		  powerview.setBackgroundResource(R.drawable.otheralarm);
		           thresholdtext.setText("报警内容：");
     		   }
	    		   
   		   // With a non-null convertView, SimpleAdapter reuses this styled row and only binds the
   		   // from/to values into it.
   		   return super.getView(position,lineview,parent);
		}
      }
}
