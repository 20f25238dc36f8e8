/*
 * Shows a tenant's bill history as two swipeable lists, average bills on page 0 and fixed bills on
 * page 1, each in a pull-to-refresh XListView. queryType tracks the visible page and picks the
 * request URL, the adapter's data list and the local table for every load. Tab clicks, page
 * swipes, refresh, load-more and the filter links all end in loadRemoteBillListData, which
 * isLoading limits to one request at a time. Replies are Base64-decoded JSON whose data.rows
 * either replace the list (type 0, also written to the local database) or are appended as the next
 * page (type 1). pageIndex is shared by both lists, and every first-page load resets it to 1. The
 * injected BillPluginI supplies HTTP, the database, the shared parameter map and navigation,
 * including opening the detail of a tapped bill.
 */
package com.priteno.weifang.bill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.priteno.core.ui.widget.BaseListFragment;
import com.priteno.core.ui.widget.IndexViewPager;
import com.priteno.core.ui.widget.XListView;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.IntervalUtil;
import com.priteno.core.utils.JsonPluginsUtil;
import com.priteno.oc.register.adapter.RegisterPageAdapter;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.roomClient.adapter.RoomClientAverageBillListAdapter;
import com.priteno.weifang.roomClient.adapter.RoomClientFixedBillListAdapter;
import com.priteno.weifang.roomClient.po.RoomClientAverageBillItem;
import com.priteno.weifang.roomClient.po.RoomClientFixedBillItem;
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
 * Suppresses the lint check against fragments with a non-default constructor; the plugin has to
 * come in through the constructor because every load, database call and navigation step uses it.
 */
@SuppressLint("ValidFragment")
public class BillHistoryListFragment extends BaseListFragment implements
		View.OnClickListener, XListView.IXListViewListener,AdapterView.OnItemClickListener {

	private LinearLayout averageBillLinear;

	private LinearLayout fixBillLiear;

	private LinearLayout backBtnLinear;

	/**
	 * Index of the visible page and list: 0 for average bills, 1 for fixed bills.
	 */
	private int queryType = 0;

	private TextView viewAllLinkTxt;

	private TextView onlyNeedPayLinkTxt;

	private TextView viewAllLinkTxt01;

	private TextView onlyNeedPayLinkTxt01;

	private BillPluginI billPlugin;

	private ProgressBarCircularIndeterminate pagePrgoressBar;

	private TextView topTitle;

	private RegisterPageAdapter mPageAdapter;

	private IndexViewPager viewPager;

	private boolean isInit = false;

	private XListView averListView;

	private XListView fixListView;

	private SharedPreferences mShare;

	private RoomClientAverageBillListAdapter roomClientAverageBillListAdapter;

	private RoomClientFixedBillListAdapter roomClientFixedBillListAdapter;

	/**
	 * Passed to the average-bill adapter when it is created; loads always clear and refill this
	 * list in place and then call notifyDataSetChanged.
	 */
	private List<RoomClientAverageBillItem> roomBillListData = new ArrayList<RoomClientAverageBillItem>();

	/**
	 * Same arrangement as above, for the fixed-bill adapter.
	 */
	private List<RoomClientFixedBillItem> roomFixedBillListData = new ArrayList<RoomClientFixedBillItem>();

	/**
	 * True from a request's onStart until its success or failure callback; while it is set,
	 * refresh, load-more and new loads are skipped, not queued.
	 */
	private boolean isLoading = false;

	/**
	 * Page number last requested, shared by both lists: first-page loads set it to 1, onLoadMore
	 * raises it before sending, and a failed load-more lowers it again.
	 */
	private int pageIndex = 1;

	public BillHistoryListFragment(BillPluginI billPlugin) {
		this.billPlugin = billPlugin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the outer layout with the tab bar and the view pager; the two list pages are
		// built separately in initViewPager.
		View mView = inflater.inflate(
				R.layout.room_client_bill_history_list, null);
		viewPager = (IndexViewPager) mView
				.findViewById(R.id.repairement_page_viewer);
		this.isInit = true;
		topTitle = (TextView) mView.findViewById(R.id.top_title);
		pagePrgoressBar = (ProgressBarCircularIndeterminate) mView
				.findViewById(R.id.page_progressbar);
		averageBillLinear = (LinearLayout) mView
				.findViewById(R.id.weifang_knowledge_linear);
		fixBillLiear = (LinearLayout) mView
				.findViewById(R.id.weifang_repaire_linear);
		// Both tab containers and the back button go to onClick, which tells them apart by view
		// id.
		backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
		averageBillLinear.setOnClickListener(this);
		fixBillLiear.setOnClickListener(this);
		backBtnLinear.setOnClickListener(this);

		// Preferences file that holds the last-refresh times read and written by setRefreshTime.
		mShare = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE,
				Context.MODE_PRIVATE);
		// Builds both pages and starts the first load; viewPager must already be found above.
		initViewPager();
		return mView;
	}

	/**
	 * Gives the selected tab the darker color and the other the lighter one, then reloads page 1
	 * of the list now shown; queryType must already equal index because the load reads it.
	 */
	private void toggleTopNav(int index) {
		if (index == 0) {
			averageBillLinear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_776767));
			fixBillLiear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_a9a9a9));
		} else {
			averageBillLinear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_a9a9a9));
			fixBillLiear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_776767));
		}
		// If a request is still running, this load is skipped, and the running request's onSuccess
		// sees the page change and issues the reload itself.
		this.loadBillListData(null, 0);
	}

	/**
	 * Reads up to 20 cached rows for the current list, filtered by the room source and client ids
	 * from the plugin's parameter map and ordered by addTime. Both ids are used only if both keys
	 * are present; otherwise both filters stay empty strings. Returns null when the query throws.
	 */
	private List loadLocalBillListData() {
		List list = null;
		String srcId = "";
		String guestId = "";
		if (billPlugin.getParamMap() != null
				&& billPlugin.getParamMap().get("roomClientId") != null
				&& billPlugin.getParamMap().get("roomSourceId") != null) {
			guestId = (String) billPlugin.getParamMap().get("roomClientId");
			srcId = (String) billPlugin.getParamMap().get("roomSourceId");
		}
		if (this.queryType == 0) {
			try {
				list = billPlugin.getDbUtils().findAll(
						Selector.from(RoomClientAverageBillItem.class)
								.where("srcId", "=", srcId).and("guestId", "=", guestId)
								.orderBy("addTime", true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				list = billPlugin.getDbUtils().findAll(
						Selector.from(RoomClientFixedBillItem.class)
								.where("srcId", "=", srcId).and("guestId", "=", guestId)
								.orderBy("addTime", true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Sends one GET for the current list unless a request is already in flight; the callbacks
	 * below handle the reply and clear the progress bar.
	 */
	private void loadRemoteBillListData(final RequestParams params,
			final int type) {
		if (!isLoading) {
			this.pagePrgoressBar.setVisibility(View.VISIBLE);
			HttpUtils http = billPlugin.getHttpUtils();
			// the list this request is for; a reply for a list no longer shown is dropped
			final int reqType = this.queryType;
			String queryUrl = "";
			if (this.queryType == 0) {
				queryUrl = Urls.getInstance().queryGuestAverageHisotryBillList();
			} else {
				queryUrl = Urls.getInstance().queryGuestFixedHisotryBillList();
			}
			http.send(HttpRequest.HttpMethod.GET, queryUrl, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// The guard flag is set only here, when the request actually starts.
							isLoading = true;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							pagePrgoressBar.setVisibility(View.INVISIBLE);
							isLoading = false;
							// Both lists' indicators are stopped, so whichever list began the pull
							// or load-more is reset.
							averListView.stopRefresh();
							averListView.stopLoadMore();
							fixListView.stopRefresh();
							fixListView.stopLoadMore();
							// Example: the user swipes to the fixed list while an average request
							// runs; toggleTopNav's load was skipped by isLoading, so this reply
							// (reqType 0, queryType 1) is dropped and page 1 of the fixed list is
							// requested now.
							if (reqType != queryType) {
								// the list shown now loads its own first page instead
								loadBillListData(null, 0);
								return;
							}
							// The body is Base64 text wrapping JSON with success, errorCode and
							// data.rows; a blank decoded result is ignored and the list keeps its
							// contents.
							String result = EncryptUtil
									.decryptBASE64(responseInfo.result);
							if (StringUtils.isNotBlank(result)) {
								try {
									JSONObject jsonObj = JSON.parseObject(result);
									if (jsonObj.getBoolean("success")) {
										JSONArray dataRows = jsonObj
												.getJSONObject("data").getJSONArray(
														"rows");
										// type 1 appends the next page, otherwise the list is replaced
										if (type == 1) {
											// Appends by copying the current list, adding the new
											// rows at its end and refilling the adapter's list;
											// e.g. 20 rows shown plus 20 rows for index 2 gives
											// 40. Appended pages are not written to the local
											// database.
											if (dataRows.size() > 0) {
												List tempList = new ArrayList();

												if (queryType == 0) {
													tempList.addAll(roomBillListData);
													int listSize = 0;
													if (tempList.size() > 0) {
														listSize = tempList.size();
													}
													tempList
															.addAll(
																	listSize,
																	JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientAverageBillItem.class));
													roomBillListData.clear();
													roomBillListData.addAll(tempList);
													roomClientAverageBillListAdapter.notifyDataSetChanged();
													tempList.clear();
												} else {
													tempList
															.addAll(roomFixedBillListData);
													int listSize = 0;
													if (tempList.size() > 0) {
														listSize = tempList.size();
													}
													tempList
															.addAll(
																	listSize,
																	JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientFixedBillItem.class));
													roomFixedBillListData.clear();
													roomFixedBillListData.addAll(tempList);
													roomClientFixedBillListAdapter.notifyDataSetChanged();
													tempList.clear();
												}
											} else {
												Toast.makeText(getActivity(),
														"已经是最后一页", Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											// A replacing load caches its rows first and then
											// swaps them into the adapter's list;
											// saveBillListToLocalDb reads queryType, which equals
											// reqType here, so the matching table is rewritten.
											if (queryType == 0) {
												List<RoomClientAverageBillItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientAverageBillItem.class);
												saveBillListToLocalDb(dataList);
												roomBillListData.clear();
												roomBillListData.addAll(dataList);
												roomClientAverageBillListAdapter
														.notifyDataSetChanged();
											} else {
												List<RoomClientFixedBillItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientFixedBillItem.class);
												saveBillListToLocalDb(dataList);
												roomFixedBillListData.clear();
												roomFixedBillListData.addAll(dataList);
												roomClientFixedBillListAdapter
														.notifyDataSetChanged();
											}
										}
									} else {
										// When success is false, the error code is passed to the
										// plugin's checkReLogin together with SplashActivity.
										billPlugin.checkReLogin(jsonObj.getString("errorCode"),
												SplashActivity.class);
									}
								} catch (JSONException e) {
									// A malformed body is only logged; the shown list is left
									// unchanged.
									e.printStackTrace();
								}
							}
						}

						// Logs each item's toString at error level and returns the same list.
						private List getGuestInfo(List tempList) {
							if (tempList.size() >= 0) {
								for (int i = 0; i < tempList.size(); i++) {

									Log.e("billItem", tempList.get(i).toString());
								}
							}
							return tempList;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e(error.toString());
							LogUtils.e(msg);
							pagePrgoressBar.setVisibility(View.INVISIBLE);
							isLoading = false;
							averListView.stopRefresh();
							averListView.stopLoadMore();
							fixListView.stopRefresh();
							fixListView.stopLoadMore();
							// Only a load-more raised pageIndex, so only it is lowered again; e.g.
							// index 3 fails, pageIndex returns to 2, and the next load-more asks
							// for 3 again.
							if (type == 1) {
								pageIndex--;// 失败的页下次重新加载
							}
							billPlugin.showToastMsg("网络连接错误");
						}
					});
		}
	}

	/**
	 * Rewrites the table for the current list: every cached row of that class is deleted and then
	 * dataList is saved. Database errors are only logged.
	 */
	private void saveBillListToLocalDb(final List dataList) {
		try {
			if (this.queryType == 0) {
				billPlugin.getDbUtils().deleteAll(RoomClientAverageBillItem.class);
				billPlugin.getDbUtils().saveAll(dataList);
			} else {
				billPlugin.getDbUtils().deleteAll(RoomClientFixedBillItem.class);
				billPlugin.getDbUtils().saveAll(dataList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With null params, requests page 1 of 20 rows and resets pageIndex; otherwise passes the
	 * caller's params through unchanged.
	 */
	private void loadBillListData(final RequestParams queryParams,
			final int type) {
		pagePrgoressBar.setVisibility(View.VISIBLE);
		if (queryParams != null) {
			loadRemoteBillListData(queryParams, type);
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", "1");
			this.pageIndex = 1;
			loadRemoteBillListData(params, type);
		}
	}

	/**
	 * Both pages inflate the same layout, so each child is looked up inside its own page view and
	 * tagged 0 or 1; onClick and onItemClick use those tags, not ids, to tell the two lists apart.
	 */
	private void initViewPager() {
		List<View> viewList = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View v1 = mInflater.inflate(
				R.layout.room_client_bill_list, null);
		View v2 = mInflater.inflate(
				R.layout.room_client_bill_list, null);
		this.onlyNeedPayLinkTxt = (TextView) v1
				.findViewById(R.id.only_view_need_pay);
		this.onlyNeedPayLinkTxt.setOnClickListener(this);
		this.onlyNeedPayLinkTxt.setTag(0);
		// setFlags replaces the paint flags with the underline flag, so the filter texts look like
		// links.
		this.onlyNeedPayLinkTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.viewAllLinkTxt = (TextView) v1
				.findViewById(R.id.view_all);
		this.viewAllLinkTxt.setTag(0);
		this.viewAllLinkTxt.setOnClickListener(this);
		this.viewAllLinkTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.onlyNeedPayLinkTxt01 = (TextView) v2
				.findViewById(R.id.only_view_need_pay);
		this.onlyNeedPayLinkTxt01.setOnClickListener(this);
		this.onlyNeedPayLinkTxt01.setTag(1);
		this.onlyNeedPayLinkTxt01.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		this.viewAllLinkTxt01 = (TextView) v2
				.findViewById(R.id.view_all);
		this.viewAllLinkTxt01.setTag(1);
		this.viewAllLinkTxt01.setOnClickListener(this);
		this.viewAllLinkTxt01.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.averListView = (XListView) v1
				.findViewById(R.id.room_client_bill_list);
		this.fixListView = (XListView) v2
				.findViewById(R.id.room_client_bill_list);
		this.averListView.setTag(0);
		this.fixListView.setTag(1);
		this.roomClientAverageBillListAdapter = new RoomClientAverageBillListAdapter(
				getActivity(), roomBillListData);
		this.averListView.setAdapter(roomClientAverageBillListAdapter);
		this.averListView.setXListViewListener(this);
		this.averListView.setItemsCanFocus(false);
		this.averListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.averListView.setPullRefreshEnable(true);
		this.averListView.setPullLoadEnable(true);
		this.averListView.setOnItemClickListener(this);

		this.roomClientFixedBillListAdapter = new RoomClientFixedBillListAdapter(
				getActivity(), roomFixedBillListData);
		this.fixListView.setAdapter(roomClientFixedBillListAdapter);
		this.fixListView.setXListViewListener(this);
		this.fixListView.setItemsCanFocus(false);
		this.fixListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.fixListView.setPullRefreshEnable(true);
		this.fixListView.setPullLoadEnable(true);
		this.fixListView.setOnItemClickListener(this);

		viewList.add(v1);
		viewList.add(v2);
		// The order in viewList sets the page indexes that queryType relies on: v1 is 0 (average)
		// and v2 is 1 (fixed).
		mPageAdapter = new RegisterPageAdapter(viewList);
		viewPager.setAdapter(mPageAdapter);
		viewPager.setCurrentItem(0);
		// Starts page 1 of the average list directly, since queryType begins at 0.
		this.loadBillListData(null, 0);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// queryType is updated before toggleTopNav, so its reload uses the new list's URL
				// and data list.
				queryType = index;
				toggleTopNav(index);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each id is checked on its own: the tab ids switch pages, the back id closes this
		// fragment, and close_search_tip clears the plugin's parameter map.
		int vId = v.getId();
		if (vId == R.id.weifang_knowledge_linear) {
			this.viewPager.setCurrentItem(0);
		}
		if (vId == R.id.weifang_repaire_linear) {
			this.viewPager.setCurrentItem(1);
		}
		if (vId == R.id.top_menu_back) {
			this.billPlugin.toggleRoomClientBillHistoryListFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if (vId == R.id.close_search_tip) {
			this.billPlugin.setParamMap(null);
		}
		// The need-pay view asks for up to 1000 rows from page 1. It uses type 0, so it replaces
		// the list and overwrites the local cache.
		if (vId == R.id.only_view_need_pay) {
			this.pageIndex = 1;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("onlyNeed", "1");
			params.addQueryStringParameter("pageSize", "1000");
			params.addQueryStringParameter("index", String.valueOf(pageIndex));
			this.loadRemoteBillListData(params, 0);
			// The tag says which page's pair of links to swap: the clicked link is hidden and its
			// counterpart is shown.
			if ((Integer) v.getTag() == 0) {
				this.onlyNeedPayLinkTxt.setVisibility(View.GONE);
				this.viewAllLinkTxt.setVisibility(View.VISIBLE);
			} else {
				this.onlyNeedPayLinkTxt01.setVisibility(View.GONE);
				this.viewAllLinkTxt01.setVisibility(View.VISIBLE);
			}
		}
		// Returns to the paged view with page 1 of 20 rows and onlyNeed 0, replacing the list, and
		// shows the need-pay link again on the page that was clicked.
		if (vId == R.id.view_all) {
			this.pageIndex = 1;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("onlyNeed", "0");
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", String.valueOf(pageIndex));
			this.loadRemoteBillListData(params, 0);
			if ((Integer) v.getTag() == 0) {
				this.onlyNeedPayLinkTxt.setVisibility(View.VISIBLE);
				this.viewAllLinkTxt.setVisibility(View.GONE);
			} else {
				this.onlyNeedPayLinkTxt01.setVisibility(View.VISIBLE);
				this.viewAllLinkTxt01.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reports page start and page end to Umeng analytics under a fixed page name as the fragment
	 * is shown or hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			MobclickAgent.onPageStart("RoomClientBillHistoryListFragment");
		} else {
			MobclickAgent.onPageEnd("RoomClientBillHistoryListFragment");
		}
	}

	/**
	 * Shows in the current list's header the time since the stored last refresh, or a fixed label
	 * if none is stored; with flag true it then stores the current time. The label therefore
	 * reflects the previous refresh: a value stored 10 minutes ago shows that interval, and now is
	 * saved for next time.
	 */
	private void setRefreshTime(boolean flag) {
		String refreshTime;
		if (queryType == 0) {
			refreshTime = this.mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_LIST_REFRESH_TIME,
					"");
		} else {
			refreshTime = this.mShare.getString(
					Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_FIX_LIST_REFRESH_TIME, "");
		}
		if (StringUtils.isNotEmpty(refreshTime)
				&& StringUtils.isNotBlank(refreshTime)) {
			if (queryType == 0) {
				averListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
			} else {
				fixListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
			}
		} else {
			if (queryType == 0) {
				averListView.setRefreshTime("刚刚");
			} else {
				fixListView.setRefreshTime("刚刚");
			}
		}
		if (flag) {
			// The stored string uses this pattern, and the next call passes it back to
			// IntervalUtil.getInterval.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SharedPreferences.Editor editor = mShare.edit();
			if (queryType == 0) {
				editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_LIST_REFRESH_TIME,
						df.format(new Date()));
			} else {
				editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_FIX_LIST_REFRESH_TIME,
						df.format(new Date()));
			}
			editor.commit();
		}
	}

	/**
	 * Pull-to-refresh records the refresh time and then reloads page 1 of 20 rows without an
	 * onlyNeed parameter, replacing the list.
	 */
	@Override
	public void onRefresh() {
		if (!isLoading) {
			setRefreshTime(true);
			RequestParams queryParams = new RequestParams();
			this.pageIndex = 1;
			queryParams.addQueryStringParameter("pageSize", "20");
			queryParams.addQueryStringParameter("index", "1");
			this.loadRemoteBillListData(queryParams, 0);
		}
	}

	@Override
	public void onLoadMore() {
		// Requests the next page of 20 rows; e.g. after page 1, pageIndex becomes 2 and index=2 is
		// sent with type 1, so the rows are appended.
		if (!isLoading) {
			pageIndex++;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", String.valueOf(pageIndex));
			this.loadRemoteBillListData(params, 1);
		}
	}

	/**
	 * Opens the bill detail: the list's tag becomes queryType in the shared parameter map, and the
	 * bill id comes from the tag of the tapped row's name view. An existing map is reused, so its
	 * other entries, such as the room ids, stay in place for the detail fragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		if (listView.getId() == R.id.room_client_bill_list) {
			Map<String, Object> paramMap = billPlugin
					.getParamMap();
			if (paramMap == null) {
				paramMap = new HashMap<String, Object>();
			}
			int listTag = (Integer)listView.getTag();
			if(listTag == 0){
				paramMap.put("queryType", 0);
			}else{
				paramMap.put("queryType", 1);
			}
			paramMap.put("billId", ((TextView)v.findViewById(R.id.room_client_bill_name)).getTag());
			billPlugin.setParamMap(paramMap);
			billPlugin.toggleRoomClientBillDetailFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}
}
