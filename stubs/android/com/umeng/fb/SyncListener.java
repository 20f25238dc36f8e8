/*
 * Plain stand-in for the Umeng feedback service (an outside service that is not rebuilt here):
 * the listener that Conversation.sync reports to (see FeedbackAgent).
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	void onReceiveDevReply(List<Reply> devReplies);

	void onSendUserReply(List<Reply> userReplies);
}
