/*
 * Hosts a bottom tab bar and a content area into which plugin pages are placed as support
 * fragments. The bar is built from the plugin list that FrameManager loads from one of two XML
 * models, chosen by the stored agency flag. Each tab carries its index and plugin tag, and a tap
 * asks FrameManager to load that plugin into this activity. Pages reach the screen through
 * switchContent, which hides the current fragment and adds or shows the next one; every added
 * fragment is recorded so getActiveFragment and clearContent can find it. selectedIndex is shared
 * by the tab listeners, setButtonStatu and reloadBottomMenu, and must always name an existing
 * child of the bar.
 */
package com.priteno.weifang.activity;

import android.animation.AnimatorInflater;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priteno.core.configs.Constants;
import com.priteno.core.framework.FrameManager;
import com.priteno.core.interfaces.MainActivityContextI;
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.ui.widget.NaviTabButton;
import com.priteno.core.utils.BitmapHelp;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.R;
import com.priteno.xutils.BitmapUtils;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.ViewUtils;
import com.priteno.xutils.bitmap.BitmapCommonUtils;
import com.priteno.xutils.view.annotation.ContentView;
import com.priteno.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_main)
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements MainActivityContextI {

    /**
     * Filled by ViewUtils.inject in onCreate, so it is null until then; the bar's children are
     * only the NaviTabButtons that initBottomFunMenu adds.
     */
    @ViewInject(R.id.bottom_fun_menu_list)
    private LinearLayout bottomMenuLinear; //底部功能menu layout

    private DbUtils dbUtils;
    private BitmapUtils bitmapUtils;
    private HttpUtils httpUtils;

    /**
     * Child index in bottomMenuLinear of the highlighted tab. It starts at 0 to match the first
     * button, which initBottomFunMenu marks selected.
     */
    private int selectedIndex = 0;

    /**
     * Fragments that switchContent has added to main_linear_content, in add order. clearContent
     * removes entries from it, and getActiveFragment scans it.
     */
    private List<Fragment> addedFragmentList = new ArrayList<Fragment>();//已经被添加过的Fragment集合
    /**
     * Each switchContent or clearContent call begins and commits a fresh transaction here, so the
     * field only holds the latest one.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Last fragment passed as the target of switchContent; a repeat call with the same reference
     * does nothing.
     */
    private Fragment mContent;
    private FragmentManager fragmentManager;

    private SharedPreferences mShare;
    private String searchCondition;//主界面信息的搜索条件碎片间传递

    /**
     * Back presses since the last reset: 0 means the next press is the first, 1 means it is the
     * exiting second press.
     */
    private int keyBackClickCount = 0;

    /**
     * 第一次进来的时候默认打开指定的Fragment
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The plugins' pages take their plugin in their constructor, so the system cannot make
        // them again: none is restored, and the bar and default page are built afresh below.
        super.onCreate(null);
        // Must run before initBottomFunMenu, which adds buttons to the injected bottomMenuLinear.
        ViewUtils.inject(this);

        fragmentManager = this.getSupportFragmentManager();

        // Read before initBottomFunMenu, which takes the agency flag from these preferences.
        mShare = this.getSharedPreferences(Constants.USERSHARE.USHARE, MODE_PRIVATE);
        // The bar is built from the loaded plugin list before the default plugin is opened.
        initBottomFunMenu();
        initDefaultFun();

        UmengUpdateAgent.update(this);

    }

    /**
     * 初始底部菜单
     */
    private void initBottomFunMenu() {
        // A missing flag reads as 0, so a user with nothing stored gets the client model.
        int isAgency = mShare.getInt(Constants.USERSHARE.USER_IS_AGENCY, 0);
        if (isAgency == 0) {
            FrameManager.getInstance().loadPluginsFormXml("clientFunModel");//查找并加载到插件列表中
        } else {
            FrameManager.getInstance().loadPluginsFormXml("mainFunmodel");//查找并加载到插件列表中
        }

        // 根据加载的插件生成底部菜单按钮
        List<Map<String, Object>> funMenuList = FrameManager.getInstance()
                .getFunMenuData();

        // A null or empty plugin list leaves the bar with no buttons and no click handlers.
        if (funMenuList != null && funMenuList.size() > 0) {
            for (int i = 0; i < funMenuList.size(); i++) {
                Map<String, Object> map = funMenuList.get(i);

                NaviTabButton button = new NaviTabButton(this);
                // Each button gets weight 1, so the bar is split evenly; with four plugins, each
                // button takes a quarter of the width.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                button.setLayoutParams(param);
                bottomMenuLinear.addView(button);
                button.setTitle((String) map.get(Constants.DEFAULTS.LIST_TEXT));
                // The index tag lets the click handler compare with selectedIndex; the plugin tag
                // names what FrameManager should load.
                button.setTag(R.id.button_index_tag, i);
                button.setTag(R.id.button_plugin_tag, map.get(Constants.DEFAULTS.LIST_TAG));
                // The map values are cast to Integer drawable ids, so each menu entry must carry
                // both image ids.
                button.setUnselectedImage(getApplication().getResources()
                        .getDrawable((Integer) map.get(Constants.DEFAULTS.LIST_IMAGEVIEW)));
                button.setSelectedImage(getApplication().getResources()
                        .getDrawable((Integer) map.get(Constants.DEFAULTS.LIST_IMAGEVIEW_ACTIVE)));
                // Only the first button starts highlighted, in step with selectedIndex = 0.
                if (i == 0) {//首次初始化的时候
                    button.setSelectedButton(true);
                } else {
                    button.setSelectedButton(false);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickTag = (String) v
                                .getTag(R.id.button_plugin_tag);
                        int index = (Integer) v.getTag(R.id.button_index_tag);
                        // A tap on the tab that is already selected is ignored, so its plugin is
                        // not loaded again.
                        if (selectedIndex != index) { //如果点击的不是现在的按钮
                            ((NaviTabButton) bottomMenuLinear
                                    .getChildAt(selectedIndex)).setSelectedButton(false);// 之前的设置setSelectedButton(false);
                            // selectedIndex is updated before the load call, so code that runs
                            // during the load sees the new index.
                            selectedIndex = index;//设置当前被选中的index
                            FrameManager.getInstance().loadPluginToMainActivity(
                                    MainActivity.this, clickTag);
                            ((NaviTabButton) v).setSelectedButton(true);//现在的设置setSelectedButton(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes any plugin FrameManager reports as current (a null or empty tag skips this), then
     * opens the plugin named by its default-open tag.
     */
    @SuppressLint("NewApi")
    private void initDefaultFun() {
        // 关闭当前打开的插件
        if (FrameManager.getInstance().getCurFunTag() != null
                && !FrameManager.getInstance().getCurFunTag().isEmpty()) {
            FrameManager.getInstance().unloadPluginFromMainActivity();
        }
        // 添加默认打开的Fragment显示
        FrameManager.getInstance().loadPluginToMainActivity(this,
                FrameManager.getInstance().getDefaultOpenTag());
    }


    @Override
    public HttpUtils getHttpUtils() {
        // Built once and reused, with the cookie store from CookieUtil set when it is created.
        if (this.httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configCookieStore(CookieUtil.getCookies(this));
            // 当前请求的缓存有效期
            httpUtils.configCurrentHttpCacheExpiry(3000L);
        }
        return this.httpUtils;
    }

    @Override
    public DbUtils getDbUtils() {
        // Created once on first request and then shared by every caller.
        if (this.dbUtils == null) {
            dbUtils = DbUtils.create(this);
        }
        return dbUtils;
    }

    @Override
    public BitmapUtils getBitmapUtils() {
        // The default image, pixel format and maximum size are applied only on the first build;
        // later calls return the same configured instance.
        if (this.bitmapUtils != null) {
            return this.bitmapUtils;
        } else {
            this.bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
            this.bitmapUtils.configDefaultLoadingImage(R.drawable.no_pic);// 默认背景图片
            this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);// 全局默认配置缓存图片为ARGB_8888格式
            this.bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));// 设值默认图片大小，默认宽高分辨率为手机屏幕分辨率
            return this.bitmapUtils;
        }
    }

    @Override
    public void finish() {
        // Plugins are destroyed before super.finish; the zoom transition must be set after finish
        // to replace the default exit animation.
        FrameManager.getInstance().destoryAllPlugins(); // 销毁所有插件
        super.finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    public Fragment getActiveFragment() {
        // Returns the first visible fragment in add order. It returns null if none is visible,
        // e.g. before the first switchContent or after clearContent removed them all.
        for (Fragment fragment : addedFragmentList) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * 切换Fragment
     */
    @Override
    public void switchContent(Fragment from, Fragment to, int type) {
        // The same reference as the current content means no transaction and no animation.
        if (mContent != to) {
            mContent = to;
            fragmentTransaction = fragmentManager.beginTransaction();

            // A type that matches none of the four constants leaves the transaction without custom
            // animations.
            switch (type) {
                case Constants.DEFAULTS.ANIMATION_RIGHT_IN: // 左侧推入
                    fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case Constants.DEFAULTS.ANIMATION_RIGHT_OUT: // 右侧推入
                    fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case Constants.DEFAULTS.ANIMATION_BOTTOM_IN: // 底部推入
                    // 0 means no animation for the outgoing fragment; only the incoming one slides
                    // up.
                    fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, 0);
                    break;
                case Constants.DEFAULTS.ANIMATION_BOTTOM_OUT: // 底部推出
                    fragmentTransaction.setCustomAnimations(0, R.anim.push_bottom_out);
                    break;
            }

            // A null source is the first page: it is added without hiding anything.
            if (from != null) {
                // Adding a fragment that is already added throws IllegalStateException, so a page
                // seen before is only shown again.
                if (!to.isAdded()) { // 先判断是否被add过
                    // 隐藏当前的fragment，add下一个到Activity中
                    fragmentTransaction.hide(from)
                            .add(R.id.main_linear_content, to).commit();
                    addedFragmentList.add(to);
                } else {
                    fragmentTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
                }
            } else {
                fragmentTransaction.add(R.id.main_linear_content, to).commit();
                addedFragmentList.add(to);
            }
        }
    }

    @Override
    public void clearContent(List<Fragment> fragments) {
        // Only fragments still added are removed, all in one commit; for an empty list the commit
        // contains no operations.
        fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragmentTransaction.remove(fragment);
                addedFragmentList.remove(fragment);
            }
        }
        fragmentTransaction.commit();
    }

    @Override
    public void setSearchCondtion(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    @Override
    public String getSearchCondtion() {
        return this.searchCondition;
    }

    /**
     * newSelected must be a child index of the bar; getChildAt gives null otherwise and the call
     * on it fails. The old tab is cleared before the new one is set, so passing the current index
     * leaves it selected.
     */
    @Override
    public void setButtonStatu(int newSelected) {
        ((NaviTabButton) bottomMenuLinear
                .getChildAt(selectedIndex)).setSelectedButton(false);// 之前的设置setSelectedButton(false);
        ((NaviTabButton) bottomMenuLinear
                .getChildAt(newSelected)).setSelectedButton(true);// 现在的设置setSelectedButton(true)
        selectedIndex = newSelected;
    }

    @Override
    public void startTopMenuAnimation(View v, int dir) {
        // The animator is loaded fresh on every call. ArgbEvaluator makes its values interpolate
        // as colours; dir 1 plays it backwards and any other value plays it forwards.
        ObjectAnimator oa = (ObjectAnimator) AnimatorInflater.loadAnimator(MainActivity.this,
                R.animator.translate_to_green);
        oa.setEvaluator(new ArgbEvaluator());
        oa.setTarget(v);// target the view
        if (dir == 1) {
            oa.reverse();// play the animation backwards
        } else {
            oa.start();// start the animation playing forwards
        }
    }

    /**
     * 底部菜单动画结束后设置菜单的显示状态
     */
    private class BottomAnimationListener implements Animation.AnimationListener {
        /**
         * The same code passed to toggleBottomMenu; it decides the visibility applied when the
         * animation ends.
         */
        private int statu;

        public BottomAnimationListener(int statu) {
            this.statu = statu;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Visibility changes only at the end, so the bar stays drawn while its hide animation
            // plays. 0 and 3 end visible; 1 and 2 end gone.
            switch (statu) {
                case 0:
                case 3:
                    bottomMenuLinear.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                    bottomMenuLinear.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    }

    /**
     * 0 右侧推入显示，1 左侧推出隐藏，2 底部推出隐藏，3 底部推入显示
     */
    @Override
    public void toggleBottomMenu(int statu) {
        // Each code loads its own animation and a listener carrying the code; a value outside 0–3
        // does nothing.
        if (statu == 0) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in);
            anim.setAnimationListener(new BottomAnimationListener(statu));
            bottomMenuLinear.startAnimation(anim);
        } else if (statu == 1) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out);
            anim.setAnimationListener(new BottomAnimationListener(statu));
            bottomMenuLinear.startAnimation(anim);
        } else if (statu == 2) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.push_bottom_out);
            anim.setAnimationListener(new BottomAnimationListener(statu));
            bottomMenuLinear.startAnimation(anim);
        } else if (statu == 3) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.push_bottom_in);
            anim.setAnimationListener(new BottomAnimationListener(statu));
            bottomMenuLinear.startAnimation(anim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen clears any first back press left pending from before.
        keyBackClickCount = 0;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Post-increment: the switch sees the old count. First press (0): if
            // openParentFragment returns false, a toast shows and a 3000 ms timer resets the
            // count, so a second press within 3 seconds reaches case 1 and exits. If it returns
            // true, the count goes back to 0 and the next press counts as a first one again.
            switch (keyBackClickCount++) {
                case 0:
                    if (!FrameManager.getInstance().openParentFragment()) {
                        Toast.makeText(this, "再按一次退出 ", Toast.LENGTH_SHORT).show();
                        // The Timer runs its task on its own thread and is cancelled after that
                        // single run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                keyBackClickCount = 0;
                                timer.cancel();
                            }
                        }, 3000);
                    } else {
                        keyBackClickCount = 0;
                    }
                    break;
                case 1:
                    finish();
                    System.exit(0);
                    break;

            }
            // Consuming the back key stops the default handling from closing the activity on the
            // first press.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void reloadBottomMenu() {
        // The old role's plugin unloads its pages first. Removes the static children from the
        // layout as well. initBottomFunMenu reads user_is_agency again, so the rebuilt bar follows
        // the current role; its first tab is selected and shown.
        FrameManager.getInstance().unloadPluginFromMainActivity();
        bottomMenuLinear.removeAllViews(); // 所有xml中静态加载的child都没有了
        // The rebuilt bar starts with its first button selected, so the index is reset to match;
        // the old index may not exist in the new bar.
        selectedIndex = 0;
        initBottomFunMenu();
        initDefaultFun();
    }
}
