/*
 * Plain stand-in for the Umeng feedback service (an outside service that is not rebuilt here):
 * one message of a conversation and whether it has been sent (see FeedbackAgent).
 */
package com.umeng.fb.model;

public class Reply {

	public static final String STATUS_NOT_SENT = "not_sent";
	public static final String STATUS_SENT = "sent";

	public String content;
	public String status;
}
