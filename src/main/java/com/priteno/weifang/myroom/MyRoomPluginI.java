/*
 * Contract the room fragments rely on: shared helpers, a param map passed between fragments, and
 * open or close toggles for the detail and message fragments.
 */
package com.priteno.weifang.myroom;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

public interface MyRoomPluginI extends FunPluginI {

	public HttpUtils getHttpUtils();
	public DbUtils getDbUtils();
	public BitmapUtils getBitmapUtils();
	public void setParamMap(Map<String, Object> param);
	public Map<String, Object> getParamMap();
	public void toggleRoomClientMsgFragment(int statu);
	public void toggleMyRoomDetailFragment(int statu);
	
}
