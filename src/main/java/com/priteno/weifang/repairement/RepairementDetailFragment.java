/*
 * Shows one repair-knowledge entry as a web page inside a WebView, picked by the "knowledgeId"
 * entry of the plugin's shared param map. The page is loaded when the view is created and again
 * each time the fragment is shown, with a progress dialog that the WebViewClient dismisses when
 * loading ends. The back button asks the plugin to close this fragment, and the save button runs
 * the page's own saveData script with the user's cookie values.
 */
package com.priteno.weifang.repairement;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * The plugin given at construction owns the shared param map and opens or closes this fragment, so
 * both list and detail fragments read the same selection.
 */
@SuppressLint("ValidFragment")
public class RepairementDetailFragment extends Fragment implements View.OnClickListener{

	private LinearLayout backBtnLinear;

	
	private WebView webView ;
	
	/**
	 * Set once onCreateView has configured the WebView; onHiddenChanged reloads only after that,
	 * because before it the webView field is still null.
	 */
	private boolean initFlag=false;
	
	private RepairementPluginI repairePlugin;
	
	private ProgressDialog mAlertDialog ;
	
	public RepairementDetailFragment(RepairementPluginI repairePlugin){
		super();
		this.repairePlugin=repairePlugin;
	}
	
	/**
	 * The dialog is indeterminate and cancelable, so the user can dismiss it before onPageFinished
	 * does.
	 */
	private void showAlertDialog(){
		 mAlertDialog=ProgressDialog.show(getActivity(), "提示","加载中，请稍后", true, true);
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.repairement_knowledge_detail_page, null);
		backBtnLinear=(LinearLayout) mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);
		mView.findViewById(R.id.top_menu_save).setOnClickListener(this);
		
		webView = (WebView) mView.findViewById(R.id.main_webview);
		WebSettings webSettings = webView.getSettings();
		//开启javaScript执行
		webSettings.setJavaScriptEnabled(true);
		//防止中文乱码
		webSettings.setDefaultTextEncodingName("UTF-8");
		//页面加载完成后关闭加载提示框
		webView.setWebViewClient(new WebViewClient(){
			
			// Closes the loading dialog when a page finishes; the null check covers loads made
			// before any dialog was shown.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(mAlertDialog!=null){
					mAlertDialog.dismiss();
				}
			}
			
		});
		initFlag=true;
		webView.setWebChromeClient(new WebChromeClient());
		
		if(repairePlugin.getParamMap()!=null){
			String knowledgeId = (String) repairePlugin.getParamMap().get("knowledgeId");
			// Loads only when knowledgeId has non-whitespace text; the appended random randomeId
			// value makes each load's URL differ from the last, e.g. id 42 gives
			// ".../viewRepairementInfo/42?randomeId=" plus a number below 100000.
			if(StringUtils.isNotBlank(knowledgeId) && StringUtils.isNotEmpty(knowledgeId)){
				showAlertDialog();
				webView.loadUrl(Urls.getInstance().getFullWebUrl("repairementInfo/viewRepairementInfo/")+knowledgeId+"?randomeId="+(Math.random()*100000));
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
		
		// Save hands the page's saveData function all cookie values, the userId cookie and the
		// isAgency cookie, each quoted as a JavaScript string.
		if(vId == R.id.top_menu_save){
			String cookies= CookieUtil.getCookieValues(getActivity());
			String userId=CookieUtil.getCookieValue(getActivity(), "userId");
			String isAgency=CookieUtil.getCookieValue(getActivity(), "isAgency");
			webView.loadUrl("javascript:saveData('"+cookies+"','"+userId+"','"+isAgency+"')");
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloading on every show makes the page follow the item last picked in the list;
		// analytics page start and end are recorded on each show and hide.
		if(!hidden){
			if(initFlag){
				if(repairePlugin.getParamMap()!=null){
					String knowledgeId = (String) repairePlugin.getParamMap().get("knowledgeId");
					if(StringUtils.isNotBlank(knowledgeId) && StringUtils.isNotEmpty(knowledgeId)){
						showAlertDialog();
						webView.loadUrl(Urls.getInstance().getFullWebUrl("repairementInfo/viewRepairementInfo/")+knowledgeId+"?randomeId="+(Math.random()*100000));
					}
				}
				 MobclickAgent.onPageStart("RepairementDetailFragment");
			}
		}else{
			MobclickAgent.onPageEnd("RepairementDetailFragment");
		}
	}

}
