/*
 * Sorts menu entries, each a map, by the Integer stored under Constants.DEFAULTS.LIST_INDEX, so a
 * lower index comes first.
 */
package com.priteno.core.framework;

import com.priteno.core.configs.Constants;

import java.util.Comparator;
import java.util.Map;

/**
 * <p>Description: [底部菜单排序: 按插件在配置中的位置 "index" 升序] </p>
 */
public class FunMenuComparator implements Comparator<Map<String, Object>> {

	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		// Both values are cast without checks, so an entry that lacks the key or holds a
		// non-Integer throws during the sort.
		return ((Integer) lhs.get(Constants.DEFAULTS.LIST_INDEX)).compareTo((Integer) rhs.get(Constants.DEFAULTS.LIST_INDEX));
	}
}
