/*
 * Shows a paged, pull-to-refresh list of room source items for the current user. On creation it
 * first fills the list from up to 20 rows stored locally for the cookie's userId, and asks the
 * server for page 1 only when none are stored. Pull-down refresh and pull-up load-more both go
 * through loadRoomSourcListData to a single GET request guarded by isLoading. A refresh replaces
 * both the shown list and the local table, while load-more appends the new page. Tapping an item
 * hands three ids to the plugin's shared param map and opens the detail fragment; showing this
 * fragment again while that map is set refetches page 1.
 */
package com.priteno.weifang.myroom;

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

/**
 * 周边客源
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class MyRoomListFragment extends BaseListFragment implements
		XListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener{


	private NoScrollListview dropdownList;// 排序下拉框
	private DropdownListAdapter dropdownListAdapter;
	private ImageView closeSerachTipLinearBtn;//关闭看房搜索条件提示
	private TextView searchConditionTxt;//看房搜索条件
	private PopupWindow popupWindow;//筛选条件弹出框
	
	/**
	 * Filled in place (clear then addAll) and never reassigned, since the adapter is built from
	 * this instance in onCreateView.
	 */
	private List<GuestRoomSourceItem> roomSourceListData = new ArrayList<GuestRoomSourceItem>();
	private XListView roomSourceList;
	private RoomSourceListAdapter roomSourceListAdapter;
	private ProgressBarCircularIndeterminate pagePrgoressBar;
	/**
	 * 1-based page last requested; onLoadMore increments it before sending, it is stepped back
	 * when that page fails or comes back empty, and the refresh paths reset it to 1.
	 */
	private int pageIndex = 1;//页码
	/**
	 * Set in the request's onStart and cleared in onSuccess and onFailure; while true, new
	 * refresh, load-more and remote requests are dropped, not queued.
	 */
	private boolean isLoading = false;
	private Dialog dialog;
	private SharedPreferences mShare;
	
	// 下拉滚动判断
	private int oldFirstItem = 0;
	private boolean bottomVisible = true;

	private List<Map<String, Object>> dropdownDataList = new ArrayList<Map<String, Object>>();
	private LinearLayout addTipLinear;//没有数据,添加房源提示框
	/**
	 * Becomes true once onCreateView has bound the views, so onHiddenChanged cannot start a
	 * request before roomSourceList and the progress bar exist.
	 */
	private boolean isInit = false;
	private MyRoomPluginI roomPlugin;
	/**
	 * Sent as the emptyCount query parameter on every remote request; nothing in this class
	 * changes it from 0.
	 */
	private int orderByEmptyCount = 0;

	/**
	 * Takes the plugin as a constructor argument, which the ValidFragment lint check flags, hence
	 * the suppression on the class.
	 */
	public MyRoomListFragment(MyRoomPluginI roomPlugin) {
		this.roomPlugin = roomPlugin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the adapter over roomSourceListData and routes the XListView callbacks back to
		// this fragment. It then shows the last refresh time and does the first load with null
		// params, which takes the local-first path.
		View mView = inflater.inflate(R.layout.my_room_list, null);
		roomSourceListAdapter = new RoomSourceListAdapter(
				this.getActivity(),roomSourceListData);
		pagePrgoressBar = (ProgressBarCircularIndeterminate)  mView.findViewById(R.id.page_progressbar);
		closeSerachTipLinearBtn = (ImageView) mView.findViewById(R.id.close_search_tip);
		searchConditionTxt = (TextView) mView.findViewById(R.id.room_search_condition_title);
		
		roomSourceList = (XListView) mView.findViewById(R.id.room_source_list);
		roomSourceList.setAdapter(roomSourceListAdapter);
		roomSourceList.setXListViewListener(this);
		roomSourceList.setItemsCanFocus(false);
		roomSourceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		roomSourceList.setPullRefreshEnable(true);
		roomSourceList.setPullLoadEnable(true);//支持拉动底部
		roomSourceList.setOnItemClickListener(this);
		
		closeSerachTipLinearBtn.setOnClickListener(this);
		
		isInit = true;
		addTipLinear = (LinearLayout) mView.findViewById(R.id.room_source_add_tip_linear);
		// Must be set before setRefreshTime below, which reads the stored refresh time from these
		// preferences.
		mShare = getActivity()
				.getSharedPreferences(
						Constants.USERSHARE.USHARE,
						Context.MODE_PRIVATE);
		this.setRefreshTime(false);
		loadRoomSourcListData(null,0);
		return mView;
	}
	/**
	 * 加载本地该用户的 房源列表数据
	 */
	private List<GuestRoomSourceItem> loadLocalRoomSourceListData(){
		// Returns at most 20 stored items for the cookie's userId, ordered by addTime. Returns
		// null if the query throws, and the caller treats null the same as an empty result.
		List<GuestRoomSourceItem> tempList=null;
		String userId = CookieUtil.getCookieValue(getActivity(), "userId");
		try {
			tempList = roomPlugin.getDbUtils().findAll(
					Selector.from(
							GuestRoomSourceItem.class)
							.where("userId", "=", userId)
							.orderBy("addTime",true).limit(20)
							);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return tempList;
	}
	/**
	 * 加载远程数据
	 * 
	 * @param type
	 *            0:刷新数据 1:加载更多
	 */
	private void loadRemoteRoomSourceListData(RequestParams params,
			final int type) {
		// Runs only when no request is in flight. The params must already carry pageSize and
		// index; emptyCount is added here.
		if(!isLoading){
			HttpUtils http = roomPlugin.getHttpUtils();
			params.addQueryStringParameter("emptyCount",orderByEmptyCount+"");
			http.send(HttpRequest.HttpMethod.GET, Urls.getInstance()
					.getGuestRoomList(), params,
					new RequestCallBack<String>() {
	
						@Override
						public void onStart() {
							isLoading = true;
						}
	
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							List<GuestRoomSourceItem> tempList;
							// Success and failure both hide the spinner, clear isLoading and stop
							// both XListView animations first, so the list can be pulled again
							// even if parsing below fails.
							pagePrgoressBar.setVisibility(View.INVISIBLE);
							isLoading = false;
							roomSourceList.stopRefresh();
							roomSourceList.stopLoadMore();
							// The response body is Base64-encoded; if the decoded result is blank,
							// the list is left untouched.
							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							if(StringUtils.isNotBlank(result)){
								try {
									JSONObject jsonObj = JSON.parseObject(result);
									// When success is false, the errorCode goes to checkReLogin
									// along with SplashActivity, and the list is not changed.
									boolean success = jsonObj.getBoolean("success");
									if (success) {
															
										JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray(
												"rows");
	
										if (type == 1) {// 加载更多
											// An empty page only shows a toast. pageIndex goes
											// back, so the next pull asks for the same page.
											if (dataRows.size() > 0) {
												// Appends the new page after the current rows
												// through a temporary copy, then copies the result
												// back. For example, 20 shown rows plus a 20-row
												// page gives 40.
												tempList = new ArrayList<GuestRoomSourceItem>();
												tempList.addAll(roomSourceListData);
	
												int index = 0;
												if (tempList.size() > 0) {
													index = tempList.size();
												}
	
												tempList.addAll(
														index,
														JsonPluginsUtil.jsonToBeanList(
																dataRows.toJSONString(),
																GuestRoomSourceItem.class)
																);
	
												roomSourceListData.clear();
												roomSourceListData.addAll(tempList);
												tempList.clear();
											} else {
												pageIndex--;
												Toast.makeText(getActivity(),
														"已经是最后一页",
														Toast.LENGTH_SHORT).show();
											}
										} else {// 刷新
											// A refresh replaces the rows outright, and the
											// no-data tip is hidden only when the page has rows.
											if (dataRows.size() > 0) {
												addTipLinear.setVisibility(View.GONE);
												roomSourceList.setVisibility(View.VISIBLE);
											}
											tempList = JsonPluginsUtil.jsonToBeanList(
													dataRows.toJSONString(),
													GuestRoomSourceItem.class);
											// Only refresh results are cached, and saving wipes
											// the whole table first, so the table holds just the
											// latest page 1.
											saveRoomSourceListToLocalDb(tempList);
											roomSourceListData.clear();
											roomSourceListData.addAll(tempList);
										}
	
										roomSourceListAdapter
												.notifyDataSetChanged();
	
									} else {
										//check登录
										roomPlugin.checkReLogin(jsonObj.getString("errorCode"),SplashActivity.class);
									}
								} catch (JSONException e) {
									// On a JSON error the exception is only printed, and the list
									// keeps its previous rows.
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
							if (type == 1) {
								pageIndex--;// 失败的页下次重新加载
							}
							roomPlugin.showToastMsg("网络连接错误");
						}
					});
		}
		
	}

	/**
	 * 加载房源列表数据
	 * 先加载本地,在加载远程  远程可以是刷新和加载更多
	 * @param type 0:刷新数据 1:加载更多
	 */
	private void loadRoomSourcListData(RequestParams queryParams, final int type) {
		// With params it goes straight to the server. With null it shows cached rows if any exist,
		// and otherwise fetches page 1 and resets pageIndex.
		pagePrgoressBar.setVisibility(View.VISIBLE);
		if(queryParams!=null){
			loadRemoteRoomSourceListData(queryParams, type);
		}else{
			List<GuestRoomSourceItem> tempList = loadLocalRoomSourceListData();
			if (tempList!=null && tempList.size()>0) {
				addTipLinear.setVisibility(View.GONE);
				roomSourceList.setVisibility(View.VISIBLE);
				roomSourceListData.clear();
				roomSourceListData.addAll(tempList);
				roomSourceListAdapter.notifyDataSetChanged();
				// The spinner shown above is hidden here because no request runs on this path to
				// hide it.
				pagePrgoressBar.setVisibility(View.INVISIBLE);
			}else{
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index","1");
				pageIndex=1;
				loadRemoteRoomSourceListData(params, type);
			}
		}
	}

	

	/**
	 * 保存房源列表数据到本地数据库
	 * @param dataList
	 */
	private void saveRoomSourceListToLocalDb(List<GuestRoomSourceItem> dataList) {
		// Delete and save are separate calls; if saveAll throws after deleteAll has run, the table
		// stays empty until the next successful refresh.
		try {
			roomPlugin.getDbUtils().deleteAll(GuestRoomSourceItem.class);
			
			roomPlugin.getDbUtils().saveAll(dataList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.close_search_tip:
			break;
		default:
			break;
		}
	}

	/**
	 * Labels the list with the stored time as an interval from IntervalUtil, or with the fixed 刚刚
	 * label when none is stored. With flag true it then stores the current time as yyyy-MM-dd
	 * HH:mm:ss, so the label shows the previous refresh, not this one.
	 */
	private void setRefreshTime(boolean flag) {
		String refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_SOURCE_LIST_REFRESH_TIME, "");
		if (StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime) ) {
			roomSourceList.setRefreshTime(IntervalUtil
					.getInterval(refreshTime));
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
	 * Ignored while a request is running. Otherwise it records the refresh time and requests page
	 * 1 with type 0, so the result replaces both the list and the cache.
	 */
	@Override
	public void onRefresh() {

		if(!isLoading){
			setRefreshTime(true);
			RequestParams queryParams = new RequestParams();
			pageIndex = 1;
			queryParams.addQueryStringParameter("pageSize", "20");
			queryParams.addQueryStringParameter("index","1");//第一次加载
			loadRoomSourcListData(queryParams,0);
		}
		
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			pageIndex++;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index",pageIndex+"");
			loadRoomSourcListData(params,1);
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int arg2,
			long arg3) {
			// The three ids come from tags on the tapped row's views: guestId from the size-name
			// view, ownerId from the condition view and srcId from the name view. They are stored
			// on the plugin before the detail fragment opens.
			switch (listView.getId()) {
			case R.id.room_source_list:
				TextView nameTxt = (TextView) itemView.findViewById(R.id.room_source_name);
				TextView roomName = (TextView) itemView.findViewById(R.id.room_source_size_name);
				TextView roomCondition = (TextView) itemView.findViewById(R.id.room_source_condition);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("guestId", roomName.getTag());
				param.put("ownerId", roomCondition.getTag());
				param.put("srcId", nameTxt.getTag());
				roomPlugin.setParamMap(param);
				roomPlugin.toggleMyRoomDetailFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
				break;
			default:
				break;
			}
	    }
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(isInit && roomPlugin.getParamMap()!=null){
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index","1");//第一次加载
				pageIndex=1;
				loadRemoteRoomSourceListData(params, 0);
			}
			MobclickAgent.onPageStart("MyRoomListFragment");
		}else{
			MobclickAgent.onPageEnd("MyRoomListFragment");
		}
	};
	
}
