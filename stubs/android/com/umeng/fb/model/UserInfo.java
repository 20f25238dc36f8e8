/*
 * Plain stand-in for the Umeng feedback service (an outside service that is not rebuilt here):
 * the user's contact entries (see FeedbackAgent).
 */
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

	private Map<String, String> contact = new HashMap<String, String>();

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
