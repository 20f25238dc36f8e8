/*
 * Shows a tenant's latest bills on two ViewPager pages, average and fixed, each a WebView loading
 * its own server page. onCreateView wires the tab headers and buttons, then initViewPager inflates
 * both pages, loads page 0 and listens for page changes. A page change stores its index in
 * queryType, and toggleTopNav recolours the tabs and calls loadWebPage. loadWebPage needs
 * roomClientId and roomSourceId in the plugin's parameter map and uses averIsInit and fixIsInit so
 * each WebView is set up and loaded once until onHiddenChanged clears them. Pages call showBillMsg
 * through "jsInterface" to show a toast.
 */
package com.priteno.weifang.roomClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.BaseListFragment;
import com.priteno.core.ui.widget.IndexViewPager;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.oc.register.adapter.RegisterPageAdapter;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RoomClientLatestBillFragment extends BaseListFragment implements
		View.OnClickListener {

	private LinearLayout backBtnLinear, historyBtnLinear;

	private IndexViewPager viewPager;

	private LinearLayout averageBillLinear, fixBillLiear;

	private WebView averWebView, fixWebView;

	private TextView topTitle;

	private ProgressBarCircularIndeterminate pagePrgoressBar;

	private RegisterPageAdapter mPageAdapter;

	private SharedPreferences mShare;

	/**
	 * 0 selects the average page and any other value the fixed page; only onPageSelected changes
	 * it.
	 */
	private int queryType = 0;

	/**
	 * Created on the main thread in onCreateView. JavascriptInterface methods run on a WebView
	 * background thread, so the toasts are posted through this handler.
	 */
	private Handler mHandler;

	/**
	 * isInit marks that the views exist. averIsInit and fixIsInit mark whether each page's WebView
	 * has been set up and loaded.
	 */
	private boolean isInit = false, averIsInit = false, fixIsInit = false;

	private RoomClientPluginI roomPlugin;

	public RoomClientLatestBillFragment(RoomClientPluginI roomPlugin) {
		this.roomPlugin = roomPlugin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.room_client_latest_bill, null);
		viewPager = (IndexViewPager) mView
				.findViewById(R.id.repairement_page_viewer);
		isInit = true;
		topTitle = (TextView) mView.findViewById(R.id.top_title);
		pagePrgoressBar = (ProgressBarCircularIndeterminate) mView
				.findViewById(R.id.page_progressbar);
		averageBillLinear = (LinearLayout) mView
				.findViewById(R.id.weifang_knowledge_linear);
		fixBillLiear = (LinearLayout) mView
				.findViewById(R.id.weifang_repaire_linear);
		backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		historyBtnLinear = (LinearLayout) mView
				.findViewById(R.id.top_menu_history_bill);
		averageBillLinear.setOnClickListener(this);
		fixBillLiear.setOnClickListener(this);
		historyBtnLinear.setOnClickListener(this);
		backBtnLinear.setOnClickListener(this);
		mShare = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE,
				Context.MODE_PRIVATE);
		mHandler = new Handler();
		initViewPager();
		return mView;
	}

	/**
	 * Index 0 highlights the average tab with color_776767 and dims the fixed tab with
	 * color_a9a9a9; any other index swaps them. loadWebPage reads queryType, which onPageSelected
	 * sets just before calling here.
	 */
	private void toggleTopNav(int index) {
		if (index == 0) {
			averageBillLinear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_776767));
			fixBillLiear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_a9a9a9));
		} else {
			averageBillLinear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_a9a9a9));
			fixBillLiear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_776767));
		}
		loadWebPage();
	}

	private void loadWebPage() {
		// If any of the three checks fails, nothing loads and the init flags stay false, so a
		// later call can still load once the ids are present.
		if (roomPlugin.getParamMap() != null
				&& roomPlugin.getParamMap().get("roomClientId") != null
				&& roomPlugin.getParamMap().get("roomSourceId") != null) {
			// roomSourceId goes only into the posted JSON as srcId, while roomClientId goes into
			// the URL path.
			String roomSourceId=(String) roomPlugin.getParamMap().get("roomSourceId");
			String roomClientId = (String) roomPlugin.getParamMap().get(
					"roomClientId");
			String cookies = CookieUtil.getCookieValues(getActivity());
			JSONObject postData = new JSONObject();
			postData.put("cookie", cookies);
			postData.put("srcId", roomSourceId);
			postData.put("equType", 1);
			// each page's web view is set up and loaded once per showing
			if (queryType == 0) {
				if (!averIsInit) {
					WebSettings webSettings = averWebView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setDefaultTextEncodingName("UTF-8");
					averWebView.setWebChromeClient(new WebChromeClient());
					// The flag is set before the page loads, so selecting this page again does not
					// reload it until onHiddenChanged clears the flag.
					averIsInit = true;
					// The page calls jsInterface.showBillMsg(flag, msg). flag is ignored, and msg
					// is shown as a short toast on the main thread.
					averWebView.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void showBillMsg(boolean flag, final String msg) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}, "jsInterface");
					averWebView
							.loadUrl(Urls.getInstance().getFullWebUrl(
									"roomClient/toViewRoomClientAvergeBillInfo/"
											+ roomClientId)
									+ "?postStr="
									+ EncryptUtil.encryptBASE64(postData
											.toJSONString()));
				}
			} else {
				if (!fixIsInit) {
					WebSettings webSettings = fixWebView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setDefaultTextEncodingName("UTF-8");
					fixWebView.setWebChromeClient(new WebChromeClient());
					// Same set-up as the average page but with the fixed-bill path; it first
					// happens when page 1 is selected.
					fixIsInit = true;
					fixWebView.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void showBillMsg(boolean flag, final String msg) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}, "jsInterface");
					fixWebView
							.loadUrl(Urls.getInstance().getFullWebUrl(
									"roomClient/toViewRoomClientFixedBillInfo/"
											+ roomClientId)
									+ "?postStr="
									+ EncryptUtil.encryptBASE64(postData
											.toJSONString()));
				}
			}
		}
	}

	private void initViewPager() {
		List<View> viewList = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// Both pages come from the same layout, so each WebView is found by the same id
		// main_webview inside its own page view.
		View v1 = mInflater.inflate(R.layout.room_client_bill_page, null);
		View v2 = mInflater.inflate(R.layout.room_client_bill_page, null);
		averWebView = (WebView) v1.findViewById(R.id.main_webview);
		fixWebView = (WebView) v2.findViewById(R.id.main_webview);
		viewList.add(v1);
		viewList.add(v2);
		mPageAdapter = new RegisterPageAdapter(viewList);
		viewPager.setAdapter(mPageAdapter);
		// This runs before the listener is attached, so no onPageSelected fires here. The
		// loadWebPage call that follows, with queryType still 0, loads only the average page at
		// start.
		viewPager.setCurrentItem(0);
		loadWebPage();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				queryType = index;
				toggleTopNav(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tapping a tab header moves the pager, and the resulting onPageSelected recolours the
		// tabs and loads that page.
		int vId = v.getId();
		if (vId == R.id.weifang_knowledge_linear) {
			viewPager.setCurrentItem(0);
		}
		if (vId == R.id.weifang_repaire_linear) {
			viewPager.setCurrentItem(1);
		}
		if (vId == R.id.top_menu_back) {
			roomPlugin.toggleRoomClientLatestBillFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if (vId == R.id.close_search_tip) {
			// Clearing the shared map makes every later loadWebPage here load nothing until the
			// map is set again.
			roomPlugin.setParamMap(null);
		}
		if (vId == R.id.top_menu_history_bill) {
			roomPlugin.toggleRoomClientBillHistoryListFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Both flags are cleared, but only the page at the current queryType reloads now. Example:
		// if the user left on the fixed page (queryType 1), returning reloads the fixed page, and
		// the average page reloads when it is next selected. Page start is logged on every show.
		if (hidden == false) {
			if (isInit) {
				if (roomPlugin.getParamMap() != null) {
					// shown again, maybe for another tenant: load the pages afresh
					averIsInit = false;
					fixIsInit = false;
					loadWebPage();
				}
			}
			MobclickAgent.onPageStart("RoomClientLatestBillFragment");
		} else {
			MobclickAgent.onPageEnd("RoomClientLatestBillFragment");
		}
	}
}
