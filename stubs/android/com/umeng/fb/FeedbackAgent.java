/*
 * Plain stand-in for the Umeng feedback service (an outside service that is not rebuilt here):
 * the default conversation is kept in memory; nothing is sent anywhere.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private final Conversation conversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	/** Nothing is sent, so the contact goes nowhere. */
	public void setUserInfo(UserInfo info) {
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}
}
