/*
 * Declares what the repair fragments need from their plugin: the shared HTTP, database and bitmap
 * helpers, the parameter map passed between pages, and one call that opens or closes the repair
 * form.
 */
package com.priteno.weifang.guestRepairement;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

public interface RepairementPluginI extends FunPluginI {

	public HttpUtils getHttpUtils();

	public DbUtils getDbUtils();

	public BitmapUtils getBitmapUtils();
	
	public void setParamMap(Map<String, Object> param);

	public Map<String, Object> getParamMap();
	
	public void toggleRepairementFragment(int forward);

}
