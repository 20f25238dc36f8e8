/*
 * Entry point of the room-source plugin, which owns a list fragment, a room fragment, a search
 * fragment and a detail fragment, each created on first use and given this plugin through its
 * constructor. loadMainFragment shows the list without animation. The other three fragments open
 * from whatever fragment is current with a right-in animation. They close back to the list with a
 * right-out animation, after which each is unloaded and its field nulled, so the next open builds
 * a new instance. openParentFragment compares the plugin manager's current fragment with these
 * fields to choose which one to close. paramMap holds values passed between screens (the search
 * fragment stores its title there before closing), and unloadFragments clears it together with
 * every created fragment.
 */
package com.priteno.weifang.roomSource;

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
 * 酒店房源插件模块入口类
 * 功能实现类
 */
public class RoomSourcePlugin extends BaseFunPlugin implements RoomSourcePluginI{
	/**
	 * Assigned to the inherited tag in the constructor, so this string identifies the plugin.
	 */
	public final static String PLUGINTAG = "RoomSourcePlugin";
	private RoomSourceListFragment roomListFragment;
	private RoomSourceFragment roomFragment;
	private RoomSourceSearchFragment searchFragment;
	private RoomSourceDetailFragment detailFragment;
	/**
	 * Stored by reference in setParamMap, not copied. It is null until set and again after
	 * unloadFragments.
	 */
	private Map<String,Object> paramMap;
	
	public RoomSourcePlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		this.tag = PLUGINTAG;
    	this.caption = this.getOcApplicationContext().getApplication().getResources().getString(R.string.weifang_room_source_caption);
    	this.icoImg = R.drawable.room_source_icon;
    	this.icoImgActive = R.drawable.room_source_icon_active;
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
		// Reused across calls until unloadFragments nulls it.
		if(roomListFragment==null){
        	roomListFragment = new RoomSourceListFragment(RoomSourcePlugin.this);
        }
		// Switches away from whatever fragment the plugin manager reports as current. This method
		// always returns true.
		mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment,Constants.DEFAULTS.NO_ANIMATION);
		return true;
	}

	@Override
	public void unloadFragments() {
		// Only fragments that were actually created are collected, and clearContent is skipped
		// entirely when none exist.
		List<Fragment> fragments = new ArrayList<Fragment>();
		if(roomListFragment!=null)fragments.add(roomListFragment);
		if(roomFragment!=null)fragments.add(roomFragment);
		if(searchFragment!=null)fragments.add(searchFragment);
		if(detailFragment!=null)fragments.add(detailFragment);
		if(fragments.size()>0)this.getMainActivityContext().clearContent(fragments);
		if (paramMap!=null) {
			paramMap.clear();
			paramMap = null;
		}
		// Nulling every field means the next load or open builds fresh instances instead of
		// reusing removed ones.
		roomListFragment = null;
        roomFragment = null;
        searchFragment = null;
        detailFragment = null;
	}

	@Override
	public boolean openParentFragment() {
		boolean result = false;
		// Returns false when nothing is current or the list is current, and also when the current
		// fragment matches none of the fields. For example, if the detail fragment is current, it
		// is closed and true is returned.
		if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment()==null||ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(roomListFragment)){
			result = false;
		}else{
			if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(roomFragment)){
				this.toggleRoomSourceFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result = true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(searchFragment)){
				this.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result = true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(detailFragment)){
				this.toggleRoomSourceDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void toggleRoomSourceFragment(int status) {
		// Created on demand so that an open call has an instance to show.
		if(roomFragment==null){
        	roomFragment = new RoomSourceFragment(RoomSourcePlugin.this);
        }
		// Any status other than OPEN_FRAGMENT is handled as a close.
		if(status==Constants.DEFAULTS.OPEN_FRAGMENT){
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomFragment,Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			// Passes 1 when opening and 0 when closing.
			mainActivityContext.toggleBottomMenu(1);
		}else{
			// Returns to the list first, then unloads this fragment and nulls its field, so a
			// later open starts from a new instance with empty state.
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment,Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(roomFragment);
			roomFragment = null;
			mainActivityContext.toggleBottomMenu(0);
		}
	}
	
	@Override
	public void toggleBottomNavMenu(int statu){
		// Passes the status through unchanged.
		mainActivityContext.toggleBottomMenu(statu);
	}

	@Override
	public void toggleRoomSourceSearchFragment(int status) {
		// Same open and close pattern as the room fragment, applied to the search screen.
		if(searchFragment==null){
        	searchFragment = new RoomSourceSearchFragment(RoomSourcePlugin.this);
        }
		if(status==Constants.DEFAULTS.OPEN_FRAGMENT){
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), searchFragment,Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			mainActivityContext.toggleBottomMenu(1);
		}else{
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment,Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(searchFragment);
			searchFragment = null;
			mainActivityContext.toggleBottomMenu(0);
		}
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
	public void toggleRoomSourceDetailFragment(int status) {
		// Same open and close pattern, applied to the detail screen. Closing it also returns to
		// the list.
		if(detailFragment==null){
			detailFragment = new RoomSourceDetailFragment(RoomSourcePlugin.this);
        }
		if(status==Constants.DEFAULTS.OPEN_FRAGMENT){
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), detailFragment,Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			mainActivityContext.toggleBottomMenu(1);
		}else{
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment,Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(detailFragment);
			detailFragment = null;
			mainActivityContext.toggleBottomMenu(0);
		}
	}

}
