/*
 * Plain stand-in for the Umeng feedback service (an outside service that is not rebuilt here):
 * the default conversation, kept in memory (see FeedbackAgent). sync marks the replies not yet
 * sent as sent and hands them to the listener's onSendUserReply on the main thread; no reply of
 * the developer ever comes back.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<Reply> replies = new ArrayList<Reply>();

	public void addUserReply(String content) {
		Reply reply = new Reply();
		reply.content = content;
		reply.status = Reply.STATUS_NOT_SENT;
		replies.add(reply);
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSendUserReply(sent);
			}
		});
	}
}
