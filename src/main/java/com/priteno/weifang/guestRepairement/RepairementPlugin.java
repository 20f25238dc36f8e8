/*
 * Plugs the guest repair feature into the plugin framework by setting its tag, caption and icons,
 * opening a room list as its main page and swapping the repair form in and out above it. HTTP,
 * database and bitmap helpers are forwarded from the main activity context. Both fragments are
 * created lazily and reused until unloadFragments drops them, together with the parameter map that
 * the repair form reads.
 */
package com.priteno.weifang.guestRepairement;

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

public class RepairementPlugin extends BaseFunPlugin implements
		RepairementPluginI {
	
	public final static String PLUGINTAG = "RepairementPlugin";
	
	private MyRoomListFragment roomListFragment; //我的房源
	
	private RepairementFragment repairementFragment;	
	
	/**
	 * Filled by callers through setParamMap and read by the repair form when it builds its
	 * request. It is cleared and dropped on unload.
	 */
	private Map<String, Object> paramMap;  //传递参数

	public RepairementPlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		tag = PLUGINTAG;
		caption = getOcApplicationContext().getApplication().getResources().getString(R.string.weifang_repairement_caption);
		icoImg = R.drawable.room_repaire_icon;
		icoImgActive = R.drawable.room_repaire_icon_active;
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

		// The list is reused across calls, so it keeps its state until unloadFragments.
		if (roomListFragment == null) {
			roomListFragment = new MyRoomListFragment(this);
		}		

		// Switches away from whichever fragment the plugin manager reports as current, with no
		// animation.
		mainActivityContext.switchContent(ocApplicationContext
				.getPlugInManagerContext().getCurrentFunPluginFragment(),
				roomListFragment, Constants.DEFAULTS.NO_ANIMATION);

		return true;
	}

	@Override
	public void unloadFragments() {
		// Only fragments that exist are handed to clearContent, and the call is skipped when
		// neither does.
		List<Fragment> fragments = new ArrayList<Fragment>();

		if (roomListFragment != null) {
			fragments.add(roomListFragment);
		}
		
		if (repairementFragment != null) {
			fragments.add(repairementFragment);
		}		

		if (fragments.size() > 0) {
			getMainActivityContext().clearContent(fragments);
		}

		roomListFragment = null;		
		if(paramMap != null) paramMap.clear();	
		paramMap = null;
		repairementFragment = null;
	}

	@Override
	public boolean openParentFragment() {
		boolean result = false;
		
		// Back is handled here only while the repair form is current. When the current fragment is
		// null, the room list or anything else, false is returned so the caller handles it.
		if ((ocApplicationContext.getPlugInManagerContext()
				.getCurrentFunPluginFragment() != null)
				&& (!ocApplicationContext.getPlugInManagerContext()
						.getCurrentFunPluginFragment().equals(roomListFragment))) {			

			if (ocApplicationContext.getPlugInManagerContext()
					.getCurrentFunPluginFragment().equals(repairementFragment)) {

				toggleRepairementFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);

				result = true;
			}
		}
		return result;
	}
	

	@Override
	public void setParamMap(Map<String, Object> param) {
		this.paramMap = param;
	}

	@Override
	public Map<String, Object> getParamMap() {
		return paramMap;
	}
	

	@Override
	public void toggleRepairementFragment(int forward) {
		// Created on demand so that a close request also works when the form was never opened.
		if (repairementFragment == null) {
			repairementFragment = new RepairementFragment(this);
		}
		
		if (forward == Constants.DEFAULTS.OPEN_FRAGMENT) {
			mainActivityContext.switchContent(ocApplicationContext
					.getPlugInManagerContext().getCurrentFunPluginFragment(),
					repairementFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		} else {
			// Closing returns to the room list, then unloads and drops the form, so the next open
			// builds a fresh one with empty fields.
			mainActivityContext.switchContent(ocApplicationContext
					.getPlugInManagerContext().getCurrentFunPluginFragment(),
					roomListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(repairementFragment);
			repairementFragment = null;
		}
	}
}
