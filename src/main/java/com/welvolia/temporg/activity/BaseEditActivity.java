/*
 * Base for edit screens: a subclass does its work while the ProgressDialog pd is shown, then posts
 * message 1, 2 or 3 to handler. The handler dismisses pd and opens the success, error or network
 * managed dialog built in onCreateDialog. Confirming success calls the subclass's successReturn,
 * and onResume calls clearEditText except when the activity comes back from a stop.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

public abstract class BaseEditActivity extends Activity{
	/**
	 * Field name placed before the not-empty message of dialog 4.
	 */
	protected String nullfield="";
	protected ProgressDialog pd;
	/**错误信息*/
	protected String errorMsg="";
	protected boolean isRestart=false;
	protected Dialog dialog;
	protected String[] dialogoption;
	protected EditText optionField;
    
	/**
	 * pd must already be set when messages 1 to 3 arrive, because each calls pd.dismiss() without
	 * a null check.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				BaseEditActivity.this.showDialog(1);
				break;
			case 2:
				pd.dismiss();
				BaseEditActivity.this.removeDialog(2);
				BaseEditActivity.this.showDialog(2);
				break;
			case 3:
				pd.dismiss();
				BaseEditActivity.this.showDialog(3);
				break;
			default:
				break;
			}
		}};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setTitle("系统提示");
		switch (id) {

		case 1:
			b.setMessage("处理成功！");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					successReturn();
				}

			});
			break;
		case 2:
			// Managed dialogs are created once per id: the handler removes dialog 2 before showing
			// it, so errorMsg is read afresh; a subclass showing dialog 4 removes it first likewise.
			b.setMessage(errorMsg);
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}

			});
			break;

		case 3:
			b.setMessage("您的网络不给力，请检查网络。");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}

			});
			break;
		case 4:
			b.setMessage(nullfield+"不能为空！");
			b.setNeutralButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}

			});
			break;
		case 5: 
			// Preselects index 0; as a managed dialog it is built once, so later changes to
			// dialogoption appear only after removeDialog(5).
			b.setSingleChoiceItems(dialogoption, 0,
					getDialogOptionSetListener(5));
			b.setCancelable(true);
	        b.setNegativeButton("取消",
	                new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog,
	                            int which) { 
	                        dialog.cancel(); // 撤销
	                    } 
	                });
			break;
		default:
			break;
		}
		// dialog holds only the most recently created dialog; onRestart re-shows that one if it is
		// showing.
		dialog=b.create();
		return dialog;
	}



	@Override
	protected void onRestart() {
		super.onRestart();
		isRestart=true;
		if(dialog!=null&&dialog.isShowing())
		{
			dialog.dismiss();
			dialog.show();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// After a stop and restart the fields keep their text; a first start or a resume straight
		// after onPause, with no stop, clears them.
		if(isRestart)
		{
			isRestart=false;
		}
		else 
		{
			clearEditText();
		}
	}
	

	protected abstract void clearEditText();



	protected abstract void successReturn();
	
	/**
	 * True only for empty text; whitespace counts as filled.
	 */
	protected boolean testNull(EditText et) {
		if(et.getText().toString()==null||et.getText().toString().equals(""))
		{
			return true;
		}
		return false;
	}



	protected DialogInterface.OnClickListener getDialogOptionSetListener(final int id) {
		DialogInterface.OnClickListener l=new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				// which indexes dialogoption. optionField must be set before dialog 5 is shown.
				optionField.setText(dialogoption[which]);
				dismissDialog(id);
			}

			
		};
		return l;
	}
	

}
