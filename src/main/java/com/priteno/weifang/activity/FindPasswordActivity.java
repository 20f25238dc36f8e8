/*
 * Resets a forgotten password in two server steps and then signs the user in. Tapping get-code
 * checks that the phone is non-blank and 11 characters long, then POSTs it. On a Base64-decoded
 * JSON success it keeps the returned checkId on the code field's tag, hides the button and starts
 * a 60-second countdown that brings it back. Submitting checks that phone, password and code are
 * non-blank, then POSTs checkId, code and the new password. On success it saves cookies, writes
 * the same login keys LoginActivity writes, opens MainActivity and finishes. Both requests share
 * one lazily built HttpUtils.
 */
package com.priteno.weifang.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 找回密码界面
 */
public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout backBtn;

	private EditText telphone, passTxt, codeTxt;

	private LinearLayout getcodeBtnLinear, codeTipLinear;

	private TextView codeTipTxt;

	private Button sendBtn;

	/**
	 * Created lazily by getHttpUtils and reused for both requests. The reset request's success
	 * path reads this field directly and relies on the preceding send call having created it.
	 */
	private HttpUtils httpUtils;

	/**
	 * Set only once a code request succeeds; onDestroy cancels it so its callbacks stop touching
	 * this activity's views.
	 */
	private CountDownTimer timer;

	/**
	 * Same preference file LoginActivity reads, so a successful reset pre-fills the login account
	 * there and marks the user as logged in.
	 */
	private SharedPreferences mShare;

	private HttpUtils getHttpUtils() {
		if (null == httpUtils)
			httpUtils = new HttpUtils();

		return httpUtils;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_layout);

		backBtn = (LinearLayout) findViewById(R.id.top_menu_back);
		getcodeBtnLinear = (LinearLayout) findViewById(R.id.get_code_linear);
		codeTipLinear = (LinearLayout) findViewById(R.id.code_tip_linear);
		codeTipTxt = (TextView) findViewById(R.id.weifang_code_tip_txt);
		telphone = (EditText) findViewById(R.id.oc_telNum);
		passTxt = (EditText) findViewById(R.id.oc_password);
		codeTxt = (EditText) findViewById(R.id.weifang_code_txt);
		sendBtn = (Button) findViewById(R.id.oc_submit_btn);

		mShare = getSharedPreferences(Constants.USERSHARE.USHARE,
				MODE_PRIVATE);

		backBtn.setOnClickListener(this);
		getcodeBtnLinear.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}

	/**
	 * 验证手机号是否合法
	 * 
	 * @param mobile
	 * @return
	 */
	private boolean isMobileNum(String mobile) {
		// Checks only the length, so any 11-character input passes. Callers reach it only after a
		// blank check, so mobile is never null here.
		boolean flag = true;
		if (mobile.length() != 11) {
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View arg0) {
		// The three id checks are separate ifs rather than else-ifs; because the ids differ, at
		// most one branch runs per click.
		final int argId = arg0.getId();

		if (argId == R.id.top_menu_back) {
			finish();
		}

		if (argId == R.id.get_code_linear) {
			final String telNum = telphone.getText().toString();

			// 判断手机号
			if (StringUtils.isNotBlank(telNum)) {
				if (isMobileNum(telNum)) {
					// 服务器发送验证码
					RequestParams params = new RequestParams();
					params.addBodyParameter("receiverTel", telNum);

					// Masks every digit that has at least three digits both before and after it;
					// for example, 13812345678 becomes 138*****678.
					String showTelNum = telNum.replaceAll(
							"(?<=\\d{3})\\d(?=\\d{3})", "*");

					// The tip text is filled in before the request is sent, but its container
					// becomes visible only once the server confirms the code was sent.
					codeTipTxt
							.setText(String
									.format(getResources()
											.getString(
													R.string.register_code_sended_tip),
											showTelNum));

					getHttpUtils().send(HttpRequest.HttpMethod.POST,
							Urls.getInstance().getCheckTelCode(), params,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									LogUtils.d("start.....");
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// The response body is Base64-encoded JSON; a blank decode
									// result is treated as failure and shows the generic error
									// toast.
									String result = EncryptUtil
											.decryptBASE64(responseInfo.result);

									boolean flag = StringUtils
											.isNotBlank(result);
									if (flag) {
										JSONObject jsonObj = JSON
												.parseObject(result);
										boolean succFlag = jsonObj
												.getBoolean("success");
										if (succFlag) {
											codeTipLinear.setVisibility(View.VISIBLE);
											getcodeBtnLinear
													.setVisibility(View.GONE);
											String tip = getString(R.string.register_getcode_success);
											Toast.makeText(
													FindPasswordActivity.this,
													tip, Toast.LENGTH_SHORT)
													.show();
											// 获取id
											String checkId = jsonObj
													.getJSONObject("data")
													.getString("checkId");
											// The server's checkId rides on the code field's tag
											// until the reset request reads it back. If no code
											// request has succeeded, the tag stays null.
											codeTxt.setTag(checkId);

											// 倒计时六十秒后按钮才恢复
											timer = new CountDownTimer(
													60000, 1000) {
												@Override
												public void onTick(
														long millisUntilFinished) {
													codeTipTxt
															.setText(String
																	.format(getResources()
																			.getString(
																					R.string.register_to_regetcode),
																			millisUntilFinished / 1000));
												}

												@Override
												public void onFinish() {
													codeTipLinear
															.setVisibility(View.GONE);
													getcodeBtnLinear
															.setVisibility(View.VISIBLE);
												}
											};
											timer.start();
										} else {
											String showTip = getString(R.string.register_getcode_error);

											String tip = jsonObj
													.getString("msg");
											// A non-blank server msg replaces the default error
											// text.
											if (StringUtils.isNotBlank(tip)) {
												showTip = tip;
											}

											Toast.makeText(
													FindPasswordActivity.this,
													showTip, Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										String tip = getString(R.string.register_getcode_error);
										Toast.makeText(
												FindPasswordActivity.this, tip,
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// On a transport failure the button is shown again so the user
									// can retry; the only visible change is this layout swap.
									codeTipLinear.setVisibility(View.GONE);
									getcodeBtnLinear.setVisibility(View.VISIBLE);
									LogUtils.e(error.toString());
									LogUtils.e(msg);
								}
							});
				} else {
					String tip = getString(R.string.register_phone_error_hint);
					Toast.makeText(FindPasswordActivity.this, tip,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				String tip = getString(R.string.register_phone_hint);
				Toast.makeText(FindPasswordActivity.this, tip,
						Toast.LENGTH_SHORT).show();
			}
		}

		// Fields are checked in the order phone, password, code, and only the first blank one is
		// reported. The phone length is not checked again here.
		if (argId == R.id.oc_submit_btn) {
			// 拼接参数
			boolean phoneFlag = StringUtils.isNotBlank(telphone.getText()
					.toString());

			if (phoneFlag) {
				boolean passFlag = StringUtils.isNotBlank(passTxt.getText()
						.toString());
				if (passFlag) {
					boolean codeFlag = StringUtils.isNotBlank(codeTxt.getText()
							.toString());
					if (codeFlag) {
						JSONObject userObj = new JSONObject();
						// checkId, code and password are sent together as one JSON body parameter;
						// the phone number itself is not part of this request.
						userObj.put("checkId", codeTxt.getTag());
						userObj.put("code", codeTxt.getText().toString());
						userObj.put("password", passTxt.getText().toString());

						RequestParams params = new RequestParams();
						params.addBodyParameter(userObj);

						getHttpUtils().send(HttpRequest.HttpMethod.POST,
								Urls.getInstance().changePassword(), params,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {
										LogUtils.d("start.....");
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String modifyResult = EncryptUtil
												.decryptBASE64(responseInfo.result);

										if (StringUtils
												.isNotBlank(modifyResult)) {
											JSONObject jsonObj = JSON
													.parseObject(modifyResult);
											if (jsonObj.getBoolean("success")) {
												// 同时登陆
												Toast.makeText(
														FindPasswordActivity.this,
														"修改密码成功",
														Toast.LENGTH_SHORT)
														.show();

												// Must run before the getCookieValue reads below,
												// because they receive only the context and not the
												// HttpUtils that carried the response.
												CookieUtil.saveCookies(
														FindPasswordActivity.this,
														httpUtils);
												// 获取用户信息
												final SharedPreferences.Editor editor = mShare
														.edit();
												editor.putString(
														Constants.USERSHARE.UID,
														telphone.getText()
																.toString());
												editor.putString(
														Constants.USERSHARE.UPASS,
														passTxt.getText()
																.toString());
												editor.putBoolean(
														Constants.USERSHARE.ULOGINRESULT, true);
												editor.putString(
														Constants.USERSHARE.USERID,
														CookieUtil
																.getCookieValue(
																		FindPasswordActivity.this,
																		"userId"));
												editor.putString(
														Constants.USERSHARE.LOGIN_USER_NAME,
														CookieUtil
																.getCookieValue(
																		FindPasswordActivity.this,
																		"userAccount"));
												// isAgency arrives as cookie text and is stored as
												// an int through Integer.parseInt.
												editor.putInt(
														Constants.USERSHARE.USER_IS_AGENCY,
														Integer.parseInt(CookieUtil
																.getCookieValue(
																		FindPasswordActivity.this,
																		"isAgency")));
												// commit writes synchronously, so MainActivity,
												// opened next, sees the new login state.
												editor.commit();

												openActivity(
														MainActivity.class,
														R.anim.fade_enter,
														R.anim.fade_exit);

												finish();

											} else {
												Toast.makeText(
														FindPasswordActivity.this,
														"修改密码失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													FindPasswordActivity.this,
													"修改密码失败j",
													Toast.LENGTH_SHORT).show();
										}

									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										LogUtils.e(error.toString());
										LogUtils.e(msg);
										Toast.makeText(FindPasswordActivity.this, getString(R.string.oc_net_error), Toast.LENGTH_SHORT).show();
									}
								});
					} else {
						String tip = getString(R.string.register_error03);
						Toast.makeText(FindPasswordActivity.this, tip,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					String tip = getString(R.string.register_error02);
					Toast.makeText(FindPasswordActivity.this, tip,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				String tip = getString(R.string.register_error01);
				Toast.makeText(FindPasswordActivity.this, tip,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops any pending ticks and onFinish so they don't update views of a destroyed
			// activity.
			timer.cancel();
		}
	}

}
