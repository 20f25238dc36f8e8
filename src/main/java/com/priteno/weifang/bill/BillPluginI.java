/*
 * Contract the bill fragments use to reach their plugin: the main activity's shared HTTP, database
 * and image helpers, a map passing data between pages, and open/close switches for the history
 * list and detail pages, taking Constants.DEFAULTS.OPEN_FRAGMENT or CLOSE_FRAGMENT.
 */
package com.priteno.weifang.bill;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

public interface BillPluginI extends FunPluginI {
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
	
	void toggleRoomClientBillHistoryListFragment(int statu);
	void toggleRoomClientBillDetailFragment(int statu);
}
