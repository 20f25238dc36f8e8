/*
 * Profile tab fragment. It shows the saved login name and a role-switch row, and passes the
 * setting, feedback, about and help rows on to the plugin given in the constructor. Tapping the
 * role row posts the opposite of the stored USER_IS_AGENCY value to the server. Only a success
 * reply writes the new value to the prefs, shows a toast and asks the plugin to rebuild the bottom
 * menu. onHiddenChanged reports page start and end to analytics.
 */
package com.priteno.weifang.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的: 登录账号, 身份切换(房东/房客), 设置、意见反馈、关于、帮助的入口。
 * The plugin comes in through the constructor, so ValidFragment is suppressed.
 */
@SuppressLint("ValidFragment")
public class ProfileFragment extends Fragment implements OnClickListener{
	private TextView accountTxt;
	private TextView roleTxt;
	/**
	 * Host callbacks used here: navigation toggles, the HTTP client, toasts, the re-login check
	 * and the menu reload.
	 */
	private ProfilePluginI profilePlugin;
	/**
	 * Opened in onCreateView; onClick and switchRole read it, so they need the view to have been
	 * created.
	 */
	private SharedPreferences mShare;
	/**
	 * Set once the view exists; onHiddenChanged reports a page start only after that.
	 */
	private boolean initFlag=false;
	
	public ProfileFragment(ProfilePluginI profilePlugin) {
		this.profilePlugin=profilePlugin;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not resolved against the
		// container.
		View mView = inflater.inflate(R.layout.profile_page, null);
		mShare = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);
		accountTxt=(TextView) mView.findViewById(R.id.profile_account_txt);
		// Shows empty text when no login name is stored.
		accountTxt.setText(mShare.getString(Constants.USERSHARE.LOGIN_USER_NAME, ""));
		roleTxt=(TextView) mView.findViewById(R.id.profile_role_txt);
		// 0 房客, 1 房东: the row offers the other role.
		roleTxt.setText(mShare.getInt(Constants.USERSHARE.USER_IS_AGENCY, 0)==0?"切换为房东":"切换为房客");
		
		((LinearLayout) mView.findViewById(R.id.profile_role_linear)).setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.profile_setting_linear)).setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.profile_feedback_linear)).setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.profile_about_linear)).setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.profile_help_linear)).setOnClickListener(this);
		initFlag=true;
		return mView;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// The ifs are independent, but the ids differ, so each click runs at most one branch.
		if(vId==R.id.profile_setting_linear){
			profilePlugin.toggleSettingFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if(vId==R.id.profile_feedback_linear){
			profilePlugin.toggleFeedBackFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if(vId==R.id.profile_about_linear){
			profilePlugin.toggleAboutUsFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if(vId==R.id.profile_help_linear){
			profilePlugin.toggleHelpFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if(vId==R.id.profile_role_linear){
			// Asks for the opposite role: a stored or missing 0 requests 1, and any other value
			// requests 0.
			switchRole(mShare.getInt(Constants.USERSHARE.USER_IS_AGENCY, 0)==0?1:0);
		}
	}
	
	/**
	 * 切换身份: the server keeps the role, the prefs follow, then the tab bar is rebuilt for it.
	 */
	private void switchRole(final int isAgency){
		RequestParams params = new RequestParams();
		// Sent as form text, e.g. "1".
		params.addBodyParameter("isAgency", isAgency+"");
		profilePlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().updateUserRole(), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Replies are Base64 text; an empty or undecodable reply becomes "" and is
						// dropped with no message.
						String result = EncryptUtil.decryptBASE64(responseInfo.result);
						if (StringUtils.isNotBlank(result)) {
							try {
								JSONObject jsonObj = JSON.parseObject(result);
								// The prefs change only after the server confirms, so a rejected
								// or failed request leaves the stored role as it was.
								if (jsonObj.getBoolean("success")) {
									// Written synchronously with commit, before the bottom menu is
									// rebuilt.
									mShare.edit().putInt(Constants.USERSHARE.USER_IS_AGENCY, isAgency).commit();
									Toast.makeText(getActivity(), isAgency==1?"已切换为房东":"已切换为房客", Toast.LENGTH_SHORT).show();
									profilePlugin.reloadBottomMenu();
								} else {
									Toast.makeText(getActivity(), "切换身份失败:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
									// The server's errorCode and SplashActivity are handed to the
									// plugin's re-login check.
									profilePlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON is only printed to the log.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(error.toString());
						LogUtils.e(msg);
						// On a transport failure the prefs and the menu stay unchanged.
						profilePlugin.showToastMsg("网络连接错误");
					}
				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A start is reported only after the view exists; an end is reported on every hide.
		if(!hidden){
			if(initFlag){
				MobclickAgent.onPageStart("ProfileFragment");
			}
		}else{
			MobclickAgent.onPageEnd("ProfileFragment");
		}
	}
}
