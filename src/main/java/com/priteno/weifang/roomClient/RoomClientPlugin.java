/*
 * Acts as the room-client plugin. It owns one lazily built instance of each room-client screen and
 * moves between them by asking the main activity context to swap the current plugin fragment for
 * another, with a slide animation. Each toggle method takes a status:
 * Constants.DEFAULTS.OPEN_FRAGMENT shows the target screen, and any other value goes back to a
 * fixed parent screen. The resulting tree is list → search, detail, latest bill, messages and
 * roomClientFragment; latest bill → history → bill detail; detail → edit; and messages →
 * detail-for-message. openParentFragment maps the back action onto those close paths,
 * unloadFragments drops every screen, and screens pass values to each other through paramMap.
 */
package com.priteno.weifang.roomClient;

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

public class RoomClientPlugin extends BaseFunPlugin implements RoomClientPluginI {

	/**
	 * 插件类型
	 */
	public static final String PLUGINTAG = "RoomClientPlugin";

	/**
	 * Each screen field stays null until loadMainFragment or its toggle first builds it, and
	 * unloadFragments resets all of them to null; the search and roomClientFragment close paths
	 * also null their own field.
	 */
	private RoomClientFragment roomClientFragment;
	
	private RoomClientListFragment roomClientListFragment;
	
	private RoomClientDetailFragment detailFragment;
	
	private RoomClientLatestBillFragment latestBillFragment;
	
	private RoomClientBillHistoryListFragment historyListFragment;
	
	private RoomClientBillDetailFragment billDetailFragment;
	
	private RoomClientMsgListFragment msgListFragment;
	
	private RoomClientSearchFragment searchFragment;
	
	private RoomClientEditFragment editFragment;
	
	private RoomClientDetail4MsgFragment detail4MsgFragment;
	
	/**
	 * Carries values between screens; for example, the search screen stores its query under
	 * "searchTitle" here before closing. setParamMap replaces the whole map, and unloadFragments
	 * clears it.
	 */
	private Map<String,Object> paramMap;

	/**
	 * Sets the identity the framework reads from the plugin: the tag, the caption text from
	 * resources, and the normal and active icons.
	 */
	public RoomClientPlugin(OcAppContextI ocApplicationContext) {
		super(ocApplicationContext);
		tag=PLUGINTAG;
		caption=this.getOcApplicationContext().getApplication().getResources().getString(R.string.weifang_room_client_caption);
		icoImg=R.drawable.weifang_client_icon;
		icoImgActive=R.drawable.weifang_client_icon_active;
	}

	/**
	 * The three helper getters delegate to the main activity context, so every screen reaching
	 * them through the plugin uses the same HTTP, database and bitmap helpers.
	 */
	@Override
	public HttpUtils getHttpUtils() {
		return this.mainActivityContext.getHttpUtils();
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
	 * Entry screen of the plugin. It builds the list fragment once, swaps it in with no animation,
	 * and always reports success.
	 */
	@Override
	public boolean loadMainFragment() {
		if(roomClientListFragment==null){
			roomClientListFragment=new RoomClientListFragment(this);
		}
		this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
                .getCurrentFunPluginFragment(), roomClientListFragment, Constants.DEFAULTS.NO_ANIMATION);
		return true;
	}

	/**
	 * Back handling. It returns false when no plugin fragment is current or the list is already
	 * shown, or when the current fragment matches no field, leaving back to the caller. Otherwise
	 * the current screen is matched by equals against each field and closed along its own path,
	 * and it returns true. The edit and roomClientFragment screens show a confirm dialog instead
	 * of closing at once.
	 */
	@Override
	public boolean openParentFragment() {
		/**
		 * 加载父层界面
		 * **/
		boolean isOpen=false;
		if (ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment() != null&&
				!ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(roomClientListFragment)) {
			if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(roomClientFragment)){
				roomClientFragment.showConfirmDialog();
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(detailFragment)){
				this.toggleRoomClientDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(latestBillFragment)){
				this.toggleRoomClientLatestBillFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(historyListFragment)){
				this.toggleRoomClientBillHistoryListFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(billDetailFragment)){
				this.toggleRoomClientBillDetailFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(msgListFragment)){
				this.toggleRoomClientMsgFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(editFragment)){
				editFragment.showConfirmDialog();
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(detail4MsgFragment)){
				this.toggleRoomClientDetail4MsgFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isOpen=true;
			}else if(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(searchFragment)){
				this.toggleRoomClientSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
				isOpen=true;
			}
		}
		return isOpen;
	}

	/**
	 * Tears down all screens. Only built (non-null) fragments go to clearContent, and the call is
	 * skipped when there are none. Afterwards every field is nulled, so the next loadMainFragment
	 * builds a new list.
	 */
	@Override
	public void unloadFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (roomClientListFragment != null) {
            fragments.add(roomClientListFragment);
        }
		if (roomClientFragment != null) {
            fragments.add(roomClientFragment);
        }
		if (detailFragment != null) {
            fragments.add(detailFragment);
        }
		if (latestBillFragment != null) {
            fragments.add(latestBillFragment);
        }
		if (historyListFragment != null) {
            fragments.add(historyListFragment);
        }
		if (billDetailFragment != null) {
            fragments.add(billDetailFragment);
        }
		if (msgListFragment != null) {
            fragments.add(msgListFragment);
        }
		if (searchFragment != null) {
            fragments.add(searchFragment);
        }
		if (editFragment != null) {
            fragments.add(editFragment);
        }
		if (detail4MsgFragment != null) {
            fragments.add(detail4MsgFragment);
        }
        if (fragments.size() > 0) {
            this.getMainActivityContext().clearContent(fragments);
        }
        // The map is cleared before the reference is dropped, so a screen still holding this same
        // map object also sees it empty.
        if(paramMap!=null){
        	paramMap.clear();
        	paramMap=null;
        }
        historyListFragment=null;
        roomClientListFragment = null;
        roomClientFragment = null;
        detailFragment = null;
        latestBillFragment = null;
        billDetailFragment = null;
        msgListFragment = null;
        searchFragment = null;
        editFragment = null;
        detail4MsgFragment = null;
	}

	/**
	 * On open, a new RoomClientFragment is built every time, so an earlier instance is never shown
	 * again. On close, the view goes back to the list, the fragment is unloaded and the field is
	 * nulled. toggleBottomMenu gets 1 while a child of the list is open and 0 once the list is
	 * back.
	 */
	@Override
	public void toggleRoomClientFragment(int statu) {
		if(roomClientFragment==null){
			roomClientFragment=new RoomClientFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			roomClientFragment=new RoomClientFragment(this);
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), roomClientFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), roomClientListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.unloadSingleFragment(roomClientFragment);
			roomClientFragment=null;
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}
	
	/**
	 * Removes a single fragment from the activity content; a null argument results in an empty
	 * list being passed on.
	 */
	public void clearContent(Fragment fragment) {
		List<Fragment> fragments=new ArrayList<Fragment>();
		if(fragment!=null){
			fragments.add(fragment);
		}
		this.getMainActivityContext().clearContent(fragments);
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
	 * Closing always returns to the list and discards this fragment. Each opening therefore works
	 * on a new search screen whose isSearching flag starts false.
	 */
	@Override
	public void toggleRoomClientSearchFragment(int statu) {

		if(searchFragment==null){
			searchFragment=new RoomClientSearchFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), searchFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), roomClientListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.unloadSingleFragment(searchFragment);
			searchFragment=null;
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}
	/**
	 * Opening shows the shared detail instance. Closing returns to the list but keeps the
	 * instance, so the next open, and the edit screen's close, reuse it.
	 */
	@Override
	public void toggleRoomClientDetailFragment(int statu) {
		if(detailFragment==null){
			detailFragment=new RoomClientDetailFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), detailFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), roomClientListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}

	/**
	 * Same pattern as the detail screen: closing returns to the list and keeps the instance,
	 * because the bill history screen closes back onto it.
	 */
	@Override
	public void toggleRoomClientLatestBillFragment(int statu) {
		if(latestBillFragment==null){
			latestBillFragment=new RoomClientLatestBillFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), latestBillFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), roomClientListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}
	/**
	 * Child of the latest-bill screen. Closing switches back to latestBillFragment rather than the
	 * list, and toggleBottomMenu is not called in either direction.
	 */
	@Override
	public void toggleRoomClientBillHistoryListFragment(int statu) {
		if(historyListFragment==null){
			historyListFragment=new RoomClientBillHistoryListFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), historyListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), latestBillFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
		}
	}

	/**
	 * Child of the bill history list; closing returns to historyListFragment and keeps this
	 * instance.
	 */
	@Override
	public void toggleRoomClientBillDetailFragment(int statu) {
		if(billDetailFragment==null){
			billDetailFragment=new RoomClientBillDetailFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), billDetailFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), historyListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
		}
	}

	/**
	 * Opening shows the message list. Closing returns to the list and keeps the instance, because
	 * detail4MsgFragment closes back onto it.
	 */
	@Override
	public void toggleRoomClientMsgFragment(int statu) {
		if(msgListFragment==null){
			msgListFragment=new RoomClientMsgListFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), msgListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
			this.mainActivityContext.toggleBottomMenu(1);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), roomClientListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
			this.mainActivityContext.toggleBottomMenu(0);
		}
	}

	/**
	 * Child of the detail screen. On open, a new instance replaces any earlier one; closing
	 * returns to detailFragment.
	 */
	@Override
	public void toggleRoomClientEditFragment(int statu) {
		if(editFragment==null){
			editFragment=new RoomClientEditFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			editFragment=new RoomClientEditFragment(this);
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), editFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), detailFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
		}
	}

	/**
	 * Child of the message list; closing returns to msgListFragment and keeps this instance for
	 * the next open.
	 */
	@Override
	public void toggleRoomClientDetail4MsgFragment(int statu) {
		if(detail4MsgFragment==null){
			detail4MsgFragment=new RoomClientDetail4MsgFragment(this);
		}
		if(statu==Constants.DEFAULTS.OPEN_FRAGMENT){
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), detail4MsgFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
		}else{
			this.mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext()
	                .getCurrentFunPluginFragment(), msgListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
		}
	}

}
