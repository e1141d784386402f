/*
 * Cursor adapter for an autocomplete dropdown of device records from the local SQLite helper.
 * Typed text is passed to queryDevTb on a background thread. Each row shows the cursor column at
 * columnIndex in a single-line TextView that is 70 px high, with 30 px text. Picking a row puts
 * its first space-separated token into the field and stores the second token in
 * TempDataUtils.devName.
 */
package com.welvolia.temporg.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.welvolia.temporg.util.StringUtils;
import com.welvolia.temporg.util.TempDataUtils;
import com.welvolia.temporg.util.TempmonitorSQLiteOpenHelper;

public class DevTbAdpter extends CursorAdapter{
	protected TempmonitorSQLiteOpenHelper th;
	/**
	 * Cursor column used both for the dropdown text and for the value put in the field.
	 */
	private int columnIndex;
	
	public DevTbAdpter(Context context, TempmonitorSQLiteOpenHelper th, Cursor c,int col) {
		super(context, c);
		this.th = th;
		columnIndex = col;
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		/* Return a new dropdown row TextView for a suggestion. */
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		TextView view = (TextView) inflater.inflate(
				  	 android.R.layout.simple_dropdown_item_1line,// 使用的XML实现
				  	 parent, false);
		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		// Row height and text size are set in raw pixels, not scaled units.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 70);
		view.setLayoutParams(params);
		
		TextView textView = (TextView) view;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		textView.setText(c.getString(columnIndex));
	}
	
	/**
		 * When setting the text value that appears for the selected item (once the user
		 * has selected an item), convertToString method, on the other hand, returns the actual 
		 * value. */
	@Override
	public String convertToString(Cursor c) {
		String str = c.getString(columnIndex);
		Log.i("info", " convertToString "+ str);
		if(str != null){
			// For example, "D001 Freezer" returns "D001" and sets devName to "Freezer". A value
			// with no space is returned as it is, and devName is left alone.
			if(str.contains(" ")){
				String[] str_arr = str.split(" ");
				str = StringUtils.trim(str_arr[0]);//设备编号
				if(str_arr.length >= 2)
					TempDataUtils.devName = StringUtils.trim(str_arr[1]);//设备名称
			}
		}
		
		return str;
	}

	/**
	 * 这里获取对应的自动完成下拉列表数据
	 * 
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint gives a null cursor and makes no query.
		if(constraint != null)
			return this.th.queryDevTb(constraint);
		return null;
	}
}
