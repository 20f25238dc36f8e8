/*
 * Shows the current user's tenant list and keeps a local database cache of it in step with the
 * server. On first display it reads up to 20 cached rows for the cookie's userId; only when the
 * cache is empty does it fetch server page 1. A pull-to-refresh reloads page 1, replacing both the
 * list and the cache, and load-more appends the next page without touching the cache.
 * roomClientListData is the one list behind the adapter, and isLoading stops a second remote load
 * from starting while one is in flight. The plugin's shared param map carries a search title into
 * requests and a tenant id out to the detail screen. A long press deletes a tenant on the server,
 * then from the cache, and then reloads.
 */
package com.priteno.weifang.roomClient;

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
import android.widget.ListView;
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
import com.priteno.core.ui.widget.XListView;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.IntervalUtil;
import com.priteno.core.utils.JsonPluginsUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.roomClient.adapter.RoomClientListAdapter;
import com.priteno.weifang.roomClient.po.RoomClientItem;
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
 * @ClassName: RoomClientListFragment
 * @Description: 房客列表页
 * 
 */
@SuppressLint("ValidFragment")
public class RoomClientListFragment extends BaseListFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Supplies the HTTP and database helpers, the param map shared with sibling screens, the
	 * screen switching, the toasts and the re-login check; almost every method goes through it.
	 */
	private RoomClientPluginI roomPlugin;

	private ProgressBarCircularIndeterminate pagePrgoressBar;

	private XListView roomClientList;

	private RoomClientListAdapter roomClientListAdapter;

	/**
	 * Backs the adapter and is never reassigned, only cleared and refilled in place, so the
	 * adapter only needs notifyDataSetChanged after each change.
	 */
	private List<RoomClientItem> roomClientListData = new ArrayList<RoomClientItem>();

	// 搜索提示栏
	private LinearLayout searchTipLinear;

	private TextView searchConditionTxt;

	private ImageView closeSerachTipLinearBtn;

	// 添加房客提示语
	private LinearLayout addTipLinear;

	/**
	 * Last page index requested from the server. loadFirstPage resets it to 1 and onLoadMore
	 * raises it before each request.
	 */
	private int pageIndex = 1;

	/**
	 * Set in the request's onStart and cleared in both onSuccess and onFailure; while it is true,
	 * remote loads, refreshes and load-mores are ignored.
	 */
	private boolean isLoading = false;

	/**
	 * Becomes true once the views exist, so onHiddenChanged never reloads into views that are
	 * still null.
	 */
	private boolean isInit = false;

	private SharedPreferences mShare;

	/**
	 * Kept as a field so the accept handler can dismiss the delete dialog; a new one replaces it
	 * on every long press.
	 */
	private Dialog dialog;

	/**
	 * The plugin must be given before onCreateView, because the adapter and every load use it.
	 */
	public RoomClientListFragment(RoomClientPluginI plugin) {
		super();
		this.roomPlugin = plugin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.room_client_list, null);

		mView.findViewById(R.id.top_menu_add).setOnClickListener(this);
		mView.findViewById(R.id.top_menu_search).setOnClickListener(this);
		mView.findViewById(R.id.top_menu_msg).setOnClickListener(this);

		pagePrgoressBar = (ProgressBarCircularIndeterminate) mView.findViewById(R.id.page_progressbar);
		searchTipLinear = (LinearLayout) mView.findViewById(R.id.room_source_search_tip_linear);
		searchConditionTxt = (TextView) mView.findViewById(R.id.room_search_condition_title);
		closeSerachTipLinearBtn = (ImageView) mView.findViewById(R.id.close_search_tip);
		closeSerachTipLinearBtn.setOnClickListener(this);
		addTipLinear = (LinearLayout) mView.findViewById(R.id.room_client_add_tip_linear);

		roomClientListAdapter = new RoomClientListAdapter(getActivity(), roomClientListData, roomPlugin);
		roomClientList = (XListView) mView.findViewById(R.id.room_client_list);
		roomClientList.setAdapter(roomClientListAdapter);
		roomClientList.setXListViewListener(this);
		roomClientList.setItemsCanFocus(false);
		roomClientList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		roomClientList.setPullRefreshEnable(true);
		roomClientList.setPullLoadEnable(true);
		roomClientList.setOnItemClickListener(this);
		roomClientList.setOnItemLongClickListener(this);

		// mShare must be set before setRefreshTime reads it; false only shows the label and saves
		// no new time.
		isInit = true;

		mShare = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);
		setRefreshTime(false);

		// Null params take the cache-first path rather than a network request.
		loadRoomClientListData(null, 0);
		return mView;
	}

	/**
	 * 加载本地数据库中当前房东的房客
	 */
	private List<RoomClientItem> loadLocalRoomClientListData() {
		// Stays null if the query throws; the caller treats null the same as an empty cache.
		List<RoomClientItem> tempList = null;
		String userId = CookieUtil.getCookieValue(getActivity(), "userId");
		try {
			// Selects only rows whose userId matches the cookie, ordered on addTime with the flag
			// true, and capped at 20, the same size as one server page.
			tempList = roomPlugin.getDbUtils().findAll(
					Selector.from(RoomClientItem.class).where("userId", "=", userId).orderBy("addTime", true)
							.limit(20));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return tempList;
	}

	/**
	 * 加载线上房客列表, type 1 追加到列表后面, 其他替换列表并写入本地缓存
	 */
	private void loadRemoteRoomClientListData(RequestParams params, final int type) {
		// If a load is already running, the call does nothing, and a progress bar the caller
		// showed stays up until the running request hides it.
		if (!isLoading) {
			HttpUtils http = roomPlugin.getHttpUtils();
			// 搜索条件(小区/房间号/房客/手机号码)以 name 发送, 并显示搜索提示栏
			if (roomPlugin.getParamMap() != null && roomPlugin.getParamMap().get("searchTitle") != null) {
				searchTipLinear.setVisibility(View.VISIBLE);
				params.addQueryStringParameter("name", (String) roomPlugin.getParamMap().get("searchTitle"));
				searchConditionTxt.setText((String) roomPlugin.getParamMap().get("searchTitle"));
			}
			http.send(HttpRequest.HttpMethod.GET, Urls.getInstance().getRoomClientList(), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							isLoading = true;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Both the refresh header and the load-more footer are stopped,
							// whichever one started this request.
							pagePrgoressBar.setVisibility(View.INVISIBLE);
							isLoading = false;
							roomClientList.stopRefresh();
							roomClientList.stopLoadMore();
							// The body is Base64-decoded before parsing, and a blank result leaves
							// the list and cache unchanged.
							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							try {
								if (StringUtils.isNotBlank(result)) {
									JSONObject jsonObj = JSON.parseObject(result);
									if (jsonObj.getBoolean("success")) {
										// Expected shape: success flag, then data.rows, with each
										// row mapped to RoomClientItem by field name.
										JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray("rows");
										List<RoomClientItem> dataList = JsonPluginsUtil.jsonToBeanList(
												dataRows.toJSONString(), RoomClientItem.class);
										// Example: after page 1, a load-more that returns 0 rows
										// only shows the last-page toast, and the list keeps its
										// 20 items.
										if (type == 1) {
											if (dataList.size() > 0) {
												roomClientListData.addAll(dataList);
											} else {
												Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
											}
										} else {
											if (dataList.size() > 0) {
												addTipLinear.setVisibility(View.GONE);
												roomClientList.setVisibility(View.VISIBLE);
											}
											// The cache is rewritten before the in-memory swap. An
											// empty page still empties both the cache and the
											// list, but it leaves the add-tip and list visibility
											// as they were.
											saveRoomClientListToLocalDb(dataList);
											roomClientListData.clear();
											roomClientListData.addAll(dataList);
										}
										roomClientListAdapter.notifyDataSetChanged();
									} else {
										roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e(error.toString());
							LogUtils.e(msg);
							pagePrgoressBar.setVisibility(View.INVISIBLE);
							isLoading = false;
							roomClientList.stopRefresh();
							roomClientList.stopLoadMore();
							roomPlugin.showToastMsg("网络连接错误");
						}
					});
		}
	}

	/**
	 * 加载房客列表: 没有参数时先读本地缓存, 缓存为空再取线上第一页
	 */
	private void loadRoomClientListData(RequestParams queryParams, int type) {
		// Hidden again either by the cache branch below or by the remote callbacks.
		pagePrgoressBar.setVisibility(View.VISIBLE);
		if (queryParams != null) {
			loadRemoteRoomClientListData(queryParams, type);
		} else {
			// A cache hit makes no network call, so newer server data appears only after a
			// refresh.
			List<RoomClientItem> tempList = loadLocalRoomClientListData();
			if (tempList != null && tempList.size() > 0) {
				addTipLinear.setVisibility(View.GONE);
				roomClientList.setVisibility(View.VISIBLE);
				roomClientListData.clear();
				roomClientListData.addAll(tempList);
				roomClientListAdapter.notifyDataSetChanged();
				pagePrgoressBar.setVisibility(View.INVISIBLE);
			} else {
				loadFirstPage();
			}
		}
	}

	/**
	 * 从线上重新加载第一页
	 */
	private void loadFirstPage() {
		// A page size of 20 keeps server pages the same length as the local cache limit.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", "20");
		params.addQueryStringParameter("index", "1");
		pageIndex = 1;
		loadRemoteRoomClientListData(params, 0);
	}

	/**
	 * 房客列表写入本地数据库, 先清空旧的缓存
	 */
	private void saveRoomClientListToLocalDb(List<RoomClientItem> dataList) {
		try {
			// deleteAll clears the whole RoomClientItem table, whatever userId the rows hold. If
			// saveAll then throws, the cache stays empty.
			roomPlugin.getDbUtils().deleteAll(RoomClientItem.class);
			roomPlugin.getDbUtils().saveAll(dataList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置下拉刷新时间, saveTime 为 true 时记下本次刷新时间
	 */
	private void setRefreshTime(boolean saveTime) {
		// The label is built from the previously stored time before any new time is saved, so it
		// shows how long ago the last refresh was.
		String refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_LIST_REFRESH_TIME, "");
		if (StringUtils.isNotBlank(refreshTime)) {
			roomClientList.setRefreshTime(IntervalUtil.getInterval(refreshTime));
		} else {
			roomClientList.setRefreshTime("刚刚");
		}
		if (saveTime) {
			// Stored in this pattern and read back by the branch above on the next call.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mShare.edit().putString(Constants.REFRESH_TIME.ROOM_CLIENT_LIST_REFRESH_TIME, df.format(new Date())).commit();
		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			setRefreshTime(true);
			pagePrgoressBar.setVisibility(View.VISIBLE);
			loadFirstPage();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// The index goes up before the request. Example: after page 1, the request asks for
			// index=2, and a second load-more asks for 3.
			pageIndex = pageIndex + 1;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", pageIndex + "");
			// Non-null params always go remote, and type 1 appends.
			loadRoomClientListData(params, 1);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.top_menu_add) {
			roomPlugin.toggleRoomClientFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if (vId == R.id.top_menu_search) {
			roomPlugin.toggleRoomClientSearchFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if (vId == R.id.top_menu_msg) {
			roomPlugin.toggleRoomClientMsgFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if (vId == R.id.close_search_tip) {
			// 关闭搜索后重新加载全部房客
			roomPlugin.setParamMap(null);
			searchTipLinear.setVisibility(View.GONE);
			pagePrgoressBar.setVisibility(View.VISIBLE);
			loadFirstPage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		TextView nameTxt = (TextView) itemView.findViewById(R.id.room_client_name);
		Map<String, Object> param = new HashMap<String, Object>();
		// 房客id放在姓名的tag上
		param.put("roomClientId", nameTxt.getTag());
		// This replaces the whole shared map and drops any searchTitle. Because the map is
		// non-null, onHiddenChanged reloads page 1 without a filter when this screen shows again.
		roomPlugin.setParamMap(param);
		roomPlugin.toggleRoomClientDetailFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		dialog = new Dialog(getActivity(), "删除房客", "确认删除此房客吗，其账单和维修信息也将会被删除？");
		TextView nameTxt = (TextView) v.findViewById(R.id.room_client_name);
		dialog.show();
		// The listener is attached after show; the tenant id is read from the pressed row's name
		// tag at long-press time.
		dialog.setOnAcceptButtonClickListener(new DialogBtnClick((String) nameTxt.getTag()));
		// 长按已处理, 松开时不再打开详情
		return true;
	}

	/**
	 * Holds the tenant id taken when the dialog opened and posts the delete for it. The reply is
	 * handled asynchronously, after the dialog has closed.
	 */
	private class DialogBtnClick implements View.OnClickListener {

		private String clientId;

		public DialogBtnClick(String clientId) {
			this.clientId = clientId;
		}

		@Override
		public void onClick(View view) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", clientId);
			roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().deleteRoomClient(), params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							if (StringUtils.isNotBlank(result)) {
								try {
									JSONObject jsonObj = JSON.parseObject(result);
									if (jsonObj.getBoolean("success")) {
										Toast.makeText(getActivity(), "删除房客成功!", Toast.LENGTH_SHORT).show();
										// The list refreshes only after the server confirms; a
										// refusal leaves both the cache and the list untouched.
										deleteDataAndReloadLocalData(clientId);
									} else {
										Toast.makeText(getActivity(), "删除房客失败,错误原因:" + jsonObj.getString("msg"),
												Toast.LENGTH_SHORT).show();
										roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getActivity(), "删除房客失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e(error.toString());
							LogUtils.e(msg);
							roomPlugin.showToastMsg("网络连接错误");
						}
					});
			// Runs right after send, without waiting for the response.
			dialog.dismiss();
		}
	}

	/**
	 * 删除本地缓存中的房客后重新加载, 缓存空了则取线上第一页
	 */
	private void deleteDataAndReloadLocalData(String id) {
		try {
			// Removes only this id's cached row, then reloads cache-first, which falls back to
			// server page 1 if the cache is now empty. If the delete throws, no reload happens.
			roomPlugin.getDbUtils().delete(RoomClientItem.class, WhereBuilder.b("id", "=", id));
			loadRoomClientListData(null, 0);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// 带参数返回(搜索、保存、详情)时重新加载第一页
			if (isInit && roomPlugin.getParamMap() != null) {
				pagePrgoressBar.setVisibility(View.VISIBLE);
				loadFirstPage();
			}
			// Analytics page start and end are paired with this fragment becoming visible and
			// hidden.
			MobclickAgent.onPageStart("RoomClientListFragment");
		} else {
			MobclickAgent.onPageEnd("RoomClientListFragment");
		}
	}

}
