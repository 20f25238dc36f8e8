/*
 * Shows a paged, pull-to-refresh list of empty rooms for one house source and returns the room the
 * user taps to the calling activity. The house source id must arrive in the launching intent's
 * extras; every request sends it along with isEmpty=0, a page size of 20 and a 1-based page index.
 * loadRoomSourcListData feeds loadRemoteRoomSourceListData, the only path to the server: type 0
 * replaces the list (first load and refresh) and type 1 appends (load more). The isLoading flag,
 * set in onStart and cleared in both callbacks, keeps a second request from starting while one is
 * in flight. Leaving by back key, back button or item tap all set result code SELECT_EMPTY_ROOM.
 */
package com.priteno.weifang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.ui.widget.NoScrollListview;
import com.priteno.core.ui.widget.XListView;
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.IntervalUtil;
import com.priteno.core.utils.JsonPluginsUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.adapter.DropdownListAdapter;
import com.priteno.weifang.roomClient.adapter.RoomListAdapter;
import com.priteno.weifang.roomClient.po.RoomItem;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.HttpUtils;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 选择空房房间Activity
 *
 */
public class SelectEmptyRoomActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener,AdapterView.OnItemClickListener{
	
	private XListView roomSourceList;
	
	private RoomListAdapter roomSourceListAdapter;
	
	/**
	 * Backing list owned by the adapter; it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<RoomItem> roomSourceListData = new ArrayList<RoomItem>();
	
	/**
	 * 1-based number of the last page requested; onLoadMore bumps it before sending and a failed
	 * append rolls it back.
	 */
	private int pageIndex = 1;
	
	/**
	 * True from the request's onStart until its success or failure callback; refresh, load more
	 * and the remote loader all do nothing while it is set.
	 */
	private boolean isLoading = false;
	
	private int oldFirstItem = 0;

	private boolean bottomVisible = true;
	
	private List<Map<String, Object>> dropdownDataList = new ArrayList<Map<String,Object>>();
	
	private DropdownListAdapter dropdownListAdapter;
	
	private boolean isInit = false;
	
	private HttpUtils httpUtils;
	
	private DbUtils dbUtils;
	
	private Dialog dialog;
	
	/**
	 * Holds the stored last-refresh timestamp used for the pull header label.
	 */
	private SharedPreferences mShare;
	
	private TextView searchConditionTxt;
	
	private LinearLayout searchTipLinear;
	
	private ImageView closeSerachTipLinearBtn;
	
	private LinearLayout addTipLinear;
	
	private int orderByEmptyCount = 0;
	
	private LinearLayout backLinear;
	
	private ProgressBarCircularIndeterminate pagePrgoressBar;
	
	private PopupWindow popupWindow;
	
	private NoScrollListview dropdownList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_empty_room_list);
		roomSourceListAdapter = new RoomListAdapter(SelectEmptyRoomActivity.this, roomSourceListData);
		pagePrgoressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.page_progressbar);
		searchTipLinear = (LinearLayout) findViewById(R.id.room_source_search_tip_linear);
		closeSerachTipLinearBtn = (ImageView) findViewById(R.id.close_search_tip);
		searchConditionTxt = (TextView) findViewById(R.id.room_search_condition_title);
		roomSourceList = (XListView) findViewById(R.id.room_source_list);
		backLinear = (LinearLayout) findViewById(R.id.top_menu_back);
		roomSourceList.setAdapter(roomSourceListAdapter);
		roomSourceList.setXListViewListener(this);
		roomSourceList.setItemsCanFocus(false);
		roomSourceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		roomSourceList.setPullRefreshEnable(true);
		roomSourceList.setPullLoadEnable(true);
		roomSourceList.setOnItemClickListener(this);
		closeSerachTipLinearBtn.setOnClickListener(SelectEmptyRoomActivity.this);
		backLinear.setOnClickListener(this);
		addTipLinear = (LinearLayout) findViewById(R.id.room_source_add_tip_linear);
		mShare = getSharedPreferences(Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);
		// Shows the label for the previous refresh without overwriting the stored time.
		setRefreshTime(false);
		// Null params make the loader build the first page itself; type 0 replaces the list.
		loadRoomSourcListData(null, 0);
	}
	
	public HttpUtils getHttpUtils() {
		if (httpUtils==null) {
			httpUtils = new HttpUtils();
			// Requests carry the cookies from CookieUtil, and GET responses are cached for 3*1000
			// = 3000 ms, so the same query repeated within three seconds can be answered from
			// cache.
			httpUtils.configCookieStore(CookieUtil.getCookies(this));
			httpUtils.configCurrentHttpCacheExpiry(3*1000);
		}
		return httpUtils;
	}
	
	
	public DbUtils getDbUtils() {
		if(dbUtils==null){
			dbUtils = DbUtils.create(this);
		}
		return dbUtils;
	}
	/**
	 * 设置下拉刷新时间
	 */
	private void setRefreshTime(boolean isUpdate) {
		// The label comes from the previously stored time, read before any update below, so a
		// refresh shows how long ago the prior refresh happened; with nothing stored it shows
		// "刚刚".
		String refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, ""); 
		if (StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime)) {
			roomSourceList.setRefreshTime(IntervalUtil.getInterval(refreshTime));
		}else {
			roomSourceList.setRefreshTime("刚刚");
		}
		if (isUpdate) {
			// Stored as text in this pattern, which IntervalUtil.getInterval receives on the next
			// call.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SharedPreferences.Editor editor = mShare.edit();
			editor.putString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, df.format(new Date()));
			editor.commit();
		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			setRefreshTime(true);
			RequestParams queryParams = new RequestParams();
			// Refresh always restarts from page 1 with type 0, so the shown list is replaced
			// rather than extended.
			pageIndex = 1;
			queryParams.addQueryStringParameter("pageSize", "20");
			queryParams.addQueryStringParameter("index", "1");
			loadRoomSourcListData(queryParams, 0);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// Incremented before the request: with pages 1 and 2 loaded, pageIndex goes from 2 to
			// 3 and index=3 is sent.
			pageIndex++;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize","20");
			params.addQueryStringParameter("index", ""+pageIndex);
			loadRoomSourcListData(params, 1);
		}
	}
	
	
	/**
	 * 加载默认房源数据
	 * @param queryParams
	 * @param type
	 */
	private void loadRoomSourcListData(RequestParams queryParams,int type) {
		pagePrgoressBar.setVisibility(View.VISIBLE);
		if (queryParams != null) {
			loadRemoteRoomSourceListData(queryParams, type);
		}else {
			// No params means an initial load: page 1 of 20, with pageIndex reset to match.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", "1");
			pageIndex = 1;
			loadRemoteRoomSourceListData(params, type);
		}
	}
	
	/**
	 * 加载远程房源数据
	 * @param params
	 * @param type
	 */
	private void loadRemoteRoomSourceListData(RequestParams params,final int type) {
		if (!isLoading) {
			HttpUtils http = getHttpUtils();
			Intent intent = getIntent();
			// Precondition: the activity must be started with an extras bundle, since getExtras()
			// is dereferenced directly. The id is added on every call because each call gets fresh
			// params.
			String srcId = intent.getExtras().getString(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_CONDITION);
			params.addQueryStringParameter("houseSrcId",srcId);
			params.addQueryStringParameter("isEmpty","0");
			http.send(HttpRequest.HttpMethod.GET, Urls.getInstance().getEmptyRoomList(), params, new RequestCallBack<String>() {
				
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
					// The body is Base64 text; after decoding it is read as JSON shaped like
					// {"success":true,"data":{"rows":[...]}}.
					String result = EncryptUtil.decryptBASE64(responseInfo.result);
					if (StringUtils.isNotBlank(result)) {
						try{
							JSONObject jsonObj = JSON.parseObject(result);
							// When success is false the list, pagination and views are left
							// unchanged.
							if (jsonObj.getBoolean("success")) {
								JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray("rows");
								// Append: the current rows are copied, the new page is inserted at
								// index oldLists (the old size), and the result is written back.
								// For example, 20 shown plus 20 received gives 40, with the new
								// ones last.
								if (type == 1) {
									if (dataRows.size()>0) {
										List<RoomItem> tempList = new ArrayList<RoomItem>();
										tempList.addAll(roomSourceListData);
										int oldLists = 0;
										if(roomSourceListData.size()>0){
											oldLists = roomSourceListData.size();
										}
										tempList.addAll(oldLists,JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomItem.class));
										roomSourceListData.clear();
										roomSourceListData.addAll(tempList);
										tempList.clear();
									}else {
										// An empty page only shows a toast; the list stays as it
										// is.
										Toast.makeText(SelectEmptyRoomActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
									}
								}else {
									// Replace: the empty-state tip is swapped for the list only
									// when rows came back; an empty result clears the list but
									// leaves the views' visibility as it was.
									if (dataRows.size()>0) {
										addTipLinear.setVisibility(View.GONE);
										roomSourceList.setVisibility(View.VISIBLE);
									}
									List<RoomItem> tempList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomItem.class);
									roomSourceListData.clear();
									roomSourceListData.addAll(tempList);
								}
								// Runs for both replace and append once success is true.
								roomSourceListAdapter.notifyDataSetChanged();
							}
						}catch(JSONException e){
							// Malformed JSON is only logged; isLoading and the indicators were
							// already reset above, so later requests can still start.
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
					// Both indicators are stopped because either a refresh or a load-more may have
					// started this request.
					roomSourceList.stopRefresh();
					roomSourceList.stopLoadMore();
					if (type == 1) {
						pageIndex--;// 失败的页下次重新加载
					}
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();
			// Leaving without a pick still sets SELECT_EMPTY_ROOM, but with no room extras, so the
			// caller can tell it apart by the missing id.
			setResult(Constants.ACTIVITY_REQUEST.SELECT_EMPTY_ROOM, returnIntent);
			SelectEmptyRoomActivity.this.finish();
			result = true;
		}else{
			// Other keys keep the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.top_menu_back) {
			Intent returnIntent = new Intent();
			setResult(Constants.ACTIVITY_REQUEST.SELECT_EMPTY_ROOM, returnIntent);
			SelectEmptyRoomActivity.this.finish();
		}
	}

	/**
	 * 房源列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView nameTxt = (TextView) view.findViewById(R.id.room_name);
		// The room id is read from the tag set on the row's room_name view and the name from its
		// shown text; both go back to the caller.
		String roomId = (String) nameTxt.getTag();
		Intent returnIntent = new Intent();
		returnIntent.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_ID, roomId);
		returnIntent.putExtra(Constants.ACTIVITY_REQUEST.SELECTED_EMPTY_ROOM_NAME, nameTxt.getText().toString());
		setResult(Constants.ACTIVITY_REQUEST.SELECT_EMPTY_ROOM, returnIntent);
		SelectEmptyRoomActivity.this.finish();
	}

}
