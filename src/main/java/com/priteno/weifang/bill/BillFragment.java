/*
 * Shows the user's latest bill in a WebView and offers a button that opens the bill history list
 * through the plugin. Every load first opens a cancelable progress dialog, which the WebViewClient
 * dismisses when the page finishes. The page loads when the view is created and again each time
 * the fragment is shown after being hidden. Showing and hiding are also reported to MobclickAgent
 * as page start and end.
 */
package com.priteno.weifang.bill;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>Description: [账单] </p>
 */
@SuppressLint("ValidFragment")
public class BillFragment extends Fragment implements View.OnClickListener {
	
	private ProgressDialog mAlertDialog;
    /**
     * Becomes true in onCreateView, so a visibility change before the view exists does not touch a
     * null WebView.
     */
    private boolean initFlag = false;
	private Handler mHandler = new Handler();
	private WebView webView;
    private TextView topTitle; 
	private LinearLayout histroyBtnLinear;
	private BillPluginI billPlugin;
	
	public BillFragment(BillPluginI billPlugin) {
		this.billPlugin = billPlugin;
	}
	
    private void showAlertDialog(){
    	// The dialog is indeterminate and cancelable, so the user can dismiss it with back before
    	// the page finishes.
    	mAlertDialog = ProgressDialog.show(getActivity(), "提示","加载中，请稍后", true, true);
    }

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.my_bill, null);
		histroyBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_history_bill);
		histroyBtnLinear.setOnClickListener(this);
		topTitle = (TextView) mView.findViewById(R.id.top_title);
		webView = (WebView) mView.findViewById(R.id.main_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Dismissing the dialog when loading finishes is what keeps it from staying on screen.
		webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		if(mAlertDialog!=null){
        			mAlertDialog.dismiss();
        		}
        	}
        });
		initFlag = true;
		loadWebPage();
		return mView;
	}

	private void loadWebPage() {
		String cookies = CookieUtil.getCookieValues(getActivity());
		JSONObject postData = new JSONObject();
		postData.put("cookie", cookies);
		showAlertDialog();
		// The only request data is the cookie string, packed into JSON and passed through
		// EncryptUtil.encryptBASE64 as the postStr query parameter.
		webView.loadUrl(Urls.getInstance().getFullWebUrl("roomBill/toViewMyLatestBill")+ "?postStr=" + EncryptUtil.encryptBASE64(postData.toJSONString()));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_menu_history_bill) {
			// The plugin decides how the history list is shown; this fragment only asks for it to
			// open.
			billPlugin.toggleRoomClientBillHistoryListFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Reloading on each show means the latest bill is fetched again after returning from
			// the history list.
			if (initFlag) {
				loadWebPage();
				MobclickAgent.onPageStart("BillFragment");
			}
		} else {
			MobclickAgent.onPageEnd("BillFragment");
		}
	}
}
