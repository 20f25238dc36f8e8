/*
 * Shows the signed-in user's rooms as a pull-to-refresh list, filled first from a local SQLite
 * cache and otherwise from the server in pages of 20. onCreateView calls loadRoomSourcListData
 * with null params, which tries the cache before the server. Pull-to-refresh, the sort dropdown
 * and reappearing after a search build request parameters and go straight to
 * loadRemoteRoomSourceListData. That method replaces the list for type 0 (rewriting the cache
 * unless a search is active) and appends for type 1. A shared isLoading flag blocks overlapping
 * requests. The search title and the chosen room pass through the plugin's parameter map, which
 * other fragments also read and write.
 */
package com.priteno.weifang.watchData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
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
import com.priteno.weifang.roomSource.po.RoomSourceItem;
import com.priteno.weifang.watchData.adapter.RoomSourceListAdapter;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.db.sqlite.WhereBuilder;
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

/**
 * Lint's ValidFragment check is suppressed because the only constructor takes the plugin argument
 * instead of having no arguments.
 */
@SuppressLint("ValidFragment")
public class RoomSourceListFragment extends BaseListFragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    private TextView topTitle;
    private XListView roomSourceList;
    private RoomSourceListAdapter roomSourceListAdapter;
    /**
     * The adapter is built on this same list object, so the list is always cleared and refilled in
     * place, never reassigned, and notifyDataSetChanged must follow each change.
     */
    private List<RoomSourceItem> roomSourceListData = new ArrayList<RoomSourceItem>();
    /**
     * One-based number of the last page requested. onLoadMore increments it before sending, and a
     * failed append decrements it so the same page is requested again next time.
     */
    private int pageIndex = 1;
    private LinearLayout searchBtnLinear, orderBtnLinear, addBtnLinear,
            searchTipLinear, addTipLinear;
    private ImageView closeSerachTipLinearBtn;
    /**
     * Set in the request's onStart and cleared on success or failure. While it is true,
     * loadRemoteRoomSourceListData, onRefresh and onLoadMore send nothing.
     */
    private boolean isLoading = false;
    private SharedPreferences mShare;
    private ProgressBarCircularIndeterminate pagePrgoressBar;
    private int oldFirstItem = 0;
    private boolean bottomVisible = true;
    private PopupWindow popupWindow;
    private NoScrollListview dropdownList;
    private DropdownListAdapter dropdownListAdapter;
    /**
     * Rows for the sort popup. Each map carries a "title" string and an "icon" drawable resource
     * id.
     */
    private List<Map<String, Object>> dropdownDataList = new ArrayList<Map<String, Object>>();
    private TextView searchConditionTxt;
    /**
     * Becomes true once onCreateView has built the views, so onHiddenChanged never touches views
     * or sends requests before then.
     */
    private boolean isInit = false;
    /**
     * Sent as the emptyCount query parameter on every remote load. The sort dropdown flips it
     * between 0 and 1.
     */
    private int orderByEmptyCount = 0;
    /**
     * Shared host that supplies the database, the HTTP client, the parameter map, toasts and
     * fragment switching.
     */
    private WatchDataPluginI watchPlugin;
    /**
     * Kept in a field so DialogBtnClick can dismiss it after sending the delete request.
     */
    private Dialog dialog;

    public RoomSourceListFragment(WatchDataPluginI watchPlugin) {
        this.watchPlugin = watchPlugin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.room_source_list01, null);
        addBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_add);
        // The add button is hidden, and the sort button below is also hidden although it gets a
        // listener, so search is the only visible top-bar action.
        addBtnLinear.setVisibility(View.GONE);
        orderBtnLinear = (LinearLayout) mView
                .findViewById(R.id.top_menu_list);
        orderBtnLinear.setOnClickListener(this);
        orderBtnLinear.setVisibility(View.GONE);
        searchBtnLinear = (LinearLayout) mView
                .findViewById(R.id.top_menu_search);
        searchBtnLinear.setOnClickListener(this);
        topTitle = (TextView) mView.findViewById(R.id.top_title);
        topTitle.setText("抄表");
        // The adapter wraps roomSourceListData itself, so it sees every later in-place change.
        roomSourceListAdapter = new RoomSourceListAdapter(getActivity(),
                roomSourceListData);
        pagePrgoressBar = (ProgressBarCircularIndeterminate) mView
                .findViewById(R.id.page_progressbar);
        searchTipLinear = (LinearLayout) mView
                .findViewById(R.id.room_source_search_tip_linear);
        closeSerachTipLinearBtn = (ImageView) mView
                .findViewById(R.id.close_search_tip);
        searchConditionTxt = (TextView) mView
                .findViewById(R.id.room_search_condition_title);
        roomSourceList = (XListView) mView
                .findViewById(R.id.room_source_list);
        roomSourceList.setAdapter(roomSourceListAdapter);
        roomSourceList.setXListViewListener(this);
        roomSourceList.setItemsCanFocus(false);
        // Single choice mode, and rows do not take focus, so taps on a row reach onItemClick.
        roomSourceList.setChoiceMode(XListView.CHOICE_MODE_SINGLE);
        roomSourceList.setPullRefreshEnable(true);
        roomSourceList.setPullLoadEnable(true);
        roomSourceList.setOnItemLongClickListener(this);
        roomSourceList.setOnItemClickListener(this);
        closeSerachTipLinearBtn.setOnClickListener(this);
        // Marked before the first load, so a hide and show that follows can already trigger
        // reloads.
        isInit = true;
        addTipLinear = (LinearLayout) mView
                .findViewById(R.id.room_source_add_tip_linear);
        // mShare must be assigned before setRefreshTime, which reads the stored refresh time from
        // it.
        mShare = getActivity().getSharedPreferences(
                Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);
        // false only shows the label for the last stored refresh and does not record a new time.
        setRefreshTime(false);
        // Null params choose the cache-first path with type 0.
        loadRoomSourcListData(null, 0);
        return mView;
    }

    /**
     * Returns at most 20 cached rows whose userId matches the "userId" cookie, ordered by addTime
     * with the descending flag set. On DbException it returns null, which the caller treats like
     * an empty cache.
     */
    private List<RoomSourceItem> loadLocalRoomSourceListData() {
        String userId = CookieUtil.getCookieValue(getActivity(),
                "userId");
        List<RoomSourceItem> tempList;
        try {
            tempList = watchPlugin
                    .getDbUtils()
                    .findAll(
                            Selector.from(RoomSourceItem.class)
                                    .where("userId", "=", userId)
                                    .orderBy("addTime", true).limit(20));
        } catch (DbException e) {
            tempList = null;
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * Sends one GET for the given params. type 1 appends the returned rows and any other value
     * replaces the list. params must be non-null because query parameters are added to it. Nothing
     * is sent while a request is in flight.
     */
    private void loadRemoteRoomSourceListData(RequestParams params,
                                              final int type) {
        if (!isLoading) {
            HttpUtils http = watchPlugin.getHttpUtils();
            // A searchTitle in the plugin's map is sent as the "name" query parameter and also
            // shown in the search banner.
            if (watchPlugin.getParamMap() != null
                    && watchPlugin.getParamMap().get("searchTitle") != null) {
                searchTipLinear.setVisibility(View.VISIBLE);
                params.addQueryStringParameter("name", (String) watchPlugin
                        .getParamMap().get("searchTitle"));
                searchConditionTxt.setText((String) watchPlugin.getParamMap()
                        .get("searchTitle"));
            }
            // A search's rows are shown but not cached: the cache keeps all of the landlord's rooms.
            final boolean isSearch = watchPlugin.getParamMap() != null && watchPlugin.getParamMap().get("searchTitle") != null;
            // The current sort toggle goes with every remote request, including page appends.
            params.addQueryStringParameter("emptyCount", orderByEmptyCount + "");
            http.send(HttpRequest.HttpMethod.GET, Urls.getInstance().getRoomSourceList(),
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            isLoading = true;
                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            // The spinners are stopped before the body is examined, so they end
                            // even when the body is blank or fails to parse.
                            pagePrgoressBar.setVisibility(View.INVISIBLE);
                            isLoading = false;
                            roomSourceList.stopRefresh();
                            roomSourceList.stopLoadMore();
                            String result = responseInfo.result;
                            // The body is Base64 text that decodes to JSON. If the decoded text is
                            // blank, nothing further happens and the list stays as it was.
                            result = EncryptUtil.decryptBASE64(result);
                            if (StringUtils.isNotBlank(result)) {
                                try {
                                    JSONObject jsonObj = JSON
                                            .parseObject(result);
                                    // When "success" is false, the server's errorCode goes to
                                    // checkReLogin with SplashActivity as the target.
                                    if (jsonObj.getBoolean("success")) {
                                        JSONArray dataRows = jsonObj
                                                .getJSONObject("data")
                                                .getJSONArray("rows");
                                        // Append path. For example, with 20 rows shown and page 2
                                        // returning 20 rows, the list becomes 40 rows with the new
                                        // rows after the old ones. An empty page shows the
                                        // last-page toast instead.
                                        if (type == 1) {
                                            if (dataRows.size() > 0) {
                                                List<RoomSourceItem> tempList = new ArrayList<RoomSourceItem>();
                                                tempList.addAll(roomSourceListData);
                                                // listSize ends up equal to tempList.size(), so the
                                                // new rows are inserted at the end, which is where a
                                                // plain addAll would put them.
                                                int listSize = 0;
                                                if (tempList.size() > 0)
                                                    listSize = tempList.size();
                                                tempList.addAll(listSize,
                                                        JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomSourceItem.class));
                                                roomSourceListData.clear();
                                                roomSourceListData.addAll(tempList);
                                                tempList.clear();
                                            } else {
                                                Toast.makeText(
                                                        getActivity(),
                                                        "已经是最后一页",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } else {
                                            // Replace path. The list is un-hidden only when rows
                                            // came back. With zero rows the shown list is emptied
                                            // and visibility is left as it was.
                                            if (dataRows.size() > 0) {
                                                addTipLinear
                                                        .setVisibility(View.GONE);
                                                roomSourceList
                                                        .setVisibility(View.VISIBLE);
                                            }
                                            List<RoomSourceItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomSourceItem.class);
                                            if (!isSearch) {
                                                saveRoomSourceListToLocalDb(dataList);
                                            }
                                            roomSourceListData.clear();
                                            roomSourceListData.addAll(dataList);
                                        }
                                        // One notify covers both the append and replace paths.
                                        roomSourceListAdapter
                                                .notifyDataSetChanged();
                                    } else {
                                        watchPlugin.checkReLogin(
                                                jsonObj.getString("errorCode"),
                                                SplashActivity.class);
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON is only logged; the list keeps its previous
                                    // contents.
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtils.e(error.toString());
                            LogUtils.e(msg);
                            // 网络连接失败情况处理
                            pagePrgoressBar.setVisibility(View.INVISIBLE);
                            isLoading = false;
                            roomSourceList.stopRefresh();
                            roomSourceList.stopLoadMore();
                            // Only a failed append rolls back pageIndex. Refresh and replace loads
                            // always request page 1 anyway.
                            if (type == 1) {
                                pageIndex--;// 失败的页下次重新加载
                            }
                            watchPlugin.showToastMsg("网络连接错误");
                        }
                    });
        }
    }

    /**
     * Despite its name, view holds the request parameters. When it is non-null the server is asked
     * directly. When it is null, the cache is used if it has rows and no search is active;
     * otherwise page 1 is requested from the server. The progress bar is shown here and hidden by
     * the cache branch or by the request callbacks.
     */
    private void loadRoomSourcListData(RequestParams view, int type) {
        pagePrgoressBar.setVisibility(View.VISIBLE);
        // 有查询参数时直接请求远程数据
        if (view != null) {
            loadRemoteRoomSourceListData(view, type);
        } else {
            // 先加载本地数据
            List<RoomSourceItem> tempList = loadLocalRoomSourceListData();
            // A search's rows come from the server: the cache holds the unfiltered first page.
            boolean isSearch = watchPlugin.getParamMap() != null && watchPlugin.getParamMap().get("searchTitle") != null;
            // A null result, an empty cache or an active search all fall through to the server
            // request.
            if (tempList != null && tempList.size() > 0 && !isSearch) {
                pageIndex = 1;// the cache holds the first page
                addTipLinear.setVisibility(View.GONE);
                roomSourceList.setVisibility(View.VISIBLE);
                roomSourceListData.clear();
                roomSourceListData.addAll(tempList);
                roomSourceListAdapter.notifyDataSetChanged();
                pagePrgoressBar.setVisibility(View.INVISIBLE);
            } else {
                // Builds the page-1 request that the cache path would otherwise have skipped: 20
                // rows per page starting at index 1.
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("pageSize", String.valueOf(20));
                params.addQueryStringParameter("index", "1");
                pageIndex = 1;
                loadRemoteRoomSourceListData(params, type);
            }
        }
    }

    /**
     * Deletes every cached RoomSourceItem row, whatever its userId, then saves the new rows. The
     * cache therefore holds only the latest replace load. A DbException is only logged.
     */
    private void saveRoomSourceListToLocalDb(List<RoomSourceItem> dataList) {
        try {
            watchPlugin.getDbUtils().deleteAll(RoomSourceItem.class);
            watchPlugin.getDbUtils().saveAll(dataList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row with this id from the cache, then reloads through the cache-first path. If
     * that empties the cache, page 1 is fetched from the server instead.
     */
    private void deleteDataAndReloadLocalData(String id) {
        try {
            watchPlugin.getDbUtils().delete(RoomSourceItem.class, WhereBuilder.b("id", "=", id));
            loadRoomSourcListData(null, 0);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The three checks are independent ifs; each view id matches at most one of them.
        int vId = v.getId();
        if (vId == R.id.top_menu_search) {
            watchPlugin.toggleRoomSourceSearchFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
        }
        if (vId == R.id.top_menu_list) {
            // The popup and its adapter are created on the first call. The single sort entry is
            // rebuilt in dropdownDataList each time before the popup is shown under the tapped
            // button.
            initmPopupWindowView();
            Map<String, Object> sortItem = new HashMap<String, Object>();
            sortItem.put("title", "空房数量");
            sortItem.put("icon", R.drawable.drop_down_icon_rest);
            List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
            dropdownDataList.clear();
            tempList.add(sortItem);
            dropdownDataList.addAll(tempList);
            dropdownListAdapter.notifyDataSetChanged();
            popupWindow.showAsDropDown(v, 1, 0);
        }
        // Clearing the whole map drops the search title and any room selection. Only the banner is
        // hidden; the rows stay until the next load.
        if (vId == R.id.close_search_tip) {
            watchPlugin.setParamMap(null);
            searchTipLinear.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh layout is inflated on every call, but it is used only the first time, because
     * dropdownList and popupWindow keep the first instance once they are non-null.
     */
    private void initmPopupWindowView() {
        // 获取自定义布局文件的视图
        View customView = getActivity().getLayoutInflater().inflate(
                R.layout.room_source_search_dropdown, null, false);
        // 创建PopupWindow实例
        if (dropdownList == null) {
            dropdownListAdapter = new DropdownListAdapter(getActivity(),
                    dropdownDataList);
            dropdownList = (NoScrollListview) customView
                    .findViewById(R.id.drop_down_list);
            dropdownList.setAdapter(dropdownListAdapter);
            dropdownList.setOnItemClickListener(this);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(customView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.update();
            // An explicit background drawable lets the focusable popup close when the user touches
            // outside it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * The label is computed from the previously stored time first. With flag true, the current
     * time is then stored as "yyyy-MM-dd HH:mm:ss", so the label still shows the previous refresh
     * and the new time appears on the next call.
     */
    private void setRefreshTime(boolean flag) {
        String refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, "");
        // The isNotBlank check alone decides the branch, since a non-blank string is also
        // non-empty. With no stored time, the fixed "just now" label is shown.
        if (StringUtils.isNotEmpty(refreshTime)
                && StringUtils.isNotBlank(refreshTime)) {
            roomSourceList.setRefreshTime(IntervalUtil.getInterval(refreshTime));
        } else {
            roomSourceList.setRefreshTime("刚刚");
        }
        if (flag) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SharedPreferences.Editor editor = mShare.edit();
            editor.putString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, df.format(new Date()));
            editor.commit();
        }
    }

    /**
     * Because the params are non-null, a refresh always skips the cache and loads page 1 from the
     * server. As type 0 it replaces the list, and it rewrites the cache unless a search is active.
     */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            setRefreshTime(true);
            RequestParams view = new RequestParams();
            pageIndex = 1;
            view.addQueryStringParameter("pageSize", String.valueOf(20));
            view.addQueryStringParameter("index", "1");
            loadRoomSourcListData(view, 0);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            // For example, after page 1 pageIndex becomes 2 and index=2 is sent. If that request
            // fails, it drops back to 1.
            pageIndex++;
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageSize", String.valueOf(20));
            params.addQueryStringParameter("index", String.valueOf(pageIndex));
            loadRoomSourcListData(params, 1);
        }
    }

    /**
     * Handles both the sort dropdown and the room list, telling them apart by the view id of the
     * list that was tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int arg2,
                            long arg3) {
        int vId = listView.getId();
        if (vId == R.id.drop_down_list) {
            // Each tap flips the sort between 0 and 1 and reloads page 1 from the server as a
            // replace load. The popup is dismissed right after the request is sent.
            orderByEmptyCount = orderByEmptyCount == 0 ? 1 : 0;
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageSize", String.valueOf(20));
            params.addQueryStringParameter("index", "1");
            pageIndex = 1;
            loadRemoteRoomSourceListData(params, 0);
            popupWindow.dismiss();
        }
        if (vId == R.id.room_source_list) {
            // The room id is read from the tag on the name TextView, and the display name is the
            // name text followed directly by the number text.
            TextView nameTxt = (TextView) itemView.findViewById(R.id.room_source_name);
            TextView noTxt = (TextView) itemView.findViewById(R.id.room_source_no);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("roomSourceId", nameTxt.getTag());
            param.put("roomSourceName", nameTxt.getText().toString() + noTxt.getText().toString());
            // This replaces the whole parameter map, which drops any searchTitle before the
            // meter-reading fragment opens.
            watchPlugin.setParamMap(param);
            watchPlugin.toggleWatchDataFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
                                   long arg3) {
        // The room id comes from the pressed row's name tag and is bound into the accept listener.
        // Returning true consumes the press, so the row click does not also fire.
        dialog = new Dialog(getActivity(), "删除房源",
                "确认删除此房源吗，关联房客信息等也将会被删除？");
        TextView roomNameTxt = (TextView) v.findViewById(R.id.room_source_name);
        String sourceId = (String) roomNameTxt.getTag();
        dialog.show();
        dialog.setOnAcceptButtonClickListener(new DialogBtnClick(sourceId));
        // Returns true, so the long press is consumed and does not also fire the row click.
        return true;
    }

    /**
     * Holds the id of the room whose row was long-pressed, for the delete request sent when the
     * user accepts.
     */
    private class DialogBtnClick implements View.OnClickListener {
        private String sourceId;

        public DialogBtnClick(String sourceId) {
            this.sourceId = sourceId;
        }

        /**
         * Sends the id as a POST body parameter and dismisses the dialog as soon as the request is
         * sent, without waiting for the reply.
         */
        @Override
        public void onClick(View arg0) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", sourceId);
            watchPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().deleteRoomSource(), params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    result = EncryptUtil.decryptBASE64(result);
                    if (StringUtils.isNotBlank(result)) {
                        try {
                            JSONObject jsonObj = JSON.parseObject(result);
                            // On success the row is removed from the cache and the list is
                            // reloaded from it, so the screen follows the cache rather than the
                            // server.
                            if (jsonObj.getBoolean("success")) {
                                Toast.makeText(getActivity(), "删除房源成功!", Toast.LENGTH_SHORT).show();
                                deleteDataAndReloadLocalData(sourceId);
                            } else {
                                // On failure the server's "msg" is shown in a toast, and its
                                // errorCode is also passed to checkReLogin.
                                Toast.makeText(getActivity(), "删除房源失败,错误原因:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                watchPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "删除房源失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e(error.toString());
                    LogUtils.e(msg);
                    // 网络连接失败情况处理
                    watchPlugin.showToastMsg("网络连接错误");
                }
            });
            dialog.dismiss();
        }
    }

    /**
     * When the fragment is shown again after its views exist, page 1 is reloaded from the server
     * only if the plugin's map is non-null, for example after a search was set. Each show and hide
     * also starts or ends analytics tracking under the page name "RoomSourceSearchFragment".
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isInit) {
                if (watchPlugin.getParamMap() != null) {
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("pageSize",
                            String.valueOf(20));
                    params.addQueryStringParameter("index", "1");
                    pageIndex = 1;
                    loadRemoteRoomSourceListData(params, 0);
                }
            }
            MobclickAgent.onPageStart("RoomSourceSearchFragment");
        } else {
            MobclickAgent.onPageEnd("RoomSourceSearchFragment");
        }
    }
}
