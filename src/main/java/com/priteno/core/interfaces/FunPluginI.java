/*
 * The contract each feature plugin fulfils so the manager can build its menu row, load and unload
 * its fragments in the main activity, and release it.
 */
package com.priteno.core.interfaces;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

public interface FunPluginI {
	
	void checkReLogin(String errorCode, Class loginActivity);

	String getCaption();

	String getTag();

	Integer getFunMenuIcoImgResuorceCode();
	Integer getFunMenuIcoImgActiveResuorceCode();

	View getMenuExtendView();

	/**
	 * True means the main fragment was loaded; the manager records the plugin as current only
	 * then.
	 */
	boolean loadMainFragment();

	boolean openParentFragment();

	boolean loadFunFragmentByParams(Intent intent);

	void unloadFragments();

	void setMainActivityContextI(MainActivityContextI mainActivityContext);

	Fragment getActiveFragment();

	void onDestory();

	void onUninstall();

	Integer getMenuIndex();

	void setMenuIndex(Integer menuIndex);
	
	void startTopMenuAnimation(View v, int dir);
	
	void unloadSingleFragment(Fragment fragment);
	
	void showToastMsg(String msg);
	
}
