/*
 * Shows the registration notice page in a WebView with its own title bar. onCreate sets the title,
 * enables JavaScript and loads registerInformation.html through Urls.getFullWebUrl; the back
 * button closes the screen.
 */
package com.priteno.weifang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteno.core.configs.Urls;
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.weifang.R;
import com.priteno.xutils.HttpUtils;

public class RegisterInfomationActivity extends BaseActivity {
    private LinearLayout backBtn;
    private WebView webView;

    private HttpUtils httpUtils;

    private TextView topTitle;

    private HttpUtils getHttpUtils() {
        if (this.httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return this.httpUtils;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview_detail);

        backBtn = (LinearLayout) this.findViewById(R.id.top_menu_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.main_webview);
        // Set before loadUrl, so scripts on the page run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);

        topTitle = (TextView) this.findViewById(R.id.top_title);
        topTitle.setText("注册须知");


        webView.loadUrl(Urls.getInstance().getFullWebUrl("html/registerInformation.html"));
    }
}
