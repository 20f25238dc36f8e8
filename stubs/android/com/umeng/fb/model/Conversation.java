/*
 * Plain stand-in for the Umeng feedback service (an outside service that is not rebuilt here):
 * the default conversation, kept on the device (see FeedbackAgent). sync marks the replies not
 * yet sent as sent and hands them to the listener's onSendUserReply on the main thread; no reply
 * of the developer ever comes back.
 */
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private static final String REPLIES = "default_conversation";

	private final SharedPreferences store;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(SharedPreferences store) {
		this.store = store;
		replies.addAll(JSON.parseArray(store.getString(REPLIES, "[]"), Reply.class));
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		Reply reply = new Reply();
		reply.content = content;
		reply.status = Reply.STATUS_NOT_SENT;
		reply.created_at = System.currentTimeMillis();
		replies.add(reply);
		save();
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		save();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSendUserReply(sent);
			}
		});
	}

	private void save() {
		store.edit().putString(REPLIES, JSON.toJSONString(replies)).commit();
	}
}
