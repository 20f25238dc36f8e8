/*
 * Keeps the registry of feature plugins and tracks which one fills the main activity.
 * initFunPluginsManagerContext stores the application context and loads the class names listed
 * under a config key. Each class is built by reflection through its constructor that takes that
 * context, then keyed by its tag, with its list position as menu index. getFunMenuData turns the
 * plugins into sorted menu rows and makes the first row's tag the default.
 * loadPluginToMainActivity and unloadPluginFromMainActivity swap the current plugin through
 * curFunTag.
 */
package com.priteno.core.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.priteno.core.configs.Constants;
import com.priteno.core.interfaces.FunPluginI;
import com.priteno.core.interfaces.MainActivityContextI;
import com.priteno.core.interfaces.OcAppContextI;
import com.priteno.core.interfaces.PlugInManagerContextI;
import com.priteno.core.utils.CommonLog;
import com.priteno.core.utils.LogFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FrameManager implements PlugInManagerContextI{
	
	private static final CommonLog log = LogFactory.createLog("FunPluginsManager");
	
	/**
	 * Created lazily; every getInstance caller shares this plugin map and current tag.
	 */
	private static FrameManager mInstance;
	
	/**
	 * Keyed by plugin tag; a later plugin with the same tag replaces the earlier one.
	 */
	private Map<String, FunPluginI> pluginsMap = new HashMap<String, FunPluginI>();
	
	/**
	 * Tag of the plugin whose main fragment is loaded; null when none is.
	 */
	private String curFunTag;
	private String defaultOpenTag;
	private OcAppContextI mContext;

	public static FrameManager getInstance(){
		if(mInstance == null)
			mInstance = new FrameManager();
		return mInstance;
	}
	
	public void initFunPluginsManagerContext(OcAppContextI appContext){
		this.mContext = appContext;
		loadPluginsFormXml("mainFunmodel");
	}

	public void loadPluginsFormXml(String funModel) {
		// Clearing first makes a reload replace the registry, and a missing key leaves it empty.
		pluginsMap.clear();
		// The config value must be a String array of fully qualified class names; any other type
		// throws ClassCastException here.
		String[] fmenuRes = (String[]) mContext.getLocalConfigMapper().get(funModel);
		if (fmenuRes == null || fmenuRes.length <= 0)
			return;
		for (int i=0; i<fmenuRes.length; i++) {
			FunPluginI plugin = createPlugin(fmenuRes[i]);
			if (plugin != null) {
				pluginsMap.put(plugin.getTag(), plugin);
				// The index is the position in the config array, not in the map, so a skipped
				// entry leaves a gap: with three names and the second failing, the indexes are 0
				// and 2.
				plugin.setMenuIndex(i);
			}
		}
	}
	
	/**
	 * Returns null after logging on any reflection failure, and the caller skips it. The class
	 * needs a constructor taking exactly OcAppContextI; setAccessible lets a non-public one be
	 * used. Exceptions thrown inside that constructor arrive wrapped in InvocationTargetException.
	 */
	private <T> T createPlugin(String classFullPath) {
		Class<?> c = null;
		try {
			c = Class.forName(classFullPath);
		} catch (ClassNotFoundException e) {
			log.error(e);
		}
		if (c == null)
			return null;
		try {
			Constructor<?> constructor = c.getDeclaredConstructor(OcAppContextI.class);
			constructor.setAccessible(true);
			try {
				return (T) constructor.newInstance(mContext);
			} catch (IllegalArgumentException e) {
				log.error(e);
			} catch (InstantiationException e) {
				log.error(e);
			} catch (IllegalAccessException e) {
				log.error(e);
			} catch (InvocationTargetException e) {
				log.error(e);
			}
		} catch (NoSuchMethodException e) {
			log.error(e);
		}
		return null;
	}
	
	public List<Map<String, Object>> getFunMenuData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// HashMap iteration order is unspecified, so the rows are sorted afterwards.
		Iterator<Entry<String, FunPluginI>> iter = pluginsMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, FunPluginI> entry = iter.next();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Constants.DEFAULTS.LIST_TEXT, entry.getValue().getCaption()); 
			map.put(Constants.DEFAULTS.LIST_IMAGEVIEW, entry.getValue().getFunMenuIcoImgResuorceCode());
			map.put(Constants.DEFAULTS.LIST_IMAGEVIEW_ACTIVE, entry.getValue().getFunMenuIcoImgActiveResuorceCode());
			map.put(Constants.DEFAULTS.LIST_TAG, entry.getValue().getTag()); 
			map.put(Constants.DEFAULTS.LIST_INDEX, entry.getValue().getMenuIndex());
			list.add(map);
		}
		Collections.sort(list, new FunMenuComparator());
		// An empty list leaves defaultOpenTag unchanged.
		if (list.size() > 0)
			setDefaultOpenTag(list.get(0).get(Constants.DEFAULTS.LIST_TAG).toString());
		return list;
	}
	
	public void setDefaultOpenTag(String defaultOpenTag){
		this.defaultOpenTag = defaultOpenTag;
	}
	
	public void loadPluginToMainActivity(MainActivityContextI mainActivityContextI, String plugInTag){
		// An unknown tag is ignored and the current plugin stays loaded.
		if (pluginsMap.containsKey(plugInTag)) {
			// Reloading the same tag skips the unload; switching tags unloads the old plugin's
			// fragments before the new one loads.
			if (curFunTag != null && !curFunTag.equals(plugInTag)) {
				unloadPluginFromMainActivity();
			}
			FunPluginI plugin = pluginsMap.get(plugInTag);
			// Set before loadMainFragment so the plugin's delegating methods can reach the
			// activity while it loads.
			plugin.setMainActivityContextI(mainActivityContextI);
			// curFunTag changes only on success. On false, any different previous plugin is
			// already unloaded, so no plugin is current.
			if (plugin.loadMainFragment()) {
				setCurFunTag(plugInTag);
			}
		}
	}
	
	public void unloadPluginFromMainActivity() {
		if (pluginsMap.containsKey(getCurFunTag())) {
			FunPluginI plugin = pluginsMap.get(getCurFunTag());
			plugin.unloadFragments();
			setCurFunTag(null);
		}
	}

	@Override
	public Fragment getCurrentFunPluginFragment() {
		// get returns null for a missing or null tag, so this yields null when nothing is loaded.
		FunPluginI plugin = pluginsMap.get(getCurFunTag());
		return plugin != null ? plugin.getActiveFragment() : null;
	}

	@Override
	public Intent createMainActivityIntent(Context context) {
		return null;
	}

	@Override
	public Bitmap getBitmapFormResId(int resid) {
		return null;
	}

	@Override
	public void clearBitmapCache() {
	}

	@Override
	public void clearAllCache() {
	}

	public String getCurFunTag() {
		return curFunTag;
	}

	public void setCurFunTag(String curFunTag) {
		this.curFunTag = curFunTag;
	}
	
	public String getDefaultOpenTag(){
		return defaultOpenTag;
	}
	
	public void destoryAllPlugins() {
		// Each plugin gets onUninstall before onDestory. The map still holds them afterwards, so
		// they stay registered.
		Iterator<Entry<String, FunPluginI>> iter = pluginsMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, FunPluginI> entry = iter.next();
			entry.getValue().onUninstall();
			entry.getValue().onDestory();
		}
		setCurFunTag(null);
	}
	
	public boolean openParentFragment() {
		FunPluginI plugin = pluginsMap.get(getCurFunTag());
		// No current plugin gives false, the same as the base plugin's default.
		return plugin != null ? plugin.openParentFragment() : false;
	}
	
}
