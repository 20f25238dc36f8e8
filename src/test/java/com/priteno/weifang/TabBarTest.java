/*
 * Logs in through the real login screen and checks each role's bottom bar and which tab is
 * selected. It also covers the Back key, a recreated main screen and a session the server has
 * dropped. Each test registers accounts on the fresh server and then drives MainActivity through
 * the AppTestBase helpers. A page is identified by the active fragment's class name, or by being
 * the very same instance.
 */
package com.priteno.weifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.priteno.core.ui.widget.NaviTabButton;
import com.priteno.weifang.activity.LoginActivity;
import com.priteno.weifang.activity.MainActivity;
import com.priteno.weifang.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The whole app: the tab bar of each role, Back, and an expired session, across the plugins. */
public class TabBarTest extends AppTestBase {

	private static NaviTabButton tab(MainActivity main, int index) {
		// Tabs are the direct children of the bar, in the order of the role's tab list, so index 2
		// is the third caption.
		return (NaviTabButton) ((LinearLayout) main.findViewById(R.id.bottom_fun_menu_list)).getChildAt(index);
	}

	private void pressBack(MainActivity main) {
		// Only ACTION_DOWN is sent. The one-second idle lets the fragment change and any animation
		// finish before the asserts.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void eachRoleSeesItsTabsAndATapShowsThatTab() {
		// Both roles log in within one test, so the second login must build the bar for its own
		// role.
		server.addUser(TENANT, PASSWORD, 0);
		MainActivity tenant = logInToMain(TENANT, PASSWORD);
		assertEquals(TENANT_TABS, tabTitles(tenant));
		assertEquals("com.priteno.weifang.myroom.MyRoomListFragment", tenant.getActiveFragment().getClass().getName());

		server.addUser(LANDLORD, PASSWORD, 1);
		MainActivity main = logInToMain(LANDLORD, PASSWORD);
		assertEquals(LANDLORD_TABS, tabTitles(main));
		// The first tab is selected right after login, without any tap.
		assertTrue(tab(main, 0).isSelected());
		assertEquals("com.priteno.weifang.roomSource.RoomSourceListFragment", main.getActiveFragment().getClass().getName());

		openTab(main, "抄表");
		Fragment watch = main.getActiveFragment();
		assertEquals("com.priteno.weifang.watchData.RoomSourceListFragment", watch.getClass().getName());
		assertTrue(tab(main, 2).isSelected());
		assertFalse(tab(main, 0).isSelected());

		// The selected tab again: nothing is reloaded, the same page stays.
		openTab(main, "抄表");
		assertSame(watch, main.getActiveFragment());
		assertTrue(tab(main, 2).isSelected());
	}

	@Test
	public void backClosesASubPageThenAsksBeforeLeaving() {
		server.addUser(LANDLORD, PASSWORD, 1);
		MainActivity main = logInToMain(LANDLORD, PASSWORD);
		Fragment list = main.getActiveFragment();
		View bar = main.findViewById(R.id.bottom_fun_menu_list);

		// The add button opens a sub-page over the list, and the bar is GONE while that sub-page
		// shows.
		tapInPage(main, R.id.top_menu_add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("com.priteno.weifang.roomSource.RoomSourceFragment", main.getActiveFragment().getClass().getName());
		assertEquals(View.GONE, bar.getVisibility());

		pressBack(main);
		// Back returns the very same list instance, not a new one, and shows the bar again.
		assertSame(list, main.getActiveFragment());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// At the top level, the first Back only warns with a toast and leaves the activity
		// running.
		pressBack(main);
		assertEquals("再按一次退出 ", latestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void theMainScreenMadeAgainBuildsItsPagesAfresh() {
		server.addUser(TENANT, PASSWORD, 0);
		LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, R.id.oc_userName, TENANT);
		type(login, R.id.oc_password, PASSWORD);
		click(login, R.id.oc_login_btn);
		ActivityController<MainActivity> again =
				Robolectric.buildActivity(MainActivity.class, waitForStarted(login, MainActivity.class)).setup();
		openTab(again.get(), "账单");
		assertEquals("com.priteno.weifang.bill.BillFragment", again.get().getActiveFragment().getClass().getName());

		// recreate() destroys and rebuilds the activity. Afterwards the first tab shows again
		// rather than the bill tab, and tapping the bill tab adds its page anew.
		again.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TENANT_TABS, tabTitles(again.get()));
		assertEquals("com.priteno.weifang.myroom.MyRoomListFragment", again.get().getActiveFragment().getClass().getName());
		openTab(again.get(), "账单");
		assertTrue(again.get().getActiveFragment().isAdded());
		assertEquals("com.priteno.weifang.bill.BillFragment", again.get().getActiveFragment().getClass().getName());
	}

	@Test
	public void anExpiredSessionGoesBackToSplashAndLogsInAgain() {
		server.addUser(LANDLORD, PASSWORD, 1);
		MainActivity main = logInToMain(LANDLORD, PASSWORD);
		// The first tab's list answers before the session goes, not after its page is gone.
		waitFor("the first list", () -> main.getActiveFragment().getView().findViewById(R.id.page_progressbar).getVisibility() != View.VISIBLE);
		// From here on, every request with the old session fails on the server.
		server.dropSessions();

		// This tab's request meets the dropped session, so the app starts the splash screen and
		// finishes the main one.
		openTab(main, "维修");
		Intent splash = waitForStarted(main, SplashActivity.class);
		assertTrue(main.isFinishing());

		SplashActivity again = launch(SplashActivity.class, splash);
		Intent next = waitForStarted(again, MainActivity.class);
		// The splash screen logs in again on its own, leaving exactly one session on the server.
		assertEquals(1, server.sessions.size());
		assertEquals(LANDLORD_TABS, tabTitles(launch(MainActivity.class, next)));
	}
}
