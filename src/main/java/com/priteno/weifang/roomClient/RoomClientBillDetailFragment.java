/*
 * Shows a bill's detail as a server-rendered page inside a WebView, with a back button that asks
 * the hosting plugin to close the fragment. onCreateView configures the WebView, registers a
 * JavaScript bridge whose showBillMsg turns page messages into toasts, and then loads the page.
 * The bill id and query type are read from the plugin's parameter map on every load. The fragment
 * is shown and hidden rather than recreated, so onHiddenChanged reloads the page each time it
 * becomes visible and marks page start and end for Umeng analytics.
 */
package com.priteno.weifang.roomClient;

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
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The plugin arrives as a constructor argument, and the annotation silences the lint check against
 * non-default fragment constructors.
 */
@SuppressLint("ValidFragment")
public class RoomClientBillDetailFragment extends Fragment implements View.OnClickListener {
    private LinearLayout backBtnLinear;
    private RoomClientPluginI roomPlugin;
    private WebView webView = null;
    /**
     * Set once the WebView exists; onHiddenChanged checks it so that a reload never runs before
     * onCreateView.
     */
    private boolean initFlag = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; bridge calls arrive on a
     * WebView background thread and are posted here to show the toast.
     */
    private Handler mHandler = new Handler();

    public RoomClientBillDetailFragment(RoomClientPluginI roomPlugin) {
        this.roomPlugin = roomPlugin;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.room_client_bill_detail_page, null);
        backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
        backBtnLinear.setOnClickListener(this);
        /**
         * 初始化webView
         */
        webView = (WebView) mView.findViewById(R.id.main_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(new WebChromeClient());
        initFlag = true;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link navigation stays inside this WebView instead of opening an external
                // browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
// 通过addJavascriptInterface()将Java对象映射到JS对象
        webView.addJavascriptInterface(new Object() {
            // Page script reaches this method as jsInterface.showBillMsg, and the message is shown
            // as a short toast.
            @JavascriptInterface
            public void showBillMsg(final boolean flag,final String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }, "jsInterface");
        loadWebPage();
        return mView;
    }

    private void loadWebPage() {
        final Map<String, Object> param = roomPlugin.getParamMap();
        // A null map loads nothing, so the previous page stays in place.
        if (param != null) {
            String billId = (String) param.get("billId");
            String cookies = CookieUtil.getCookieValues(getActivity());
            //拼装获取在线债券数据
            JSONObject postData = new JSONObject();
            // The request context travels in the URL: the cookies and equType 1 are wrapped in
            // JSON, Base64-encoded and appended as postStr.
            postData.put("cookie", cookies);
            postData.put("equType", 1);
//            1 获取普通债券详情   0 获取平均债券详情
            int queryType=(Integer)param.get("queryType");
            String pageUrl="";
            // A value of 0 selects the average-bill page and any other value the fixed-bill page;
            // for example, billId "B7" with queryType 0 loads
            // getFullWebUrl("roomClient/toViewRoomClientAvergeBillDetailInfo/B7") followed by
            // "?postStr=" and the encoded JSON.
            if(queryType==0){
                pageUrl="roomClient/toViewRoomClientAvergeBillDetailInfo/";
            }else{
                pageUrl="roomClient/toViewRoomClientFixedBillDetailInfo/";
            }
            webView.loadUrl(Urls.getInstance().getFullWebUrl(pageUrl + billId) + "?postStr="
                    + EncryptUtil.encryptBASE64(postData.toJSONString()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_menu_back) {
            // Closing is left to the plugin, which controls when this fragment is shown or hidden.
            roomPlugin.toggleRoomClientBillDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading on every show picks up whichever bill the plugin's parameter map now names.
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
