/*
 * Runs the profile section as a plugin. It owns the profile start page and four child pages
 * (settings, feedback, about and help), and switches between them through the main activity.
 * loadMainFragment creates the profile page once and keeps it. Each child page is created on
 * demand by its toggle method and discarded when closed. openParentFragment closes whichever child
 * is current, and unloadFragments clears every page that exists. The utility getters pass through
 * to the main activity context, and the parameter map is a plain field.
 */
package com.priteno.weifang.profile;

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

public class ProfilePlugin extends BaseFunPlugin implements ProfilePluginI{
	/**
	 * This tag identifies the plugin. The constructor also sets the caption and the normal and
	 * active icons.
	 */
	public static final String PLUGINTAG="ProfilePlugin";
	private ProfileFragment profileFragment;
	private SettingFragment settingFragment;
	private ProfileFeedBackFragment feedBackFragment;
	private AboutUsFragment	aboutUsFragment;
	private HelpFragment helpFragment;
	
	/**
	 * Holds the map from the most recent setParamMap call; it is null until then.
	 */
	private Map<String,Object>paramMap;
	public ProfilePlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		this.tag=PLUGINTAG;
		this.caption = getOcApplicationContext().getApplication().getResources().getString(R.string.weifang_profile_caption);
		this.icoImg=R.drawable.room_profile_icon;
		this.icoImgActive=R.drawable.room_profile_icon_active;
	}

	public HttpUtils getHttpUtils(){
		return mainActivityContext.getHttpUtils();
	}
	
	@Override
	public DbUtils getDbUtils() {
		return this.mainActivityContext.getDbUtils();
	}

	@Override
	public BitmapUtils getBitmapUtils() {
		return this.mainActivityContext.getBitmapUtils();
	}
	
	/**
	 * 加载首屏
	 */
	@Override
	public boolean loadMainFragment() {
		// The profile page is reused across calls. It is switched in from whatever fragment is
		// current, with no animation.
		if(profileFragment==null) profileFragment=new ProfileFragment(this);
		this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), profileFragment,Constants.DEFAULTS.NO_ANIMATION);
		return true;
	}

	/**
	 * 销毁所有页面
	 */
	@Override
	public void unloadFragments() {
		// Only pages that exist are gathered, and clearContent runs only when there is at least
		// one. All five references are then nulled so the next load builds new pages.
		List<Fragment> fragments=new ArrayList<Fragment>();
		if(profileFragment!=null) fragments.add(profileFragment);
		if(settingFragment!=null) fragments.add(settingFragment);
		if(feedBackFragment!=null) fragments.add(feedBackFragment);
		if(aboutUsFragment!=null) fragments.add(aboutUsFragment);
		if(helpFragment!=null) fragments.add(helpFragment);

		if(fragments.size()>0){
			this.getMainActivityContext().clearContent(fragments);
		}
		
		profileFragment=null;
		settingFragment=null;
		feedBackFragment=null;
		aboutUsFragment=null;
		helpFragment=null;
	}
	
	/**
	 * 检测显示父节点
	 * @return
	 */
	@Override
	public boolean openParentFragment(){
		boolean result=false;
		// Returns true only when the current fragment is a child page that this call closed. It
		// stays false when nothing is current, when the profile page is current, or when the
		// current fragment is none of the four. A child that was never opened is null here, so
		// equals cannot match it.
		if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment()!=null&&!ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(profileFragment)){
			if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(settingFragment)){
				toggleSettingFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(feedBackFragment)){
				toggleFeedBackFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(aboutUsFragment)){
				toggleAboutUsFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(helpFragment)){
				toggleHelpFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * 切换
	 * @param statu 0显示页面1隐藏页面
	 */
	@Override
	public void toggleSettingFragment(int statu){
		// The page is created even on a close call. Any value other than OPEN_FRAGMENT is treated
		// as close.
		if(settingFragment==null) settingFragment=new SettingFragment(this);
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), settingFragment,Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			// Closing switches back to the profile page before unloading the child, then nulls the
			// field so the next open builds a new page. Opening passes 1 to toggleBottomMenu and
			// closing passes 0.
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), profileFragment,Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.unloadSingleFragment(settingFragment);
			settingFragment=null;
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}
	
	@Override
	public void reloadBottomMenu() {
		this.mainActivityContext.reloadBottomMenu();
	}

	@Override
	public void setParamMap(Map<String, Object> param) {
		this.paramMap=param;
	}

	@Override
	public Map<String, Object> getParamMap() {
		return this.paramMap;
	}

	/**
	 * 切换反馈信息
	 * @param statu
	 */
	@Override
	public void toggleFeedBackFragment(int statu) {
		// Feedback follows the settings pattern: each open gets a new page if none is held, and
		// close discards it.
		if(feedBackFragment==null) feedBackFragment=new ProfileFeedBackFragment(this);
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), feedBackFragment,Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), profileFragment,Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.unloadSingleFragment(feedBackFragment);
			// Nulling the field means the next feedback page starts with an empty text box and a
			// new feedback agent.
			feedBackFragment=null;
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}

	/**
	 * 切换aboutus信息
	 * @param statu
	 */
	@Override
	public void toggleAboutUsFragment(int statu) {
		// A close call made while no about page exists still creates one, only to unload it right
		// away.
		if(aboutUsFragment==null) aboutUsFragment=new AboutUsFragment(this);
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), aboutUsFragment,Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), profileFragment,Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.unloadSingleFragment(aboutUsFragment);
			// Dropping the reference means a reopened about page builds a new WebView and loads
			// the page again.
			aboutUsFragment=null;
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}
	
	/**
	 * 切换help信息
	 * @param statu
	 */
	@Override
	public void toggleHelpFragment(int statu) {
		// Any value other than OPEN_FRAGMENT closes the help page and returns to the profile page.
		if(helpFragment==null) helpFragment=new HelpFragment(this);
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), helpFragment,Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(this.ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), profileFragment,Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.unloadSingleFragment(helpFragment);
			// Each later open creates a new help page, so its analytics flag starts false again.
			helpFragment=null;
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}
}
