/*
 * Shows the signed-in user's room sources as a paged list, with pull-to-refresh, load-more, a
 * search filter, a sort toggle on empty-room count and long-press deletion. The first page can
 * come from a local database cache of up to 20 rows for the current user; every other page, search
 * and sort comes from the server. The remote loader either replaces the list with page 1 (type 0)
 * or appends the next page (type 1). pageIndex and isLoading are shared by the refresh, load-more,
 * sort and show paths. The plugin passed in supplies HTTP, database, navigation and a shared
 * parameter map that carries the search title or a selected room id between fragments.
 */
package com.priteno.weifang.roomSource;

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
import android.widget.ListView;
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
 * @ClassName: RoomSourceListFragment
 * @Description: 房源列表页
 * 
 */
@SuppressLint("ValidFragment")
public class RoomSourceListFragment extends BaseListFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Supplies the HTTP client, database, shared parameter map, toasts, re-login checks and
	 * fragment switching that every load, delete and navigation here goes through.
	 */
	private RoomSourcePluginI roomPlugin;

	private ProgressBarCircularIndeterminate pagePrgoressBar;

	private XListView roomSourceList;

	private LinearLayout searchTipLinear;

	private RoomSourceListAdapter roomSourceListAdapter;

	/**
	 * The adapter is built on this same list object, so updates clear and refill it in place
	 * rather than replacing the reference; a new list would not reach the adapter.
	 */
	private List<RoomSourceItem> roomSourceListData = new ArrayList<RoomSourceItem>();

	private LinearLayout addTipLinear;

	/**
	 * The 1-based server page last requested; reset to 1 by every first-page load and advanced by
	 * one for each load-more.
	 */
	private int pageIndex = 1;
	/**
	 * Set in the request's onStart and cleared in both result callbacks; while true, refresh,
	 * load-more and remote loads are ignored.
	 */
	private boolean isLoading = false;
	private int oldFirstItem = 0;
	private boolean bottomVisible = true;
	private ImageView closeSerachTipLinearBtn;
	// 添加按钮
	private LinearLayout addBtnLinear;
	// 列表按钮
	private LinearLayout orderBtnLinear;
	// 搜索按钮
	private LinearLayout searchBtnLinear;
	// 排序clickpop框
	private PopupWindow popupWindow;
	// 排序选项
	private NoScrollListview dropdownList;
	// 排序适配器
	private DropdownListAdapter dropdownListAdapter;
	// 排序数据列表
	private List<Map<String, Object>> dropdownDataList = new ArrayList<Map<String, Object>>();

	private TextView searchConditionTxt;

	/**
	 * Lets onHiddenChanged reload only after onCreateView has bound the views it touches.
	 */
	private boolean isInit = false;

	private SharedPreferences mShare;

	/**
	 * Sent as the emptyCount query parameter on every remote list request; the sort menu toggles
	 * it between 0 and 1.
	 */
	private int orderByEmptyCount = 0;

	/**
	 * Kept in a field so the delete confirmation's accept handler can dismiss the dialog that
	 * opened it.
	 */
	private Dialog dialog;

	/**
	 * The fragment depends entirely on this plugin, so it is passed in at construction rather than
	 * looked up.
	 */
	public RoomSourceListFragment(RoomSourcePluginI plugin) {
		super();
		this.roomPlugin = plugin;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.room_source_list, null);

		addBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_add);
		addBtnLinear.setOnClickListener(this);
		orderBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_list);
		orderBtnLinear.setOnClickListener(this);
		searchBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_search);
		searchBtnLinear.setOnClickListener(this);

		// The adapter wraps roomSourceListData directly, so notifyDataSetChanged after each refill
		// is enough to redraw.
		roomSourceListAdapter = new RoomSourceListAdapter(getActivity(), roomSourceListData);

		pagePrgoressBar = (ProgressBarCircularIndeterminate) mView.findViewById(R.id.page_progressbar);

		searchTipLinear = (LinearLayout) mView.findViewById(R.id.room_source_search_tip_linear);
		closeSerachTipLinearBtn = (ImageView) mView.findViewById(R.id.close_search_tip);

		searchConditionTxt = (TextView) mView.findViewById(R.id.room_search_condition_title);

		roomSourceList = (XListView) mView.findViewById(R.id.room_source_list);

		roomSourceList.setAdapter(roomSourceListAdapter);
		roomSourceList.setXListViewListener(this);
		roomSourceList.setItemsCanFocus(false);
		roomSourceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		roomSourceList.setPullRefreshEnable(true);
		roomSourceList.setPullLoadEnable(true);

		roomSourceList.setOnItemLongClickListener(this);
		roomSourceList.setOnItemClickListener(this);

		closeSerachTipLinearBtn.setOnClickListener(this);

		// Set before the first load so that a later show of the fragment may trigger a server
		// reload.
		isInit = true;

		addTipLinear = (LinearLayout) mView.findViewById(R.id.room_source_add_tip_linear);

		// 取得SharedPreferences对象
		mShare = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);

		// Passing false only shows the stored last-refresh interval; the stored time changes only
		// on a pull-to-refresh.
		setRefreshTime(false);

		// A null params argument selects the cache-first path, so opening the screen needs no
		// network when cached rows exist.
		loadRoomSourcListData(null, 0);
		return mView;
	}

	/**
	 * 
	 * @fun: loadLocalRoomSourceListData 加载本地数据库的房源列表数据
	 * 
	 */
	private List<RoomSourceItem> loadLocalRoomSourceListData() {

		List<RoomSourceItem> tempList = null;
		// The cache may hold rows of other users, so the query filters on the userId cookie and
		// caps the result at 20 rows, one page, ordered by addTime.
		String userId = CookieUtil.getCookieValue(getActivity(), "userId");
		try {
			tempList = roomPlugin.getDbUtils().findAll(
					Selector.from(RoomSourceItem.class).where("userId", "=", userId).orderBy("addTime", true)
							.limit(20));
		} catch (DbException e) {
			// On a database error the method returns null, and the caller treats that like an
			// empty cache and goes to the server.
			e.printStackTrace();
		}
		return tempList;

	}

	private void loadRemoteRoomSourceListData(RequestParams params, final int type) {

		// A call made while a request is in flight is dropped, with its params and type ignored.
		if (!isLoading) {
			HttpUtils http = roomPlugin.getHttpUtils();

			// When the shared map holds a search title, the tip bar is shown and the title is sent
			// as the name filter on whatever page is requested.
			if (roomPlugin.getParamMap() != null && roomPlugin.getParamMap().get("searchTitle") != null) {
				searchTipLinear.setVisibility(View.VISIBLE);
				params.addQueryStringParameter("name", (String) roomPlugin.getParamMap().get("searchTitle"));

				searchConditionTxt.setText((String) roomPlugin.getParamMap().get("searchTitle"));
			}

			// A search's rows are shown but not cached: the cache keeps all of the landlord's rooms.
			final boolean isSearch = roomPlugin.getParamMap() != null && roomPlugin.getParamMap().get("searchTitle") != null;
			// Sent on every list request, so paging keeps the current sort order.
			params.addQueryStringParameter("emptyCount", orderByEmptyCount + "");
			http.send(HttpRequest.HttpMethod.GET, Urls.getInstance().getRoomSourceList(), params,
					new RequestCallBack<String>() {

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
							// The response body is Base64-encoded and is decoded before parsing; a
							// blank result skips all list updates.
							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							try {
								if (StringUtils.isNotBlank(result)) {
									JSONObject jsonObj = JSON.parseObject(result);
									int listSize = 0;
									// On success the rows sit under data.rows; on failure the
									// errorCode goes to the plugin's re-login check.
									if (jsonObj.getBoolean("success")) {
										JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray("rows");

										// Type 1 is a load-more: new rows are appended after the
										// current ones, and an empty page shows a last-page toast
										// with the list left unchanged.
										if (type == 1) {
											if (dataRows.size() > 0) {
												List<RoomSourceItem> tempList = new ArrayList<RoomSourceItem>();
												tempList.addAll(roomSourceListData);
												if (tempList.size() > 0) {
													listSize = tempList.size();
												}

												// Inserting at the old size appends; for example 20
												// shown rows plus a 20-row page give 40, with the
												// new rows at positions 20 to 39.
												tempList.addAll(listSize, JsonPluginsUtil.jsonToBeanList(
														dataRows.toJSONString(), RoomSourceItem.class));

												roomSourceListData.clear();
												roomSourceListData.addAll(tempList);

												tempList.clear();
											} else {
												Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
											}

										} else {
											// Type 0 replaces the list with page 1; the add tip is
											// hidden only when rows came back, but the list is
											// replaced even when empty.
											if (dataRows.size() > 0) {
												addTipLinear.setVisibility(View.GONE);
												roomSourceList.setVisibility(View.VISIBLE);
											}
											List<RoomSourceItem> dataList = JsonPluginsUtil.jsonToBeanList(
													dataRows.toJSONString(), RoomSourceItem.class);

											if (!isSearch) {
												saveRoomSourceListToLocalDb(dataList);
											}

											roomSourceListData.clear();
											roomSourceListData.addAll(dataList);
										}
										roomSourceListAdapter.notifyDataSetChanged();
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
							roomSourceList.stopRefresh();
							roomSourceList.stopLoadMore();
							// onLoadMore raised pageIndex before sending, so a failed page is
							// rolled back; with page 2 failing, the index returns to 1 and the
							// next load-more asks for 2 again.
							if (type == 1) {
								pageIndex--;// 失败的页下次重新加载
							}
							roomPlugin.showToastMsg("网络连接错误");
						}
					});
		}

	}

	/**
	 * 
	 * @fun: loadRoomSourcListData 加载房源列表
	 * 
	 */
	private void loadRoomSourcListData(RequestParams queryParams, int type) {
		pagePrgoressBar.setVisibility(View.VISIBLE);
		// Non-null params always go to the server; refresh and load-more pass them, and the
		// initial load and post-delete reload pass null.
		if (queryParams != null) {
			loadRemoteRoomSourceListData(queryParams, type);
		} else {
			List<RoomSourceItem> tempList = loadLocalRoomSourceListData();

			// A search's rows come from the server: the cache holds the unfiltered first page.
			boolean isSearch = roomPlugin.getParamMap() != null && roomPlugin.getParamMap().get("searchTitle") != null;
			if (tempList != null && tempList.size() > 0 && !isSearch) {
				pageIndex = 1;// the cache holds the first page
				addTipLinear.setVisibility(View.GONE);
				roomSourceList.setVisibility(View.VISIBLE);
				roomSourceListData.clear();
				roomSourceListData.addAll(tempList);
				roomSourceListAdapter.notifyDataSetChanged();
				pagePrgoressBar.setVisibility(View.INVISIBLE);
			} else {
				// With no usable cache, or while searching, the first page is fetched, still with
				// the caller's type.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index", "1");
				pageIndex = 1;
				loadRemoteRoomSourceListData(params, type);
			}
		}

	}

	/**
	 * 
	 * @fun: saveRoomSourceListToLocalDb 房源列表添加到数据库
	 * 
	 */
	private void saveRoomSourceListToLocalDb(List<RoomSourceItem> dataList) {
		try {
			// The cache is cleared before saving, so it only ever holds the latest unfiltered
			// first page; a failure is only printed.
			roomPlugin.getDbUtils().deleteAll(RoomSourceItem.class);
			roomPlugin.getDbUtils().saveAll(dataList);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void deleteDataAndReloadLocalData(String id) {
		try {
			// The row is removed from the cache first, so the cache-first reload below no longer
			// shows it; if the cache is now empty, the reload falls through to the server.
			roomPlugin.getDbUtils().delete(RoomSourceItem.class, WhereBuilder.b("id", "=", id));

			loadRoomSourcListData(null, 0);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// The ids are tested separately rather than with else-if, but a view has one id, so at
		// most one branch runs.
		if (vId == R.id.top_menu_add) {
			roomPlugin.toggleRoomSourceFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if (vId == R.id.top_menu_search) {
			roomPlugin.toggleRoomSourceSearchFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if (vId == R.id.top_menu_list) {
			// The popup and its list are built once and reused; the single sort entry is rebuilt
			// on each open so the list never holds duplicates.
			initmPopupWindowView();
			Map<String, Object> sortItem = new HashMap<String, Object>();
			sortItem.put("title", "空房数量");
			sortItem.put("icon", R.drawable.drop_down_icon_rest);
			List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			dropdownDataList.clear();
			tempList.add(sortItem);
			dropdownDataList.addAll(tempList);
			dropdownListAdapter.notifyDataSetChanged();

			// The popup hangs below the sort button, offset one pixel to the right.
			popupWindow.showAsDropDown(v, 1, 0);
		}
		if (vId == R.id.close_search_tip) {
			// Clearing the shared map drops the search title from later requests; the rows now
			// shown are not reloaded here.
			roomPlugin.setParamMap(null);
			searchTipLinear.setVisibility(View.GONE);
		}
	}

/*
 * 排序的popdown
 */
	private void initmPopupWindowView() {
		// 获取排序下拉布局的视图
		View customView = getActivity().getLayoutInflater().inflate(R.layout.room_source_search_dropdown, null, false);
		// 创建PopupWindow实例,宽高均为自适应
		if (dropdownList == null) {
			// A layout is inflated on each call, but only the first call's view is kept, since the
			// list and the popup are created once and reused.
			dropdownListAdapter = new DropdownListAdapter(getActivity(), dropdownDataList);

			dropdownList = (NoScrollListview) customView.findViewById(R.id.drop_down_list);
			dropdownList.setAdapter(dropdownListAdapter);
			dropdownList.setOnItemClickListener(this);
		}
		if (popupWindow == null) {
			popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 使其聚焦
			popupWindow.setFocusable(true);
			// 刷新状态
			popupWindow.update();
			// A background drawable is set so that the focusable popup closes on an outside touch
			// or the back key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

		}

	}

	private void setRefreshTime(boolean saveTime) {
		// The interval is computed from the previous saved time before any new time is stored, so
		// the header shows how long ago the last refresh happened.
		String refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, "");
		if (StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime)) {
			roomSourceList.setRefreshTime(IntervalUtil.getInterval(refreshTime));
		} else {
			roomSourceList.setRefreshTime("刚刚");
		}
		// A new timestamp is saved only when asked, using the same format that the interval helper
		// reads back.
		if (saveTime) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 取得编辑器
			SharedPreferences.Editor editor = mShare.edit();
			// 存入数据
			editor.putString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, df.format(new Date()));
			// 提交修改
			editor.commit();

		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			setRefreshTime(true);
			// 清空原有的查询条件
			RequestParams queryParams = new RequestParams();
			pageIndex = 1;
			queryParams.addQueryStringParameter("pageSize", "20");
			queryParams.addQueryStringParameter("index", "1");
			// Passing params forces the server path, so pull-to-refresh never shows cached rows;
			// type 0 replaces the list and refreshes the cache unless searching.
			loadRoomSourcListData(queryParams, 0);

		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// The page number is advanced before the request; onFailure undoes it for type 1.
			pageIndex = pageIndex + 1;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", pageIndex + "");
			loadRoomSourcListData(params, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		int vId = parent.getId();
		if (vId == R.id.drop_down_list) {
			// Each pick of the only sort entry flips the order: 0 becomes 1 and 1 becomes 0, and
			// page 1 is then reloaded with the new emptyCount.
			orderByEmptyCount = orderByEmptyCount == 0 ? 1 : 0;
			RequestParams queryParams = new RequestParams();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", "1");
			pageIndex = 1;
			loadRemoteRoomSourceListData(params, 0);

			popupWindow.dismiss();
		}

		if (vId == R.id.room_source_list) {
			// Each row's name view carries the room source id as its tag; it is handed to the
			// detail fragment through the shared parameter map.
			TextView nameTxt = (TextView) itemView.findViewById(R.id.room_source_name);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("roomSourceId", nameTxt.getTag());
			roomPlugin.setParamMap(param);
			roomPlugin.toggleRoomSourceDetailFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		dialog = new Dialog(getActivity(), "删除房源", "确认删除此房源吗，关联房客信息等也将会被删除？");
		// The id of the pressed row is read from the name view's tag and bound to the accept
		// handler below.
		TextView roomNameTxt = (TextView) v.findViewById(R.id.room_source_name);
		String sourceId = (String) roomNameTxt.getTag();

		/**
		 * show dialog with default
		 */
		dialog.show();
		dialog.setOnAcceptButtonClickListener(new DialogBtnClick(sourceId));
		// Returning true consumes the long press, so releasing it does not also fire the row click.
		return true;
	}

	/**
	 * Holds the room source id for one confirmation dialog; accepting posts the delete and
	 * dismisses the dialog without waiting for the reply.
	 */
	private class DialogBtnClick implements View.OnClickListener {

		private String sourceId;

		public DialogBtnClick(String sourceId) {
			this.sourceId = sourceId;

		}

		@Override
		public void onClick(View view) {
			RequestParams params = new RequestParams();
			// The id is sent in the POST body, not the query string.
			params.addBodyParameter("id", sourceId);

			roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().deleteRoomSource(), params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							if (StringUtils.isNotBlank(result)) {
								try {
									JSONObject jsonObj = JSON.parseObject(result);
									if (jsonObj.getBoolean("success")) {
										Toast.makeText(getActivity(), "删除房源成功!", Toast.LENGTH_SHORT).show();
										// The local cache is updated only after the server
										// confirms the delete, and the list is then redrawn from
										// it.
										deleteDataAndReloadLocalData(sourceId);
									} else {
										// On a rejected delete the server's msg is shown, and the
										// errorCode still goes through the re-login check.
										Toast.makeText(getActivity(),
												"删除房源失败,错误原因:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT)
												.show();
										roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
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
							roomPlugin.showToastMsg("网络连接错误");

						}
					});
			// 隐藏对话框
			dialog.dismiss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Any non-null shared map triggers a reload of page 1, whether it holds a search title
			// or a room id left by a row click; only a search title filters the request.
			if (isInit && roomPlugin.getParamMap() != null) {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index", "1");
				pageIndex = 1;
				loadRemoteRoomSourceListData(params, 0);
			}
			// Page-view analytics start when the fragment is shown and end when it is hidden.
			MobclickAgent.onPageStart("RoomSourceListFragment");
		}else{
			MobclickAgent.onPageEnd("RoomSourceListFragment");
		}
	}

}
