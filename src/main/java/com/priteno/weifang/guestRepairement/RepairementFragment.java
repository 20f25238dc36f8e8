/*
 * Shows a repair request form with part and description fields, checks that both are non-blank,
 * and posts them with srcId, guestId and ownerId taken from the plugin's parameter map. The plugin
 * passed to the constructor supplies the HTTP client and the parameter map, and it is asked to
 * close the form on back or after a successful submit. The reply is Base64-decoded and parsed as
 * JSON, and its success flag decides between closing the form and showing the server's msg
 * followed by a relogin check. Analytics page start and end events follow the fragment's hidden
 * state.
 */
package com.priteno.weifang.guestRepairement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The plugin arrives only through a constructor argument, so this fragment has to be built by the
 * plugin rather than restored by the framework, which is why lint's ValidFragment check is
 * suppressed.
 */
@SuppressLint("ValidFragment")
public class RepairementFragment extends Fragment implements View.OnClickListener {

	/**
	 * Owner that supplies the HTTP client and request parameters and switches this fragment in and
	 * out; every click and response handler below calls into it.
	 */
	private RepairementPluginI repairePlugin;
	private ProgressBarCircularIndeterminate pagePrgoressBar;

	private LinearLayout backLinear;

	private Button submitButton;
	private EditText part;
	private EditText desc;

	/**
	 * Set only in onCreateView, so onHiddenChanged starts an analytics page only once the view
	 * exists.
	 */
	private boolean initFlag = false; // 初始化标志位
	private Handler mHandler = new Handler();

	public RepairementFragment(RepairementPluginI repairePlugin) {
		super();
		this.repairePlugin = repairePlugin;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.my_repairement, null);

		backLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		backLinear.setOnClickListener(this);

		submitButton = (Button) mView.findViewById(R.id.oc_submit_btn);
		submitButton.setOnClickListener(this);

		part = (EditText) mView.findViewById(R.id.repairement_part);
		desc = (EditText) mView.findViewById(R.id.repairement_desc);

		pagePrgoressBar = (ProgressBarCircularIndeterminate) mView
				.findViewById(R.id.page_progressbar);

		initFlag = true;

		return mView;
	}

	@Override
	public void onClick(View v) {
		// The two ifs are tested separately, but a view has one id, so at most one branch runs per
		// click.
		final int vId = v.getId();
		if (vId == R.id.top_menu_back) {
			// The plugin switches back to the room list and unloads this fragment, so the form's
			// text is not kept for the next opening.
			repairePlugin.toggleRepairementFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if (vId == R.id.oc_submit_btn) {
			// Whitespace-only input such as "  " counts as blank and is rejected. The part is
			// checked before the description, so at most one toast shows per click.
			if (StringUtils.isBlank(part.getText().toString())
					|| StringUtils.isEmpty(part.getText().toString())) {
				Toast.makeText(getActivity(), "维修部件不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				if (StringUtils.isBlank(desc.getText().toString()) ||StringUtils.isEmpty(desc.getText().toString())) {
					Toast.makeText(getActivity(), "维修描述不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					
					// The ids are read from the plugin's map on every submit, so setParamMap must
					// have been called before the form is used. The casts expect String values
					// under these keys.
					HttpUtils http = repairePlugin.getHttpUtils();
					Map<String, Object> param = repairePlugin.getParamMap();
					RequestParams params = new RequestParams();
					params.addBodyParameter("srcId",
							(String) param.get("srcId"));
					params.addBodyParameter("guestId",
							(String) param.get("guestId"));
					params.addBodyParameter("ownerId",
							(String) param.get("ownerId"));
					params.addBodyParameter("part", part.getText().toString());
					params.addBodyParameter("description", desc.getText()
							.toString());

					// The request is asynchronous. onClick returns at once, and the callbacks
					// below run later with the fields' values as they were read here.
					http.send(HttpRequest.HttpMethod.POST, Urls.getInstance()
							.addNewRepairementInfo(), params,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// The progress bar is hidden on both success and failure.
									pagePrgoressBar.setVisibility(View.INVISIBLE);
									// Toasts take the page's view context, which stays valid after
									// the page has been left.
									// The response body is Base64 text. It is decoded before JSON
									// parsing. If the decoded text is blank, no toast is shown and
									// the form stays open.
									String result = EncryptUtil
											.decryptBASE64(responseInfo.result);

									if (StringUtils.isNotBlank(result)) {
										try {
											JSONObject jsonObj = JSON
													.parseObject(result);
											// A true success closes the form through the plugin.
											// Any other result keeps it open with the typed text
											// intact.
											if (jsonObj.getBoolean("success")) {
												Toast.makeText(
														pagePrgoressBar.getContext(),
														"提交成功",
														Toast.LENGTH_SHORT)
														.show();
												repairePlugin
														.toggleRepairementFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
											} else {
												Toast.makeText(
														pagePrgoressBar.getContext(),
														"提交失败，错误原因："
																+ jsonObj
																		.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();
												// The server's errorCode goes to the plugin's
												// relogin check together with SplashActivity.
												repairePlugin.checkReLogin(
														jsonObj.getString("errorCode"),
														SplashActivity.class);
											}
										} catch (JSONException e) {
											// Text that decodes but cannot be parsed as JSON is
											// logged, a generic failure toast is shown, and the
											// form stays open.
											e.printStackTrace();
											Toast.makeText(pagePrgoressBar.getContext(), "提交失败", Toast.LENGTH_SHORT).show();
										}
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Transport failures are logged and reported through the
									// plugin's toast helper rather than a local Toast.
									LogUtils.e(error.toString());
									LogUtils.e(msg);
									pagePrgoressBar.setVisibility(View.INVISIBLE);
									repairePlugin.showToastMsg("网络连接错误");
								}
							});
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing starts an analytics page only after the view has been created, while hiding
		// always ends one, whether or not a start was recorded.
		if (hidden == false) {
			if (initFlag) {
				MobclickAgent.onPageStart("RepairementFragment");
			}
		} else {
			MobclickAgent.onPageEnd("RepairementFragment");
		}
	}
}
