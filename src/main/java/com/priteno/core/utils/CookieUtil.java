/*
 * Stores cookies as a JSON array string in a private SharedPreferences file and reads them back.
 * saveCookies replaces the whole stored list with what the HttpUtils store holds. getCookies
 * rebuilds a new CookieStore from that list. The two value getters read the stored list directly,
 * so they show the last save rather than live cookies.
 */
package com.priteno.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.priteno.xutils.HttpUtils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

/**
 * <p>Description: [登录Cookie的保存与恢复: 保存在SharedPreferences中] </p>
 */
public class CookieUtil {

	private static final String COOKIE_SHARE = "cookie_share_prefrence";
	private static final String COOKIES = "cookies";

	/**
	 * 登录成功后把该HttpUtils持有的Cookie立即保存
	 */
	public static void saveCookies(Context context, HttpUtils http) {
		CookieStore store = http.getCookieStore();
		// Each entry keeps only the uri, name, value, path and domain; other cookie attributes are
		// not written.
		JSONArray cookies = new JSONArray();
		for (URI uri : store.getURIs()) {
			for (HttpCookie cookie : store.get(uri)) {
				JSONObject item = new JSONObject();
				item.put("uri", uri.toString());
				item.put("name", cookie.getName());
				item.put("value", cookie.getValue());
				item.put("path", cookie.getPath());
				item.put("domain", cookie.getDomain());
				cookies.add(item);
			}
		}
		// commit writes synchronously, so the list is stored before the method returns; an empty
		// store saves "[]".
		context.getSharedPreferences(COOKIE_SHARE, Context.MODE_PRIVATE).edit().putString(COOKIES, cookies.toJSONString()).commit();
	}

	/**
	 * 恢复保存的Cookie, 交给HttpUtils.configCookieStore
	 */
	public static CookieStore getCookies(Context context) {
		// Each call builds its store from a new CookieManager, so every call returns its own
		// store.
		CookieStore store = new CookieManager().getCookieStore();
		for (Object o : savedCookies(context)) {
			JSONObject item = (JSONObject) o;
			HttpCookie cookie = new HttpCookie(item.getString("name"), item.getString("value"));
			cookie.setPath(item.getString("path"));
			cookie.setDomain(item.getString("domain"));
			// Version 0 marks these as Netscape-style cookies.
			cookie.setVersion(0);
			// Re-added under the URI they were saved with.
			store.add(URI.create(item.getString("uri")), cookie);
		}
		return store;
	}

	/**
	 * 某个Cookie的值, 没有时为null
	 */
	public static String getCookieValue(Context context, String name) {
		for (Object o : savedCookies(context)) {
			JSONObject item = (JSONObject) o;
			// The first stored entry with that name wins; name must not be null.
			if (name.equals(item.getString("name"))) {
				return item.getString("value");
			}
		}
		return null;
	}

	/**
	 * 全部Cookie拼成一个串: name=value; name2=value2
	 */
	public static String getCookieValues(Context context) {
		StringBuilder sb = new StringBuilder();
		for (Object o : savedCookies(context)) {
			JSONObject item = (JSONObject) o;
			// The separator goes only between entries, e.g. a=1 and b=2 give "a=1; b=2", and no
			// saved cookies give "".
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(item.getString("name")).append('=').append(item.getString("value"));
		}
		return sb.toString();
	}

	private static JSONArray savedCookies(Context context) {
		SharedPreferences share = context.getSharedPreferences(COOKIE_SHARE, Context.MODE_PRIVATE);
		// A missing key reads as "[]", which parses to an empty array.
		JSONArray cookies = JSON.parseArray(share.getString(COOKIES, "[]"));
		// A null parse result becomes an empty array, so callers can always iterate.
		return cookies != null ? cookies : new JSONArray();
	}
}
