/*
 * Contract through which WatchDataFragment reaches its plugin: shared HTTP, database and bitmap
 * utilities, the parameter map that carries the chosen room source, and open/close toggles for
 * both child screens.
 */
package com.priteno.weifang.watchData;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

public interface WatchDataPluginI extends FunPluginI {
	
	public HttpUtils getHttpUtils();
	
	public BitmapUtils getBitmapUtils();
	
	public DbUtils getDbUtils();
	
	public void toggleRoomSourceSearchFragment(int openType);

	public void setParamMap(Map<String, Object> param);
	
	public Map<String, Object> getParamMap();
	
	public void toggleWatchDataFragment(int openType);
}
