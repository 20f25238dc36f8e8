/*
 * Shows a tenant's details in a JavaScript-enabled WebView loaded from a server page keyed by the
 * plugin's roomClientId, with a progress dialog covering each load. onCreateView wires the
 * buttons, installs a WebViewClient that closes the dialog when a page finishes, and loads the
 * page. Each request carries cookies and equType 1 as Base64 JSON in postStr, plus a random
 * number. The edit button passes the tenant id to the edit fragment through the shared parameter
 * map. onHiddenChanged reloads according to the map's updateSuccess flag and reports page start
 * and end to analytics.
 */
package com.priteno.weifang.roomClient;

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

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class RoomClientDetailFragment extends Fragment implements View.OnClickListener {

	private WebView webView;

	private TextView topTitle;

	private LinearLayout backBtnLinear, editBtnLinear;

	private boolean initFlag = false;

	/**
	 * Holds only the most recently shown dialog; onPageFinished dismisses whichever one this field
	 * refers to at that moment.
	 */
	private ProgressDialog mAlertDialog;

	private Handler mHandler = new Handler();

	private RoomClientPluginI roomPlugin;

	public RoomClientDetailFragment(RoomClientPluginI roomPlugin) {
		this.roomPlugin = roomPlugin;
	}

	private void showAlertDialog() {
		// The last two arguments make the dialog indeterminate and cancelable, so the user can
		// dismiss it with back before the page finishes.
		mAlertDialog = ProgressDialog.show(getActivity(), "提示", "加载中，请稍后",
				true, true);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.room_client_detail, null);
		backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		editBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_edit);
		backBtnLinear.setOnClickListener(this);
		editBtnLinear.setOnClickListener(this);
		webView = (WebView) mView.findViewById(R.id.main_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Having a WebViewClient keeps link navigation inside this WebView. onPageFinished can
		// fire more than once per load, and the null check covers a page finishing before any
		// dialog was shown.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
			}
		});
		topTitle=(TextView)mView.findViewById(R.id.top_title);
		topTitle.setText("房客详情");
		initFlag = true;
		loadWebPage();
		return mView;
	}

	private void loadWebPage() {
		Map<String, Object> param = roomPlugin.getParamMap();
		if (param != null) {
			String roomClientId = (String) param.get("roomClientId");
			String cookies = CookieUtil.getCookieValues(getActivity());
			JSONObject postData = new JSONObject();
			postData.put("cookie", cookies);
			postData.put("equType", 1);
			// The dialog is shown before loadUrl so it covers the whole load. Each call creates a
			// new dialog and overwrites the field.
			showAlertDialog();
			// randomId keeps the page from being served from cache
			webView.loadUrl(Urls.getInstance()
					.getFullWebUrl("roomClient/toViewRoomClientInfo/" + roomClientId)
					+ "?postStr="
					+ EncryptUtil.encryptBASE64(postData.toJSONString()) + "&randomId=" + Math.random()*10000);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.top_menu_back) {
			roomPlugin.toggleRoomClientFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		// Replaces the whole parameter map with a new one holding only roomClientId, so keys such
		// as updateSuccess are dropped. The edit fragment opens even when the map was null.
		if (vId == R.id.top_menu_edit) {
			if (roomPlugin.getParamMap() != null) {
				String roomClientId = (String) roomPlugin.getParamMap().get(
						"roomClientId");
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("roomClientId", roomClientId);
				roomPlugin.setParamMap(param);
			}
			roomPlugin.toggleRoomClientEditFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Same reload rule as on first show: updateSuccess true or missing triggers loadWebPage,
		// and false leaves the page as it is. Example: a map of {roomClientId:"7",
		// updateSuccess:false} shows the old page without a new request.
		if (hidden == false) {
			if (initFlag) {
				if (roomPlugin.getParamMap() != null) {
					if (roomPlugin.getParamMap().get("updateSuccess") != null) {
						if ((boolean) roomPlugin.getParamMap().get(
								"updateSuccess")) {
							loadWebPage();
						}
					}
					if (roomPlugin.getParamMap().get("updateSuccess") == null) {
						loadWebPage();
					}
				}
				MobclickAgent.onPageStart("RoomClientDetailFragment");
			}
		} else {
			MobclickAgent.onPageEnd("RoomClientDetailFragment");
		}
	}

}
