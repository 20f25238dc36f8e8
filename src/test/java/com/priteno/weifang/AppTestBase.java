/*
 * Gives every app test a fresh server and drives the real activities under Robolectric. The server
 * starts before each test and stops after it. Every helper that clicks, types or touches idles the
 * main looper afterwards, so that work posted by the tap runs before the caller asserts. HTTP
 * answers arrive on worker threads, so waitFor and settle alternate idling with short real sleeps.
 * They stop when a condition holds or a time has passed. The login helpers chain launch, type,
 * click and waitForStarted to reach MainActivity, and the list helpers work on ListViews whose
 * adapter wraps header and footer views.
 */
package com.priteno.weifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.framework.FrameManager;
import com.priteno.weifang.activity.LoginActivity;
import com.priteno.weifang.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Every test starts the server stand-in on 127.0.0.1:8090 and the app as Robolectric starts it
 * (OcApplicationContext from the manifest); HTTP callbacks are awaited by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Accounts that the tests register with server.addUser: in TabBarTest the landlord gets role 1
	 * and the tenant role 0. PASSWORD serves both accounts.
	 */
	protected static final String LANDLORD = "13800000001";
	protected static final String TENANT = "13900000002";
	protected static final String PASSWORD = "secret1";

	/** Each role's tab captions, in the order of its array. */
	protected static final List<String> LANDLORD_TABS = Arrays.asList("房源", "房客", "抄表", "维修", "我的");
	/**
	 * Compared whole with tabTitles, so both the order and the exact text of each caption matter.
	 */
	protected static final List<String> TENANT_TABS = Arrays.asList("我的房间", "账单", "维修", "发现", "我的");

	/**
	 * Made anew in every startServer, and tests read and change its public lists and counters
	 * directly.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(StubServer.PORT);
		server.start();
		// FrameManager is a process-wide singleton: forget the plugin that an earlier test showed.
		FrameManager.getInstance().setCurFunTag(null);
	}

	@After
	public void stopServer() {
		// Stopped after every test, so that the next test's server can bind the same
		// StubServer.PORT.
		server.stop();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences userShare() {
		// The file name is passed as it stands; mode 0 is Context.MODE_PRIVATE.
		return app().getSharedPreferences("userinfo_share_prefrence", 0);
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// The deadline is in real time, not on the looper's clock, because the answers come from
		// real threads. The condition is checked before each idle, after it, and once more in the
		// final assert, so a condition that turns true on the last pass still passes.
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!condition.getAsBoolean()) {
				// Sleeps only while the condition is still unmet, giving worker threads real time
				// to deliver the next callback.
				sleep(10);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Lets the worker threads and the main looper run for a while (no condition to wait for). */
	protected void settle(long millis) {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		// Unlike waitFor there is no early exit: the full time always passes. This last idle runs
		// whatever was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of throwing, so a caller's loop simply continues
			// until its own deadline.
			Thread.currentThread().interrupt();
		}
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity that this one started, once it has started one. */
	protected Intent waitForStarted(Activity from, Class<? extends Activity> target) {
		// A one-element array, because the lambda cannot assign a captured local; the match is
		// recorded here.
		Intent[] found = new Intent[1];
		waitFor("start of " + target.getSimpleName(), () -> {
			// getNextStartedActivity removes the intent it returns. Intents for other classes are
			// therefore dropped while polling, and a matching one is returned only once.
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getClassName().equals(target.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start, post-create, resume and visible before
		// get() returns it.
		return controller.setup().get();
	}

	protected void type(Activity activity, int editId, String text) {
		((EditText) activity.findViewById(editId)).setText(text);
	}

	protected void click(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		assertNotNull("no view " + viewId, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen and starts the main screen that it opens. */
	protected MainActivity logInToMain(String account, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, R.id.oc_userName, account);
		type(login, R.id.oc_password, password);
		click(login, R.id.oc_login_btn);
		// The login screen only asks for MainActivity with an intent, which Robolectric does not
		// act on, so the test launches MainActivity itself from that intent.
		Intent main = waitForStarted(login, MainActivity.class);
		return launch(MainActivity.class, main);
	}

	/** Taps the tab with this caption in the main screen's bottom bar. */
	protected void openTab(MainActivity main, String caption) {
		List<TextView> found = findTexts(main.findViewById(R.id.bottom_fun_menu_list), caption);
		assertTrue("no tab " + caption, !found.isEmpty());
		((View) found.get(0).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view of the page that the main screen shows now. */
	protected void tapInPage(MainActivity main, int viewId) {
		// Searches only the active fragment's view, not the whole window.
		View view = main.getActiveFragment().getView().findViewById(viewId);
		assertNotNull("no view " + viewId + " in the shown page", view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text the server answers at this address (a page that a WebView of the app loads). */
	protected static String fetch(String url) throws IOException {
		// Reads the whole body and decodes it as UTF-8, so a page's content can be checked without
		// a WebView loading it.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** All views under root (root included) that show exactly this text. */
	protected static List<TextView> findTexts(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		collectTexts(root, text, found);
		return found;
	}

	private static void collectTexts(View view, String text, List<TextView> found) {
		// Depth-first in child order with a parent before its children, so get(0) in callers is
		// the first match in layout order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), text, found);
			}
		}
	}

	/** Clicks the button of the latest dialog that shows this text. */
	protected void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		List<TextView> buttons = findTexts(dialog.getWindow().getDecorView(), text);
		assertTrue("no button " + text + " in the dialog", !buttons.isEmpty());
		// The first view showing the text is clicked, whether it is a Button or a plain TextView
		// used as one.
		buttons.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A record of the server's lists, from keys and values. */
	protected static JSONObject record(Object... keysAndValues) {
		// true makes fastjson keep an ordered map, so keys stay in the order given. Pairs are read
		// while i + 1 < length, so a trailing key without a value is ignored: record("a", 1, "b")
		// gives {"a":1}.
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	/** The captions of the main screen's tabs, in the bar's order. */
	protected static List<String> tabTitles(MainActivity main) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_fun_menu_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Each tab must be a ViewGroup whose second child is its caption; a tab of any other
			// shape fails with a ClassCastException.
			titles.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		return titles;
	}

	/** Pulls the list down from its top and lets go (the pull-to-refresh gesture). */
	protected static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, then nine moves run from 60 to 460 in steps of 50, then it
		// lifts at 460. That is a 450-pixel drag, with every event stamped with the same time t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's "查看更多" footer (its last item). */
	protected static void loadMore(ListView list) {
		ListAdapter all = list.getAdapter();
		// The adapter as the list holds it includes header and footer, so the last position is the
		// footer. The assert fails when there is no such footer or it shows another caption.
		TextView footer = (TextView) all.getView(all.getCount() - 1, null, list);
		assertEquals("查看更多", footer.getText().toString());
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps "查看更多" while the server is down, so that the request fails; then starts it again. */
	protected void loadMoreFailing(ListView list) {
		// Stopping the server first makes the request fail to connect. settle(500) gives the
		// failure callback time to run before the server comes back, so the next tap sends a
		// separate request.
		server.stop();
		loadMore(list);
		settle(500);
		server.start();
	}

	/**
	 * With 22 room sources on the server and page 1 shown: a failed load-more leaves the next one
	 * on page 2; a delete (long press, 确定) shows the cached page 1 again, whose next page is 2.
	 */
	protected void assertPagingAfterAFailureAndADelete(ListView list) {
		// With 22 sources at 20 per page, page 1 shows 20 rows. After the failure, the next load
		// must still fetch page 2, giving 22 rows. Deleting row 0 leaves 21 on the server and the
		// cached page 1 shows 19 rows. Page 2 of 21 holds one row, so 19 + 1 = 20.
		loadMoreFailing(list);
		assertEquals("网络连接错误", latestToast());
		loadMore(list);
		waitFor("page 2", () -> rows(list).size() == 22);
		// 1000 ms is well above the 500 ms at which touchRow's press counts as long.
		touchRow(list, 0, 1000);
		clickDialogButton("确定");
		waitFor("the cached page", () -> rows(list).size() == 19);
		loadMore(list);
		waitFor("page 2 again", () -> rows(list).size() == 20);
	}

	/** A landlord's room source on the server (3栋2单元501, N室1厅1卫), with its empty rooms id-r1..id-rN. */
	protected JSONObject addSource(String userId, String id, String name, int rooms, String addTime) {
		JSONObject src = record("id", id, "name", name, "building", "3", "unit", "2", "no", "501",
				"room", String.valueOf(rooms), "hall", "1", "toilet", "1", "userId", userId, "addTime", addTime);
		// The source and its rooms are added in one block under the server's monitor, the lock the
		// tests also hold to keep the server's answers waiting.
		synchronized (server) {
			server.sources.add(src);
			for (int i = 1; i <= rooms; i++) {
				// Room ids are the source id followed by -r1, -r2 and so on. Names are the same
				// number followed by 号房, so a source with two rooms gets rooms 1 and 2.
				server.rooms.add(record("id", id + "-r" + i, "name", i + "号房", "srcId", id));
			}
		}
		return src;
	}

	/** The view of the page that the main screen shows now. */
	protected static View page(MainActivity main) {
		return main.getActiveFragment().getView();
	}

	/** The items of a list's rows (an XListView's header and footer left out). */
	protected static List<Object> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// An XListView wraps its adapter to add header and footer, and unwrapping counts data
		// items only. A null adapter gives an empty list.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/** The view of a shown row of the list (an XListView's header left out). */
	protected static View rowView(ListView list, int row) {
		// The child index counts only the views on screen. For example, row 3 with one header and
		// first visible position 2 is child 3 + 1 - 2 = 2. A row scrolled out of view gives null
		// and fails the assert.
		View v = list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertNotNull("row " + row + " not shown", v);
		return v;
	}

	/** Touches a shown row of the list with a finger held for holdMillis (a long press from 500). */
	protected void touchRow(ListView list, int row, long holdMillis) {
		View v = rowView(list, row);
		long down = SystemClock.uptimeMillis();
		// The middle of the row, in the list's coordinates, since getTop is measured from the
		// list.
		float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the looper's clock by the hold plus 50 ms. The long-press timer posted on
		// ACTION_DOWN therefore fires when holdMillis is at least 500, and shorter holds end as a
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis + 50));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Gives the click or long-click work, such as showing a dialog, time to run before the
		// caller looks for its result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
