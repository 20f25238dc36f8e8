/*
 * Shows the user's room-source list, from which picking a row opens the repair screen through the
 * plugin. On creation it shows up to 20 rows cached in the local database for the cookie's userId,
 * or fetches page 1 from the server when none are cached. Pull-to-refresh reloads page 1, and
 * load-more requests the next page and appends it. Each page is requested at 20 rows per page, and
 * isLoading keeps a second request from starting while one is running. The server reply is
 * BASE64-decoded JSON carrying "success" and "data.rows"; a first-page result replaces both the
 * shown list and the local cache. The fragment also reloads page 1 when it becomes visible while
 * the plugin holds a parameter map.
 */
package com.priteno.weifang.guestRepairement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.widgets.Dialog;
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.BaseListFragment;
import com.priteno.core.ui.widget.NoScrollListview;
import com.priteno.core.ui.widget.XListView;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.IntervalUtil;
import com.priteno.core.utils.JsonPluginsUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.adapter.DropdownListAdapter;
import com.priteno.weifang.myroom.adapter.RoomSourceListAdapter;
import com.priteno.weifang.myroom.po.GuestRoomSourceItem;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.exception.DbException;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ValidFragment")
public class MyRoomListFragment extends BaseListFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private XListView roomSourceList;  //房源数据列表
    private RoomSourceListAdapter roomSourceListAdapter;  //房源数据列表的适配器
    private ProgressBarCircularIndeterminate pagePrgoressBar;  //加载页面的进度条
    /**
     * Shared with the adapter and changed in place, followed by notifyDataSetChanged, so the
     * adapter always sees the current rows.
     */
    private List<GuestRoomSourceItem> roomSourceListData = new ArrayList<GuestRoomSourceItem>();  //保存查询记录数据的集合
    /**
     * The page number of the last load-more request; failures and empty pages step it back.
     */
    private int pageIndex = 1;  //列表查询页码
    /**
     * True from a request's onStart until its success or failure callback runs.
     */
    private boolean isLoading = false;  //是否正在加载数据
    private SharedPreferences mShare;  //缓存数据的SharedPreferences
    private int oldFirstItem = 0;
    private LinearLayout addTipLinear;  //显示没有房源记录提示
    private TextView topTitle;

    private boolean bottomVisible = true;
    private TextView searchConditionTxt;  //显示查询条件的文本框
    private ImageView closeSerachTipLinearBtn;  //关闭 搜索提示 的按钮

    private Dialog dialog;
    private PopupWindow popupWindow;

    private DropdownListAdapter dropdownListAdapter;
    private NoScrollListview dropdownList;

    private List<Map<String, Object>> dropdownDataList = new ArrayList<Map<String, Object>>();

    /**
     * Set once the views exist, so onHiddenChanged does not start a reload before onCreateView.
     */
    private boolean isInit = false;  //是否初始化完成

    private RepairementPluginI repairePlugin;
    /**
     * Sent with every remote request as "emptyCount"; nothing in this class changes it from 0.
     */
    private int orderByEmptyCount = 0;

    public MyRoomListFragment(RepairementPluginI repairePlugin) {
        this.repairePlugin = repairePlugin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.my_room_list, null);
        roomSourceListAdapter = new RoomSourceListAdapter(getActivity(), roomSourceListData);
        pagePrgoressBar = (ProgressBarCircularIndeterminate) mView.findViewById(R.id.page_progressbar);
        closeSerachTipLinearBtn = (ImageView) mView.findViewById(R.id.close_search_tip);
        searchConditionTxt = (TextView) mView.findViewById(R.id.room_search_condition_title);
        roomSourceList = (XListView) mView.findViewById(R.id.room_source_list);
        roomSourceList.setAdapter(roomSourceListAdapter);
        roomSourceList.setXListViewListener(this);
        roomSourceList.setItemsCanFocus(false);
        roomSourceList.setChoiceMode(XListView.CHOICE_MODE_SINGLE);
        roomSourceList.setPullRefreshEnable(true);
        roomSourceList.setPullLoadEnable(true);
        topTitle = (TextView) mView.findViewById(R.id.top_title);
        topTitle.setText("维修");
        roomSourceList.setOnItemClickListener(this);
        closeSerachTipLinearBtn.setOnClickListener(this);
        isInit = true;
        addTipLinear = (LinearLayout) mView.findViewById(R.id.room_source_add_tip_linear);
        // mShare has to be assigned before setRefreshTime reads the stored time on the next line.
        mShare = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);
        setRefreshTime(false);
        // Passing null params selects the cache-first path.
        loadRoomSourcListData(null, 0);
        return mView;
    }

    /**
     * Returns null when the query throws, and the caller treats that the same as an empty cache.
     */
    private List<GuestRoomSourceItem> loadLocalRoomSourceListData() {
        String userId = CookieUtil.getCookieValue(getActivity(), "userId");
        List<GuestRoomSourceItem> dataList = null;
        try {
            dataList = repairePlugin.getDbUtils().findAll(
                    Selector.from(GuestRoomSourceItem.class).where("userId", "=", userId).orderBy("addTime", true).limit(20)
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * When a request is already running the call is dropped silently; the params object also gains
     * the "emptyCount" entry.
     */
    private void loadRemoteRoomSourceListData(RequestParams params, int type) {
        if (!isLoading) {
            HttpUtils http = repairePlugin.getHttpUtils();
            params.addQueryStringParameter("emptyCount", orderByEmptyCount + "");
            http.send(HttpRequest.HttpMethod.GET, Urls.getInstance().getGuestRoomList(), params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    isLoading = true;
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    pagePrgoressBar.setVisibility(View.INVISIBLE);
                    isLoading = false;
                    roomSourceList.stopRefresh();
                    roomSourceList.stopLoadMore();
                    String result = responseInfo.result;
                    // The body is BASE64-decoded before JSON parsing; a blank result leaves the
                    // list unchanged.
                    result = EncryptUtil.decryptBASE64(result);
                    if (StringUtils.isNotBlank(result)) {
                        try {
                            JSONObject jsonObj = JSON.parseObject(result);
                            Boolean success = jsonObj.getBoolean("success");
                            if (success) {
                                JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray("rows");
                                // Load-more copies the current rows and adds the new page at the
                                // end, for example 20 shown plus 20 received gives 40.
                                if (type == 1) {  //加载更多数据，追加到列表末尾
                                    if (dataRows.size() > 0) {
                                        List<GuestRoomSourceItem> tempList = new ArrayList<GuestRoomSourceItem>();
                                        tempList.addAll(roomSourceListData);
                                        int temp = 0;
                                        if (tempList.size() > 0) {
                                            temp = tempList.size();
                                        }
                                        tempList.addAll(temp, JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), GuestRoomSourceItem.class));
                                        roomSourceListData.clear();
                                        roomSourceListData.addAll(tempList);
                                        tempList.clear();
                                    } else {
                                        // For example, a load-more that raised pageIndex from 2 to
                                        // 3 and received no rows sets it back to 2.
                                        pageIndex--;  // the next load-more asks for this page again
                                        Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A first-page result replaces the list, but an empty result
                                    // does not change the visibility of the tip or of the list.
                                    if (dataRows.size() > 0) {
                                        addTipLinear.setVisibility(View.GONE);
                                        roomSourceList.setVisibility(View.VISIBLE);
                                    }
                                    List<GuestRoomSourceItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), GuestRoomSourceItem.class);
                                    // Only first-page results are written to the local cache;
                                    // appended pages are not.
                                    saveRoomSourceListToLocalDb(dataList);
                                    roomSourceListData.clear();
                                    roomSourceListData.addAll(dataList);
                                }
                                roomSourceListAdapter.notifyDataSetChanged();
                            } else {
                                // On a failed reply, the error code is passed to the plugin
                                // together with the splash activity.
                                String errorCode = jsonObj.getString("errorCode");
                                repairePlugin.checkReLogin(errorCode, SplashActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e(error.toString());
                    LogUtils.e(msg);
                    pagePrgoressBar.setVisibility(View.INVISIBLE);
                    isLoading = false;
                    roomSourceList.stopRefresh();
                    roomSourceList.stopLoadMore();
                    // Only load-more steps the page back, for example from 3 to 2, so the same
                    // page is requested again; a failed refresh keeps pageIndex at 1.
                    if (type == 1) {
                        pageIndex--;  // the failed page is asked again by the next load-more
                    }
                    repairePlugin.showToastMsg("网络连接错误");
                }
            });
        }
    }

    /**
     * 重新加载房源列表数据
     *
     * @param queryParams 查询条件请求参数
     */
    private void loadRoomSourcListData(RequestParams queryParams, int type) {
        // The remote callbacks or the cache branch below hide this progress bar again.
        pagePrgoressBar.setVisibility(View.VISIBLE);
        // Refresh and load-more pass their own params and always go to the server; a null value
        // means try the cache first.
        if (queryParams != null) {
            loadRemoteRoomSourceListData(queryParams, type);
        } else {
            List<GuestRoomSourceItem> tempList = loadLocalRoomSourceListData();
            if (tempList != null && tempList.size() > 0) {
                addTipLinear.setVisibility(View.GONE);
                roomSourceList.setVisibility(View.VISIBLE);
                roomSourceListData.clear();
                roomSourceListData.addAll(tempList);
                roomSourceListAdapter.notifyDataSetChanged();
                pagePrgoressBar.setVisibility(View.INVISIBLE);
            } else {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("pageSize", "20");  //查询的数量
                params.addQueryStringParameter("index", "1");  //查询页码
                // Falling back to the server restarts paging at 1, so a later load-more asks for
                // page 2.
                pageIndex = 1;  //第一次加载数据
                loadRemoteRoomSourceListData(params, type);
            }
        }
    }

    /**
     * 将房源列表数据保存到本地数据库
     *
     * @param dataList 房源列表数据
     */
    private void saveRoomSourceListToLocalDb(List<GuestRoomSourceItem> dataList) {
        try {
            // The table is emptied for every user before the new rows are saved, not only for the
            // current userId.
            repairePlugin.getDbUtils().deleteAll(GuestRoomSourceItem.class);
            repairePlugin.getDbUtils().saveAll(dataList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 设置房源列表刷新时间
     *
     * @param flag 是否缓存刷新的时间
     */
    private void setRefreshTime(boolean flag) {
        // The label shows the time stored by the previous refresh, or "刚刚" when none is stored;
        // the new time is saved only afterwards.
        String refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, "");
        if (StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime)) {
            roomSourceList.setRefreshTime(IntervalUtil.getInterval(refreshTime));
        } else {
            roomSourceList.setRefreshTime("刚刚");
        }
        if (flag) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
            SharedPreferences.Editor editor = mShare.edit();
            editor.putString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, df.format(new Date()));
            editor.commit();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // The refresh time is stored before the request starts, so it is updated even when the
            // request fails.
            setRefreshTime(true);
            RequestParams queryParams = new RequestParams();
            pageIndex = 1;  //刷新时页码=1
            queryParams.addQueryStringParameter("pageSize", "20");  //查询的数量
            queryParams.addQueryStringParameter("index", "1");  //查询页码
            loadRoomSourcListData(queryParams, 0);  //加载查询条件的数据
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            // The page is raised before the request, for example from 1 to 2, and the callbacks
            // step it back if no page arrives.
            pageIndex++;
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageSize", "20");  //查询的数量
            params.addQueryStringParameter("index", pageIndex + "");  //查询页码
            loadRoomSourcListData(params, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
        // The ids are read from tags on the row's text views: the size view holds guestId, the
        // condition view holds ownerId and the name view holds srcId.
        if (listView.getId() == R.id.room_source_list) {
            TextView nameTxt = (TextView) itemView.findViewById(R.id.room_source_name);
            TextView roomName = (TextView) itemView.findViewById(R.id.room_source_size_name);
            TextView roomCondition = (TextView) itemView.findViewById(R.id.room_source_condition);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("guestId", roomName.getTag());
            param.put("ownerId", roomCondition.getTag());
            param.put("srcId", nameTxt.getTag());
            // The map is set before the open request, so the parameters are in place when the
            // toggle runs.
            repairePlugin.setParamMap(param);
            repairePlugin.toggleRepairementFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloading on show goes straight to the server and skips the local cache.
            if (isInit && repairePlugin.getParamMap() != null) {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("pageSize", "20");  //查询的数量
                params.addQueryStringParameter("index", "1");  //查询页码
                pageIndex = 1;  //第一次加载数据
                // Calling the remote loader directly skips the step that shows the progress bar.
                loadRemoteRoomSourceListData(params, 0);
            }
            ///统计页面调用
            MobclickAgent.onPageStart("MyRoomListFragment");
        } else {
            ///统计页面调用
            MobclickAgent.onPageEnd("MyRoomListFragment");
        }
    }
}
