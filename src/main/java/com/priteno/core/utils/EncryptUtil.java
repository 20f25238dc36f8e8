/*
 * Converts between text and Base64 of its UTF-8 bytes, the form in which server replies are
 * decoded elsewhere in the app.
 */
package com.priteno.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * <p>Description: [服务器协议的编码: UTF-8文本的Base64] </p>
 */
public class EncryptUtil {

	/**
	 * Base64解码为UTF-8文本; 空串或不是Base64时返回""
	 */
	public static String decryptBASE64(String key) {
		if (key == null || key.isEmpty()) {
			return "";
		}
		try {
			// Surrounding whitespace, such as a trailing newline, is trimmed before decoding.
			return new String(Base64.decode(key.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * UTF-8文本编码为一行Base64
	 */
	public static String encryptBASE64(String key) {
		// NO_WRAP keeps the result on one line; a null key throws.
		return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
