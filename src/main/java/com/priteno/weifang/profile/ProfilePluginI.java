package com.priteno.weifang.profile;

import com.priteno.core.interfaces.FunPluginI;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.Map;

/**
 * Used by the profile pages to reach their plugin. In ProfilePlugin, each toggle takes 0 to show
 * its page and any other value to close it and return to the profile page.
 */
public interface ProfilePluginI extends FunPluginI{
	HttpUtils getHttpUtils();
	DbUtils getDbUtils();
	BitmapUtils getBitmapUtils();
	/**
	 * 切换setting页面
	 * @param statu
	 */
	void toggleSettingFragment(int statu);
	/**
	 * 切换反馈信息
	 * @param statu
	 */
	void toggleFeedBackFragment(int statu);
	/**
	 * 切换aboutus信息
	 * @param statu
	 */
	void toggleAboutUsFragment(int statu);
	/**
	 * 切换help信息
	 * @param statu
	 */
	void toggleHelpFragment(int statu);
	/**
	 * 刷新bottomMenu
	 */
	void reloadBottomMenu();
	/**
	 * 设置参数
	 * @param param
	 */
	void setParamMap(Map<String,Object>param);
	/**
	 * 获取参数
	 * @return
	 */
	Map<String,Object> getParamMap();
}
