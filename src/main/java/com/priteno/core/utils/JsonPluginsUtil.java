/*
 * Thin wrapper over fastjson that parses a JSON array string into a list of beans of the given
 * class.
 */
package com.priteno.core.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * <p>Description: [JSON与JavaBean转换] </p>
 */
public class JsonPluginsUtil {

	/**
	 * JSON数组文本转为Bean列表, 按字段名赋值
	 */
	public static <T> List<T> jsonToBeanList(String jsonString, Class<T> beanClass) {
		return JSON.parseArray(jsonString, beanClass);
	}
}
