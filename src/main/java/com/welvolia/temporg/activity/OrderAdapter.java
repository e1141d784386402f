/*
 * Builds the order rows for OrderListActivity. Each row gets an icon that cycles through four
 * images, a type label looked up in CustomApplication.orderTypeMap, and the field bindings from
 * SimpleAdapter. A tap stores the row's map in OrderListActivity.dataMap, sets
 * SelectListActivity.resumelock and opens the order info tab. A long press offers delete or
 * update. Delete calls the activity's order service and posts the result to its handler. Update
 * sets OrderSaveActivity.resumelock and opens the order tab. The context must be an
 * OrderListActivity whose parent is a MainTabActivity, because the listeners cast to both.
 */
package com.welvolia.temporg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderAdapter extends SimpleAdapter {
	private Context ct;
	/**
	 * Kept so getView can read the row map for a position, for the type label and the listeners.
	 */
	private List<? extends Map<String, ?>> data;
	public OrderAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.ct=context;
		this.data=data;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View orderView;
		final LayoutInflater mInflater = LayoutInflater.from(ct);
		// A new row is inflated on every call and convertView is ignored, so the listeners are
		// attached fresh each time.
		orderView =mInflater.inflate(R.layout.order_list_line_layout,null);
		if (orderView != null) {
			ImageView orderIv = (ImageView) orderView.findViewById(R.id.orderIv);
			// The icon cycles every four rows: position 6 gives 6 % 4 = 2, which selects order3.
			switch (position%4) {
				case 0:orderIv.setImageResource(R.drawable.order1);break;
				case 1:orderIv.setImageResource(R.drawable.order2);break;
				case 2:orderIv.setImageResource(R.drawable.order3);break;
				case 3:orderIv.setImageResource(R.drawable.order4);break;
			}
			TextView devNumLabel = (TextView) orderView.findViewById(R.id.devNumLabel);
			final Map<String,String> dataMap;
			dataMap = (Map<String,String>) data.get(position);
			final String orderNo=dataMap.get("orderNo");
			final String orderType=dataMap.get("orderType");
			// An orderType missing from the map gives null, which shows as "null" in the label.
			String orderTypeStr=CustomApplication.orderTypeMap.get(orderType);
			devNumLabel.setText(orderTypeStr+"设备：");
			orderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OrderListActivity.dataMap=dataMap;
					MainTabActivity mainTabActivity=(MainTabActivity)((OrderListActivity)ct).getParent();
					SelectListActivity.resumelock=1;
					mainTabActivity.mainmenu.setVisibility(View.VISIBLE);
					mainTabActivity.th.setCurrentTabByTag("TAB_ORDER_INFO");
				}
			});
			orderView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					OrderListActivity.dataMap=dataMap;
					final String itemArray[] = {"删除","更新"};
					new AlertDialog.Builder(ct)
						.setTitle("对运输单"+orderNo+"进行操作吗？")
						.setItems(itemArray,new DialogInterface.OnClickListener(){
							 public void onClick(DialogInterface dilogInterface,
									int which) {
								 switch (which) {
								 	case 0:
								 		List<NameValuePair> params=new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair("devOrderVo.id",dataMap.get("id")));
										try {
											// Runs inside the dialog callback and waits for the
											// reply, which supplies resultFlag and resultMsg.
											JSONObject retJSONObject=((OrderListActivity)ct).getDevOrderService().deleteDevOrder(params);
											String resultFlag = retJSONObject.getString("resultFlag");
											String resultMsg = retJSONObject.getString("resultMsg");
											Message message=new Message();
											// resultFlag becomes the message code. A non-numeric
											// flag throws NumberFormatException, which is caught
											// below and reported as a network failure.
											message.what=Integer.valueOf(resultFlag);
											message.obj=resultMsg;
											((OrderListActivity)ct).getmHandler().sendMessage(message);
										} catch (Exception e) {
											e.printStackTrace();
											((OrderListActivity)ct).getHandler().sendEmptyMessage(4);
										}
								 		break;
								 	
								 	// Update only flags the save screen through resumelock and
								 	// switches tabs; OrderListActivity.dataMap was already set
								 	// when the long press began.
								 	case 1:MainTabActivity mainTabActivity=(MainTabActivity)((OrderListActivity)ct).getParent();
										OrderSaveActivity.resumelock=1;
										mainTabActivity.mainmenu.setVisibility(View.VISIBLE);
										mainTabActivity.th.setCurrentTabByTag("TAB_ORDER");
										break;	
								 }
							 }
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
					// Returning true consumes the long press, so the row's click does not follow.
					return true;
				}
			});
		}else{
			return super.getView(position, orderView, parent);
		}
		// With a non-null convertView, SimpleAdapter reuses the inflated row and binds the from/to
		// fields into it instead of inflating its own.
		return super.getView(position, orderView, parent);
	}
}
