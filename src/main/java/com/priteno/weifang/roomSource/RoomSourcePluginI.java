/*
 * Contract that the fragments use to reach their plugin: shared HttpUtils, DbUtils and BitmapUtils
 * objects, open or close calls for the room, search and detail screens by status code, a shared
 * parameter map, and bottom-menu toggling.
 */
package com.priteno.weifang.roomSource;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

/**
 * 酒店房源插件模块入口接口
 */
public interface RoomSourcePluginI extends FunPluginI{
	
	/**
	 * 返回HttpUtils对象
	 */
	public HttpUtils getHttpUtils();
	/**
	 * 返回DbUtils对象
	 */
	public DbUtils getDbUtils();
	/**
	 * 返回BitmapUtils对象
	 */
	public BitmapUtils getBitmapUtils();
	
	public void toggleRoomSourceFragment(int status);
	
	public void toggleRoomSourceSearchFragment(int status);
	
	public void toggleRoomSourceDetailFragment(int status);
	
	public Map<String,Object> getParamMap();
	
	public void setParamMap(Map<String,Object> param);
	
	public void toggleBottomNavMenu(int statu);
}
