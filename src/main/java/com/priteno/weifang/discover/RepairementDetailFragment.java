/*
 * Shows one repair record in a JavaScript-enabled WebView, loading a server page whose address
 * ends in the knowledgeId taken from the plugin's param map. The page loads when the view is first
 * built and again each time the fragment is unhidden, so a new id set before reopening is picked
 * up. The back button closes the page through the plugin. The save button passes the cookie string
 * plus the userId and isAgency cookie values into the page's saveData function.
 */
package com.priteno.weifang.discover;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 报修单详细fragment
 */
@SuppressLint("ValidFragment")
public class RepairementDetailFragment extends Fragment implements View.OnClickListener{

	private LinearLayout backBtnLinear;
	private WebView webView;
	/**
	 * Set once the view exists, so onHiddenChanged does not touch webView before onCreateView has
	 * run.
	 */
	private boolean initFlag = false;
	private DiscoverPluginI repairePlugin;

	public RepairementDetailFragment(DiscoverPluginI repairePlugin) {
		this.repairePlugin = repairePlugin;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View mView = inflater.inflate(R.layout.repairement_knowledge_detail_page, null);
		backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);
		mView.findViewById(R.id.top_menu_save).setOnClickListener(this);
		webView = (WebView) mView.findViewById(R.id.main_webview);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		initFlag = true;
		webView.setWebChromeClient(new WebChromeClient());
		// No map or a blank knowledgeId leaves the WebView empty; the map value must be a String
		// or the cast throws ClassCastException.
		if(null != repairePlugin.getParamMap()){
			String knowledgeId = (String) repairePlugin.getParamMap().get("knowledgeId");
			if(StringUtils.isNotBlank(knowledgeId) && StringUtils.isNotEmpty(knowledgeId)){
				webView.loadUrl(Urls.getInstance().getFullWebUrl("repairementInfo/viewRepairementInfo/")+knowledgeId);
			}
		}
		return mView;
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.top_menu_back){
			repairePlugin.toggleRepaireDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if(vId == R.id.top_menu_save){
			// Each value goes into a single-quoted argument after escaping, so a value like it's
			// becomes it\'s and cannot end the string early.
			String cookies = CookieUtil.getCookieValues(getActivity());
			String userId = CookieUtil.getCookieValue(getActivity(), "userId");
			String isAgency = CookieUtil.getCookieValue(getActivity(), "isAgency");
			// 参数需转义后才能放入 JavaScript 字符串
			webView.loadUrl("javascript:saveData('"+StringEscapeUtils.escapeEcmaScript(cookies)+"','"
					+StringEscapeUtils.escapeEcmaScript(userId)+"','"+StringEscapeUtils.escapeEcmaScript(isAgency)+"')");
		}
		
	}

	/**
	 * 主要管理fragment的显示与隐藏操作，主要用MobclickAgent做页面统计用。
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On show, reloads the page for the current knowledgeId and starts MobclickAgent page
		// timing; on hide, ends it.
		if (!hidden) {
			if (initFlag) {
				if(null != repairePlugin.getParamMap()){
					String knowledgeId = (String) repairePlugin.getParamMap().get("knowledgeId");
					if(StringUtils.isNotBlank(knowledgeId) && StringUtils.isNotEmpty(knowledgeId)){
						webView.loadUrl(Urls.getInstance().getFullWebUrl("repairementInfo/viewRepairementInfo/")+knowledgeId);
					}
				}
				MobclickAgent.onPageStart("RepairementDetailFragment");
			}
		} else {
			MobclickAgent.onPageEnd("RepairementDetailFragment");
		}
	}

}
