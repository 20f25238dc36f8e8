/*
 * A default plugin that feature plugins extend: it keeps the application context given at
 * construction and the main-activity context set later by the manager. Its lifecycle and
 * navigation hooks return false or null or do nothing. The icon getters fall back to built-in home
 * drawables while a field still holds -1. The methods that reach the screen (getActiveFragment,
 * startTopMenuAnimation, unloadSingleFragment, showToastMsg, checkReLogin) go through
 * mainActivityContext, so they need setMainActivityContextI first and must not run after
 * onUninstall clears it.
 */
package com.priteno.core.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.priteno.core.R;
import com.priteno.core.configs.Constants;
import com.priteno.core.interfaces.FunPluginI;
import com.priteno.core.interfaces.MainActivityContextI;
import com.priteno.core.interfaces.OcAppContextI;

import java.util.ArrayList;
import java.util.List;

public class BaseFunPlugin implements FunPluginI {

	protected OcAppContextI ocApplicationContext;
	protected MainActivityContextI mainActivityContext;
	/**
	 * Position of this plugin in the configured class list, set by the manager while loading; null
	 * until then.
	 */
	private Integer menuIndex;
	protected String caption;
	protected String tag;
	/**
	 * -1 means a subclass set no icon; the getters replace it with a default drawable on first
	 * call.
	 */
	protected Integer icoImg = -1;
	protected Integer icoImgActive = -1;

	public BaseFunPlugin(OcAppContextI ocApplicationContext) {
		this.ocApplicationContext = ocApplicationContext;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public Integer getFunMenuIcoImgResuorceCode() {
		// The default is stored in the field, so later calls return it directly.
		if (icoImg == -1)
			icoImg = R.drawable.oc_m_home;
		return icoImg;
	}

	@Override
	public boolean loadMainFragment() {
		// Returning false tells the manager nothing was loaded, so it does not record this plugin
		// as current.
		return false;
	}

	@Override
	public boolean loadFunFragmentByParams(Intent intent) {
		return false;
	}

	@Override
	public void unloadFragments() {
	}

	@Override
	public void setMainActivityContextI(
			MainActivityContextI mainActivityContext) {
		// Must run before any method that delegates to the activity.
		this.mainActivityContext = mainActivityContext;
	}

	@Override
	public Integer getMenuIndex() {
		return menuIndex;
	}

	@Override
	public void setMenuIndex(Integer menuIndex) {
		this.menuIndex = menuIndex;
	}

	@Override
	public Fragment getActiveFragment() {
		// Delegates to the activity context, so it needs mainActivityContext set.
		return mainActivityContext.getActiveFragment();
	}

	@Override
	public void onUninstall() {
		// Drops the activity reference; the delegating methods must not be called after this.
		mainActivityContext = null;
	}

	public OcAppContextI getOcApplicationContext() {
		return ocApplicationContext;
	}

	public void setOcApplicationContext(OcAppContextI ocApplicationContext) {
		this.ocApplicationContext = ocApplicationContext;
	}

	public MainActivityContextI getMainActivityContext() {
		return mainActivityContext;
	}

	/**
	 * Same effect as setMainActivityContextI; both write the one field.
	 */
	public void setMainActivityContext(
			MainActivityContextI mainActivityContext) {
		this.mainActivityContext = mainActivityContext;
	}

	@Override
	public View getMenuExtendView() {
		return null;
	}

	@Override
	public void onDestory() {
	}
	
	@Override
	public Integer getFunMenuIcoImgActiveResuorceCode() {
		// Same lazy fallback as the normal icon, using the active home drawable.
		if (icoImgActive == -1)
			icoImgActive = R.drawable.oc_m_home_active;
		return icoImgActive;
	}

	@Override
	public boolean openParentFragment() {
		return false;
	}

	@Override
	public void startTopMenuAnimation(View v, int dir) {
		mainActivityContext.startTopMenuAnimation(v, dir);
	}
	
	/**
	 * 卸载某一个Fragment 并输入关闭输入法
	 * @param fragment
	 */
	@Override
	public void unloadSingleFragment(Fragment fragment){
		// clearContent takes a list, so the fragment is wrapped. A null fragment gives an empty
		// list and clearContent is skipped, but the keyboard is still hidden.
		List<Fragment> fragments = new ArrayList<Fragment>();
		if(fragment!=null){
			fragments.add(fragment);
		}
		if(fragments.size()>0){
			getMainActivityContext().clearContent(fragments);
		}
		// Hiding the soft keyboard needs the focused view's window token. If nothing has focus or
		// the view has no token, this step is skipped.
		InputMethodManager imm = (InputMethodManager) mainActivityContext.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
        if(mainActivityContext.getMainActivity().getCurrentFocus() != null && mainActivityContext.getMainActivity().getCurrentFocus().getWindowToken() != null){
        	imm.hideSoftInputFromWindow(mainActivityContext.getMainActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        }
	}
	
	@Override
	public void showToastMsg(final String msg){
		// The toast is made on the main thread, which callers on any thread can post to.
		mainActivityContext.getMainActivity().runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(mainActivityContext.getMainActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 检查是否需要重新登录
	 * @param errorCode
	 * @param loginActivity
	 */
	@Override
	public void checkReLogin(String errorCode, Class loginActivity){
		// The constant is the receiver, so a null errorCode just doesn't match and nothing
		// happens.
		if (Constants.ERROR_CODE.EXPIRE_LOGIN_ERROR.equals(errorCode)) {
			Intent i = new Intent(mainActivityContext.getMainActivity(),
					loginActivity);
			// Finishing the main activity after starting login removes it from the back stack, so
			// the user lands on the login screen.
			mainActivityContext.getMainActivity().startActivity(i);
			mainActivityContext.getMainActivity().finish();
		}
	}

}
