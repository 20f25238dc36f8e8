/*
 * Runs the bill section as a plugin that swaps three fragments in the main activity: the main bill
 * page, a history list opened over it, and a detail page opened over the list. Each fragment is
 * created on first use and kept in a field. The toggles and openParentFragment move one level
 * along this stack, and closing a child page also unloads it so the next open builds it fresh.
 * unloadFragments drops all of them and the shared param map.
 */
package com.priteno.weifang.bill;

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

public class BillPlugin extends BaseFunPlugin implements BillPluginI {
	public static final String PLUGINTAG = "BillPlugin";
	private BillFragment billFragment;
	private BillHistoryListFragment historyListFragment;
	private BillDetailFragment billDetailFragment;
	private Map<String, Object> paramMap;

	public BillPlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		tag = PLUGINTAG;
		caption = getOcApplicationContext().getApplication().getResources()
				.getString(R.string.weifang_bill_caption);
		icoImg = R.drawable.room_bill_icon;
		icoImgActive = R.drawable.room_bill_icon_active;
	}

	@Override
	public HttpUtils getHttpUtils() {
		// The three helper getters hand back the main activity's shared instances, so fragments
		// reach HTTP, database and image loading through this plugin.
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
		// The held instance is reused on every later load until unloadFragments nulls it.
		if (null == billFragment) {
			billFragment = new BillFragment(this);
		}
		mainActivityContext.switchContent( ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
				billFragment, Constants.DEFAULTS.NO_ANIMATION);
		return true;
	}

	@Override
	public void unloadFragments() {
		// Only fragments that were actually created go to clearContent, and the call is skipped
		// when there are none; afterwards every field and the param map are reset.
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (billFragment != null) {
			fragments.add(billFragment);
		}
		if (historyListFragment != null) {
			fragments.add(historyListFragment);
		}
		if (billDetailFragment != null) {
			fragments.add(billDetailFragment);
		}
		if (fragments.size() > 0) {
			getMainActivityContext().clearContent(fragments);
		}
		this.billFragment = null;
		if (this.paramMap != null) {
			this.paramMap.clear();
		}
		this.paramMap = null;
		this.billDetailFragment = null;
		this.historyListFragment = null;
	}

	@Override
	public boolean openParentFragment() {
		boolean isBack = false;
		// Returns true only when the shown fragment is the history list or the detail page,
		// closing it one level up (detail to list, list to main bill). The main bill page, a null
		// current fragment or any other fragment gives false, and nothing is switched.
		if (ocApplicationContext.getPlugInManagerContext()
				.getCurrentFunPluginFragment() != null
				&& !ocApplicationContext.getPlugInManagerContext()
						.getCurrentFunPluginFragment().equals(billFragment)) {
			// 账单历史列表页
			if (ocApplicationContext.getPlugInManagerContext()
					.getCurrentFunPluginFragment()
					.equals(historyListFragment)) {
				toggleRoomClientBillHistoryListFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isBack = true;
			}
			// 账单历史详细页
			else if (ocApplicationContext.getPlugInManagerContext()
					.getCurrentFunPluginFragment()
					.equals(billDetailFragment)) {
				toggleRoomClientBillDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isBack = true;
			}
		}
		return isBack;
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
	public void toggleRoomClientBillHistoryListFragment(int statu) {
		// Created even on a close request; the close branch then unloads it at once.
		if (null == historyListFragment) {
			historyListFragment = new BillHistoryListFragment(this);
		}
		if (statu == Constants.DEFAULTS.OPEN_FRAGMENT) {
			mainActivityContext
					.switchContent(ocApplicationContext
							.getPlugInManagerContext()
							.getCurrentFunPluginFragment(),
							historyListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		} else {
			// Any statu other than OPEN_FRAGMENT lands here: it returns to the main bill page and
			// discards the list fragment, so reopening creates a new one.
			mainActivityContext.switchContent( ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					billFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(historyListFragment);
			historyListFragment = null;
		}
	}

	@Override
	public void toggleRoomClientBillDetailFragment(int statu) {
		if (null == billDetailFragment) {
			billDetailFragment = new BillDetailFragment(this);
		}
		if (statu == Constants.DEFAULTS.OPEN_FRAGMENT) {
			mainActivityContext
					.switchContent(ocApplicationContext
							.getPlugInManagerContext()
							.getCurrentFunPluginFragment(), billDetailFragment,
							Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		} else {
			// Closing the detail page goes back to the history list, not the main page, and
			// discards the detail fragment.
			mainActivityContext.switchContent( ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(),
					historyListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			unloadSingleFragment(billDetailFragment);
			billDetailFragment = null;
		}
	}
}
