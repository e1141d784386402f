/*
 * Shows one notice chosen from a list: its title, an HTML-rendered body, the publisher and the
 * date. The row is read from BaseListActivity.alllistData at the index
 * NoticeListActivity.maposition. Data is reloaded on every onResume, so coming back to this tab
 * shows the notice selected at that moment. The body is parsed on a background thread, which also
 * downloads any images, and the result is posted to the UI thread. The on-screen back button and
 * the back key both return to the tab in MainTabActivity.currentTag, or finish the activity when
 * no tag is set.
 */
package com.welvolia.temporg.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class NoticeDetailActivity extends Activity {
	private TextView title;
	private TextView content;
	private TextView truename;
	private TextView noticeDate;
	
	public ScrollView sv;
	
	private ImageButton rebackbtn;
	/**
	 * The notice currently on screen; the UI-thread runnable compares it by identity to drop
	 * results that are out of date.
	 */
	public Map<String, String> m;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noticedetaillayout);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		truename = (TextView) findViewById(R.id.truename);
		noticeDate = (TextView) findViewById(R.id.noticeDate);
		sv = (ScrollView)findViewById(R.id.sv);
		rebackbtn = (ImageButton) findViewById(R.id.rebackbtn);
		rebackbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			// With no recorded tab there is nothing to switch back to, so the activity finishes
			// instead.
			if(MainTabActivity.currentTag==null||MainTabActivity.currentTag.equals("") ){
				finish();
			}
			else{
					// Shows the parent's bottom menu again before switching back to the recorded
					// tab.
					getParent().findViewById(R.id.mainmenu).setVisibility(View.VISIBLE);
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.currentTag);		
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		getDisplayData();	
	}
	
	
	public void getDisplayData(){
		// Resets the scroll position so each newly shown notice starts at its top.
		sv.scrollTo(0, 0);
		sv.smoothScrollTo(0, 0);
		// maposition must be a valid index into alllistData; otherwise get throws.
		m = BaseListActivity.alllistData.get(NoticeListActivity.maposition);
		title.setText(m.get("noticeTitle"));
		
		final String noticeContent = m.get("noticeContent");
	
		// A null or empty body skips the thread and simply clears the content view.
		if(noticeContent!=null&&!noticeContent.equals("")){
		
			// Images are fetched over the network, so the content is built off the UI thread.
			final Map<String, String> shown = m;
			new Thread() {
				public void run() {
					Spanned sp;			
					// Only bodies that contain "<img" use the image getter, which fetches each
					// image's source over the network.
					if(noticeContent.contains("<img") ){       
						sp = Html.fromHtml(noticeContent, new Html.ImageGetter() {   
				         public Drawable getDrawable(String source) {   
				             Drawable drawable = null;   
				             URL url;   
				             try {   
				                 // The src value is appended to a fixed host prefix, so sources
				                 // are expected to be paths on that server.
				                 url = new URL("http://images.example" + source);//这里是去服务器上获取图片   
				                 InputStream is = (InputStream) url.getContent();   
				                 try {
				                     drawable = Drawable.createFromStream(is, "src");   
				                     drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());//这里需要给图片设置宽高，不然图片不会显示   
				                 } finally {
				                     is.close();
				                 }
				             } catch (Exception e) {   			                   
				                 // Any failure yields a null drawable, and Html then falls back to
				                 // its placeholder image, so one bad image does not stop the rest
				                 // of the text.
				                 drawable = null;
				             }   
				             return drawable;   
				            } 
						}, null);   
						
					}else{
						sp = Html.fromHtml(noticeContent);
					}
					final Spanned text = sp;
					// setText has to run on the UI thread, so the parsed text is posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							// A notice picked while this one loaded keeps its own content.
							if (m == shown) {
								content.setText(text);
							}
						}
					});
				}
			}.start();
		}else{
			content.setText("");
		}
		
		
		// The publisher and date are set at once, before the body arrives from the background
		// thread.
		truename.setText("发布人："+m.get("truename"));
		noticeDate.setText("发布时间："+m.get("noticeDate"));		
	}
	
		/**
		 * The back key behaves like the on-screen back button. Returning true consumes the key, so
		 * the default back handling does not also run.
		 */
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {   
	    	if(MainTabActivity.currentTag==null||MainTabActivity.currentTag.equals("") ){
				finish();
			}
			else{
					getParent().findViewById(R.id.mainmenu).setVisibility(View.VISIBLE);
					((TabActivity) getParent()).getTabHost().setCurrentTabByTag(MainTabActivity.currentTag);
	
				}
	    	return true;
	    	}
	        // All other keys get the default handling.
	        return super.onKeyDown(keyCode, event);
	    }
	
}
