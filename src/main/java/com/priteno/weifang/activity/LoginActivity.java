/*
 * Signs a user in with account and password and records the session locally. On a tap,
 * checkLogined rejects blank fields, POSTs them, Base64-decodes the reply and parses it as JSON.
 * On success it saves cookies and writes the account, password, login flag and cookie-derived user
 * id, name and agency flag to the shared preference file. It then sets a LOGIN_RESULT true result
 * and opens MainActivity. Leaving through the back button or back key sets LOGIN_RESULT false
 * instead. Password recovery and registration are started for result from here.
 */
package com.priteno.weifang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {

    private TextView toRegisterText;

    private EditText username;

    private EditText password;

    private Button loginButton;

    private LinearLayout backBtn, findPasswordLinear;

    /**
     * Created eagerly and kept for the activity's life. The same instance that sends the login
     * request is handed to CookieUtil.saveCookies, so the cookies from that response can be
     * stored.
     */
    private HttpUtils http = new HttpUtils();

    /**
     * Holds the stored account, password, login flag and cookie-derived user data;
     * FindPasswordActivity writes the same keys.
     */
    private SharedPreferences mShare;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        backBtn = (LinearLayout) findViewById(R.id.top_menu_back);

        username = (EditText) findViewById(R.id.oc_userName);

        password = (EditText) findViewById(R.id.oc_password);

        loginButton = (Button) findViewById(R.id.oc_login_btn);

        toRegisterText = (TextView) findViewById(R.id.oc_register_txt);

        findPasswordLinear = (LinearLayout) findViewById(R.id.top_menu_find_password);

        // 增加登录用户名保存
        mShare = getSharedPreferences(Constants.USERSHARE.USHARE, MODE_PRIVATE);

        // Pre-fills the account from the last successful login or password reset; the empty
        // default leaves the field blank.
        if (StringUtils.isNotBlank(mShare.getString(Constants.USERSHARE.UID, ""))) {
            username.setText(mShare.getString(Constants.USERSHARE.UID, ""));
        }

        // 登陆返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The caller's LOGIN_REQUEST_CODE extra, or 0 if it is absent, is handed back as
                // the result code. LOGIN_RESULT false tells the caller the user left without
                // logging in.
                int requestCode = getIntent().getIntExtra(Constants.ACTIVITY_REQUEST.LOGIN_REQUEST_CODE, 0);
                Intent returnIntent = new Intent();
                returnIntent.putExtra(Constants.ACTIVITY_REQUEST.LOGIN_RESULT, false);
                setResult(requestCode, returnIntent);
                finish();
            }
        });

        // 找回密码
        findPasswordLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(LoginActivity.this,
                        FindPasswordActivity.class);
                i.putExtra(Constants.ACTIVITY_REQUEST.ACTIVITY_REQUEST_CODE, Constants.ACTIVITY_REQUEST.USER_FIND_PASSWORD);
                // Started for result with USER_FIND_PASSWORD; on success FindPasswordActivity
                // opens MainActivity itself.
                startActivityForResult(i, Constants.ACTIVITY_REQUEST.USER_FIND_PASSWORD);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        toRegisterText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent i = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                // Same pattern as password recovery, with USER_REGISTER used both as the extra and
                // as the request code.
                i.putExtra(Constants.ACTIVITY_REQUEST.ACTIVITY_REQUEST_CODE, Constants.ACTIVITY_REQUEST.USER_REGISTER);
                startActivityForResult(i, Constants.ACTIVITY_REQUEST.USER_REGISTER);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // All validation and the request itself happen in checkLogined.
                checkLogined();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so Umeng analytics can time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like the top back button: it reports LOGIN_RESULT false under the
            // caller's request code and then finishes. Other keys fall through to default
            // handling.
            int requestCode = getIntent().getIntExtra(Constants.ACTIVITY_REQUEST.LOGIN_REQUEST_CODE, 0);
            Intent returnIntent = new Intent();
            returnIntent.putExtra(Constants.ACTIVITY_REQUEST.LOGIN_RESULT, false);
            setResult(requestCode, returnIntent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void checkLogined() {
        // Account is checked before password, so only the first blank field is reported and no
        // request is sent.
        if (StringUtils.isBlank(username.getText().toString())) {
            String defaultToastMsg = getString(R.string.login_err_tip01);
            Toast.makeText(LoginActivity.this, defaultToastMsg,
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(password.getText().toString())) {
            String defaultToastMsg = getString(R.string.login_err_tip02);
            Toast.makeText(LoginActivity.this, defaultToastMsg,
                    Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userAccount", username.getText().toString());
            params.addBodyParameter("password", password.getText().toString());
            http.send(HttpRequest.HttpMethod.POST, Urls.getInstance().getLoginUrl(), params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The body is Base64-encoded JSON; a blank decode result skips every
                            // branch and shows no toast.
                            String result = EncryptUtil
                                    .decryptBASE64(responseInfo.result);

                            boolean flag = StringUtils.isNotBlank(result);
                            // Only a JSONException from parsing or field access is caught here; it
                            // is printed and the user sees no message.
                            try {
                                if (flag) {
                                    JSONObject jsonObj = JSON
                                            .parseObject(result);
                                    boolean succFlag = jsonObj
                                            .getBoolean("success");
                                    // On success, cookies are saved first because the
                                    // getCookieValue reads below take only the context, not this
                                    // HttpUtils.
                                    if (succFlag) {
                                        // 保存cookie
                                        CookieUtil.saveCookies(LoginActivity.this, http);
                                        // 获取用户信息
                                        final SharedPreferences.Editor editor = mShare
                                                .edit();
                                        // Stores the account and password as typed, not values
                                        // taken from the response.
                                        editor.putString(Constants.USERSHARE.UID,
                                                username.getText().toString());

                                        editor.putString(Constants.USERSHARE.UPASS,
                                                password.getText().toString());
                                        editor.putBoolean(Constants.USERSHARE.ULOGINRESULT,
                                                true);
                                        editor.putString(
                                                Constants.USERSHARE.USERID,
                                                CookieUtil.getCookieValue(LoginActivity.this, "userId"));
                                        editor.putString(
                                                Constants.USERSHARE.LOGIN_USER_NAME,
                                                CookieUtil.getCookieValue(LoginActivity.this, "userAccount"));
                                        // isAgency is cookie text, converted with Integer.parseInt
                                        // before it is stored as an int.
                                        editor.putInt(
                                                Constants.USERSHARE.USER_IS_AGENCY,
                                                Integer.parseInt(CookieUtil.getCookieValue(LoginActivity.this, "isAgency")));

                                        editor.commit();

                                        String defaultToastMsg = getString(R.string.login_success_tip);
                                        Toast.makeText(LoginActivity.this, defaultToastMsg,
                                                Toast.LENGTH_SHORT).show();

                                        // The result is set before MainActivity opens, so an
                                        // activity that started login for result gets LOGIN_RESULT
                                        // true under its own request code.
                                        int requestCode = getIntent().getIntExtra(Constants.ACTIVITY_REQUEST.LOGIN_REQUEST_CODE, 0);
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra(Constants.ACTIVITY_REQUEST.LOGIN_RESULT,
                                                true);
                                        setResult(requestCode, returnIntent);

                                        // After Login In
                                        openActivity(MainActivity.class, R.anim.fade_enter, R.anim.fade_exit);
                                        // Finishing after starting MainActivity takes the login
                                        // screen off the back stack.
                                        finish();
                                    } else {
                                        // A non-blank server msg replaces the default failure
                                        // text.
                                        String defaultToastMsg = getString(R.string.login_err_tip);
                                        if (StringUtils.isNotBlank(jsonObj.getString("msg"))) {
                                            defaultToastMsg = jsonObj.getString("msg");
                                        }

                                        Toast.makeText(LoginActivity.this,
                                                defaultToastMsg,
                                                Toast.LENGTH_SHORT).show();

                                        final SharedPreferences.Editor editor = mShare
                                                .edit();
                                        // A rejected login clears the stored login flag but keeps
                                        // the saved account and password.
                                        editor.putBoolean(Constants.USERSHARE.ULOGINRESULT,
                                                false);
                                        editor.commit();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Network-level failures only show the generic error and leave the
                            // stored login state unchanged.
                            Toast.makeText(LoginActivity.this, getString(R.string.oc_net_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
