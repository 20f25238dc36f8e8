/*
 * Shows one room-source record in a WebView. onCreateView builds the view, turns on JavaScript and
 * calls loadWebPage. loadWebPage reads roomSourceId from the plugin's shared parameter map, wraps
 * the cookies in a JSON object and loads a server page with that object as the postStr query
 * value. The page reloads each time the fragment is shown again, and the back button asks the
 * plugin to close the fragment.
 */
package com.priteno.weifang.roomSource;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

@SuppressLint("ValidFragment")
public class RoomSourceDetailFragment extends Fragment implements View.OnClickListener{
    private LinearLayout backBtnLinear;
    private WebView webView;
    private Handler mHandler = new Handler();
    private RoomSourcePluginI roomPlugin;
    /**
     * Guards the reload in onHiddenChanged: webView is only assigned in onCreateView, so a show
     * event before then must not call loadWebPage.
     */
    private boolean initFlag = false;
    
    public RoomSourceDetailFragment(RoomSourcePluginI roomPlugin) {
        super();
        this.roomPlugin = roomPlugin;
    }

    @SuppressLint("JavascriptInterface") 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.room_source_detail,null);
        backBtnLinear = (LinearLayout)mView.findViewById(R.id.top_menu_back);
        backBtnLinear.setOnClickListener(this);
        webView = (WebView)mView.findViewById(R.id.main_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        initFlag = true;
        loadWebPage();
        return mView;
    }

    private void loadWebPage() {
        Map<String, Object> param = roomPlugin.getParamMap();
        // With no parameter map nothing loads, and the WebView keeps whatever page it showed
        // before.
        if (param != null) {
            String roomSourceId = (String)param.get("roomSourceId");
            String cookies = CookieUtil.getCookieValues(getActivity());
            JSONObject postData = new JSONObject();
            postData.put("cookie",cookies);
            // Example: for roomSourceId 42, the path roomSource/toViewRoomSourceInfo/42 goes
            // through getFullWebUrl, then ?postStr= is appended with the encrypted text of
            // {"cookie": ...}.
            webView.loadUrl(Urls.getInstance().getFullWebUrl("roomSource/toViewRoomSourceInfo/" + roomSourceId) + "?postStr=" + EncryptUtil.encryptBASE64(postData.toJSONString()));
        }
    }
    
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_menu_back) {
            roomPlugin.toggleRoomSourceFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloading on each show picks up whatever roomSourceId is in the plugin's map at that
            // moment, not the one used when the view was created.
            if (initFlag) {
                loadWebPage();
                MobclickAgent.onPageStart("RoomSourceDetailFragment");
            }
        }else{
            MobclickAgent.onPageEnd("RoomSourceDetailFragment"); 
        }
    }

}
