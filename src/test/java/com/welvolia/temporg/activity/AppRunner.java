package com.welvolia.temporg.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolia.temporg.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user does, under Robolectric: starts it at LogoActivity, follows every
 * activity it starts, lets its worker threads and main looper settle, presses its views and reads
 * what the screen shows.
 */
public class AppRunner {
	public Activity current;
	/** Intents the app started that leave it (home screen, installer). */
	public final List<Intent> outside = new ArrayList<Intent>();

	public static AppRunner start() throws Exception {
		StandInServer.start();
		LogoActivity.la = null;
		MainTabActivity.currentTag = "";
		BaseListActivity.alllistData = new ArrayList<java.util.Map<String, String>>();
		AppRunner r = new AppRunner();
		r.current = Robolectric.buildActivity(LogoActivity.class).setup().get();
		return r.settle();
	}

	/** Starts the app and logs in through the login screen. */
	public static AppRunner login(String user, String password) throws Exception {
		AppRunner r = start();
		r.type(R.id.username, user).type(R.id.password, password).click(R.id.loginbtn);
		return r;
	}

	/** Runs the main looper, its clock and the app's workers until nothing more happens. */
	public AppRunner settle() {
		int quiet = 0;
		for (int i = 0; i < 400 && quiet < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				try {
					Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					current = Robolectric.buildActivity(c, next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				quiet = 0;
				continue;
			} else if (next != null) {
				outside.add(next);
			}
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long at = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
			boolean due = at > 0 && at - SystemClock.uptimeMillis() < 10000;
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !due ? quiet + 1 : 0;
		}
		return this;
	}

	/** The activity the user sees: the current tab's child inside the tab host. */
	public Activity screenActivity() {
		if (current instanceof TabActivity) {
			Activity child = ((TabActivity) current).getLocalActivityManager().getCurrentActivity();
			if (child != null)
				return child;
		}
		return current;
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		Dialog d = dialog();
		View v = d != null && d.getWindow() != null ? d.getWindow().getDecorView().findViewById(id) : null;
		if (v == null)
			v = screenActivity().findViewById(id);
		if (v == null)
			v = current.findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
					+ " on " + screenActivity().getClass().getSimpleName() + "\n" + screen());
		return (T) v;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public AppRunner type(int id, String text) {
		EditText e = view(id);
		e.setText(text);
		return this;
	}

	public AppRunner click(int id) {
		view(id).performClick();
		return settle();
	}

	public AppRunner clickItem(int listId, int position) {
		AdapterView<?> l = view(listId);
		shadowOf(Looper.getMainLooper()).idle();
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
		return settle();
	}

	public AppRunner longClickItem(int listId, int position) {
		AdapterView<?> l = view(listId);
		AdapterView.OnItemLongClickListener li = l.getOnItemLongClickListener();
		li.onItemLongClick(l, l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
		return settle();
	}

	/** Presses a dialog's button (AlertDialog.BUTTON_POSITIVE, ...). */
	public AppRunner dialogButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		return settle();
	}

	/** Picks an item of a list dialog. */
	public AppRunner dialogItem(int position) {
		ListView l = ((AlertDialog) dialog()).getListView();
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		return settle();
	}

	/** What the screen shows: its visible texts, then a showing dialog's, then the latest toast. */
	public String screen() {
		StringBuilder b = new StringBuilder("[" + screenActivity().getClass().getSimpleName() + "]");
		texts(screenActivity().getWindow().getDecorView(), b);
		Dialog d = dialog();
		if (d != null) {
			b.append("\n[dialog]");
			texts(d.getWindow().getDecorView(), b);
		}
		if (toast() != null)
			b.append("\n[toast] ").append(toast());
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) v;
			for (int i = 0; a.getAdapter() != null && i < a.getAdapter().getCount() && i < 30; i++) {
				StringBuilder row = new StringBuilder();
				texts(a.getAdapter().getView(i, null, (ViewGroup) a), row);
				b.append("\n  - ").append(row.toString().trim().replace('\n', ' '));
			}
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
				t = "(" + ((EditText) v).getHint() + ")";
			if (t.length() > 0)
				b.append(v instanceof EditText ? " [" + t + "]" : " " + t);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}
	/** Settles again while a progress dialog still shows: a worker (e.g. the first log-in of the JVM) is still on its way. */
	public AppRunner settleBusy() {
		for (int i = 0; i < 40 && dialog() instanceof android.app.ProgressDialog; i++)
			settle();
		return this;
	}

	/** Presses the back key on the screen the user sees. */
	public AppRunner back() {
		Activity a = screenActivity();
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		return settle();
	}

	/**
	 * Robolectric's own TabActivity/TabHost shadows keep tabs as bare records and start no child
	 * activity; these empty shadows let the real TabHost and LocalActivityManager run (tests name them
	 * in @Config(shadows = ...)). The app has no SDK-sandbox activities, so that check says no.
	 */
	@org.robolectric.annotation.Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
		@org.robolectric.annotation.RealObject
		android.app.TabActivity tabs;

		/** Robolectric's getParent() reads its shadow, not Activity.mParent: hand each tab child its host. */
		@org.robolectric.annotation.Implementation
		public void onContentChanged() {
			tabs.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
				public void onActivityPreCreated(Activity a, android.os.Bundle b) {
					Activity p = org.robolectric.util.ReflectionHelpers.getField(a, "mParent");
					if (p != null)
						shadowOf(a).setParent(p);
				}
				public void onActivityCreated(Activity a, android.os.Bundle b) {}
				public void onActivityStarted(Activity a) {}
				public void onActivityResumed(Activity a) {}
				public void onActivityPaused(Activity a) {}
				public void onActivityStopped(Activity a) {}
				public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
				public void onActivityDestroyed(Activity a) {}
			});
			org.robolectric.shadow.api.Shadow.directlyOn(tabs, android.app.TabActivity.class, "onContentChanged");
		}
	}

	@org.robolectric.annotation.Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@org.robolectric.annotation.Implements(android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class)
	public static class NoSandboxActivity {
		@org.robolectric.annotation.Implementation
		protected static boolean isSdkSandboxActivityIntent(android.content.Context c, Intent i) {
			return false;
		}
	}
}
