/*
 * Shows a splash image and then sends the user either to login or to the main screen. When a saved
 * account and password are both present, it posts them to the login URL. On success it stores
 * cookies and user details in shared preferences and opens MainActivity after 3 seconds. A
 * server-reported failure shows the message, marks the user logged out and opens LoginActivity
 * after 3 seconds, while a network error, blank reply or parse error opens MainActivity after 3
 * seconds. With no saved credentials, LoginActivity opens after 3 seconds.
 */
package com.priteno.weifang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.utils.BitmapHelp;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.oc.register.adapter.RegisterPageAdapter;
import com.priteno.weifang.R;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.bitmap.BitmapCommonUtils;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView bgImage;// 欢迎大图
	private BitmapUtils bitmapUtils;
	private SharedPreferences mShare;
	private RegisterPageAdapter pageAdapter;//向导适配器
	/**
	 * Kept as a field so the success callback can pass the same client to CookieUtil.saveCookies
	 * and store the session cookies from this response.
	 */
	private HttpUtils http;
	/**
	 * Read from preferences in toLogin and written back unchanged after a successful login.
	 */
	private String loginName;// 账号
	private String loginPass;// 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		bgImage = (ImageView) findViewById(R.id.splash_bg);
		initPageState();
	}

	// 初始化页面内容
	private void initPageState() {
		// 缓存到移动设备的内存中，文本字段唯一名称的变量表示，Context导入，Activity.MODE_PRIVATE
		// android中的四种存储模式：
		// private， world_readable， world_writeable， world_readable+world_writeable
		this.mShare = this.getSharedPreferences(Constants.USERSHARE.USHARE, MODE_PRIVATE);

		// mShare must be set before initConnection, which reads the saved credentials from it.
		getBitmapUtils().display(bgImage, "assets/splash.png");
		bgImage.setVisibility(View.VISIBLE);
		initConnection();// 进行联网操作
	}

	// 联网操作
	private void initConnection() {
		// Both saved values must be non-blank; if either is missing, the user goes to manual
		// login.
		if (StringUtils.isNotBlank(mShare
				.getString(Constants.USERSHARE.UID, ""))
				&& StringUtils.isNotBlank(mShare.getString(
						Constants.USERSHARE.UPASS, ""))) {
			toLogin();
		} else {
			// 3秒后回调
			Timer timer = new Timer();
			// The Timer runs this task on its own thread after 3000 ms. SPLASH_LOGIN is passed as
			// an extra under LOGIN_REQUEST_CODE, and the splash finishes right after starting
			// LoginActivity.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent i = new Intent(SplashActivity.this,
							LoginActivity.class);
					i.putExtra(Constants.ACTIVITY_REQUEST.LOGIN_REQUEST_CODE, Constants.ACTIVITY_REQUEST.SPLASH_LOGIN);
					startActivityForResult(i, Constants.ACTIVITY_REQUEST.PROFILE_LOGIN);
					overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
					SplashActivity.this.finish();
				}
			}, 3000);
		}
	}

	/**
	 * Built once with ARGB_8888 and the screen size as the maximum bitmap size, then reused on
	 * later calls.
	 */
	public BitmapUtils getBitmapUtils() {
		if (bitmapUtils != null) {
			return bitmapUtils;
		} else {
			bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(this));
			return bitmapUtils;
		}
	}

	@Override
	// 说明：如果要统计Activity（页面），需要重载Activity的两个方法onResume与onPause方法。
	// 并且每个Activity的这两个方法都需要重载。 例如，如果MainActivity有子Activity，
	// 比如SettingActivity，每个Activity都需要重载这两个方法，以便获得详细的页面输入路径。
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// 使用缓存的账号密码自动登录
	private void toLogin() {
		this.loginName = mShare.getString(
				Constants.USERSHARE.UID, "");
		this.loginPass = mShare.getString(
				Constants.USERSHARE.UPASS, "");
		// A new client is made for each attempt; the field keeps it for saveCookies below.
		this.http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Credentials go as POST body fields userAccount and password.
		params.addBodyParameter("userAccount",this.loginName);
		params.addBodyParameter("password",this.loginPass);
		http.send(HttpRequest.HttpMethod.POST,
				Urls.getInstance().getLoginUrl(), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is Base64-decoded and parsed as JSON with a boolean success
						// and an optional msg.
						String decryptedOriginText = EncryptUtil
								.decryptBASE64(responseInfo.result);
						SharedPreferences.Editor mEditor;
						boolean hasJsonData = StringUtils
								.isNotBlank(decryptedOriginText);
						try {
							if (hasJsonData) {
								// 解析返回的json串
								JSONObject jsonObj = JSON
										.parseObject(decryptedOriginText);
								boolean success = jsonObj
										.getBoolean("success");
								if (success) {
									// 将用户登录信息保存
									// 记住登录用户名和密码
									CookieUtil.saveCookies(SplashActivity.this, http);
									mEditor = mShare.edit();
									// 修改并保存用户已经登录状态变量
									mEditor.putBoolean(Constants.USERSHARE.ULOGINRESULT, true);
									mEditor.putString(Constants.USERSHARE.USERID,
											CookieUtil.getCookieValue(
													SplashActivity.this, "userId"));
									mEditor.putString(Constants.USERSHARE.LOGIN_USER_NAME,
											CookieUtil.getCookieValue(
													SplashActivity.this, "userAccount"));
									// The isAgency cookie is parsed to an int before storing, so a
									// value of "1" is saved as 1.
									mEditor.putInt(Constants.USERSHARE.USER_IS_AGENCY,
											Integer.parseInt(CookieUtil
													.getCookieValue(SplashActivity.this,
															"isAgency")));
									// The credentials are written back so the next launch logs in
									// automatically again.
									mEditor.putString(Constants.USERSHARE.UID,
											loginName);
									mEditor.putString(Constants.USERSHARE.UPASS,
											loginPass);
									mEditor.commit();
									String defaultToastMsg = getString(R.string.login_success_tip);
									Toast.makeText(
											SplashActivity.this,
											defaultToastMsg,
											Toast.LENGTH_SHORT).show();
									// The result code repeats the LOGIN_REQUEST_CODE extra this
									// activity was started with, or 0 if that extra is absent.
									int requestCode = getIntent().getIntExtra(
											Constants.ACTIVITY_REQUEST.LOGIN_REQUEST_CODE, 0);
									Intent returnIntent = new Intent();
									returnIntent.putExtra(Constants.ACTIVITY_REQUEST.LOGIN_RESULT, true);
									setResult(requestCode,
											returnIntent);
									// 3秒后回调
									Timer timer = new Timer();
									// MainActivity opens 3 seconds after the success toast; finish
									// then applies the fade.
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											openActivity(MainActivity.class, R.anim.fade_enter, R.anim.fade_exit);
											SplashActivity.this.finish();
										}
									}, 3000);
								} else {// 登录错误信息处理
									String defaultToastMsg = getString(R.string.login_err_tip);
									// Uses the server's msg when it is non-blank, otherwise the
									// login_err_tip string.
									String msg = StringUtils
											.isNotBlank(jsonObj
													.getString("msg")) ? jsonObj
											.getString("msg") : defaultToastMsg;
									Toast.makeText(SplashActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									// Only the logged-in flag is cleared; the saved account and
									// password stay, so the next launch tries them again.
									mEditor = mShare.edit();
									// 修改并保存用户已经登录状态变量
									mEditor.putBoolean(Constants.USERSHARE.ULOGINRESULT, false);
									mEditor.commit();
									// 3秒后回调
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											Intent i = new Intent(SplashActivity.this,
													LoginActivity.class);
											i.putExtra(Constants.ACTIVITY_REQUEST.LOGIN_REQUEST_CODE, Constants.ACTIVITY_REQUEST.SPLASH_LOGIN);
											startActivityForResult(i, Constants.ACTIVITY_REQUEST.PROFILE_LOGIN);
											overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
											SplashActivity.this.finish();
										}
									}, 3000);
								}
							} else {
								// A blank answer goes on as a failed request does.
								onFailure(null, decryptedOriginText);
							}
						} catch (JSONException e) {
							// A parse error is handled like a network failure, which still opens
							// MainActivity.
							e.printStackTrace();
							onFailure(null, e.getMessage());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 3秒后回调
						Timer timer = new Timer();
						// Any failure skips login and opens MainActivity after 3 seconds; error is
						// null when this is called from onSuccess.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								openActivity(MainActivity.class, R.anim.fade_enter, R.anim.fade_exit);
								SplashActivity.this.finish();
							}
						}, 3000);
					}
				});
	}

	@Override
	public void finish() {
		// Every finish, including those from timer tasks, applies the fade transition.
		super.finish();
		overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
	}
	
	@Override
	public void onClick(View v) {
		// Skips the wait: opens MainActivity at once and finishes the splash.
		if (v.getId() == R.id.oc_enter_app) {
			openActivity(MainActivity.class, R.anim.fade_enter, R.anim.fade_exit);
			finish();
		}
	}
}
