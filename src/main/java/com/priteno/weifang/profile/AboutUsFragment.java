/*
 * Shows a web page inside a WebView under a top bar that has a fixed title and a back button. The
 * ProfilePluginI passed to the constructor handles the close request. Page visits are reported to
 * Umeng analytics as the fragment is shown or hidden.
 */
package com.priteno.weifang.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class AboutUsFragment extends Fragment implements OnClickListener{
	private LinearLayout backBtnLinear;
	private WebView webView;
	private TextView topTitle;
	private boolean initFlag=false;
	private ProfilePluginI profilePlugin;
	
	public AboutUsFragment(ProfilePluginI profilePlugin){
		this.profilePlugin=profilePlugin;
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.base_webview_detail, null);
		backBtnLinear=(LinearLayout)mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);
		webView=(WebView) mView.findViewById(R.id.main_webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is turned on before any page loads, and text is read as UTF-8 when the page
		// declares no encoding.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		topTitle=(TextView) mView.findViewById(R.id.top_title);
		topTitle.setText("关于微房");
		
		// Marks the view as built; onHiddenChanged starts the analytics page only once this is
		// set.
		initFlag=true;
		webView.setWebChromeClient(new WebChromeClient());
		// Urls resolves the relative path to a full address.
		webView.loadUrl(Urls.getInstance().getFullWebUrl("html/aboutUsInfo.html"));
		return mView;
	}
	
	@Override
	public void onClick(View v) {
		// Closing goes through the plugin, which switches the profile page back in and discards
		// this fragment, so a later open builds a new WebView and loads the page again.
		if(v.getId()==R.id.top_menu_back){
			profilePlugin.toggleAboutUsFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A page start is recorded only after the view exists. Hiding always records a page end.
		if(!hidden){
			if(initFlag){
				MobclickAgent.onPageStart("AboutUsFragment");
			}
		}else{
			MobclickAgent.onPageEnd("AboutUsFragment");
		}
	}
}
