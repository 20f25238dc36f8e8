/*
 * Shows two server-backed lists, repair knowledge (tab 0) and repair shops (tab 1), in a two-page
 * pager, with pull-to-refresh and paging at 20 rows per page. Each tab first tries its cached
 * first page in the local database and fetches from the server only when that cache is empty or a
 * search title is set. Server replies are Base64-decoded JSON that either replace the list (type
 * 0) or append to it (type 1). A reply for a tab or search mode no longer on screen is dropped.
 * The injected plugin supplies the HTTP, database and bitmap helpers, the parameter map shared
 * with the search and detail fragments, and navigation to those fragments.
 */
package com.priteno.weifang.discover;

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
 * The only constructor takes the plugin, and every load, cache and navigation step goes through
 * it, so the fragment must be created with a non-null plugin.
 */
@SuppressLint("ValidFragment")
public class RepairementListFragment extends BaseListFragment implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private TextView topTitle;
	private LinearLayout knowledgeLinear;
	private LinearLayout repairementLiear;
	private LinearLayout searchBtnLinear;
	
	private LinearLayout searchTipLinear;
	private ImageView closeSerachTipLinearBtn;
	private TextView searchConditionTxt;
	
	private IndexViewPager viewPager;
	private RegisterPageAdapter mPageAdapter;
	private RepaireKnowledgeListAdapter mKnowledgeAdapter;
	private RepaireShopListAdapter mShopAdapter;
	
	private XListView knowledgeListView;
	private XListView shopListView;	
	
	private ProgressBarCircularIndeterminate pagePrgoressBar;
	
	private List<RepairementKnowledge> knowLedgeDataList=new ArrayList<RepairementKnowledge>();
	private List<RepairementShop> shopDataList=new ArrayList<RepairementShop>();
	private SharedPreferences mShare;
	/**
	 * Always equals the pager's current page index (0 or 1), so every tab-specific branch below
	 * reads the tab from it.
	 */
	private int queryType=0;//查询那个，默认知识库
	/**
	 * Page last requested; onLoadMore raises it before sending, and a failed load-more lowers it
	 * again.
	 */
	private int pageIndex=1;
	/**
	 * Set when a request starts and cleared on success or failure; while it is true, remote loads,
	 * refresh and load-more return without sending anything.
	 */
	private boolean isLoading=false;
	/**
	 * Set once the views exist, so onHiddenChanged never reloads before onCreateView has run.
	 */
	private boolean isInit=false;
	private boolean initKnowledge=false;
	private boolean initShop=false;
	
	private DiscoverPluginI repairePlugin;
	
	public RepairementListFragment(DiscoverPluginI repairePlugin){
		this.repairePlugin=repairePlugin;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView=inflater.inflate(R.layout.repairement_list, null);
		viewPager=(IndexViewPager) mView.findViewById(R.id.repairement_page_viewer);
		isInit=true;
		
		pagePrgoressBar=(ProgressBarCircularIndeterminate) mView.findViewById(R.id.page_progressbar);
		knowledgeLinear=(LinearLayout) mView.findViewById(R.id.weifang_knowledge_linear);
		repairementLiear=(LinearLayout) mView.findViewById(R.id.weifang_repaire_linear);
		searchBtnLinear=(LinearLayout) mView.findViewById(R.id.top_menu_search);
		knowledgeLinear.setOnClickListener(this);
		repairementLiear.setOnClickListener(this);
		searchBtnLinear.setOnClickListener(this);
		
		topTitle=(TextView) mView.findViewById(R.id.top_title);//顶部标题
		topTitle.setText("发现");
		
		searchTipLinear=(LinearLayout) mView.findViewById(R.id.room_source_search_tip_linear);//搜索筛选条件
		closeSerachTipLinearBtn=(ImageView) mView.findViewById(R.id.close_search_tip);
		searchConditionTxt=(TextView) mView.findViewById(R.id.room_search_condition_title);
		
		// The adapters wrap these same list objects, so the lists are always changed in place
		// (clear/addAll) followed by notifyDataSetChanged, never reassigned.
		mKnowledgeAdapter=new RepaireKnowledgeListAdapter(getActivity(), knowLedgeDataList,repairePlugin.getBitmapUtils());
		mShopAdapter=new RepaireShopListAdapter(getActivity(), shopDataList, repairePlugin.getBitmapUtils());
		searchTipLinear=(LinearLayout) mView.findViewById(R.id.room_source_search_tip_linear);
		
		
		// Holds the last refresh time per tab, read and written by setRefreshTime.
		mShare=getActivity().getSharedPreferences(Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);
		closeSerachTipLinearBtn.setOnClickListener(this);
		// initViewPager attaches the adapters built above, so it must run after them; the first
		// load is for tab 0, the default queryType.
		initViewPager();
		loadRepaireListData(null,0);
		return mView;
	}
	
	/**
	 * Highlights the selected tab's button and reloads that tab, preferring its cache; queryType
	 * must already hold the new tab, as every branch of the load reads it.
	 */
	private void toggleTopNav(int type){
		if(type==0){
			knowledgeLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
			repairementLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
		}else{
			knowledgeLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
			repairementLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
		}
		loadRepaireListData(null,0);
	}
	
	private void initViewPager(){
		List<View> viewList=new ArrayList<View>();
		LayoutInflater mInflater=getActivity().getLayoutInflater();
		// Both pages inflate the same layout, so both lists carry the id main_xlist; the id test
		// in onItemClick therefore cannot tell them apart, and only the knowledge list registers
		// the item listener.
		View v1=mInflater.inflate(R.layout.base_list_page, null);
		View v2=mInflater.inflate(R.layout.base_list_page, null);
		knowledgeListView=(XListView) v1.findViewById(R.id.main_xlist);
		shopListView=(XListView) v2.findViewById(R.id.main_xlist);
		knowledgeListView.setAdapter(mKnowledgeAdapter);
		knowledgeListView.setXListViewListener(this);
		knowledgeListView.setItemsCanFocus(false);
		knowledgeListView.setChoiceMode(XListView.CHOICE_MODE_SINGLE);//单选模式
		knowledgeListView.setPullRefreshEnable(true);
		knowledgeListView.setPullLoadEnable(true);
		knowledgeListView.setOnItemClickListener(this);
		
		
		shopListView.setAdapter(mShopAdapter);
		shopListView.setXListViewListener(this);
		shopListView.setItemsCanFocus(false);
		shopListView.setChoiceMode(XListView.CHOICE_MODE_SINGLE);//单选模式
		shopListView.setPullRefreshEnable(true);
		shopListView.setPullLoadEnable(true);
		viewList.add(v1);
		viewList.add(v2);
		mPageAdapter=new RegisterPageAdapter(viewList);
		viewPager.setAdapter(mPageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Assigned before toggleTopNav so the reload it triggers reads the new tab.
				queryType=index;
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
	//保存维修列表请求结果到本地
	private void saveRepaireListToLocalDb(List dataList){
		try {
			// Deleting before saving keeps exactly one page per table, the latest unfiltered first
			// page; a DbException is only printed, which can leave the table empty or partly
			// written.
			if(queryType==0){
				repairePlugin.getDbUtils().deleteAll(RepairementKnowledge.class);
				repairePlugin.getDbUtils().saveAll(dataList);
			}else{
				repairePlugin.getDbUtils().deleteAll(RepairementShop.class);
				repairePlugin.getDbUtils().saveAll(dataList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//加载本地保存维修列表请求结果
	private List loadLocalRepairementListData(){
		// Returns null if the query throws, otherwise at most 20 rows of the current tab's table
		// ordered by addTime, matching the pageSize of 20 used for server pages.
		List list=null;
		CookieUtil.getCookieValue(getActivity(),"userId");
		if(queryType==0){
			try {
				list=repairePlugin.getDbUtils().findAll(Selector.from(RepairementKnowledge.class).orderBy("addTime",true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			try {
				list=repairePlugin.getDbUtils().findAll(Selector.from(RepairementShop.class).orderBy("addTime",true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	//加载远程维修列表请求结果
	private void loadRemoteRepairementListData(final RequestParams params,final int type){
		// A second request while one is in flight is dropped, not queued.
		if(isLoading) return;
		HttpUtils http=repairePlugin.getHttpUtils();
		// A non-blank search title is sent as both "name" and "title", so the same params serve
		// either endpoint, and it is shown in the tip bar; the tip bar's visibility is what a
		// reply later compares against.
		if(repairePlugin.getParamMap()!=null){//参数存在
			if(repairePlugin.getParamMap().get("searchTitle")!=null){
				String searchTitle = (String) repairePlugin.getParamMap().get("searchTitle");
				if(StringUtils.isNotBlank(searchTitle) && StringUtils.isNotEmpty(searchTitle)){
					searchTipLinear.setVisibility(View.VISIBLE);
					params.addQueryStringParameter("name", (String)repairePlugin.getParamMap().get("searchTitle"));
					params.addQueryStringParameter("title", (String)repairePlugin.getParamMap().get("searchTitle"));
					searchConditionTxt.setText((String)repairePlugin.getParamMap().get("searchTitle"));
				}
			}
		}
		// The endpoint follows the tab at send time.
		String url=queryType==0?Urls.getInstance().getRepairementKnowledgeList():Urls.getInstance().getRepairementShopList();
		// the tab this request is for, and whether it is a search, whose rows are shown but not
		// cached; a reply for a tab or a search no longer shown is dropped
		final int reqType=queryType;
		// Captured at send time so the reply can be checked against what is on screen when it
		// arrives.
		final boolean isSearch=repairePlugin.getParamMap()!=null && StringUtils.isNotBlank((String)repairePlugin.getParamMap().get("searchTitle"));
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>(){
			@Override
			public void onStart() {
				isLoading=true;
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both lists are stopped because any of them may have started this request.
				pagePrgoressBar.setVisibility(View.INVISIBLE);
				isLoading=false;
				knowledgeListView.stopRefresh();
				knowledgeListView.stopLoadMore();
				shopListView.stopRefresh();
				shopListView.stopLoadMore();
				// Example: a first-page request goes out on tab 0 and the user swipes to tab 1
				// before the reply; reqType 0 differs from queryType 1, so the rows are discarded
				// and tab 1 loads itself. Likewise, a search reply that arrives after the tip bar
				// was closed is dropped.
				if(reqType!=queryType || isSearch!=(searchTipLinear.getVisibility()==View.VISIBLE)){
					// the tab shown now loads its own list instead
					loadRepaireListData(null,0);
					return;
				}
				// The body is Base64-encoded text; once decoded it is JSON with a "success" flag
				// and rows under data.rows.
				String result=EncryptUtil.decryptBASE64(responseInfo.result);
				
				if(StringUtils.isNotBlank(result)){
					JSONObject jsonObj;
					try {
						jsonObj = JSON.parseObject(result);
						
						if(jsonObj.getBoolean("success")){//请求成功
							JSONArray dataRows=jsonObj.getJSONObject("data").getJSONArray("rows");
							// Type 1 appends the next page; type 0 replaces the list with a first
							// page.
							if(type==1){//分页
								if(dataRows.size()>0){
									List tempList=new ArrayList();
									if(queryType==0){
										tempList.addAll(knowLedgeDataList);
										int startPosition;
										// startPosition always equals the current size, so the new
										// rows are appended: 20 shown plus 20 received gives 40.
										if(tempList.size()>0){
											startPosition=tempList.size();
										}else{
											startPosition=0;
										}
										tempList.addAll(startPosition, JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RepairementKnowledge.class));
										knowLedgeDataList.clear();
										knowLedgeDataList.addAll(tempList);
										mKnowledgeAdapter.notifyDataSetChanged();
										tempList.clear();
									}else{
										tempList.addAll(shopDataList);
										int startPosition;
										if(tempList.size()>0){
											startPosition=tempList.size();
										}else{
											startPosition=0;
										}
										tempList.addAll(startPosition, JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RepairementShop.class));
										shopDataList.clear();
										shopDataList.addAll(tempList);
										mShopAdapter.notifyDataSetChanged();
										tempList.clear();
									}
								}else{
									// An empty page means there is nothing past the last row; the
									// list is left as it is.
									Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
								}
							}else{
								// Only non-search first pages are cached, so the table always
								// holds the unfiltered first page that loadRepaireListData can
								// reuse.
								if(queryType==0){
									initKnowledge=true;
									List<RepairementKnowledge> dataList=JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RepairementKnowledge.class);
									if(!isSearch){
										saveRepaireListToLocalDb(dataList);
									}
									knowLedgeDataList.clear();
									knowLedgeDataList.addAll(dataList);
									mKnowledgeAdapter.notifyDataSetChanged();
								}else{
									initShop=true;
									List<RepairementShop> dataList= JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RepairementShop.class);
									if(!isSearch){
										saveRepaireListToLocalDb(dataList);
									}
									shopDataList.clear();
									shopDataList.addAll(dataList);
									mShopAdapter.notifyDataSetChanged();
								}
							}
						}else{
							// When "success" is false, the server's errorCode is passed to the
							// plugin with the splash screen, which it may use to send the user
							// back to log in.
							repairePlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only printed; the list keeps its
						// current rows.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(error.toString());
				LogUtils.e(msg);
				pagePrgoressBar.setVisibility(View.INVISIBLE);
				isLoading=false;
				knowledgeListView.stopRefresh();
				knowledgeListView.stopLoadMore();
				shopListView.stopRefresh();
				shopListView.stopLoadMore();
				// Undoing onLoadMore's increment makes the next load-more ask for the same page
				// again: pageIndex 2 becomes 3 for the request, returns to 2 on failure, and the
				// retry asks for 3.
				if(type==1){
					pageIndex--;// 失败的页下次重新加载
				}
				repairePlugin.showToastMsg("网络连接错误");
			}
		});
	}
	//先加载本地，如果本地没有，再加载远程
	private void loadRepaireListData(final RequestParams queryParams,final int type){
		// The spinner is hidden again either below, when the cache is used, or when the server
		// replies.
		pagePrgoressBar.setVisibility(View.VISIBLE);
		// Callers that pass params, such as onHiddenChanged, skip the cache and go straight to the
		// server.
		if(queryParams!=null){
			loadRemoteRepairementListData(queryParams, type);
		}else{
			List tempList=loadLocalRepairementListData();
			// a search's rows come from the server: the cache holds the unfiltered first page
			boolean isSearch=repairePlugin.getParamMap()!=null && StringUtils.isNotBlank((String)repairePlugin.getParamMap().get("searchTitle"));
			// The cache is used only when it has rows and no search is active; pageIndex is reset
			// because the cache holds page 1.
			if(tempList!=null && tempList.size()>0 && !isSearch){
				pageIndex=1;// the cache holds the first page
				if(queryType==0){
					knowLedgeDataList.clear();
					knowLedgeDataList.addAll(tempList);
					mKnowledgeAdapter.notifyDataSetChanged();
				}else{
					shopDataList.clear();
					shopDataList.addAll(tempList);
					mShopAdapter.notifyDataSetChanged();
				}
				pagePrgoressBar.setVisibility(View.INVISIBLE);
			}else{
				// Otherwise page 1 with 20 rows is fetched from the server, as type 0 so it
				// replaces the list.
				RequestParams params=new RequestParams();
				params.addQueryStringParameter("pageSize", "20");//显示行数
				params.addQueryStringParameter("index", "1");//当前页数据
				pageIndex=1;
				loadRemoteRepairementListData(params,type);
			}
		}
	}
	
	
	/**
	 * true更新刷新时间
	 * @param update
	 */
	private void setRefreshTime(boolean update){//true更新刷新时间
		// Shows the interval since the tab's stored refresh time, or "刚刚" when none is stored; the
		// label is set from the previous time before any new time is written.
		String refreshTime="";
		if(queryType==0){
			refreshTime=mShare.getString(Constants.REFRESH_TIME.REPAIRE_KNOWLEDGE_LIST_REFRESH_TIME, "");
		}else{
			refreshTime=mShare.getString(Constants.REFRESH_TIME.REPAIRE_SHOP_LIST_REFRESH_TIME, "");
		}
		if(StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime)){
			if(queryType==0){
				knowledgeListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
			}else{
				shopListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
			}
		}else{
			if(queryType==0){
				knowledgeListView.setRefreshTime("刚刚");
			}else{
				shopListView.setRefreshTime("刚刚");
			}
		}
		if(update){
			// The current time is stored in this pattern, and IntervalUtil.getInterval reads it
			// back on the next refresh.
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SharedPreferences.Editor editor=mShare.edit();
			if(queryType==0){
				editor.putString(Constants.REFRESH_TIME.REPAIRE_KNOWLEDGE_LIST_REFRESH_TIME, df.format(new Date()));
			}else{
				editor.putString(Constants.REFRESH_TIME.REPAIRE_SHOP_LIST_REFRESH_TIME, df.format(new Date()));
			}
			editor.commit();
		}
		
	}
	@Override
	public void onRefresh() {
		// Sent as type 0, so the reply replaces the list and, when no search is active, rewrites
		// the tab's cache.
		if(isLoading) return;
		setRefreshTime(true);
		RequestParams queryParams=new RequestParams();
		pageIndex=1;
		queryParams.addQueryStringParameter("pageSize", "20");//显示行数
		queryParams.addQueryStringParameter("index", "1");//当前页数据
		loadRemoteRepairementListData(queryParams,0);
		
	}
	@Override
	public void onLoadMore() {
		// The guard comes before the increment so a dropped request does not skip a page.
		if(isLoading) return;
		pageIndex++;
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("pageSize", "20");//显示行数
		params.addQueryStringParameter("index", pageIndex+"");//当前页数据
		loadRemoteRepairementListData(params,1);
	}
	
	@Override
	public void onClick(View v) {
		// Tab buttons only move the pager; the reload comes from onPageSelected.
		if(v.getId()==R.id.weifang_knowledge_linear){
			viewPager.setCurrentItem(0);
		}
		if(v.getId()==R.id.weifang_repaire_linear){
			viewPager.setCurrentItem(1);
		}
		if(v.getId()==R.id.top_menu_search){
			// Opens the search fragment, which shares its search title with this fragment through
			// the plugin's parameter map.
			repairePlugin.toggleRepaireSearchFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
		if(v.getId()==R.id.close_search_tip){
			// The map is cleared and the tip bar hidden before reloading, so both search checks
			// read false and the cached unfiltered page can be used.
			repairePlugin.setParamMap(null);
			searchTipLinear.setVisibility(View.GONE);
			loadRepaireListData(null,0);// the full list is shown again
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// The knowledge id is read from the tag on the row's name view.
		if(listView.getId()==R.id.main_xlist){//知识库列表
			TextView nameText=(TextView) v.findViewById(R.id.room_source_name);//标签中保存知识ID
			String knowledgeId=(String) nameText.getTag();
			Map<String,Object> param=new HashMap<String, Object>();
			param.put("knowledgeId",knowledgeId);
			// the search title is kept, so the list shown again reloads the same search
			if(repairePlugin.getParamMap()!=null){
				param.put("searchTitle",repairePlugin.getParamMap().get("searchTitle"));
			}
			// The shared map is replaced, so any other key besides searchTitle is dropped when the
			// detail fragment opens.
			repairePlugin.setParamMap(param);
			repairePlugin.toggleRepaireDetailFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again after creation with a parameter map present, page 1 is
		// reloaded from the server under the map's current search title, and page tracking starts;
		// hiding ends it.
		if(!hidden){
			if(isInit){
				if(repairePlugin.getParamMap()!=null){//参数存在
					RequestParams params=new RequestParams();
					params.addQueryStringParameter("pageSize", "20");//显示行数
					params.addQueryStringParameter("index", "1");//当前页数据
					pageIndex=1;
					loadRepaireListData(params,0);
				}
			}
			MobclickAgent.onPageStart("RepairementListFragment");
		}else{
			MobclickAgent.onPageEnd("RepairementListFragment");
		}
		
		
	}
	
}
