/*
 * Creates a new CommonLog for the tag on every call; nothing is cached.
 */
package com.priteno.core.utils;

/**
 * <p>Description: [日志工厂] </p>
 */
public class LogFactory {

	public static CommonLog createLog(String tag) {
		return new CommonLog(tag);
	}
}
