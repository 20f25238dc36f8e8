/*
 * Logger bound to one tag; error writes a throwable's text and stack trace at error level.
 */
package com.priteno.core.utils;

import android.util.Log;

/**
 * <p>Description: [带标签的日志] </p>
 */
public class CommonLog {

	private String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void error(Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
