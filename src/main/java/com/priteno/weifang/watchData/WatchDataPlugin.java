/*
 * Drives the meter-reading function in the main activity by switching between a room-source list,
 * a search view and the watch-data screen. The list fragment is the home view; loadMainFragment
 * creates it once and reuses it. The search and watch-data fragments are created on demand by
 * their toggle methods, and closing one shows the list again, then unloads and drops that
 * fragment. paramMap is the shared slot from which WatchDataFragment reads the selected room
 * source. HTTP, database and bitmap utilities all come from the main activity context.
 */
package com.priteno.weifang.watchData;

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

public class WatchDataPlugin extends BaseFunPlugin implements WatchDataPluginI {

    public final static String PLUGINTAG = "WatchDataPlugin";
    private RoomSourceListFragment roomListFragment;         //房源列表视图
    private RoomSourceSearchFragment searchFragment;         //房源搜索视图
    /**
     * Non-null only while the watch-data screen is open, or after a toggle call has created it.
     */
    private WatchDataFragment watchDataFragment;
    private Map<String, Object> paramMap;                    //传参变量

    public WatchDataPlugin(OcAppContextI context) {
        super(context);
        //插件锁标签
        tag = PLUGINTAG;
        //插件按钮名称
        caption = getOcApplicationContext().getApplication().getResources().getString(R.string.weifang_watch_data_caption);
        //插件按钮图标
        icoImg = R.drawable.room_watch_icon;
        icoImgActive = R.drawable.room_watch_icon_active;
    }

    public HttpUtils getHttpUtils() {
        return mainActivityContext.getHttpUtils();
    }

    public DbUtils getDbUtils() {
        return mainActivityContext.getDbUtils();
    }

    public BitmapUtils getBitmapUtils() {
        return mainActivityContext.getBitmapUtils();
    }

    @Override
    public boolean loadMainFragment() {
        // Created lazily and kept, so returning to the list reuses the same fragment instead of
        // rebuilding it.
        if (roomListFragment == null) {
            roomListFragment = new RoomSourceListFragment(this);
        }
        mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment, Constants.DEFAULTS.NO_ANIMATION);
        return true;
    }

    /**
     * Removes every fragment still held in one clearContent call, skipping the call when none
     * exist. It then drops all references and the param map, so the next load starts from a fresh
     * list fragment.
     */
    @Override
    public void unloadFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        if (roomListFragment != null) {
            fragments.add(roomListFragment);
        }
        if (searchFragment != null) {
            fragments.add(searchFragment);
        }
        if (watchDataFragment != null) {
            fragments.add(watchDataFragment);
        }
        //统一移除Fragment
        if (fragments.size() > 0) {
            getMainActivityContext().clearContent(fragments);
        }

        roomListFragment = null;
        searchFragment = null;
        watchDataFragment = null;

        // Clearing before nulling empties the very map passed to setParamMap, so any other holder
        // of that map sees it empty too.
        if (paramMap != null) {
            paramMap.clear();
        }
        paramMap = null;
    }

    @Override
    public boolean openParentFragment() {
        boolean openStatus = false;
        // Returns true only when the current fragment is the search or watch-data view, which is
        // then closed. With no current fragment, or with the list showing, it returns false and
        // the caller handles back itself.
        if (ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment() != null && !ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(roomListFragment)) {
            if (ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(searchFragment)) {
                this.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
                openStatus = true;
            } else if (ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment().equals(watchDataFragment)) {
                this.toggleWatchDataFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
                openStatus = true;
            }
        }
        return openStatus;
    }

    @Override
    public void toggleRoomSourceSearchFragment(int openType) {
        // A close call on a null field still creates an instance, which is then unloaded and
        // nulled right away.
        if (searchFragment == null) {
            searchFragment = new RoomSourceSearchFragment(this);
        }
        //0 打开，其他值关闭
        if (openType == Constants.DEFAULTS.OPEN_FRAGMENT) {
            mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), searchFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
            // The bottom menu gets 1 on open and 0 on close.
            mainActivityContext.toggleBottomMenu(1);
        } else {
            mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
            unloadSingleFragment(searchFragment);
            searchFragment = null;
            mainActivityContext.toggleBottomMenu(0);
        }
    }

    @Override
    public void setParamMap(Map<String, Object> param) {
        this.paramMap = param;
    }

    @Override
    public Map<String, Object> getParamMap() {
        return this.paramMap;
    }

    @Override
    public void toggleWatchDataFragment(int openType) {
        // A close nulls this field, so each open after a close builds a new WatchDataFragment, and
        // its inputs do not survive closing.
        if (watchDataFragment == null) {
            watchDataFragment = new WatchDataFragment(this);
        }
        //0 打开，其他值关闭
        if (openType == Constants.DEFAULTS.OPEN_FRAGMENT) {
            mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), watchDataFragment, Constants.DEFAULTS.ANIMATION_RIGHT_IN);
            mainActivityContext.toggleBottomMenu(1);
        } else {
            mainActivityContext.switchContent(ocApplicationContext.getPlugInManagerContext().getCurrentFunPluginFragment(), roomListFragment, Constants.DEFAULTS.ANIMATION_RIGHT_OUT);
            unloadSingleFragment(watchDataFragment);
            watchDataFragment = null;
            mainActivityContext.toggleBottomMenu(0);
        }
    }

}
