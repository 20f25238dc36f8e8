/*
 * Drives the profile tab for tenant and landlord accounts through the real main activity. Each
 * test adds its user to the fake server and logs in via openProfile, then taps views and checks
 * the active fragment, texts, toasts, shared preferences and server records. page() reads the
 * activity's current fragment each time, so it must be read again after every tap or back press
 * rather than kept. The role test checks that the switch is written both to the server user and to
 * the local preferences, and that the tab bar is rebuilt from it.
 */
package com.priteno.weifang.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.priteno.core.framework.FrameManager;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.AppTestBase;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.MainActivity;

import org.junit.Test;

/** The "我的" tab of both roles: the profile page, its four pages and the role switch. */
public class ProfileTest extends AppTestBase {

	/**
	 * Set by openProfile; each call replaces it with the activity of the new login.
	 */
	private MainActivity main;

	/** Logs in and opens the profile tab. */
	private void openProfile(String account) {
		main = logInToMain(account, PASSWORD);
		openTab(main, "我的");
		// Waits because the tab's page appears after the tab click, not at once.
		waitFor("profile page", () -> page() instanceof ProfileFragment);
	}

	private Fragment page() {
		return main.getActiveFragment();
	}

	private String text(int viewId) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// current page lacks it.
		return ((TextView) page().getView().findViewById(viewId)).getText().toString();
	}

	private void pressBack() {
		// Only a key-down event is sent, which is enough for the activity to pop back to the
		// profile page.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileShowsTheAccountAndEachRowOpensItsPage() {
		server.addUser(TENANT, PASSWORD, 0);
		openProfile(TENANT);
		assertEquals(TENANT, text(R.id.profile_account_txt));

		// rows, pages and web are parallel arrays: index i taps rows[i] and expects pages[i].
		// Where web[i] is not null, it also checks that page's title and loaded path.
		int[] rows = {R.id.profile_setting_linear, R.id.profile_feedback_linear, R.id.profile_about_linear,
				R.id.profile_help_linear};
		Class<?>[] pages = {SettingFragment.class, ProfileFeedBackFragment.class, AboutUsFragment.class,
				HelpFragment.class};
		// about and help: their title and the page of this machine's server that they load
		String[][] web = {null, null, {"关于微房", "html/aboutUsInfo.html"}, {"帮助", "html/helpInfo.html"}};
		for (int i = 0; i < rows.length; i++) {
			tapInPage(main, rows[i]);
			assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page()));
			if (web[i] != null) {
				assertEquals(web[i][0], text(R.id.top_title));
				// The expected URL is the fixed local server address followed by the relative path
				// from web.
				assertEquals("http://127.0.0.1:8090/" + web[i][1],
						shadowOf((WebView) page().getView().findViewById(R.id.main_webview)).getLastLoadedUrl());
			}
			// Each page goes back to the profile page through its back button before the next row
			// is tapped.
			tapInPage(main, R.id.top_menu_back);
			assertTrue(page() instanceof ProfileFragment);
		}
	}

	@Test
	public void switchingTheRoleRebuildsTheTabsAndIsKeptForTheNextLogin() {
		server.addUser(TENANT, PASSWORD, 0);
		openProfile(TENANT);
		assertEquals("切换为房东", text(R.id.profile_role_txt));
		tapInPage(main, R.id.profile_role_linear);
		waitForToast("已切换为房东");

		// Index 0 is the only user this test added; isAgency is stored as a string.
		assertEquals("1", server.users.get(0).getString("isAgency"));
		// -1 is the default, so this also fails if the preference was never written.
		assertEquals(1, userShare().getInt("user_is_agency", -1));
		assertEquals(LANDLORD_TABS, tabTitles(main));
		// The first tab is selected and its page shown instead of the old profile page.
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_fun_menu_list);
		assertTrue(bar.getChildAt(0).isSelected());
		// The selected tab's plugin tag must be the one the frame manager treats as current.
		assertEquals(bar.getChildAt(0).getTag(R.id.button_plugin_tag), FrameManager.getInstance().getCurFunTag());
		assertFalse(page() instanceof ProfileFragment);
		openTab(main, "我的");
		waitFor("profile page", () -> page() instanceof ProfileFragment);
		assertEquals("切换为房客", text(R.id.profile_role_txt));

		// The next login keeps the landlord role; switching back gives the tenant's tabs.
		openProfile(TENANT);
		assertEquals(LANDLORD_TABS, tabTitles(main));
		tapInPage(main, R.id.profile_role_linear);
		waitForToast("已切换为房客");
		assertEquals(0, userShare().getInt("user_is_agency", -1));
		assertEquals(TENANT_TABS, tabTitles(main));
		assertEquals("0", server.users.get(0).getString("isAgency"));
	}

	@Test
	public void feedbackNeedsATextThenIsSentAndClosesThePage() {
		server.addUser(LANDLORD, PASSWORD, 1);
		openProfile(LANDLORD);
		tapInPage(main, R.id.profile_feedback_linear);
		EditText content = (EditText) page().getView().findViewById(R.id.et_content);
		// Whitespace alone counts as empty, so the page stays and only a toast shows.
		content.setText("   ");
		tapInPage(main, R.id.oc_submit_btn);
		assertEquals("输入的信息不能为空", latestToast());

		content.setText("希望增加水费提醒");
		tapInPage(main, R.id.oc_submit_btn);
		waitForToast("感谢您的意见反馈，您的支持是我的动力！");
		// A sent feedback closes its page and leaves the profile page active.
		assertTrue(page() instanceof ProfileFragment);
	}

	@Test
	public void settingsSaveKeepsThePageAndBackReturns() {
		server.addUser(LANDLORD, PASSWORD, 1);
		openProfile(LANDLORD);
		tapInPage(main, R.id.profile_setting_linear);
		Fragment setting = page();
		assertTrue(setting instanceof SettingFragment);
		// The cookie string is taken before save, so any change save made would show in the
		// comparison.
		String cookies = CookieUtil.getCookieValues(app());

		// Save only reads the saved cookies: the page stays and nothing changes.
		tapInPage(main, R.id.top_menu_save);
		assertSame(setting, page());
		assertEquals(cookies, CookieUtil.getCookieValues(app()));

		pressBack();
		assertTrue(page() instanceof ProfileFragment);
	}
}
