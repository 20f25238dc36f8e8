/*
 * Edit version of the tenant form. It reuses the parent's layout, fields and save logic, then
 * renames the page, takes the tenant id from the plugin's parameter map and loads that tenant into
 * the form. Because roomClientId is now set, the parent's save sends it as the id. Closing hands
 * the id and the saved flag back through the parameter map and closes the edit fragment instead of
 * the add fragment.
 */
package com.priteno.weifang.roomClient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: RoomClientEditFragment
 * @Description: 编辑房客页: 从详情页打开, 表单同添加房客, 带id保存后回到详情页
 * 
 */
@SuppressLint("ValidFragment")
public class RoomClientEditFragment extends RoomClientFragment {

	public RoomClientEditFragment(RoomClientPluginI roomPlugin) {
		super(roomPlugin);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent must build the views first, because setPageTitle and fillForm write into
		// them.
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		setPageTitle("编辑房客");
		if (roomPlugin.getParamMap() != null) {
			// Without a parameter map, roomClientId stays null.
			roomClientId = (String) roomPlugin.getParamMap().get("roomClientId");
		}
		// fillForm also takes the loaded values as the saved snapshot, so leaving an unchanged
		// form does not prompt.
		loadRoomClientInfo();
		return mView;
	}

	/**
	 * 加载房客信息填入表单
	 */
	private void loadRoomClientInfo() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", roomClientId);
		send(HttpRequest.HttpMethod.GET, Urls.getInstance().queryGuestInfo(), params, "加载房客信息失败",
				new DataHandler() {
					@Override
					public void handle(JSONObject data) {
						fillForm(data);
					}
				});
	}

	/**
	 * 回到详情页; 保存过时详情页重新加载
	 */
	@Override
	protected void closePage(boolean saved) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Always sent, true or false; the parent sets a map only after a save.
		param.put("updateSuccess", saved);
		param.put("roomClientId", roomClientId);
		roomPlugin.setParamMap(param);
		roomPlugin.toggleRoomClientEditFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
	}
}
