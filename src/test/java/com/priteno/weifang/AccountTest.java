/*
 * Robolectric tests for the splash, automatic login, login, registration and password-recovery
 * screens, run against a local stub server. Each test seeds users or stored credentials, drives
 * the screens through launch, click and type, and then checks toasts, shared preferences, cookies
 * and the activities that were started.
 */
package com.priteno.weifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.activity.FindPasswordActivity;
import com.priteno.weifang.activity.LoginActivity;
import com.priteno.weifang.activity.MainActivity;
import com.priteno.weifang.activity.RegisterActivity;
import com.priteno.weifang.activity.RegisterInfomationActivity;
import com.priteno.weifang.activity.SplashActivity;


import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

import stubserver.StubServer;

/** The app's start and the account screens (splash, auto-login, log in, register, find password). */
public class AccountTest extends AppTestBase {

	@Test
	public void startShowsSplashThenLogin() {
		// With no stored account, the splash must lead to the login screen.
		SplashActivity splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
		ImageView bg = (ImageView) splash.findViewById(R.id.splash_bg);
		assertEquals(View.VISIBLE, bg.getVisibility());
		assertNotNull(bg.getDrawable());

		Intent login = waitForStarted(splash, LoginActivity.class);
		// The login intent must carry request code 10005 in its extras.
		assertEquals(10005, login.getIntExtra("requestCode", 0));
		waitFor("splash to finish", splash::isFinishing);
	}

	@Test
	public void savedAccountLogsInAutomatically() {
		// Role 1 gives user_is_agency 1 and the landlord tab set; role 0 in the other tests gives
		// the tenant values.
		server.addUser(LANDLORD, PASSWORD, 1);
		// These are the preference keys the splash reads for its automatic login.
		userShare().edit().putString("userAccount_share", LANDLORD).putString("userPass_share", PASSWORD).commit();

		SplashActivity splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
		Intent main = waitForStarted(splash, MainActivity.class);

		assertEquals(1, userShare().getInt("user_is_agency", -1));
		assertEquals(LANDLORD, userShare().getString("user_login_name", null));
		assertEquals(LANDLORD_TABS, tabTitles(launch(MainActivity.class, main)));
	}

	@Test
	public void aBlankLoginAnswerStillLeavesTheSplash() throws Exception {
		// Replaces the stub with a bare server on the same port that answers 200 with no body
		// (length -1); the splash must still move on to MainActivity.
		server.stop();
		HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.PORT), 0);
		blank.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		blank.start();
		try {
			userShare().edit().putString("userAccount_share", LANDLORD).putString("userPass_share", PASSWORD).commit();
			SplashActivity splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
			waitForStarted(splash, MainActivity.class);
		} finally {
			// Stopped in finally so the port is freed even when the wait fails.
			blank.stop(0);
		}
	}

	@Test
	public void loginChecksInputAndStoresTheAccount() {
		server.addUser(TENANT, PASSWORD, 0);
		LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));

		// Checks run username first: an empty form gives tip01, and a filled username without a
		// password gives tip02.
		click(login, R.id.oc_login_btn);
		assertEquals(login.getString(R.string.login_err_tip01), latestToast());
		type(login, R.id.oc_userName, TENANT);
		click(login, R.id.oc_login_btn);
		assertEquals(login.getString(R.string.login_err_tip02), latestToast());

		type(login, R.id.oc_password, "wrong");
		click(login, R.id.oc_login_btn);
		waitForToast("用户名或密码错误");
		// A rejected login stores user_login_result as false.
		assertFalse(userShare().getBoolean("user_login_result", true));

		type(login, R.id.oc_password, PASSWORD);
		click(login, R.id.oc_login_btn);
		Intent main = waitForStarted(login, MainActivity.class);

		assertEquals(TENANT, userShare().getString("userAccount_share", null));
		assertEquals(PASSWORD, userShare().getString("userPass_share", null));
		assertEquals(0, userShare().getInt("user_is_agency", -1));
		// The userId cookie must equal the id the stub generated for its first user.
		assertEquals(server.users.get(0).getString("id"), CookieUtil.getCookieValue(app(), "userId"));
		assertEquals(TENANT_TABS, tabTitles(launch(MainActivity.class, main)));
	}

	@Test
	public void registerWithCodeThenLogInWithTheRole() {
		RegisterActivity register = launch(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
		click(register, R.id.get_code_linear);
		assertEquals(register.getString(R.string.register_phone_hint), latestToast());
		// A ten-digit number gets the phone-format error rather than a code.
		type(register, R.id.oc_telNum, "1390000000");
		click(register, R.id.get_code_linear);
		assertEquals(register.getString(R.string.register_phone_error_hint), latestToast());

		type(register, R.id.oc_telNum, TENANT);
		click(register, R.id.get_code_linear);
		// A code request that is accepted hides the get-code button and shows the code tip.
		waitFor("code tip", () -> register.findViewById(R.id.code_tip_linear).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, register.findViewById(R.id.get_code_linear).getVisibility());

		// is_fangke picks the role that later comes back as user_is_agency 0.
		click(register, R.id.is_fangke);
		click(register, R.id.register_information);
		Intent notice = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisterInfomationActivity.class.getName(), notice.getComponent().getClassName());
		RegisterInfomationActivity page = launch(RegisterInfomationActivity.class, notice);
		assertEquals("http://127.0.0.1:8090/html/registerInformation.html",
				shadowOf((WebView) page.findViewById(R.id.main_webview)).getLastLoadedUrl());

		type(register, R.id.oc_password, PASSWORD);
		type(register, R.id.weifang_code_txt, server.smsCode(TENANT));
		click(register, R.id.oc_register_btn);
		// Registration is refused until the protocol box is checked.
		assertEquals("请同意注册协议", latestToast());
		click(register, R.id.protocol_check);
		click(register, R.id.oc_register_btn);
		waitForToast(register.getString(R.string.register_success));
		assertTrue(register.isFinishing());

		JSONObject user = server.users.get(0);
		assertEquals(TENANT, user.getString("account"));
		logInToMain(TENANT, PASSWORD);
		assertEquals(0, userShare().getInt("user_is_agency", -1));
	}

	@Test
	public void findPasswordSetsANewOneAndLogsIn() {
		server.addUser(LANDLORD, PASSWORD, 1);
		FindPasswordActivity find = launch(FindPasswordActivity.class, new Intent(app(), FindPasswordActivity.class));

		// A phone the server refuses leaves the get-code button in place.
		type(find, R.id.oc_telNum, TENANT);
		click(find, R.id.get_code_linear);
		waitFor("refusal", () -> latestToast() != null && !latestToast().isEmpty());
		assertEquals(View.VISIBLE, find.findViewById(R.id.get_code_linear).getVisibility());
		assertEquals(View.GONE, find.findViewById(R.id.code_tip_linear).getVisibility());

		type(find, R.id.oc_telNum, LANDLORD);
		click(find, R.id.get_code_linear);
		waitFor("code tip", () -> find.findViewById(R.id.code_tip_linear).getVisibility() == View.VISIBLE);
		type(find, R.id.weifang_code_txt, server.smsCode(LANDLORD));
		type(find, R.id.oc_password, "newpass2");
		click(find, R.id.oc_submit_btn);
		waitForStarted(find, MainActivity.class);
		// The new password replaces the stored one, and the account is written to the userAccount
		// cookie.
		assertEquals("newpass2", userShare().getString("userPass_share", null));
		assertEquals(LANDLORD, CookieUtil.getCookieValue(app(), "userAccount"));

		// Logging in with the old password must now fail with the server's error toast.
		LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, R.id.oc_userName, LANDLORD);
		type(login, R.id.oc_password, PASSWORD);
		click(login, R.id.oc_login_btn);
		waitForToast("用户名或密码错误");
	}
}
