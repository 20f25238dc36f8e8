/*
 * Lists repair-knowledge entries and repair shops in two pages of a ViewPager, with queryType (0
 * knowledge, 1 shop) following the selected page. Loading runs through loadRepaireListData:
 * without request parameters it shows up to 20 cached rows from the plugin's database, or else
 * requests page 1 from the server; with parameters it goes straight to the server. Replies are
 * Base64-decoded JSON whose data.rows either replace the shown list (and, outside a search, the
 * cached table) or are appended for load-more. A "searchTitle" in the plugin's shared param map
 * filters requests and shows a search tag; picking a knowledge item stores its id in that map and
 * opens the detail fragment.
 */
package com.priteno.weifang.repairement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.priteno.core.utils.CookieUtil;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.core.utils.IntervalUtil;
import com.priteno.core.utils.JsonPluginsUtil;
import com.priteno.oc.register.adapter.RegisterPageAdapter;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.repairement.adapter.RepaireKnowledgeListAdapter;
import com.priteno.weifang.repairement.adapter.RepaireShopListAdapter;
import com.priteno.weifang.repairement.po.RepairementKnowledge;
import com.priteno.weifang.repairement.po.RepairementShop;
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
 * The plugin passed in supplies HTTP, database and bitmap utilities, the shared param map, toasts,
 * re-login checks and switching between fragments.
 */
@SuppressLint("ValidFragment")
public class RepairementListFragment extends BaseListFragment implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private ProgressBarCircularIndeterminate pagePrgoressBar;

	private LinearLayout knowledgeLinear;
	private LinearLayout repairementLiear;

	private LinearLayout searchBtnLinear;

	private LinearLayout searchTipLinear;
	// 搜索标签
	private TextView searchConditionTxt;
	private ImageView closeSerachTipLinearBtn;

	private RepairementPluginI repairePlugin;

	private RepaireKnowledgeListAdapter mKnowledgeAdapter;

	private RepaireShopListAdapter mShopAdapter;

	/**
	 * Backing lists are owned by this fragment and handed to the adapters, so they are cleared and
	 * refilled in place and then the adapter is notified.
	 */
	private List<RepairementKnowledge> knowLedgeDataList = new ArrayList<RepairementKnowledge>();

	private List<RepairementShop> shopDataList = new ArrayList<RepairementShop>();

	private IndexViewPager viewPager;

	private RegisterPageAdapter mPageAdapter;

	// 查询类型, 0:维修知识，1：维修店
	private int queryType = 0;

	// 获取页码
	private int pageIndex = 1;

	private SharedPreferences mShare;

	private XListView knowledgeListView;
	private XListView shopListView;

	/**
	 * One flag for both tabs, so only one request runs at a time; it turns true in the request's
	 * onStart and false in onSuccess or onFailure.
	 */
	private boolean isLoading = false;

	/**
	 * Lets onHiddenChanged reload only once the views it touches exist.
	 */
	private boolean isInit = false;
	
	/**
	 * Set true when a first-page reply for that tab has been applied.
	 */
	private boolean initKnowledge=false;
	private boolean initShop=false;

	public RepairementListFragment(RepairementPluginI repairePlugin) {
		super();
		this.repairePlugin = repairePlugin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.repairement_list, null);

		viewPager = (IndexViewPager) mView
				.findViewById(R.id.repairement_page_viewer);
		isInit = true;

		pagePrgoressBar = (ProgressBarCircularIndeterminate) mView
				.findViewById(R.id.page_progressbar);

		// 顶部导航
		knowledgeLinear = (LinearLayout) mView
				.findViewById(R.id.weifang_knowledge_linear);
		repairementLiear = (LinearLayout) mView
				.findViewById(R.id.weifang_repaire_linear);
		searchBtnLinear = (LinearLayout) mView
				.findViewById(R.id.top_menu_search);

		knowledgeLinear.setOnClickListener(this);
		repairementLiear.setOnClickListener(this);
		searchBtnLinear.setOnClickListener(this);
		// 搜索标签
		searchTipLinear = (LinearLayout) mView
				.findViewById(R.id.room_source_search_tip_linear);

		closeSerachTipLinearBtn = (ImageView) mView
				.findViewById(R.id.close_search_tip);
		searchConditionTxt = (TextView) mView
				.findViewById(R.id.room_search_condition_title);

		// Adapters must exist before initViewPager, which binds them to the list views.
		mKnowledgeAdapter = new RepaireKnowledgeListAdapter(getActivity(),
				knowLedgeDataList, repairePlugin.getBitmapUtils());

		mShopAdapter = new RepaireShopListAdapter(getActivity(), shopDataList,
				repairePlugin.getBitmapUtils());

		searchTipLinear = (LinearLayout) mView
				.findViewById(R.id.room_source_search_tip_linear);

		// Holds the last pull-to-refresh time for each tab, read and written by setRefreshTime.
		mShare = getActivity().getSharedPreferences(
				Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);

		closeSerachTipLinearBtn.setOnClickListener(this);

		// initViewPager must run before the first load, because both reply callbacks stop the
		// refresh and load-more indicators of both list views.
		initViewPager();
		loadRepaireListData(null, 0);
		return mView;
	}

	/**
	 * Highlights the selected tab (index 0 knowledge, otherwise shop) and then loads that tab's
	 * list, cache first.
	 */
	private void toggleTopNav(int index) {
		if (index == 0) {
			knowledgeLinear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_776767));
			repairementLiear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_a9a9a9));
		} else {
			knowledgeLinear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_a9a9a9));
			repairementLiear.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.color_776767));
		}
		loadRepaireListData(null, 0);
	}

	/**
	 * Both pages inflate the same layout, so both list views carry the id main_xlist; only the
	 * knowledge list gets the item-click listener. Selecting a page stores its index as queryType
	 * before toggleTopNav loads, so the load targets the new tab.
	 */
	private void initViewPager() {
		List<View> viewList = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.base_list_page, null);
		View v2 = mInflater.inflate(R.layout.base_list_page, null);

		knowledgeListView = (XListView) v1.findViewById(R.id.main_xlist);
		shopListView = (XListView) v2.findViewById(R.id.main_xlist);

		knowledgeListView.setAdapter(mKnowledgeAdapter);
		knowledgeListView.setXListViewListener(this);
		knowledgeListView.setItemsCanFocus(false);
		knowledgeListView.setChoiceMode(XListView.CHOICE_MODE_SINGLE);
		knowledgeListView.setPullRefreshEnable(true);
		knowledgeListView.setPullLoadEnable(true);
		knowledgeListView.setOnItemClickListener(this);

		shopListView.setAdapter(mShopAdapter);
		shopListView.setXListViewListener(this);
		shopListView.setItemsCanFocus(false);
		shopListView.setChoiceMode(XListView.CHOICE_MODE_SINGLE);
		shopListView.setPullRefreshEnable(true);
		shopListView.setPullLoadEnable(true);

		viewList.add(v1);
		viewList.add(v2);
		mPageAdapter = new RegisterPageAdapter(viewList);
		viewPager.setAdapter(mPageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				queryType = index;
				toggleTopNav(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Replaces the whole cached table for the current tab with the given rows, so the cache holds
	 * only the last first page fetched. A DbException is printed and swallowed; if deleting worked
	 * but saving failed, the table is left empty and the next load goes to the server.
	 */
	private void saveRepaireListToLocalDb(List dataList) {
		try {
			if (queryType == 0) {
				repairePlugin.getDbUtils()
						.deleteAll(RepairementKnowledge.class);
				repairePlugin.getDbUtils().saveAll(dataList);
			} else {
				repairePlugin.getDbUtils().deleteAll(RepairementShop.class);
				repairePlugin.getDbUtils().saveAll(dataList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at most 20 cached rows of the current tab ordered on addTime, the same size as one
	 * server page; returns null when a DbException is thrown.
	 */
	private List loadLocalRepairementListData() {

		List list = null;
		CookieUtil.getCookieValue(getActivity(), "userId");
		if (queryType == 0) {
			try {
				list = repairePlugin.getDbUtils().findAll(
						Selector.from(RepairementKnowledge.class)
								.orderBy("addTime", true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				list = repairePlugin.getDbUtils().findAll(
						Selector.from(RepairementShop.class)
								.orderBy("addTime", true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * @param type
	 *            0:刷新 1：加载更多
	 */
	private void loadRemoteRepairementListData(RequestParams params,
			final int type) {
		// A call made while another request is in flight does nothing; the caller's pageIndex
		// change is kept.
		if (!isLoading) {

			HttpUtils http = repairePlugin.getHttpUtils();

			if (repairePlugin.getParamMap() != null) {

				if (repairePlugin.getParamMap().get("searchTitle") != null) {
					String searchTitle = (String) repairePlugin.getParamMap()
							.get("searchTitle");
					// Callers always pass non-null params, so the search title can be added to
					// them; it is sent both as name and title.
					if (StringUtils.isNotBlank(searchTitle)
							&& StringUtils.isNotEmpty(searchTitle)) {
						searchTipLinear.setVisibility(View.VISIBLE);
						params.addQueryStringParameter("name",
								(String) repairePlugin.getParamMap().get(
										"searchTitle"));
						params.addQueryStringParameter("title",
								(String) repairePlugin.getParamMap().get(
										"searchTitle"));
						searchConditionTxt.setText((String) repairePlugin
								.getParamMap().get("searchTitle"));
					}
				}

			}

			String url;
			if (queryType == 0) {
				url = Urls.getInstance().getRepairementKnowledgeList();
			} else {
				url = Urls.getInstance().getRepairementShopList();
			}
			// the tab this request is for, and whether it is a search, whose rows are shown but not
			// cached; a reply for a tab or a search no longer shown is dropped
			final int reqType = queryType;
			final boolean isSearch = repairePlugin.getParamMap() != null
					&& StringUtils.isNotBlank((String) repairePlugin.getParamMap().get("searchTitle"));

			http.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							isLoading = true;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							pagePrgoressBar.setVisibility(View.INVISIBLE);
							isLoading = false;
							knowledgeListView.stopRefresh();
							knowledgeListView.stopLoadMore();
							shopListView.stopRefresh();
							shopListView.stopLoadMore();
							// Applies a reply only if the same tab is still shown and the search
							// tag's visibility still matches whether the request was a search;
							// otherwise the current tab reloads, so rows are never put into the
							// wrong list.
							if (reqType != queryType || isSearch != (searchTipLinear.getVisibility() == View.VISIBLE)) {
								// the tab shown now loads its own list instead
								loadRepaireListData(null, 0);
								return;
							}
							// 转译返回数据
							String result = EncryptUtil
									.decryptBASE64(responseInfo.result);
							if (StringUtils.isNotBlank(result)) {
								JSONObject jsonObj;
								try {
									jsonObj = JSON.parseObject(result);
									if (jsonObj.getBoolean("success")) {
										JSONArray dataRows = jsonObj
												.getJSONObject("data")
												.getJSONArray("rows");
										if (type == 1) {
											if (dataRows.size() > 0) {
												List tempList = new ArrayList();
												if (queryType == 0) {
													tempList.addAll(knowLedgeDataList);
													// The insert index equals the list's size, so the
													// new rows go at the end: with 20 rows shown, page
													// 2's rows land at positions 20 to 39.
													tempList.addAll(
															tempList.size() > 0 ? tempList
																	.size() : 0,
															JsonPluginsUtil
																	.jsonToBeanList(
																			dataRows.toJSONString(),
																			RepairementKnowledge.class));
													knowLedgeDataList.clear();
													knowLedgeDataList
															.addAll(tempList);
													mKnowledgeAdapter.notifyDataSetChanged();
													tempList.clear();
												} else {
													tempList.addAll(shopDataList);
													tempList.addAll(
															tempList.size() > 0 ? tempList
																	.size() : 0,
															JsonPluginsUtil
																	.jsonToBeanList(
																			dataRows.toJSONString(),
																			RepairementShop.class));
													shopDataList.clear();
													shopDataList
															.addAll(tempList);
													mShopAdapter.notifyDataSetChanged();
													tempList.clear();
												}
											} else {
												// An empty page on load-more means there is no
												// further page.
												Toast.makeText(getActivity(),
														"已经是最后一页",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											// Type 0 replaces the shown list and, unless it is a
											// search, the cached table with this page.
											if (queryType == 0) {
												initKnowledge=true;
												List<RepairementKnowledge> dataList = JsonPluginsUtil
														.jsonToBeanList(
																dataRows.toJSONString(),
																RepairementKnowledge.class);
												if (!isSearch) {
													saveRepaireListToLocalDb(dataList);
												}
												knowLedgeDataList.clear();
												knowLedgeDataList
														.addAll(dataList);
												mKnowledgeAdapter
														.notifyDataSetChanged();
											} else {
												initShop=true;
												List<RepairementShop> dataList = JsonPluginsUtil
														.jsonToBeanList(
																dataRows.toJSONString(),
																RepairementShop.class);
												if (!isSearch) {
													saveRepaireListToLocalDb(dataList);
												}
												shopDataList.clear();
												shopDataList.addAll(dataList);
												mShopAdapter
														.notifyDataSetChanged();

											}
										}
									} else {
										// When success is false, the errorCode is passed to the
										// plugin, which may send the user back to SplashActivity
										// to log in again.
										repairePlugin.checkReLogin(
												jsonObj.getString("errorCode"),
												SplashActivity.class);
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
							knowledgeListView.stopRefresh();
							knowledgeListView.stopLoadMore();
							shopListView.stopRefresh();
							shopListView.stopLoadMore();
							if (type == 1) {
								// Example: page 2 fails, pageIndex goes back to 1, so the next
								// load-more asks for page 2 again.
								pageIndex--;// 失败的页下次重新加载
							}
							repairePlugin.showToastMsg("网络连接错误");
						}
					});

		}
	}

	/**
	 * type 0 replaces the shown list, type 1 appends to it.
	 */
	private void loadRepaireListData(RequestParams queryParams, int type) {

		pagePrgoressBar.setVisibility(View.VISIBLE);

		if (queryParams != null) {
			loadRemoteRepairementListData(queryParams, type);
		} else {
			List tempList = loadLocalRepairementListData();
			// A search's rows come from the server: the cache holds the unfiltered first page.
			boolean isSearch = repairePlugin.getParamMap() != null
					&& StringUtils.isNotBlank((String) repairePlugin.getParamMap().get("searchTitle"));
			// The cache is used only when it has rows and no search is active; pageIndex is reset
			// to 1 on both paths so a later load-more asks for page 2.
			if (tempList != null && tempList.size() > 0 && !isSearch) {
				pageIndex = 1;// the cache holds the first page
				if (queryType == 0) {
					knowLedgeDataList.clear();
					knowLedgeDataList.addAll(tempList);
					mKnowledgeAdapter.notifyDataSetChanged();
				} else {
					shopDataList.clear();
					shopDataList.addAll(tempList);
					mShopAdapter.notifyDataSetChanged();
				}
				pagePrgoressBar.setVisibility(View.INVISIBLE);

			} else {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index", "1");
				pageIndex = 1;
				loadRemoteRepairementListData(params, type);
			}
		}
	}

	/**
	 * Shows the time since this tab's last stored refresh, or "刚刚" when none is stored. With flag
	 * true the current time is stored after the label is set, so the label shows the previous
	 * refresh and the next pull shows this one.
	 */
	private void setRefreshTime(boolean flag) {
		String refreshTime;
		if (queryType == 0) {
			refreshTime = mShare.getString(Constants.REFRESH_TIME.REPAIRE_KNOWLEDGE_LIST_REFRESH_TIME, "");
		} else {
			refreshTime = mShare.getString(Constants.REFRESH_TIME.REPAIRE_SHOP_LIST_REFRESH_TIME, "");
		}

		if (StringUtils.isEmpty(refreshTime)
				|| StringUtils.isBlank(refreshTime)) {
			if (queryType == 0) {
				knowledgeListView.setRefreshTime("刚刚");
			} else {
				shopListView.setRefreshTime("刚刚");
			}
		} else {
			if (queryType == 0) {
				knowledgeListView.setRefreshTime(IntervalUtil
						.getInterval(refreshTime));
			} else {
				shopListView.setRefreshTime(IntervalUtil
						.getInterval(refreshTime));
			}
		}

		if (flag) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			SharedPreferences.Editor editor = mShare.edit();
			if (queryType == 0) {
				editor.putString(Constants.REFRESH_TIME.REPAIRE_KNOWLEDGE_LIST_REFRESH_TIME,
						df.format(new Date()));
			} else {
				editor.putString(Constants.REFRESH_TIME.REPAIRE_SHOP_LIST_REFRESH_TIME,
						df.format(new Date()));
			}
			editor.commit();
		}
	}

	/**
	 * Pull-to-refresh always goes to the server for page 1, bypassing the cache, and records the
	 * refresh time even if a request is then refused.
	 */
	@Override
	public void onRefresh() {
		if (!isLoading) {
			setRefreshTime(true);
			RequestParams queryParams = new RequestParams();
			pageIndex = 1;
			queryParams.addQueryStringParameter("pageSize", "20");
			queryParams.addQueryStringParameter("index", "1");
			loadRemoteRepairementListData(queryParams, 0);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			pageIndex += 1;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", "20");
			params.addQueryStringParameter("index", pageIndex + "");
			loadRemoteRepairementListData(params, 1);
		}

	}

	@Override
	public void onClick(View v) {

		int vId = v.getId();

		// 顶部导航
		if (vId == R.id.weifang_knowledge_linear) {
			// Switching pages fires onPageSelected, which sets queryType and loads the tab.
			viewPager.setCurrentItem(0);
		}

		if (vId == R.id.weifang_repaire_linear) {
			viewPager.setCurrentItem(1);
		}

		if (vId == R.id.top_menu_search) {
			// The search fragment is expected to put searchTitle into the shared param map;
			// onHiddenChanged then reloads with it when this list is shown again.
			repairePlugin.toggleRepaireSearchFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}

		if (vId == R.id.close_search_tip) {
			// Clearing the map drops the search filter from later requests. It also stops
			// onHiddenChanged from reloading. The full list is shown again.
			repairePlugin.setParamMap(null);
			searchTipLinear.setVisibility(View.GONE);
			loadRepaireListData(null, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position,
			long id) {
		// The id check fits both lists, but only the knowledge list has this listener. The entry's
		// id is read from the tag of the row's name text view.
		if (listView.getId() == R.id.main_xlist) {
			TextView nameText = (TextView) v
					.findViewById(R.id.room_source_name);
			String knowledgeId= (String) nameText.getTag();
			Map<String,Object> param=new HashMap<String,Object>();
			param.put("knowledgeId", knowledgeId);
			// The search title is kept, so the list shown again reloads the same search.
			if (repairePlugin.getParamMap() != null) {
				param.put("searchTitle", repairePlugin.getParamMap().get("searchTitle"));
			}
			repairePlugin.setParamMap(param);
			repairePlugin.toggleRepaireDetailFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden){
			// A non-null param map means the user is returning from search or detail, so page 1 is
			// fetched from the server, with the search title if one is set.
			if(isInit && repairePlugin.getParamMap()!=null){
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageSize", "20");
				params.addQueryStringParameter("index", "1");
				pageIndex = 1;
				loadRepaireListData(params, 0);
			}	
			
			MobclickAgent.onPageStart("RepairementListFragment");
		}else{
			MobclickAgent.onPageEnd("RepairementListFragment");
		}
	}
}
