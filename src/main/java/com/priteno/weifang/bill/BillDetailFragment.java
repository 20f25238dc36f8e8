/*
 * Shows one bill's detail page in a WebView. The bill id and query type come from the plugin's
 * parameter map. The page is loaded on creation and reloaded each time the fragment is shown
 * again, so a new bill chosen while it was hidden appears. The page can call showBillMsg through
 * the "jsInterface" bridge to raise a Toast, and the back button asks the plugin to close this
 * fragment.
 */
package com.priteno.weifang.bill;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: [账单详情] </p>
 */
@SuppressLint("ValidFragment")
public class BillDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set once the WebView exists, so onHiddenChanged only reloads after onCreateView has run.
	 */
	private boolean initFlag = false;
	/**
	 * Created with the fragment, so posted work runs on that thread instead of the JavaScript
	 * bridge thread that invokes showBillMsg.
	 */
	private Handler mHandler = new Handler();
	private BillPluginI billPlugin;
	private WebView webView;
	private LinearLayout backBtnLinear;
	
	public BillDetailFragment(BillPluginI billPlugin) {
		this.billPlugin = billPlugin;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(
				R.layout.room_client_bill_detail_page, null);
		backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);
		webView = (WebView) mView.findViewById(R.id.main_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new WebChromeClient());
		initFlag = true;

		webView.setWebChromeClient(new WebChromeClient());
		// Page scripts reach this object as jsInterface; only methods marked @JavascriptInterface
		// are callable from them.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showBillMsg(final boolean f, final String mag) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), mag, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, "jsInterface");
		loadWebPage();
		return mView;
	}

	private void loadWebPage() {
		Map<String, Object> param = billPlugin.getParamMap();
		// With no parameter map nothing is loaded and the WebView keeps whatever it last showed.
		if (param != null) {
			String billId = (String) param.get("billId");
			String cookies = CookieUtil.getCookieValues(getActivity());
		    JSONObject postData = new JSONObject();
			postData.put("cookie", cookies);
			postData.put("isAgency", 0);
			// The map must hold an Integer "queryType" and a String "billId"; 0 selects the
			// average-bill page and any other value the fixed-bill page. For example, billId "12"
			// with queryType 1 gives roomClient/toViewRoomClientFixedBillDetailInfo/12 plus a
			// postStr built from the JSON {"cookie":…, "isAgency":0}.
			int queryType = (Integer) param.get("queryType");
			String url = queryType == 0 ? "roomClient/toViewRoomClientAvergeBillDetailInfo/"
					: "roomClient/toViewRoomClientFixedBillDetailInfo/";
		
			// The cookie string travels inside the query parameter, passed through
			// EncryptUtil.encryptBASE64, not as an HTTP cookie header.
			webView.loadUrl(Urls.getInstance().getFullWebUrl(
					url + billId)
					+ "?postStr="
					+ EncryptUtil.encryptBASE64(postData.toJSONString()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_menu_back) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			billPlugin.toggleRoomClientBillDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing reloads the page and starts the analytics page, while hiding ends it, so start
		// and end calls alternate.
		if (!hidden) {
			if (initFlag) {
				loadWebPage();
				MobclickAgent.onPageStart("RoomClientBillDetailFragment");
			}
		} else {
			MobclickAgent.onPageEnd("RoomClientBillDetailFragment");
		}
	}
}
