/*
 * Shows a paged, pull-to-refresh list of the current user's room sources and hands the tapped one
 * back to the activity that opened it. On start it fills the list from the local database and goes
 * to the server only when that read is empty. Pull-down reloads page 1, pull-up appends the next
 * page, and a search result reloads page 1 filtered by name. Every path ends in
 * loadRemoteRoomSourceListData, whose callback replaces or appends roomSourceListData. The shared
 * isLoading flag keeps a second request from starting while one is pending.
 */
package com.priteno.weifang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.ui.widget.XListView;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.IntervalUtil;
import com.priteno.core.utils.JsonPluginsUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.roomSource.RoomSourceListAdapter;
import com.priteno.weifang.roomSource.po.RoomSourceItem;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.exception.DbException;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SelectRoomSourceActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		android.view.View.OnClickListener {

	private ProgressBarCircularIndeterminate pagePrgoressBar;// 分页数据加载进度条
	private LinearLayout backBtnLinear, searchLinear;// 返回按钮、搜索按钮
	private LinearLayout searchTipLinear;// 搜索提示语
	private ImageView closeSerachTipLinearBtn;// 关闭搜索提示语按钮
	private LinearLayout addTipLinear;// 添加房源提示语

	private List<RoomSourceItem> roomSourceListData = new ArrayList<RoomSourceItem>();// 房源列表数据
	private RoomSourceListAdapter roomSourceListAdapter;// 房源列表适配器
	private XListView roomSourceList;// 房源列表
	private HttpUtils httpUtils;
	private DbUtils dbUtils;
	// 用户分页数据
	private int pageIndex = 1;// 下一页分页数据的索引
	/**
	 * Set in the request's onStart and cleared in both onSuccess and onFailure; while it is true,
	 * refresh, load-more and direct remote loads are all dropped.
	 */
	private boolean isLoading = false;// 是否加载数据中
	/**
	 * Sent as the emptyCount query parameter on every remote request; nothing in this class
	 * changes it from 0.
	 */
	private int orderByEmptyCount = 0;// 获取数据时的空闲位置索引
	/**
	 * Null means no filter. Once onActivityResult sets it, nothing here resets it, so later
	 * refreshes and page loads stay filtered and never write the local cache.
	 */
	private String searchTitle;// 搜索条件, 刷新和加载更多时沿用

	// 缓存用户信息SharedPreferences变量
	private SharedPreferences mShare;

	/**
	 * Created on first use with the stored cookies, so every list request carries the login
	 * session; the HTTP cache expiry is set to 3000 ms.
	 */
	public HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configCookieStore(CookieUtil.getCookies(this));
			httpUtils.configCurrentHttpCacheExpiry(3000);
		}
		return httpUtils;
	}

	/**
	 * Opened on first use; the local read and the cache write share this one instance.
	 */
	public DbUtils getDbUtils() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(this);
		}
		return dbUtils;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_room_source_list);
		// The adapter wraps roomSourceListData itself, so later code changes that list in place
		// and calls notifyDataSetChanged rather than replacing the reference.
		roomSourceListAdapter = new RoomSourceListAdapter(
				SelectRoomSourceActivity.this, roomSourceListData);
		// 获取控件实例引用
		pagePrgoressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.page_progressbar);
		searchTipLinear = (LinearLayout) findViewById(R.id.room_source_search_tip_linear);
		closeSerachTipLinearBtn = (ImageView) findViewById(R.id.close_search_tip);
		roomSourceList = (XListView) findViewById(R.id.room_source_list);
		backBtnLinear = (LinearLayout) findViewById(R.id.top_menu_back);
		searchLinear = (LinearLayout) findViewById(R.id.top_menu_client_search);
		// 设置列表
		roomSourceList.setAdapter(roomSourceListAdapter);
		roomSourceList.setXListViewListener(this);
		roomSourceList.setItemsCanFocus(false);
		roomSourceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		roomSourceList.setPullRefreshEnable(true);
		roomSourceList.setPullLoadEnable(true);
		roomSourceList.setOnItemClickListener(this);
		// 设置点击事件
		closeSerachTipLinearBtn.setOnClickListener(this);
		backBtnLinear.setOnClickListener(this);
		searchLinear.setOnClickListener(this);
		// The add-room-source tip keeps its layout visibility until some load returns rows; then
		// it is hidden and the list shown.
		addTipLinear = (LinearLayout) findViewById(R.id.room_source_add_tip_linear);
		// 获取用户信息缓存变量
		mShare = this.getSharedPreferences(Constants.USERSHARE.USHARE, MODE_PRIVATE);
		setRefreshTime(false);
		// 本地数据库中有数据则显示，没有则请求获取线上数据
		loadRoomSourcListData(null, 0);
	}

	// 设置刷新列表
	private void setRefreshTime(boolean isEdit) {
		// 获得上一次刷新时间并计算
		String oldDateString = mShare.getString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, "");
		if (StringUtils.isNotEmpty(oldDateString)
				&& StringUtils.isNotBlank(oldDateString)) {
			// The label is set before the new time is saved below, so a pull shows the interval
			// since the previous refresh rather than the current one.
			roomSourceList.setRefreshTime(IntervalUtil
					.getInterval(oldDateString));
		} else {
			roomSourceList.setRefreshTime("刚刚");
		}
		// 是否修改刷新时间缓存值
		if (isEdit) {
			// 缓存刷新时间
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Saved as yyyy-MM-dd HH:mm:ss; the next call reads this string back and turns it into
			// the interval label.
			SharedPreferences.Editor mEditor = mShare.edit();
			mEditor.putString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, df.format(new Date()));
			mEditor.commit();
		}
	}

	@Override
	public void onRefresh() {
		// A pull while a request is pending does nothing here; the pending request's callback
		// still calls stopRefresh.
		if (!isLoading) {
			// 修改最后刷新时间，并更新缓存中的时间值
			setRefreshTime(true);
			// 下拉后从第一页重新加载
			RequestParams requestParams = new RequestParams();
			pageIndex = 1;
			requestParams.addQueryStringParameter("pageSize", "20");
			requestParams.addQueryStringParameter("index", "1");
			// scroll 0 tells the callback to replace the list instead of appending.
			loadRoomSourcListData(requestParams, 0);
		}

	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// 分页数据+1
			pageIndex++;
			// pageIndex is advanced before the request. onFailure steps it back, so a failed page
			// 3 is requested again as 3. An empty page keeps the advance, so after an empty page 4
			// the next pull-up asks for page 5.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", String.valueOf(pageIndex));
			loadRoomSourcListData(params, 1);
		}

	}

	// 加载房源列表数据
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadRoomSourcListData(RequestParams requestParams, int scroll) {
		// The progress bar is shown on every path; the remote callbacks hide it, and the local
		// branch hides it itself.
		pagePrgoressBar.setVisibility(View.VISIBLE);
		// Null params marks the initial load. The cache is tried first, and an empty or null read
		// falls through to page 1 from the server.
		if (requestParams != null) {
			loadRemoteRoomSourceListData(requestParams, scroll);
		} else {
			List tempList = loadLocalRoomSourceListData();
			if (null != tempList && tempList.size() > 0) {
				addTipLinear.setVisibility(View.GONE);
				roomSourceList.setVisibility(View.VISIBLE);
				roomSourceListData.clear();
				roomSourceListData.addAll(tempList);
				roomSourceListAdapter.notifyDataSetChanged();
				pagePrgoressBar.setVisibility(View.INVISIBLE);
			} else {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index", "1");
				// Reset so the next load-more asks for page 2.
				pageIndex = 1;
				loadRemoteRoomSourceListData(params, scroll);
			}
		}

	}

	// 加载本地房源列表数据
	private List<RoomSourceItem> loadLocalRoomSourceListData() {
		// Cached rows are filtered by the userId cookie, ordered by addTime descending and capped
		// at 20, the same size as one server page.
		String curUserId = CookieUtil.getCookieValue(this, "userId");
		List<RoomSourceItem> tempList = null;
		try {
			tempList = getDbUtils().findAll(
					Selector.from(RoomSourceItem.class)
							.where("userId", "=", curUserId)
							.orderBy("addTime", true).limit(20));
		} catch (DbException e) {
			// A database error is only logged and null is returned, which the caller treats like
			// an empty cache.
			e.printStackTrace();
		}
		return tempList;

	}

	// 加载线上房源列表数据
	@SuppressWarnings("rawtypes")
	private void loadRemoteRoomSourceListData(RequestParams params,
			final int scroll) {
		// Checked here as well because the initial load and onActivityResult call in directly,
		// bypassing the guards in onRefresh and onLoadMore.
		if (!isLoading) {
			HttpUtils http = getHttpUtils();
			// 获取最后返回内容之后的空余位置
			params.addQueryStringParameter("emptyCount",
					String.valueOf(orderByEmptyCount));
			if (searchTitle != null) {
				params.addQueryStringParameter("name", searchTitle);
			}
			http.send(HttpRequest.HttpMethod.GET,
					Urls.getInstance().getRoomSourceList(), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							isLoading = true;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Loading state and both pull indicators are reset before parsing, so
							// they end even when the body is blank, malformed or reports failure.
							pagePrgoressBar.setVisibility(View.INVISIBLE);
							isLoading = false;
							roomSourceList.stopRefresh();
							roomSourceList.stopLoadMore();
							// The body is Base64-decoded into JSON shaped as success plus
							// data.rows. A blank result or success false leaves the list
							// unchanged.
							String decryptedOriginText = EncryptUtil
									.decryptBASE64(responseInfo.result);
							boolean hasJsonData = StringUtils
									.isNotBlank(decryptedOriginText);
							try {
								if (hasJsonData) {
									// 解析返回的json串
									JSONObject jsonObj = JSON
											.parseObject(decryptedOriginText);
									boolean success = jsonObj
											.getBoolean("success");
									if (success) {
										// 获取房源列表内容数组
										JSONArray dataRows = jsonObj
												.getJSONObject("data")
												.getJSONArray("rows");
										// scroll 1 (load-more) appends; any other value replaces.
										if (scroll == 1) {
											if (dataRows.size() > 0) {
												// 向底部滚动加载返回
												List<RoomSourceItem> tempList = new ArrayList<RoomSourceItem>();
												// Old and new rows are merged in a temporary list
												// and copied back, so roomSourceListData stays the
												// object the adapter holds. The insert index equals
												// the current size, so 20 shown rows plus a 20-row
												// page 2 give 40, new rows last.
												tempList.addAll(roomSourceListData);
												tempList.addAll(
														tempList.size() > 0 ? tempList
																.size() : 0,
														JsonPluginsUtil
																.jsonToBeanList(
																		dataRows.toJSONString(),
																		RoomSourceItem.class));
												roomSourceListData.clear();
												roomSourceListData
														.addAll(tempList);
												tempList.clear();
											} else {
												// An empty page only shows a last-page toast; the
												// list and pageIndex are left as they are.
												Toast.makeText(
														SelectRoomSourceActivity.this,
														"已经是最后一页",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											// 判断是要显示房源列表还是显示“添加房源提示语”
											if (dataRows.size() > 0) {
												// On an empty first page the tip and list visibility
												// are left as they were, while the list data is
												// still cleared below.
												addTipLinear
														.setVisibility(View.GONE);
												roomSourceList
														.setVisibility(View.VISIBLE);
											}
											// 获取房源列表数据
											List<RoomSourceItem> tempList = JsonPluginsUtil
													.jsonToBeanList(
															dataRows.toJSONString(),
															RoomSourceItem.class);
											// 进行缓存操作(搜索结果不缓存, 缓存保留全部房源)
											if (searchTitle == null) {
												// Only unfiltered first pages are cached. The save
												// deletes every stored row first, so the cache holds
												// just this page.
												saveRoomSourceListToLocalDb(tempList);
											}
											roomSourceListData.clear();
											roomSourceListData.addAll(tempList);
										}
										// 刷新列表
										roomSourceListAdapter
												.notifyDataSetChanged();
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
							if (scroll == 1) {
								// Undoes the increment from onLoadMore so the same page is
								// requested next time; a failed refresh leaves pageIndex at 1.
								pageIndex--;// 失败的页下次重新加载
							}
						}

					});
		}
	}

	// 将从线上获取的房源列表内容保存到本地数据库中
	private void saveRoomSourceListToLocalDb(List<RoomSourceItem> tempList) {
		try {
			// Clears every stored RoomSourceItem row, whatever its userId, before saving the new
			// ones; a DbException in either step is only logged.
			getDbUtils().deleteAll(RoomSourceItem.class);
			getDbUtils().saveAll(tempList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 重写返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes with result SELECT_ROOM_SOURCE and an Intent with no extras.
		// Returning true consumes the key so the default back handling does not also run.
		boolean returnDefault = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			setResult(Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE, mIntent);
			finish();
			returnDefault = true;
		} else {
			returnDefault = super.onKeyDown(keyCode, event);
		}
		return returnDefault;
	}

	@Override
	public void onClick(View v) {
		// 后退事件
		if (v.getId() == R.id.top_menu_back) {
			// Same result as the back key: code SELECT_ROOM_SOURCE with no selection extras.
			Log.e("search", "back");
			Intent mIntent = new Intent();
			setResult(Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE, mIntent);
			finish();
		}
		// 搜索事件
		if (v.getId() == R.id.top_menu_client_search) {
			Log.e("search", "ok");
			// The search screen's answer comes back to onActivityResult under
			// SELECT_ROOM_SOURCE_IN_CLIENT.
			Intent intent = new Intent(this, SearchRoomSourceActivity.class);
			// 跳转到搜索界面
			this.startActivityForResult(intent, Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE_IN_CLIENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 (RESULT_CANCELED) is ignored. Any other result must carry a bts_map
		// extra, and its searchTitle entry becomes the filter for this load and all later ones.
		super.onActivityResult(requestCode, resultCode, data);
		// 10009 搜索
		if (requestCode == Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE_IN_CLIENT && resultCode != 0) {
			// 搜索事件
			@SuppressWarnings("unchecked")
			HashMap<String, String> return_path_tips_bundle = (HashMap<String, String>) data
					.getExtras().getSerializable("bts_map");
			Log.e("return param map", String.valueOf(return_path_tips_bundle));
			if (return_path_tips_bundle != null) {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index", "1");
				// Setting searchTitle before the call makes the remote load add it as the name
				// parameter and skip the cache save.
				searchTitle = return_path_tips_bundle.get("searchTitle").toString();
				pageIndex = 1;
				loadRemoteRoomSourceListData(params, 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position,
			long id) {
		// The selected values are read back from the tapped row's views, not from
		// roomSourceListData; the id is the String tag on the name TextView.
		TextView nameTxt = (TextView) v.findViewById(R.id.room_source_name);
		TextView conditionTxt = (TextView) v
				.findViewById(R.id.room_source_condition);
		TextView noTxt = (TextView) v.findViewById(R.id.room_source_no);
		String selectedRoomSourcId = (String) nameTxt.getTag();
		Intent returnIntent = new Intent();
		returnIntent.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_ID, selectedRoomSourcId);
		returnIntent.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_NAME, nameTxt.getText()
				.toString());
		returnIntent.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_CONDITION, conditionTxt
				.getText().toString());
		returnIntent.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_ROOM_SOURCE_NO, noTxt.getText().toString());
		// Same result code as the back paths; only this path adds the selected id, name, condition
		// and number extras.
		setResult(Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE, returnIntent);
		finish();
	}
}
