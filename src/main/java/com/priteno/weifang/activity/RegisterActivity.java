/*
 * Registration screen: the user picks a role, enters a phone number, requests a verification code,
 * then submits phone, password, code and role. A code request POSTs the phone number; on success
 * it stores the returned checkId as the code field's tag, hides the request button and runs a
 * 60-second countdown before the button returns. Registering POSTs a JSON object built from the
 * fields, that checkId and the role, and closes the screen when the server reports success. Both
 * responses go through EncryptUtil.decryptBASE64 and are parsed as JSON with a success flag and an
 * optional msg. All clicks pass through one onClick that dispatches by view id.
 */
package com.priteno.weifang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.views.CheckBox;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backBtn;

    private Button registerBtn;
    private EditText telphone, passTxt;
    private TextView codeTipTxt, registerInfoText, isFangdong, isFangke;

    private CheckBox protocolChk;

    /**
     * Besides the typed code, this view's tag holds the checkId returned by the last successful
     * code request.
     */
    private EditText codeTxt;

    private HttpUtils httpUtils;
    /**
     * Created for each successful code request and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Exactly one of the two rows is meant to show at a time: the request button, or the countdown
     * tip while a code is pending.
     */
    private LinearLayout getcodeBtnLinear, codeTipLinear;

    /**
     * Role sent on registration: 1 after tapping is_fangdong, 0 after is_fangke. It defaults to 1
     * and is sent as the string "1" or "0".
     */
    private int isAgency = 1;

    /**
     * One lazily built HttpUtils is shared by the code and registration requests; no cookie store
     * is set here.
     */
    private HttpUtils getHttpUtils() {
        if (this.httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return this.httpUtils;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        backBtn = (LinearLayout) findViewById(R.id.top_menu_back);

        this.getcodeBtnLinear = (LinearLayout) this.findViewById(R.id.get_code_linear);
        this.codeTipLinear = (LinearLayout) this.findViewById(R.id.code_tip_linear);
        this.codeTipTxt = (TextView) this.findViewById(R.id.weifang_code_tip_txt);
        this.telphone = (EditText) this.findViewById(R.id.oc_telNum);
        this.passTxt = (EditText) this.findViewById(R.id.oc_password);
        this.codeTxt = (EditText) this.findViewById(R.id.weifang_code_txt);

        this.registerInfoText = (TextView) this.findViewById(R.id.register_information);
        this.registerInfoText.setOnClickListener(this);

        registerBtn = (Button) RegisterActivity.this
                .findViewById(R.id.oc_register_btn);
        protocolChk = (CheckBox) this.findViewById(R.id.protocol_check);

        backBtn.setOnClickListener(this);
        getcodeBtnLinear.setOnClickListener(this);
        registerBtn.setOnClickListener(this);


        isFangdong = (TextView) findViewById(R.id.is_fangdong);
        isFangke = (TextView) findViewById(R.id.is_fangke);

        isFangdong.setOnClickListener(this);
        isFangke.setOnClickListener(this);
    }

    /**
     * 手机号验证，仅校验长度为11位
     *
     * @param mobile
     * @return 验证通过返回true
     */
    private boolean isMobileNum(String mobile) {
        // Only the length is checked, so any 11 characters pass, digits or not; the caller checks
        // for blank input first.
        return mobile.length() == 11;
    }

    @Override
    public void onClick(View view) {
        // Separate ifs rather than else-if: the view ids differ, so at most one branch runs for a
        // given click.
        int argId = view.getId();

        if (argId == R.id.top_menu_back) {
            // finish() does not return from onClick, but the later branches test other ids and are
            // skipped.
            finish();
        }

        // The two role buttons swap orange and white styles, so the highlighted one always matches
        // isAgency.
        if (argId == R.id.is_fangdong) {
            isAgency = 1;
            isFangdong.setBackgroundResource(R.drawable.button_sub_orange_style);
            isFangdong.setTextColor(getResources().getColor(R.color.white));
            isFangke.setBackgroundResource(R.drawable.button_sub_white_style03);
            isFangke.setTextColor(getResources().getColor(R.color.default_black_color));
        }
        if (argId == R.id.is_fangke) {
            isAgency = 0;
            isFangke.setBackgroundResource(R.drawable.button_sub_orange_style);
            isFangke.setTextColor(getResources().getColor(R.color.white));
            isFangdong.setBackgroundResource(R.drawable.button_sub_white_style03);
            isFangdong.setTextColor(getResources().getColor(R.color.default_black_color));
        }

        if (argId == R.id.register_information) {
            startActivity(new Intent(RegisterActivity.this, RegisterInfomationActivity.class));
        }

        if (argId == R.id.get_code_linear) {
            String telNum = telphone.getText().toString();
            // A blank number shows the empty-phone hint; a non-blank one of the wrong length shows
            // the format hint. Neither sends a request.
            if (StringUtils.isNotBlank(telNum)) {
                if (isMobileNum(telNum)) {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("phone", telNum);

                    // 手机号中间位用*隐藏
                    String showTelNum = telNum.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                    // The tip text is set before the request is sent, but its row is only made
                    // visible once the server reports success.
                    codeTipTxt.setText(String.format(getResources().getString(R.string.register_code_sended_tip), showTelNum));

                    getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().getTelCode(), params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            LogUtils.d("start.....");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A blank decoded body is treated as a failed request, with the
                            // generic code error toast.
                            String result = EncryptUtil.decryptBASE64(responseInfo.result);
                            if (StringUtils.isNotBlank(result)) {
                                JSONObject jsonObj = JSON.parseObject(result);
                                if (jsonObj.getBoolean("success")) {
                                    RegisterActivity.this.codeTipLinear.setVisibility(View.VISIBLE);
                                    RegisterActivity.this.getcodeBtnLinear.setVisibility(View.GONE);

                                    String tip = getString(R.string.register_getcode_success);
                                    Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();

                                    // Saved on codeTxt so the registration branch can send it; a
                                    // later successful request overwrites it.
                                    String checkId = jsonObj.getJSONObject("data").getString("checkId");
                                    codeTxt.setTag(checkId);

                                    // Runs 60000 ms with 1000 ms ticks. Each tick shows the whole
                                    // seconds left by integer division; with 45300 ms left it
                                    // shows 45.
                                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            codeTipTxt.setText(String.format(getResources().getString(
                                                            R.string.register_to_regetcode),
                                                    (millisUntilFinished / 1000)
                                            ));
                                        }

                                        @Override
                                        public void onFinish() {
                                            // When the countdown ends, the tip row hides and the
                                            // request button returns, so a new code can be
                                            // requested.
                                            codeTipLinear.setVisibility(View.GONE);
                                            RegisterActivity.this.getcodeBtnLinear.setVisibility(View.VISIBLE);
                                        }
                                    };
                                    countDownTimer.start();
                                } else {
                                    String showTip = getString(R.string.register_getcode_error);
                                    // A non-blank server message replaces the default error text.
                                    String tip = jsonObj.getString("msg");
                                    if (StringUtils.isNotBlank(tip)) {
                                        showTip = tip;
                                    }
                                    Toast.makeText(RegisterActivity.this, showTip, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String tip = getString(R.string.register_getcode_error);
                                Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // On a network failure the request button is restored so the user can
                            // retry; no toast is shown.
                            codeTipLinear.setVisibility(View.GONE);
                            RegisterActivity.this.getcodeBtnLinear.setVisibility(View.VISIBLE);

                            LogUtils.e(error.toString());
                            LogUtils.e(msg);
                        }
                    });
                } else {
                    String tip = getString(R.string.register_phone_error_hint);
                    Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
                }
            } else {
                String tip = getString(R.string.register_phone_hint);
                Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
        }

        if (argId == R.id.oc_register_btn) {
            // Checks run in order (phone, password, code, agreement), and only the first failing
            // one shows its message. The phone length is not checked here.
            if (StringUtils.isNotBlank(telphone.getText().toString())) {
                if (StringUtils.isNotBlank(passTxt.getText().toString())) {
                    if (StringUtils.isNotBlank(codeTxt.getText().toString())) {
                        if (protocolChk.isCheck()) {
                            JSONObject userObj = new JSONObject();
                            // The tag is null if no code request has succeeded on this screen, so
                            // checkId is then sent as null.
                            userObj.put("checkId", codeTxt.getTag());
                            userObj.put("phone", telphone.getText().toString());
                            userObj.put("code", codeTxt.getText().toString());
                            userObj.put("password", passTxt.getText().toString());
                            // isAgency is appended to an empty string so the server receives it as
                            // text.
                            userObj.put("isAgency", isAgency + "");

                            RequestParams params = new RequestParams();
                            params.addBodyParameter(userObj);

                            getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().completeRegister(), params, new RequestCallBack<String>() {

                                @Override
                                public void onStart() {
                                    LogUtils.d("start.....");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // Same decode-and-parse path as the code request: a blank
                                    // result or success false gives an error toast, and a
                                    // non-blank msg replaces the default text.
                                    String result = EncryptUtil.decryptBASE64(responseInfo.result);
                                    if (StringUtils.isNotBlank(result)) {
                                        JSONObject jsonObj = JSON.parseObject(result);
                                        if (jsonObj.getBoolean("success")) {
                                            String tip = getString(R.string.register_success);
                                            Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
                                            // On success the screen closes and the user returns to
                                            // the previous activity.
                                            finish();
                                        } else {
                                            String showTip = getString(R.string.register_error_all);
                                            String tip = jsonObj.getString("msg");
                                            if (StringUtils.isNotBlank(tip)) {
                                                showTip = tip;
                                            }
                                            Toast.makeText(RegisterActivity.this, showTip, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        String tip = getString(R.string.register_error_all);
                                        Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    LogUtils.e(error.toString());
                                    LogUtils.e(msg);
                                    // Transport failures only log and toast; the form keeps its
                                    // contents for another try.
                                    Toast.makeText(RegisterActivity.this, getString(R.string.oc_net_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(RegisterActivity.this, "请同意注册协议", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String tip = getString(R.string.register_error03);
                        Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String tip = getString(R.string.register_error02);
                    Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
                }
            } else {
                String tip = getString(R.string.register_error01);
                Toast.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so it no longer updates this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
