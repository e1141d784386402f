/*
 * Inflates order_info_temp_list_line_layout afresh for every position, ignoring convertView, then
 * has SimpleAdapter.getView bind the from/to columns into it. If inflation returns null, the
 * default SimpleAdapter view is used instead.
 */
package com.welvolia.temporg.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class TempAdapterForOrderInfo extends SimpleAdapter {
	private Context ct;

	public TempAdapterForOrderInfo(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        ct = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater mInflater = LayoutInflater.from(ct);
		// Inflated without a parent, so the layout's root parameters are not applied from the
		// list.
		View curView = mInflater.inflate(R.layout.order_info_temp_list_line_layout, null);
    	if (curView == null) {
            return super.getView(position, null, parent);
        }
    	
        return super.getView(position, curView, parent);
    }
}
