/*
 * Contract the discover fragments use to reach their plugin: the main activity's shared HTTP,
 * database and image helpers, a map carrying data between pages (the detail page reads knowledgeId
 * from it), and open/close switches for search and detail.
 */
package com.priteno.weifang.discover;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

public interface DiscoverPluginI extends FunPluginI {
	HttpUtils getHttpUtils();
	DbUtils getDbUtils();
	BitmapUtils getBitmapUtils();
    /**
     * 设置跳转数据，主要存放某个具体业务对象编号
     * 
     * @param param
     */
    public void setParamMap(Map<String, Object> param);

    /**
     * 获取跳转数据
     */
    public Map<String, Object> getParamMap();
	
	void toggleRepaireSearchFragment(int statu);
	void toggleRepaireDetailFragment(int statu);
}
