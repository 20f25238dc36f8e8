/*
 * Plain stand-in for the Umeng feedback service (an outside service that is not rebuilt here):
 * the user's contact and the default conversation are kept on the device (the app's
 * SharedPreferences "umeng_feedback"); nothing is sent anywhere.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAgent {

	private static final String USER_INFO = "user_info";

	private final SharedPreferences store;

	public FeedbackAgent(Context context) {
		this.store = context.getApplicationContext().getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	public void setUserInfo(UserInfo info) {
		store.edit().putString(USER_INFO, JSON.toJSONString(info.getContact())).commit();
	}

	public UserInfo getUserInfo() {
		UserInfo info = new UserInfo();
		String saved = store.getString(USER_INFO, null);
		if (saved != null) {
			Map<String, String> contact = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : JSON.parseObject(saved).entrySet()) {
				contact.put(e.getKey(), String.valueOf(e.getValue()));
			}
			info.setContact(contact);
		}
		return info;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(store);
	}
}
