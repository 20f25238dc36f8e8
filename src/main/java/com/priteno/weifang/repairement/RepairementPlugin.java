/*
 * Runs the repair feature as a plugin that switches the main activity between a list fragment, a
 * search fragment and a detail fragment. Each fragment is created on first use and the same
 * instance is reused after that. Opening the search or detail fragment slides it in from the right
 * and sets the bottom menu to 1. Closing either one switches back to the list and sets the bottom
 * menu to 0. A parameter map set through setParamMap is kept here until unloadFragments clears it
 * along with all three fragment references.
 */
package com.priteno.weifang.repairement;

import android.support.v4.app.Fragment;

import com.priteno.core.configs.Constants;
import com.priteno.core.framework.BaseFunPlugin;
import com.priteno.core.interfaces.OcAppContextI;
import com.priteno.weifang.R;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: RepairementPlugin 
 * Function: 维修插件 
 */
public class RepairementPlugin
		extends BaseFunPlugin implements RepairementPluginI{

	public static final String PLUGINTAG = "RepairementPlugin";
	
	/**
	 * Each fragment field stays null until first needed and is reset to null by unloadFragments,
	 * so the next load builds fresh instances.
	 */
	private RepairementListFragment repaireListFragment;

	private RepairementSearchFragment searchFragment;
	
	private RepairementDetailFragment detailFragment;
	
	private Map<String, Object> paramMap;

	public RepairementPlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		this.tag = PLUGINTAG;
		this.caption = getOcApplicationContext().getApplication().getResources().getString(R.string.weifang_repairement_caption);
		this.icoImg = R.drawable.room_repaire_icon;
		this.icoImgActive = R.drawable.room_repaire_icon_active;

	}
	
	@Override
	public HttpUtils getHttpUtils() {
		return mainActivityContext.getHttpUtils();
	}
	
	@Override
	public DbUtils getDbUtils() {
		return mainActivityContext.getDbUtils();
	}
	
	@Override
	public BitmapUtils getBitmapUtils() {
		return mainActivityContext.getBitmapUtils();
	}

	@Override
	public boolean loadMainFragment() {

		// The list fragment is built only on first load or after an unload; otherwise the same
		// instance is switched in again with no animation.
		if (repaireListFragment == null) {
			repaireListFragment = new RepairementListFragment(this);
		}
		mainActivityContext.switchContent(ocApplicationContext
				.getPlugInManagerContext().getCurrentFunPluginFragment(),
					repaireListFragment, Constants.DEFAULTS.NO_ANIMATION);
		return true;
	}

	@Override
	public boolean openParentFragment() {
		boolean result = false;
		// Returns true only when the current fragment is the search or detail fragment, which is
		// then closed back to the list; when the list itself, nothing, or an unrelated fragment is
		// showing, false is returned.
		if(ocApplicationContext.getPlugInManagerContext()
				.getCurrentFunPluginFragment() != null 
				&& !ocApplicationContext.getPlugInManagerContext()
				.getCurrentFunPluginFragment().equals(repaireListFragment)){
			if(ocApplicationContext.getPlugInManagerContext()
					.getCurrentFunPluginFragment().equals(searchFragment)){
				toggleRepaireSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result = true;
			}else if(ocApplicationContext.getPlugInManagerContext()
					.getCurrentFunPluginFragment().equals(detailFragment)){
				toggleRepaireDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void unloadFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (repaireListFragment != null) {
			fragments.add(repaireListFragment);
		}
		if(searchFragment != null){
			fragments.add(searchFragment);
		}
		if(detailFragment != null){
			fragments.add(detailFragment);
		}
		// The map is cleared before the reference is dropped, so any other holder of the same map
		// instance also sees it empty.
		if(paramMap != null){
			paramMap.clear();
			paramMap = null;
		}
		// clearContent is called only when at least one fragment was ever created.
		if (fragments.size() > 0) {
			getMainActivityContext().clearContent(fragments);
		}
		repaireListFragment = null;
		searchFragment = null;
		detailFragment = null;
	}
	
	@Override
	public void setParamMap(Map<String, Object> param) {
		paramMap = param;
	}
	
	@Override
	public Map<String, Object> getParamMap() {
		return paramMap;
	}
	
	@Override
	public void toggleRepaireSearchFragment(int statu) {
		if(searchFragment == null)
			searchFragment = new RepairementSearchFragment(this);
		// Any statu other than OPEN_FRAGMENT is treated as a close.
		if(statu == Constants.DEFAULTS.OPEN_FRAGMENT){
			mainActivityContext.switchContent(
					ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					searchFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			mainActivityContext.toggleBottomMenu(1);
		}
		else{
			// Closing relies on loadMainFragment having set repaireListFragment, since this method
			// never creates it.
			mainActivityContext.switchContent(
					ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					repaireListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			mainActivityContext.toggleBottomMenu(0);
		}
	}

	@Override
	public void toggleRepaireDetailFragment(int statu) {
		if(detailFragment == null)
			detailFragment = new RepairementDetailFragment(this);
		// Same open and close handling as the search toggle, with the detail fragment in place of
		// the search fragment.
		if(statu == Constants.DEFAULTS.OPEN_FRAGMENT){
			mainActivityContext.switchContent(
					ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					detailFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			mainActivityContext.toggleBottomMenu(1);
		}
		else{
			mainActivityContext.switchContent(
					ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					repaireListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			mainActivityContext.toggleBottomMenu(0);
		}
	}

	
}
