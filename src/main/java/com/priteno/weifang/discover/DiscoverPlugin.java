/*
 * Runs the discover section as a plugin built around a repair list page, with a search page and a
 * repair detail page each opened over the list and closed back to it. Fragments are created on
 * first use and kept in fields. Closing a child page only switches back to the list and keeps the
 * child fragment for reuse; unloadFragments discards them, together with the param map. Opening a
 * child page also calls toggleBottomMenu(1), and closing it calls toggleBottomMenu(0).
 */
package com.priteno.weifang.discover;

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

public class DiscoverPlugin extends BaseFunPlugin implements DiscoverPluginI {
	public static final String PLUGINTAG = "DiscoverPlugin";
	/**
	 * This is the root page: while it is showing, openParentFragment reports false.
	 */
	private RepairementListFragment repaireListFragment;
	private Map<String, Object> paramMap;
	private RepairementSearchFragment searchFragment;
	private RepairementDetailFragment detailFragment;

	public DiscoverPlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		tag = DiscoverPlugin.PLUGINTAG;
		caption = getOcApplicationContext().getApplication().getResources()
				.getString(R.string.weifang_discover_caption);
		icoImg = R.drawable.room_faxian_icon;
		icoImgActive = R.drawable.room_faxian_icon_active;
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
		if (null == repaireListFragment) {
			repaireListFragment = new RepairementListFragment(this);
		}
		mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
				repaireListFragment, Constants.DEFAULTS.NO_ANIMATION);
		return true;
	}

	@Override
	public boolean openParentFragment() {
		boolean isBack = false;
		// Back from the search or detail page closes it to the list and returns true; on the list
		// page, with no current fragment, or on any other fragment it returns false.
		if (ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment() != null
				&& ! ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment()
				.equals(repaireListFragment)) {
			if (ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment()
					.equals(searchFragment)) {
				toggleRepaireSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isBack = true;
			} else if (ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment()
					.equals(detailFragment)) {
				toggleRepaireDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isBack = true;
			}
		}
		return isBack;
	}

	@Override
	public void unloadFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (repaireListFragment != null) {
			fragments.add(repaireListFragment);
		}
		if (searchFragment != null) {
			fragments.add(searchFragment);
		}
		if (detailFragment != null) {
			fragments.add(detailFragment);
		}
		// The map given to setParamMap is held as is, not copied, so clear() here also empties the
		// caller's map.
		if (paramMap != null) {
			paramMap.clear();
			paramMap = null;
		}
		if (fragments.size() > 0) {
			getMainActivityContext().clearContent(fragments);
		}
		// Nulling the fields makes the next loadMainFragment and the toggles build fresh
		// fragments.
		repaireListFragment = null;
		searchFragment = null;
		detailFragment = null;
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
	public void toggleRepaireSearchFragment(int statu) {
		// The search fragment is kept after closing, so a reopened search page is the same
		// instance.
		if (null == searchFragment) {
			searchFragment = new RepairementSearchFragment(this);
		}
		if (statu == Constants.DEFAULTS.OPEN_FRAGMENT) {
			mainActivityContext
					.switchContent(ocApplicationContext
							.getPlugInManagerContext()
							.getCurrentFunPluginFragment(), searchFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			// Only a statu equal to OPEN_FRAGMENT opens; any other value closes back to the list.
			mainActivityContext.toggleBottomMenu(1);
		} else {
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					repaireListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			mainActivityContext.toggleBottomMenu(0);
		}

	}

	@Override
	public void toggleRepaireDetailFragment(int statu) {
		if (null == detailFragment) {
			detailFragment = new RepairementDetailFragment(this);
		}
		if (statu == Constants.DEFAULTS.OPEN_FRAGMENT) {
			mainActivityContext
					.switchContent(ocApplicationContext
							.getPlugInManagerContext()
							.getCurrentFunPluginFragment(), detailFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			mainActivityContext.toggleBottomMenu(1);
		} else {
			// Detail also closes to the list, and detailFragment stays held;
			// RepairementDetailFragment reloads its page from the param map each time it is shown
			// again.
			mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					repaireListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			mainActivityContext.toggleBottomMenu(0);
		}
	}

}
