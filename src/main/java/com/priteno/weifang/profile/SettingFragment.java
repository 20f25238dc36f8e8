/*
 * Shows the settings layout with a back button and a save button. Back asks the owning
 * ProfilePluginI to close the page. Page visits are reported to Umeng analytics as the fragment is
 * shown or hidden.
 */
package com.priteno.weifang.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priteno.core.configs.Constants;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class SettingFragment extends Fragment implements OnClickListener{
	private LinearLayout backBtnLinear;
	private LinearLayout saveBtnLinear;
	
	private ProfilePluginI profilePlugin;
	private boolean initFlag=false;
	
	public SettingFragment(ProfilePluginI profilePlugin) {
		this.profilePlugin=profilePlugin;
	}
	
	@SuppressLint({ "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.setting_layout, null);
		backBtnLinear=(LinearLayout)mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);
		saveBtnLinear=(LinearLayout)mView.findViewById(R.id.top_menu_save);
		saveBtnLinear.setOnClickListener(this);
		
		// Set only after the view is built, so the analytics start in onHiddenChanged never runs
		// for a page without a view.
		initFlag=true;
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Each click is tested against both button ids, and at most one of them matches.
		int vId = v.getId();
		// Back closes through the plugin, which switches the profile page in and drops this
		// fragment.
		if(vId==R.id.top_menu_back){
			profilePlugin.toggleSettingFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if(vId==R.id.top_menu_save){
			CookieUtil.getCookieValues(getActivity());
			CookieUtil.getCookieValue(getActivity(), "userId");
			CookieUtil.getCookieValue(getActivity(), "isAgency");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing starts the analytics page only after onCreateView has run. Hiding always ends
		// it.
		if(!hidden){
			if(initFlag){
				MobclickAgent.onPageStart("SettingFragment");
			}
		}else{
			MobclickAgent.onPageEnd("SettingFragment");
		}
	}
}
