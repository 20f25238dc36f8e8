/*
 * Contract through which the repair fragments reach the plugin's shared HTTP, database and image
 * helpers, hand over search parameters, and open or close the search and detail screens.
 */
package com.priteno.weifang.repairement;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

public interface RepairementPluginI extends FunPluginI {

	HttpUtils getHttpUtils();
	
	DbUtils getDbUtils();
	
	BitmapUtils getBitmapUtils();
	
	void setParamMap(Map<String, Object> param);

	Map<String, Object> getParamMap();

	void toggleRepaireSearchFragment(int statu);

	void toggleRepaireDetailFragment(int statu);
	
}
