/*
 * Stand-in for xUtils' RequestParams (see HttpUtils): query parameters for GET, body parameters
 * (and file parts) for POST, in the order they were added.
 */
package com.priteno.xutils.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<String[]> queryStringParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] {name, value});
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] {name, value});
	}

	/** A file part: the body goes out as multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** Each key becomes one body parameter; an array or object value is sent as its JSON text. */
	public void addBodyParameter(JSONObject json) {
		for (Map.Entry<String, Object> entry : json.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			String text = value instanceof JSONArray || value instanceof JSONObject
					? JSONObject.toJSONString(value) : String.valueOf(value);
			addBodyParameter(entry.getKey(), text);
		}
	}

	public List<String[]> getQueryStringParams() {
		return queryStringParams;
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
