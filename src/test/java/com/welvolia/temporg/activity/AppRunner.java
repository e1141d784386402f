/*
 * Lets a test press through the app's screens as a user would, with Robolectric activities.
 * start() clears static state left by earlier tests, makes tab activities real and launches the
 * splash screen. Each action then calls settle(), which advances the main looper in 250 ms steps,
 * gives worker threads real time, and makes every activity the app starts the current one. view(),
 * screen() and the other readers look first in a showing dialog, then in the current tab's
 * activity, then in the tab host.
 */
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
	/**
	 * The top-level activity, which inside the tabs is the tab host itself.
	 */
	public Activity current;
	/** The splash activity start() launched, to close it as the system does once it has finished. */
	public org.robolectric.android.controller.ActivityController<LogoActivity> splash;
	/** Intents the app started that leave it (home screen, installer). */
	public final List<Intent> outside = new ArrayList<Intent>();

	public static AppRunner start() throws Exception {
		StandInServer.start();
		// These statics outlive an activity, so a run after another test would otherwise start
		// with that test's login, tab and list state.
		LogoActivity.la = null;
		MainTabActivity.currentTag = "";
		BaseListActivity.alllistData = new ArrayList<java.util.Map<String, String>>();
		// Must come before the first activity is built, so every tab activity gets its parent.
		realTabs();
		AppRunner r = new AppRunner();
		r.splash = Robolectric.buildActivity(LogoActivity.class).setup();
		r.current = r.splash.get();
		return r.settle();
	}

	/** Starts the app and logs in through the login screen. */
	public static AppRunner login(String user, String password) throws Exception {
		AppRunner r = start();
		r.type(R.id.username, user).type(R.id.password, password).click(R.id.loginbtn);
		return r;
	}

	/** Runs the main looper, its clock and the app's workers until nothing more happens and no progress dialog shows. */
	public AppRunner settle() {
		int quiet = 0;
		// Runs up to 400 rounds and counts as settled after 6 quiet rounds in a row. That is at
		// most 400 × 250 ms = 100 s of looper time and 400 × 40 ms = 16 s of real sleep.
		for (int i = 0; i < 400 && quiet < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Only the app's own activities are built; a started activity resets the count, since
			// it may start work of its own.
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
				// Real time for worker threads, which the looper's clock does not run.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long at = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
			// A task due within 10 s keeps the run busy; one scheduled further ahead does not stop
			// settling.
			boolean due = at > 0 && at - SystemClock.uptimeMillis() < 10000;
			// A showing progress dialog counts as busy.
			boolean busy = dialog() instanceof android.app.ProgressDialog;
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !due && !busy ? quiet + 1 : 0;
		}
		return this;
	}

	/** The activity the user sees: the current tab's child inside the tab host. */
	public Activity screenActivity() {
		if (current instanceof TabActivity) {
			// getCurrentActivity() is null before the first tab starts; the host is returned then.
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
		// Looks in a showing dialog first, then in the tab's activity, then in the tab host
		// itself.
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
		// performClick runs the listener directly, with no touch events.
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
		// Calls the listener straight away, unlike longPressItem, which goes through touch events.
		AdapterView.OnItemLongClickListener li = l.getOnItemLongClickListener();
		li.onItemLongClick(l, l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
		return settle();
	}

	/** Holds a finger on a list row past the long-press time and lifts it, as a user long-presses. */
	public AppRunner longPressItem(int listId, int position) {
		AdapterView<?> l = view(listId);
		// A tall layout gives every row a child view; getChildAt counts from the first visible
		// position.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 6000);
		View row = l.getChildAt(position - l.getFirstVisiblePosition());
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the platform's long-press timeout plus 200 ms lets the list's pending
		// long-press check run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
		return settle();
	}

	/** The filled and the empty height of a list row's gauge column. */
	public int[] column(int listId, int position) {
		AdapterView<?> l = view(listId);
		View row = l.getAdapter().getView(position, null, l);
		// Heights are read from the layout params the adapter set, since the row is never laid
		// out.
		return new int[] { row.findViewById(R.id.phmiddle1).getLayoutParams().height, row.findViewById(R.id.phmiddle2).getLayoutParams().height };
	}

	/** Presses a dialog's button (AlertDialog.BUTTON_POSITIVE, ...). */
	public AppRunner dialogButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		return settle();
	}

	/** Picks an item of a list dialog. */
	public AppRunner dialogItem(int position) {
		ListView l = ((AlertDialog) dialog()).getListView();
		// The position doubles as the item id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		return settle();
	}

	/** What the screen shows: its visible texts, then a showing dialog's, then the latest toast. */
	public String screen() {
		// The result looks like "[AlarmListActivity] title, then rows and [typed text]", followed
		// by "[dialog] …" and "[toast] …" lines.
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
		// Hidden views and all their children are left out.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) v;
			// An adapter view lists its first 30 rows, each on one line, instead of its laid-out
			// children.
			for (int i = 0; a.getAdapter() != null && i < a.getAdapter().getCount() && i < 30; i++) {
				StringBuilder row = new StringBuilder();
				texts(a.getAdapter().getView(i, null, (ViewGroup) a), row);
				b.append("\n  - ").append(row.toString().trim().replace('\n', ' '));
			}
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An empty EditText shows its hint in parentheses, and a filled one shows its text in
			// brackets.
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
				t = "(" + ((EditText) v).getHint() + ")";
			if (t.length() > 0)
				b.append(v instanceof EditText ? " [" + t + "]" : " " + t);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}

	/** Taps suggestion pos of an AutoCompleteTextView's drop-down, as the user does after typing. */
	public AppRunner pickSuggestion(int id, int pos) {
		android.widget.AutoCompleteTextView a = view(id);
		settle();
		a.showDropDown();
		// The popup's list is reached by reflection on the private mPopup field.
		ListView l = org.robolectric.util.ReflectionHelpers.<android.widget.ListPopupWindow>getField(a, "mPopup").getListView();
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
		return settle();
	}

	/** Drags a pull-to-refresh view down from its top by a finger and lets go. */
	public AppRunner pull(int id) {
		View v = view(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves in 40-pixel steps from y 40 to 640, each stamped y ms after the press, which makes
		// 16 moves over 640 ms; the finger then lifts at 700 ms.
		for (int y = 40; y <= 640; y += 40)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 10, 640, 0));
		return settle();
	}

	/** Presses the back key as a phone delivers it: to the app's window, the tab host's inside the tabs. */
	public AppRunner back() {
		// The current activity's window receives the key, so inside the tabs BaseTabActivity's
		// routing and exit dialog run as they do on a phone.
		View w = current.getWindow().getDecorView();
		w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		return settle();
	}

	/*
	 * Real tabs. Robolectric's own shadows of TabActivity and TabHost keep tabs as records and start no
	 * tab activity; these empty shadows (listed in robolectric.properties) let the real TabHost and
	 * LocalActivityManager start each tab's activity as a child of the tab host.
	 */
	@org.robolectric.annotation.Implements(TabActivity.class)
	public static class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
	}

	@org.robolectric.annotation.Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * What the real tabs need beside those shadows: ActivityThread's SDK-sandbox check, which needs a
	 * system context Robolectric has not got, is off; and each tab activity's getParent() (which
	 * Robolectric answers from its shadow) gives the tab host that LocalActivityManager attached.
	 */
	static void realTabs() {
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, android.os.Bundle b) {
				// Top-level activities have no mParent and keep Robolectric's answer.
				Activity parent = org.robolectric.util.ReflectionHelpers.getField(a, "mParent");
				if (parent != null)
					shadowOf(a).setParent(parent);
			}
			// The other callbacks are required by the interface and do nothing.
			public void onActivityCreated(Activity a, android.os.Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}
}
