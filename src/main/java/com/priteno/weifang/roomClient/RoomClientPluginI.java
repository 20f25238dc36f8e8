/*
 * Declares what the room-client screens may call on their plugin: the HTTP, database and bitmap
 * helpers, a parameter map passed between screens, and one open/close toggle per screen.
 */
package com.priteno.weifang.roomClient;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

public interface RoomClientPluginI extends FunPluginI {

	/**
	 * 获得网络请求设备
	 * @return HttpUtils
	 */
	public HttpUtils getHttpUtils();
	
	public DbUtils getDbUtils();
	
	public BitmapUtils getBitmapUtils();
	
	/**
	 * Each toggle opens its screen when given Constants.DEFAULTS.OPEN_FRAGMENT; any other value
	 * closes it.
	 */
	public void toggleRoomClientFragment(int statu);
	
	public void setParamMap(Map<String,Object> param);
	
	public Map<String,Object> getParamMap();
	
	public void toggleRoomClientSearchFragment(int statu);
	
	public void toggleRoomClientDetailFragment(int statu);
	
	public void toggleRoomClientLatestBillFragment(int statu);
	
	public void toggleRoomClientBillHistoryListFragment(int statu);
	
	public void toggleRoomClientBillDetailFragment(int statu);
	
    public void toggleRoomClientMsgFragment(int statu);
    
    public void toggleRoomClientEditFragment(int statu);
    
    public void toggleRoomClientDetail4MsgFragment(int statu);
}
