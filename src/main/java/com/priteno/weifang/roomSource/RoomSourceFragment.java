/*
 * Edits a room source through a form of seven text fields. The save button posts their text as one
 * JSON object to the updateRoomSourceInfo URL using the plugin's HTTP client. The reply is decoded
 * with EncryptUtil.decryptBASE64 and then parsed as JSON. On success the fragment shows a toast,
 * hands the plugin a parameter map with updateSuccess set to true, and asks the plugin to close
 * it. The back button closes without saving.
 */
package com.priteno.weifang.roomSource;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.StorageManager;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ValidFragment")
public class RoomSourceFragment extends Fragment implements View.OnClickListener{
    private LinearLayout backBtnLinear;
    private LinearLayout saveBtnLinear;
    private EditText roomSourceTxt;
    private EditText buildingTxt;
    private EditText unitTxt;
    private EditText noTxt;
    private EditText roomTxt;
    private EditText hallTxt;
    private EditText toiletTxt;
    /**
     * Set once onCreateView has built the form, so page-start analytics are only reported after
     * the views exist.
     */
    private boolean initFlag = false;
    private RoomSourcePluginI roomPlugin;
    
    public RoomSourceFragment(RoomSourcePluginI roomPlugin) {
        super();
        this.roomPlugin = roomPlugin;
    }

    @SuppressLint("JavascriptInterface") 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.room_source_page,null);
        backBtnLinear = (LinearLayout)mView.findViewById(R.id.top_menu_back);
        backBtnLinear.setOnClickListener(this);
        roomSourceTxt = (EditText)mView.findViewById(R.id.room_source_name);
        buildingTxt = (EditText)mView.findViewById(R.id.room_source_building);
        unitTxt = (EditText)mView.findViewById(R.id.room_source_unit);
        noTxt = (EditText)mView.findViewById(R.id.room_source_no);
        roomTxt = (EditText)mView.findViewById(R.id.room_source_room);
        hallTxt = (EditText)mView.findViewById(R.id.room_source_hall);
        toiletTxt = (EditText)mView.findViewById(R.id.room_source_toilet);
        saveBtnLinear = (LinearLayout)mView.findViewById(R.id.top_menu_save);
        saveBtnLinear.setOnClickListener(this);
        initFlag = true;
        return mView;
    }




    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, but a click carries one id, so at most one branch runs.
        int vId = v.getId();
        if (vId == R.id.top_menu_back) {
            roomPlugin.toggleRoomSourceFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
        }
        if (vId == R.id.top_menu_save) {
            // Field text is read at click time. Empty fields are sent as empty strings rather than
            // left out, and nothing is validated before the request.
            RequestParams params = new RequestParams();
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("name", roomSourceTxt.getText().toString());
            jsonParam.put("building", buildingTxt.getText().toString());
            jsonParam.put("unit", unitTxt.getText().toString());
            jsonParam.put("no", noTxt.getText().toString());
            jsonParam.put("room", roomTxt.getText().toString());
            jsonParam.put("hall", hallTxt.getText().toString());
            jsonParam.put("toilet", toiletTxt.getText().toString());
            // All seven values travel together in the single JSONObject given to addBodyParameter.
            params.addBodyParameter(jsonParam);
            roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().updateRoomSourceInfo(), params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }
    
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
    
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A blank decoded reply, including an empty body, ends the callback with no
                    // toast and no change to the plugin.
                    String result = EncryptUtil.decryptBASE64(responseInfo.result);
                    if (StringUtils.isNotBlank(result)) {
                        try {
                            JSONObject jsonObj = JSON.parseObject(result);
                            // On the failure branch, the toast comes first; then the server's
                            // errorCode goes to the plugin's re-login check, with SplashActivity
                            // as the target class.
                            if (jsonObj.getBoolean("success")) {
                                Toast.makeText(RoomSourceFragment.this.getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                                Map<String, Object> param = new HashMap<String, Object>();
                                param.put("updateSuccess", true);
                                // The map is handed over before the close request, so the flag is
                                // already in the plugin when it switches fragments.
                                roomPlugin.setParamMap(param);
                                roomPlugin.toggleRoomSourceFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
                            } else {
                                Toast.makeText(RoomSourceFragment.this.getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                                roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, followed by
                            // StorageManager.deleteAllImages; no toast is shown.
                            e.printStackTrace();
                            StorageManager.deleteAllImages();
                        }
                    }
                }
    
                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failures show the oc_net_error string through the plugin's toast
                    // helper. The form keeps its text, so save can be pressed again.
                    String tip = RoomSourceFragment.this.getActivity().getString(R.string.oc_net_error);
                    roomPlugin.showToastMsg(tip);
                }
            });
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only page-start waits for initFlag; page-end is reported whenever the fragment is
            // hidden.
            if (initFlag) {
                MobclickAgent.onPageStart("RoomSourceFragment");
            }
        }else{
            MobclickAgent.onPageEnd("RoomSourceFragment"); 
        }
    }
}
