/*
 * Application object that prepares shared app-wide state at process start and exposes it through
 * OcAppContextI. onCreate installs the crash handler first, so failures in the later steps can
 * reach it. It then gives Urls its base and web roots from string resources and fills the local
 * config map. Only after that does it hand itself to FrameManager. Callers read the config map and
 * the FrameManager instance back through the getters.
 */
package com.priteno.weifang.app;

import android.app.Application;

import com.priteno.core.configs.Urls;
import com.priteno.core.framework.FrameManager;
import com.priteno.core.interfaces.OcAppContextI;
import com.priteno.core.interfaces.PlugInManagerContextI;
import com.priteno.weifang.R;

import java.util.HashMap;

/**
 * <p>Description: [Application的Context] </p>
 */
public class OcApplicationContext extends Application implements OcAppContextI{

	/**
	 * Keyed by "app_name", "mainFunmodel" and "clientFunModel"; the two model entries hold String
	 * arrays, not strings.
	 */
	private HashMap<String,Object> mLocalConfigMapper=new HashMap<String ,Object>();
	
	@Override
	public void onCreate() {
		super.onCreate();
	    AppCrashHandler crashHandler = AppCrashHandler.getInstance(); 
        crashHandler.init(getApplicationContext());
		Urls.getInstance().initUrlsContext(getResources().getString(R.string.baseurl));
		Urls.getInstance().initWebUrlsContext(getResources().getString(R.string.weburl));
		// Runs before FrameManager gets this context, so the config entries already exist by then.
		loadLocalConfig();
		FrameManager.getInstance().initFunPluginsManagerContext(this);
	}
	
	//初始化一下本地配置
	private void loadLocalConfig(){
		mLocalConfigMapper.put("app_name", getResources().getString(R.string.app_name));
		mLocalConfigMapper.put("mainFunmodel",getResources().getStringArray(R.array.mainFunmodel));
		mLocalConfigMapper.put("clientFunModel", getResources().getStringArray(R.array.clientFunModel));
	}
	
	@Override
	public HashMap<String, Object> getLocalConfigMapper() {
		// Returns the live map itself, so changes made by a caller are seen by every other reader.
		return mLocalConfigMapper;
	}
	
	//返回Application
	@Override
	public Application getApplication(){
		return this;
	}
	
	//返回管理器的Context
	@Override
	public PlugInManagerContextI getPlugInManagerContext() {
		return FrameManager.getInstance();
	}

}
