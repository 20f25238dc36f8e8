/*
 * Owns the room module's three fragments and moves between them: the list, a detail fragment
 * opened from a list item, and a message list that closes back to the detail. Each fragment is
 * created lazily and swapped in through the main activity's switchContent, with the current
 * fragment taken from the plugin manager. Closing the detail or the message list discards that
 * fragment, so the next open builds a new one. The param map set by the list is kept here for the
 * other fragments to read, and the HTTP, database and bitmap helpers are passed through from the
 * main activity.
 */
package com.priteno.weifang.myroom;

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
 * 我的房间模块插件
 * 
 */
public class MyRoomPlugin extends BaseFunPlugin implements MyRoomPluginI{
	public final static String PLUGINTAG = "MyRoomPlugin";
	private MyRoomListFragment roomListFragment;
	private MyRoomDetailFragment detailFragment;
	private Map<String, Object> paramMap;
	private MyRoomMsgListFragment msgListFragment;
	
	/**
	 * Fills the inherited tag, caption and normal and active icon fields from constants and
	 * resources.
	 */
	public MyRoomPlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		tag = PLUGINTAG;
		caption = getOcApplicationContext().getApplication().getResources()
				.getString(R.string.weifang_myroom_caption);
		icoImg = R.drawable.room_source_icon;
		icoImgActive = R.drawable.room_source_icon_active;
	}
	@Override
	public HttpUtils getHttpUtils(){
		return mainActivityContext.getHttpUtils();
	}
	@Override
	public DbUtils getDbUtils(){
		return mainActivityContext.getDbUtils();
	}
	@Override
	public BitmapUtils getBitmapUtils(){
		return mainActivityContext.getBitmapUtils();
	}

	@Override
	public boolean loadMainFragment() {
		// Reuses the existing list fragment, so its rows and page survive switching away; only
		// unloadFragments drops it.
		if (roomListFragment==null) {
			roomListFragment = new MyRoomListFragment(this);
		}
		mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment, Constants.DEFAULTS.NO_ANIMATION);
		return true;
	}

	@Override
	public void unloadFragments() {
		// Collects whichever fragments exist and removes them in one clearContent call. It then
		// nulls them and clears the param map, so the next loadMainFragment starts with a fresh
		// list.
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (roomListFragment != null) {
			fragments.add(roomListFragment);
		}

		if (detailFragment != null) {
			fragments.add(detailFragment);
		}
		
		if (msgListFragment != null) {
			fragments.add(msgListFragment);
		}
		
		if(fragments.size()>0)
			getMainActivityContext().clearContent(fragments);
		

		roomListFragment = null;
		detailFragment = null;
		msgListFragment = null;
		if(paramMap!=null)
			paramMap.clear();
		paramMap=null;
		
	}

	@Override
	public boolean openParentFragment() {
		// Back navigation: returns true only when the current fragment is the detail or the
		// message list and it was just closed. It returns false on the list, on any other
		// fragment, or when there is no current fragment.
		boolean flag=false;
		if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment()!=null){
			if(!ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(roomListFragment)){
				if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(detailFragment)){
					toggleMyRoomDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
					flag=true;
				}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(msgListFragment)){
					toggleRoomClientMsgFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
					flag=true;
				}
			}
		}
		return flag;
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
	public void toggleMyRoomDetailFragment(int statu) {
		// Opening slides the detail in and sets the bottom menu to 1. Closing slides back to the
		// list, unloads the detail and sets the menu to 0.
		if (detailFragment == null) {
			detailFragment = new MyRoomDetailFragment(this);
		}

		if (statu == Constants.DEFAULTS.OPEN_FRAGMENT) {
			
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), detailFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			mainActivityContext.toggleBottomMenu(1);
		} else {
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(detailFragment);
			detailFragment = null;
			mainActivityContext.toggleBottomMenu(0);
		}
		
	}
	@Override
	public void toggleRoomClientMsgFragment(int statu) {
		// Follows the detail toggle one level deeper: closing slides back to detailFragment and
		// discards the message list. The bottom menu is left unchanged.
		if (msgListFragment == null) {
			msgListFragment = new MyRoomMsgListFragment(this);
		}

		if (statu == Constants.DEFAULTS.OPEN_FRAGMENT) {
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), msgListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		} else {
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), detailFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(msgListFragment);
			msgListFragment = null;
		}
		
	}
}
