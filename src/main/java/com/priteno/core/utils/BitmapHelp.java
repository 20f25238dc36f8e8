/*
 * Lazily creates one BitmapUtils and hands that same instance to every caller.
 */
package com.priteno.core.utils;

import android.content.Context;

import com.priteno.xutils.BitmapUtils;

/**
 * <p>Description: [全局共用一个BitmapUtils] </p>
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	/**
	 * Synchronized so that two first calls cannot create two instances; only the first call's
	 * context is used.
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
