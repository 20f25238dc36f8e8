/*
 * Shows one room's details in a JavaScript-enabled WebView, with a red dot that flags new
 * messages. When the view is created, it sends the server one locally cached timestamp per message
 * type and shows or hides the dot from the reply. It then loads the web page with cookies and the
 * room's ids, Base64-encoded into a query parameter. The page is reloaded each time the fragment
 * is shown again. Back asks the plugin to close this page, and the mail button hides the dot and
 * opens the message page.
 */
package com.priteno.weifang.myroom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.roomClient.po.AverageFeeMsgItem;
import com.priteno.weifang.roomClient.po.FixedFeeMsgItem;
import com.priteno.weifang.roomClient.po.RentMsgItem;
import com.priteno.weifang.roomClient.po.RepaireMsgItem;
import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.exception.DbException;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ValidFragment")
public class MyRoomDetailFragment extends Fragment implements View.OnClickListener {

	private TextView topTitle;
	private WebView webView;
	private LinearLayout backBtnLinear;
	private FrameLayout emailBtnLayout;
	private ImageView redDotImage;

	/**
	 * Supplies the database and HTTP helpers, the parameter map with the room's ids, and the page
	 * switching used by the click handlers.
	 */
	private MyRoomPluginI roomPlugin;
	/**
	 * Set only in onCreateView, so onHiddenChanged reloads the WebView only after it has been
	 * found.
	 */
	private boolean initFlag = false; // 初始化标志位
	private Handler mHandler = new Handler();

	public MyRoomDetailFragment(MyRoomPluginI roomPlugin) {
		super();
		this.roomPlugin = roomPlugin;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.my_room_source_detail, null);

		backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		backBtnLinear.setOnClickListener(this);

		topTitle = (TextView) mView.findViewById(R.id.top_title);

		webView = (WebView) mView.findViewById(R.id.main_webview);

		emailBtnLayout = (FrameLayout) mView.findViewById(R.id.top_menu_email);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		redDotImage = (ImageView) mView.findViewById(R.id.red_alert_icon);

		emailBtnLayout.setOnClickListener(this);

		initFlag = true;

		initAlertTip();
		loadWebPage();

		return mView;
	}
	
	// 按类型取本地最新一条消息的添加时间，没有则返回空串
	private String getMsgLatestTime(int type){
		// Type codes map 0 to rent, 1 to fixed-fee, 2 to average-fee and any other value to repair
		// messages. The cast below relies on the same mapping.
		Class<?> targetClass = null;
		if(type == 0)
			targetClass = RentMsgItem.class;
		else if(type==1)
			targetClass = FixedFeeMsgItem.class;
		else if(type==2)
			targetClass = AverageFeeMsgItem.class;
		else
			targetClass = RepaireMsgItem.class;
		
		try {
			// All cached rows of the type are considered, as the server compares with all of the
			// tenant's messages. findFirst returns the first row of the ordered selection.
			Object msgItem = roomPlugin.getDbUtils().findFirst(Selector.from(targetClass)
			.orderBy("addTime", true)
			.limit(20));			
			// An empty table and a database error both end in an empty string, which is still sent
			// as the query value.
			if(msgItem != null){
				return (type == 0) ? ((RentMsgItem)msgItem).getAddTime() :
					(type == 1) ? ((FixedFeeMsgItem)msgItem).getAddTime() :
						(type == 2) ? ((AverageFeeMsgItem)msgItem).getAddTime() : ((RepaireMsgItem)msgItem).getAddTime();
			}
				
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	// 查询是否有新消息，控制红点提示的显示
	private void initAlertTip() {
		// Each query parameter carries one type's cached time: for example, fixCheck comes from
		// type 0, the rent messages, and repairCheck from type 3.
		RequestParams params = new RequestParams();		
		
		params.addQueryStringParameter("fixCheck", getMsgLatestTime(0));
		params.addQueryStringParameter("fixNeedCheck",  getMsgLatestTime(1));
		params.addQueryStringParameter("averageNeedCheck",  getMsgLatestTime(2));
		params.addQueryStringParameter("repairCheck", getMsgLatestTime(3));		

		roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.GET,
				Urls.getInstance().getLatestNotice(), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is Base64 text like the other responses. A blank decoded
						// result leaves the dot as it is.
						String result = EncryptUtil
								.decryptBASE64(responseInfo.result);

						if (StringUtils.isNotBlank(result)) {

							try {
								JSONObject jsonObj = JSON.parseObject(result);

								if (jsonObj.getBoolean("success")) {

									String data = jsonObj.getString("data");
									// Only a data value of exactly "0" hides the dot. Any other
									// value, including a missing key, which yields null, shows it.
									if ("0".equals(data)) {
										redDotImage.setVisibility(View.GONE);
									} else {
										redDotImage
												.setVisibility(View.VISIBLE);
									}

								} else {
									// A failed reply leaves the dot unchanged and hands the
									// errorCode to the plugin's relogin check with SplashActivity.
									roomPlugin.checkReLogin(
											jsonObj.getString("errorCode"),
											SplashActivity.class);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(error.toString());
						LogUtils.e(msg);
						roomPlugin.showToastMsg("更新均摊费用失败,网络连接错误");
					}
				});
	}

	private void loadWebPage() {
		Map<String, Object> param = roomPlugin.getParamMap();
		// Without a parameter map, nothing is loaded and the WebView keeps whatever it showed
		// before.
		if (param != null) {
			String guestId = (String) param.get("guestId");
			String ownerId = (String) param.get("ownerId");
			String srcId = (String) param.get("srcId");

			// The cookies and ids are put into a JSON object, serialized and Base64-encoded, and
			// appended as postStr, so the page receives
			// {"cookie":...,"guestId":...,"ownerId":...,"srcId":...} in encoded form.
			String cookies = CookieUtil.getCookieValues(getActivity());
			JSONObject postData = new JSONObject();
			postData.put("cookie", cookies);
			postData.put("guestId", guestId);
			postData.put("ownerId", ownerId);
			postData.put("srcId", srcId);

			webView.loadUrl(Urls.getInstance().getFullWebUrl(
					"roomSource/toViewMyRoom")
					+ "?postStr="
					+ EncryptUtil.encryptBASE64(postData.toJSONString()));
		}
	}

	@Override
	public void onClick(View v) {

		// A view has one id, so at most one of the two branches runs.
		int vId = v.getId();
		if (vId == R.id.top_menu_back) {
			roomPlugin.toggleMyRoomDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if (vId == R.id.top_menu_email) {
			// The dot is hidden locally before the messages open. Only initAlertTip can show it
			// again, and that runs only when the view is created anew.
			redDotImage.setVisibility(View.GONE);
			roomPlugin.toggleRoomClientMsgFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false) {
			// The page is reloaded on every reshow so that it follows the current parameter map,
			// and an analytics page is started.
			if (initFlag) {
				loadWebPage();
				MobclickAgent.onPageStart("MyRoomDetailFragment");
			}
		} else {
			MobclickAgent.onPageEnd("MyRoomDetailFragment");
		}
	}
}
