/*
 * The services the main activity gives plugins: the activity and its active fragment, fragment
 * switching and clearing, bottom menu control, a search condition, and shared database, HTTP and
 * bitmap helpers.
 */
package com.priteno.core.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;

import java.util.List;

public interface MainActivityContextI {

	void setSearchCondtion(String key);
	
	String getSearchCondtion();
	
	void reloadBottomMenu();

	void toggleBottomMenu(int statu);
	
	void setButtonStatu(int newSelected);
	
	DbUtils getDbUtils();
	
	HttpUtils getHttpUtils();
	
	BitmapUtils getBitmapUtils();
	
	void startTopMenuAnimation(View v, int dir);
	
	Activity getMainActivity();

	Fragment getActiveFragment();

	void switchContent(Fragment fromFragment, Fragment toFragment,
			int type);

	/**
	 * BaseFunPlugin calls this with a one-element list when unloading a single fragment.
	 */
	void clearContent(List<Fragment> fromFragments);
	
}
