/*
 * Shows a user's room messages in three swipeable pages: rent messages, fees to pay (a fixed-fee
 * list and a shared-fee list on the same page) and repair messages. Two fields say which list is
 * active: queryType, set from the pager page, and needPayFlag, set by the two fee buttons. Every
 * load, save and refresh-time step branches on those two fields. A list is first filled from the
 * local database cache when that has rows, otherwise from page 1 on the server; pull-to-refresh
 * replaces both list and cache, and pull-up appends the next page. One isLoading flag allows a
 * single request at a time across all lists, and long-pressing a repair item opens a dialog that
 * posts a new status.
 */
package com.priteno.weifang.myroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.gc.materialdesign.widgets.Dialog;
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
import com.priteno.weifang.myroom.adapter.FixedFeeMsgListAdapter;
import com.priteno.weifang.myroom.adapter.NeedPayMsgListAdapter;
import com.priteno.weifang.myroom.adapter.RepairementMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.RentMsgListAdapter;
import com.priteno.weifang.roomClient.po.AverageFeeMsgItem;
import com.priteno.weifang.roomClient.po.FixedFeeMsgItem;
import com.priteno.weifang.roomClient.po.RentMsgItem;
import com.priteno.weifang.roomClient.po.RepaireMsgItem;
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
 * 用户信息列表
 */
@SuppressLint("ValidFragment")
public class MyRoomMsgListFragment extends BaseListFragment implements View.OnClickListener, 
											XListView.IXListViewListener ,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	/**
	 * Pager holding the three pages; the selected page index is copied into queryType.
	 */
	private IndexViewPager viewPager;
	private RegisterPageAdapter mPageAdapter;
	private int queryType = 0;//0-表示是查看租房信息，1表示查看需缴纳的信息,2表示查看维修信息
	private boolean isInit = false;
	
	private TextView topTitle;
	/**
	 * Shown when a load starts; hidden when a remote reply arrives or when the cache fills a list.
	 */
	private ProgressBarCircularIndeterminate pagePrgoressBar;
	private LinearLayout rentMsgLinear;
	private LinearLayout needPayLiear;
	private LinearLayout repaireMsgLiear;
	private LinearLayout backBtnLinear;
	
	private XListView rentMsgListView;
	private XListView repaireMsgListView;
	
	private RentMsgListAdapter rentMsgListAdapter;
	private RepairementMsgListAdapter repaireMsgListAdapter;
	
	/**
	 * Supplied through the constructor and used for the database, the HTTP client, the shared
	 * parameter map, toasts and the relogin check.
	 */
	private MyRoomPluginI roomPlugin;
	
	private SharedPreferences mShare;
	
	/**
	 * Backing lists handed to the adapters in initViewPager. They are only ever cleared and
	 * refilled in place, never reassigned, so each adapter keeps seeing the same list object.
	 */
	private List<RentMsgItem> rentMsgListData = new ArrayList<RentMsgItem>();
	private List<RepaireMsgItem> repaireMsgListData = new ArrayList<RepaireMsgItem>();
	private List<AverageFeeMsgItem> needPayMsgListData = new ArrayList<AverageFeeMsgItem>();
	private List<FixedFeeMsgItem> fixedFeeMsgListData = new ArrayList<FixedFeeMsgItem>();
	
	/**
	 * True from a request's onStart until its success or failure. It is shared by all four lists,
	 * so a refresh, load-more or page load started while any request runs is dropped.
	 */
	private boolean isLoading = false;
	/**
	 * Last page number requested for the active list. It is shared across lists and reset to 1
	 * whenever a first page is requested or served from the cache.
	 */
	private int pageIndex = 1;
	private int needPayFlag = 0;//缴纳费用查看是判断是均摊还是固定缴纳,0表示固定,1表示均摊
	
	private XListView averListView;
	private XListView fixedFeeMsgListView;
	private TextView averageFeeBtnTxt;
	private NeedPayMsgListAdapter needPayMsgListAdapter;
	private FixedFeeMsgListAdapter fixedFeeMsgListAdapter;
	private TextView fixedFeeBtnTxt;
	
	/**
	 * Checked before the shared-fee list is loaded on its button click.
	 */
	private boolean averavgeListIsInit = false;
	
	/**
	 * Kept in a field so the status callback can dismiss it once the server answers.
	 */
	private Dialog repairementDialog;
	
	/**
	 * Created in onCreateView and passed to the repair adapter; a message with what 0 reloads page
	 * 1 of the active list from the server.
	 */
	private Handler mHandler;
	
	/**
	 * Takes the plugin directly instead of through fragment arguments; the lint suppression on the
	 * class covers this non-default constructor.
	 */
	public MyRoomMsgListFragment(MyRoomPluginI roomPlugin){
		this.roomPlugin = roomPlugin;
	}
	
	/***
	 * 切换顶部导航栏
	 * @param navIndex
	 */
	private void toggleTopNav(int navIndex){
		// Exactly one tab gets the darker color; any index other than 0 or 1 highlights the repair
		// tab.
		if(navIndex == 0){
			rentMsgLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
			needPayLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
			repaireMsgLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
		}else if(navIndex == 1){
			rentMsgLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
			needPayLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
			repaireMsgLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
		}else{
			rentMsgLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
			needPayLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
			repaireMsgLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
		}
		// Loads whichever list queryType now names, so the caller must update queryType before
		// calling. The cache is tried first and the server only if the cache is empty.
		this.loadMsglListData(null,0);
	}
	
	/**
     * 加载本地消息列表数据
     */
    @SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private List loadLocalMsgListData(){
    	// Stays null when a query throws, which the caller treats like an empty cache before
    	// falling back to the server.
    	List dbDataList = null;
   	 	// Rows are filtered by the user id cookie, so only the current user's cached rows come
   	 	// back.
   	 	String userId = CookieUtil.getCookieValue(getActivity(),"userId");
    	if(queryType==0){
    		try {
				// Ordered on addTime with the descending flag set and capped at 20 rows, the same
				// as the server page size, so the cached rows stand in for page 1.
				dbDataList = (List)roomPlugin.getDbUtils().findAll(Selector.from(RentMsgItem.class).where("ownerId", "=", userId).orderBy("addTime",true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
    	}else if(queryType==1){
    		Class msgClass = null;
    		// On the fee page the flag picks the table: 0 is the fixed-fee table, 1 the shared-fee
    		// table.
    		if(needPayFlag==0){
    			msgClass = FixedFeeMsgItem.class;
    		}else{
    			msgClass = AverageFeeMsgItem.class;
    		}
    		try {
    			dbDataList = (List)roomPlugin.getDbUtils().findAll(Selector.from(msgClass).where("ownerId", "=", userId).orderBy("addTime",true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
    	}else{
    		try {
    			dbDataList = (List)roomPlugin.getDbUtils().findAll(Selector.from(RepaireMsgItem.class).where("ownerId", "=", userId).orderBy("addTime",true).limit(20));
			} catch (DbException e) {
				e.printStackTrace();
			}
    	}
    	return dbDataList;
    }
    
    /**
     * 加载服务端收费信息
     * @param params
     * @param type
     */
    @SuppressWarnings("unchecked")
	private void loadRemoteBillListData(RequestParams params,final int type){
    	// A call made while another request is in flight is dropped with no callback at all.
    	// params must be non-null because the list filters are added to it.
    	if(!isLoading){
    		//显示进度条
    		pagePrgoressBar.setVisibility(View.VISIBLE);
    		final HttpUtils http = roomPlugin.getHttpUtils();
    		// the list this request is for; an answer for a list no longer shown is dropped
    		final int reqType = queryType, reqNeedPayFlag = needPayFlag;
    		String queryUrl = "";
    		if(queryType==0){
    			queryUrl = Urls.getInstance().queryGuestFixedHisotryBillList();
    			// The rent page reads the fixed-fee bill endpoint, narrowed by these extra flags
    			// and the owner id.
    			params.addQueryStringParameter("lastest", "1");
    			params.addQueryStringParameter("isNotice", "1");
    			params.addQueryStringParameter("ownerId", CookieUtil.getCookieValue(getActivity(),"userId"));
    		}else if(queryType==1){
    			if(needPayFlag==0){
    				queryUrl = Urls.getInstance().queryGuestFixedHisotryBillList();
    			}else{
    				queryUrl = Urls.getInstance().queryGuestAverageHisotryBillList();
    			}
    			params.addQueryStringParameter("onlyNeed", "1");
    			params.addQueryStringParameter("ownerId", CookieUtil.getCookieValue(getActivity(),"userId"));
    		}else if(queryType==2){
    			// Repair requests carry only the paging parameters supplied by the caller.
    			queryUrl = Urls.getInstance().getRepairementMsgList();
    		}
    		
    		http.send(HttpRequest.HttpMethod.GET, queryUrl, params, new RequestCallBack<String>() {
    			
    			@Override  
                public void onStart() {  
                	// The busy flag is set when the HTTP client reports the start, not when send
                	// is called.
                	isLoading = true;
                }  
        
                @Override  
                public void onSuccess(ResponseInfo<String> responseInfo) {
                	//隐藏进度条
            		pagePrgoressBar.setVisibility(View.INVISIBLE);
                	isLoading = false;
                	// All four lists stop their refresh and load-more animations, because the
                	// reply may belong to any one of them.
                	rentMsgListView.stopRefresh();
                	rentMsgListView.stopLoadMore();
                	averListView.stopRefresh();
                	averListView.stopLoadMore();
                	repaireMsgListView.stopLoadMore();
                	repaireMsgListView.stopRefresh();
                	fixedFeeMsgListView.stopRefresh();
                	fixedFeeMsgListView.stopLoadMore();
                	if(reqType!=queryType || reqNeedPayFlag!=needPayFlag){
                		// the list shown now loads its own first page instead
                		loadMsglListData(null,0);
                		return;
                	}
                	// Replies arrive Base64-encoded; if the decoded result is blank, handling ends
                	// with nothing shown.
                	String result = EncryptUtil.decryptBASE64(responseInfo.result);
                	if(StringUtils.isNotBlank(result)){
                		try {
    						JSONObject jsonObj = JSON.parseObject(result);
    						// queryType and needPayFlag still name the list the request was sent
    						// for (checked above).
    						if(jsonObj.getBoolean("success")){
    							JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray("rows");
    							// type 1 is load-more, which appends the new rows after the
    							// current ones; type 0 replaces the list and the cache.
    							if(type==1){
    								if(dataRows.size() > 0){
    									//处理上拉请求的添加
    									List tempList = new ArrayList();
    									if(queryType==0){
    										tempList.addAll(rentMsgListData);
    										int listSize = 0;
    										if(tempList.size() > 0){
    											listSize = tempList.size();
    										}
    										// Copying the list and inserting at the old size
    										// appends the page. For example, 20 shown rows plus a
    										// 20-row page are inserted at index 20, giving 40
    										// rows.
    										tempList.addAll(listSize,JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),RentMsgItem.class));
        									rentMsgListData.clear();
        									rentMsgListData.addAll(tempList);
        									rentMsgListAdapter.notifyDataSetChanged();
        									tempList.clear();
    									}else if(queryType==1){
    										if(needPayFlag==0){
    											//处理固定缴费数据
    											tempList.addAll(fixedFeeMsgListData);
        										int listSize = 0;
        										if(tempList.size() > 0){
        											listSize = tempList.size();
        										}
        										tempList.addAll(listSize,JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),FixedFeeMsgItem.class));
        										fixedFeeMsgListData.clear();
        										fixedFeeMsgListData.addAll(tempList);
        										fixedFeeMsgListAdapter.notifyDataSetChanged();
        										tempList.clear();
    										}else{
    											//处理均摊缴费数据
    											tempList.addAll(needPayMsgListData);
        										int listSize = 0;
        										if(tempList.size() > 0){
        											listSize = tempList.size();
        										}
        										tempList.addAll(listSize,JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),AverageFeeMsgItem.class));
        										needPayMsgListData.clear();
        										needPayMsgListData.addAll(tempList);
        										needPayMsgListAdapter.notifyDataSetChanged();
        										tempList.clear();
    										}
    									}else{
    										tempList.addAll(repaireMsgListData);
    										int listSize = 0;
    										if(tempList.size() > 0){
    											listSize = tempList.size();
    										}
    										tempList.addAll(listSize,JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),RepaireMsgItem.class));
        									repaireMsgListData.clear();
        									repaireMsgListData.addAll(tempList);
        									repaireMsgListAdapter.notifyDataSetChanged();
        									tempList.clear();
    									}
    								}else{
    									// Only a toast reacts to an empty page; the list is
    									// untouched and pageIndex keeps the value onLoadMore gave
    									// it.
    									Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
    								}
    							}else{
    								//处理下拉刷新的数据替换请求
    								if(queryType==0){
    									List<RentMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),RentMsgItem.class);
    									//保存最新数据到本地数据库
    									saveMsgListToLocalDb(dataList);
    									rentMsgListData.clear();
    									rentMsgListData.addAll(dataList);
    									rentMsgListAdapter.notifyDataSetChanged();
    								}else if(queryType==1){
    									//处理固定缴费信息的下拉刷新
    									if(needPayFlag==0){
        									List<FixedFeeMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),FixedFeeMsgItem.class);
        									//保存最新数据到本地数据库
        									saveMsgListToLocalDb(dataList);
        									fixedFeeMsgListData.clear();
        									fixedFeeMsgListData.addAll(dataList);
        									fixedFeeMsgListAdapter.notifyDataSetChanged();
    									}else{
    										List<AverageFeeMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),AverageFeeMsgItem.class);
        									//保存最新数据到本地数据库
        									saveMsgListToLocalDb(dataList);
        									needPayMsgListData.clear();
        									needPayMsgListData.addAll(dataList);
        									needPayMsgListAdapter.notifyDataSetChanged();
    									}
    								}else{
    									List<RepaireMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),RepaireMsgItem.class);
    									//保存最新数据到本地数据库
    									saveMsgListToLocalDb(dataList);
    									repaireMsgListData.clear();
    									repaireMsgListData.addAll(dataList);
    									repaireMsgListAdapter.notifyDataSetChanged();
    								}
    							}
    						}else{
    							// A reply with success false has its errorCode passed to the
    							// plugin's relogin check.
    							roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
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
                	//隐藏进度条
            		pagePrgoressBar.setVisibility(View.INVISIBLE);
                	isLoading = false;
                	rentMsgListView.stopRefresh();
                	rentMsgListView.stopLoadMore();
                	repaireMsgListView.stopRefresh();
                	repaireMsgListView.stopLoadMore();
                	averListView.stopRefresh();
                	averListView.stopLoadMore();
                	fixedFeeMsgListView.stopRefresh();
                	fixedFeeMsgListView.stopLoadMore();
                	// For example, onLoadMore moved pageIndex from 2 to 3; this puts it back to 2,
                	// so the next pull-up sends index 3 again.
                	if(type==1){
                		pageIndex--;// 失败的页下次重新加载
                	}
                	// Network failures for every list produce the same toast.
                	roomPlugin.showToastMsg("网络连接错误");
                }
            });	 
    	}
    }
    
    /**
     * 保存消息到本地SQLITE
     * @param dataList
     */
    @SuppressWarnings("rawtypes")
	private void saveMsgListToLocalDb(List dataList){
    	// Deletes every row of the chosen table, then saves the new list. The item type of
    	// dataList must match the table chosen by queryType and needPayFlag, which the stale-reply
    	// check in the success handler ensures.
    	try {
    		if(queryType==0){
				roomPlugin.getDbUtils().deleteAll(RentMsgItem.class);
				roomPlugin.getDbUtils().saveAll(dataList);
			}else if(queryType==1){
				Class msgClass = null;
				if(needPayFlag==0){
					msgClass = FixedFeeMsgItem.class;
				}else{
					msgClass = AverageFeeMsgItem.class;
				}
				roomPlugin.getDbUtils().deleteAll(msgClass);
				roomPlugin.getDbUtils().saveAll(dataList);
			}else{
				roomPlugin.getDbUtils().deleteAll(RepaireMsgItem.class);
				roomPlugin.getDbUtils().saveAll(dataList);
			}
		} catch (DbException e) {
			// A database failure is only logged, and the caller still replaces the on-screen list.
			e.printStackTrace();
		}
    }
    
    /**
     * 加载收费信息列表
     * @param queryParams
     * @param type
     */
    private void loadMsglListData(RequestParams queryParams,int type){
    	//显示进度条
		pagePrgoressBar.setVisibility(View.VISIBLE);
    	// Non-null params mean a direct server request using the caller's paging; null means cache
    	// first.
    	if(queryParams!=null){
    		loadRemoteBillListData(queryParams, type);
    	}else{
    		List tempList = loadLocalMsgListData();
    		// An empty or failed cache read falls through to a page-1 server request.
    		if(tempList!=null && tempList.size() > 0){
    			pageIndex = 1;// the cache holds the first page
    			if(queryType==0){
    				rentMsgListData.clear();
    				rentMsgListData.addAll(tempList);
    				rentMsgListAdapter.notifyDataSetChanged();
    			}else if(queryType==1){
    				if(needPayFlag==0){
    					fixedFeeMsgListData.clear();
    					fixedFeeMsgListData.addAll(tempList);
    					fixedFeeMsgListAdapter.notifyDataSetChanged();
    				}else{
    					needPayMsgListData.clear();
    					needPayMsgListData.addAll(tempList);
    					needPayMsgListAdapter.notifyDataSetChanged();
    				}
    			}else{
    				repaireMsgListData.clear();
    				repaireMsgListData.addAll(tempList);
    				repaireMsgListAdapter.notifyDataSetChanged();
    			}
    			//隐藏进度条
        		pagePrgoressBar.setVisibility(View.INVISIBLE);
    		}else{
        		// Page 1 of 20 rows, matching the 20-row cache limit.
        		RequestParams params = new RequestParams();
            	params.addQueryStringParameter("pageSize", "20");
            	params.addQueryStringParameter("index", "1");
            	pageIndex = 1;
            	loadRemoteBillListData(params, type);
    		}
    	}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.room_client_msg_list, null);
		
		// Created inside onCreateView, so its messages run on the thread that created the view.
		mHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		switch(msg.what){
        		// what 0 reloads page 1 of the active list from the server, skipping the cache.
        		case 0:
        			pageIndex = 1;
        	    	RequestParams queryParams = new RequestParams();
        	    	queryParams.addQueryStringParameter("pageSize", "20");
        	    	queryParams.addQueryStringParameter("index", "1");
        	    	loadRemoteBillListData(queryParams,0);
        			break;
        		}
        	}
        };
        
		viewPager = (IndexViewPager)mView.findViewById(R.id.repairement_page_viewer);
		isInit = true;
		topTitle = (TextView)mView.findViewById(R.id.top_title);
		pagePrgoressBar = (ProgressBarCircularIndeterminate)mView.findViewById(R.id.page_progressbar);
		rentMsgLinear = (LinearLayout)mView.findViewById(R.id.weifang_rent_msg_linear);
		needPayLiear = (LinearLayout)mView.findViewById(R.id.weifang_need_pay_msg_linear);
		repaireMsgLiear = (LinearLayout)mView.findViewById(R.id.weifang_repaire_msg_linear);
		backBtnLinear = (LinearLayout)mView.findViewById(R.id.top_menu_back);
		rentMsgLinear.setOnClickListener(this);
		needPayLiear.setOnClickListener(this);
		repaireMsgLiear.setOnClickListener(this);
		backBtnLinear.setOnClickListener(this);
		// Holds the last refresh time for each list; read and written by setRefreshTime.
		mShare = this.getActivity().getSharedPreferences(Constants.USERSHARE.USHARE,Context.MODE_PRIVATE);
		// Must come after the lookups above, because it starts the first load and every load path
		// touches the progress bar.
		this.initViewPager();
		return mView;
	}
	
	@SuppressWarnings("unchecked")
	private void initViewPager(){
		// Builds three pages. The middle page holds two lists, shared-fee and fixed-fee, and the
		// fee buttons show one of them at a time.
		List<View> viewList = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.base_list_page, null);
				View v2 = mInflater.inflate(R.layout.base_list_page01, null);
		View v3 = mInflater.inflate(R.layout.base_list_page, null);
		rentMsgListView = (XListView)v1.findViewById(R.id.main_xlist);
		averListView = (XListView)v2.findViewById(R.id.main_xlist);
		fixedFeeMsgListView = (XListView)v2.findViewById(R.id.main_xlist01);
		repaireMsgListView = (XListView)v3.findViewById(R.id.main_xlist);
		// Tags identify each list to the item handlers: 0 rent, 1 shared fee, 2 repair, 3 fixed
		// fee.
		rentMsgListView.setTag(0);
		averListView.setTag(1);
		repaireMsgListView.setTag(2);
		fixedFeeMsgListView.setTag(3);
		fixedFeeBtnTxt = (TextView)v2.findViewById(R.id.fix_fee_txt);
		averageFeeBtnTxt = (TextView)v2.findViewById(R.id.average_fee_txt);
		
		fixedFeeBtnTxt.setOnClickListener(this);
		averageFeeBtnTxt.setOnClickListener(this);
		
		rentMsgListAdapter = new RentMsgListAdapter(getActivity(),rentMsgListData);
		rentMsgListView.setAdapter(rentMsgListAdapter);
		rentMsgListView.setXListViewListener(this);
		rentMsgListView.setItemsCanFocus(false);
		rentMsgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		rentMsgListView.setPullRefreshEnable(true);
		rentMsgListView.setPullLoadEnable(true);
		
		// The repair adapter also receives the plugin and the handler, whose what-0 message
		// reloads page 1.
		repaireMsgListAdapter = new RepairementMsgListAdapter(getActivity(),repaireMsgListData,roomPlugin,mHandler);
		repaireMsgListView.setAdapter(repaireMsgListAdapter);
		repaireMsgListView.setXListViewListener(this);
		repaireMsgListView.setItemsCanFocus(false);
		repaireMsgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		repaireMsgListView.setPullRefreshEnable(true);
		repaireMsgListView.setPullLoadEnable(true);
		// Only the repair list gets the long-press listener that opens the status dialog.
		repaireMsgListView.setOnItemClickListener(this);
		repaireMsgListView.setOnItemLongClickListener(this);
		
        needPayMsgListAdapter = new NeedPayMsgListAdapter(getActivity(),needPayMsgListData,roomPlugin);
        averListView.setAdapter(needPayMsgListAdapter);
        averListView.setXListViewListener(this);
        averListView.setItemsCanFocus(false);
        averListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        averListView.setPullRefreshEnable(true);
        averListView.setPullLoadEnable(true);
        averListView.setOnItemClickListener(this);
        
        fixedFeeMsgListAdapter = new FixedFeeMsgListAdapter(getActivity(),fixedFeeMsgListData,roomPlugin);
        fixedFeeMsgListView.setAdapter(fixedFeeMsgListAdapter);
        fixedFeeMsgListView.setXListViewListener(this);
        fixedFeeMsgListView.setItemsCanFocus(false);
        fixedFeeMsgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fixedFeeMsgListView.setPullRefreshEnable(true);
		fixedFeeMsgListView.setPullLoadEnable(true);
        fixedFeeMsgListView.setOnItemClickListener(this);
        
		viewList.add(v1);
		viewList.add(v2);
		viewList.add(v3);
		mPageAdapter = new RegisterPageAdapter(viewList);
		viewPager.setAdapter(mPageAdapter);
		// The first page is set and loaded before the listener is attached, so the initial load
		// happens here and not through onPageSelected.
		viewPager.setCurrentItem(0);
		this.loadMsglListData(null,0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// queryType has to change before toggleTopNav, because that method loads according
				// to it.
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
	
	@Override
	public void onClick(View v) {
		// Separate if checks rather than else-if; at most one matches because the resource ids
		// differ.
		int vId = v.getId();
		if(vId==R.id.weifang_rent_msg_linear){
			viewPager.setCurrentItem(0);
		}
		if(vId==R.id.weifang_need_pay_msg_linear){
			viewPager.setCurrentItem(1);
		}
		if(vId==R.id.weifang_repaire_msg_linear){
			viewPager.setCurrentItem(2);
		}
		if(vId==R.id.top_menu_back){
			roomPlugin.toggleRoomClientMsgFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if(vId==R.id.close_search_tip){
			// Clears the plugin's shared parameter map.
			roomPlugin.setParamMap(null);
		}
		
		// Only switches the active flag and which fee list is visible; no load is started, so the
		// fixed list keeps what it already holds.
		if(vId==R.id.fix_fee_txt){
			fixedFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.default_orange_color));
			averageFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
			needPayFlag = 0;
			fixedFeeMsgListView.setVisibility(View.VISIBLE);
			averListView.setVisibility(View.GONE);
		}
		
		if(vId==R.id.average_fee_txt){
			fixedFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
			averageFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.default_orange_color));
			needPayFlag = 1;
			fixedFeeMsgListView.setVisibility(View.GONE);
			averListView.setVisibility(View.VISIBLE);
			// Loads the shared-fee list, cache first, while the flag is false.
			if(averavgeListIsInit==false){
				this.loadMsglListData(null,0);
			}
		}
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){//相当于onResume()
        	// Reports page start and page end to the analytics SDK under a fixed page name as the
        	// fragment is shown or hidden.
        	MobclickAgent.onPageStart("RoomClientBillHistoryListFragment");
        }else {//相当于onPause();
        	MobclickAgent.onPageEnd("RoomClientBillHistoryListFragment");
        }
    }
	
	/**
	 * 请求时设置数据刷新时间，并记录刷新时间
	 */
	private void setRefreshTime(boolean flag){
		// One stored time per list, chosen the same way as everywhere else: by queryType and then
		// needPayFlag.
		String refreshTime = "";
		if(queryType==0){
			refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_RENT_MSG_REFRESH_TIME, "");
		}else if(queryType==1){
			if(needPayFlag==0){
				refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_FIXED_FEE_MSG_REFRESH_TIME, "");
			}else{
				refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_NEED_PAY_MSG_REFRESH_TIME, "");
			}
		}else{
			refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_REPAIRE_MSG_REFRESH_TIME, "");
		}
		// The stored value is read before the new one is written below, so the header shows the
		// time since the previous refresh. With no stored value, a fixed text is shown instead.
		if(refreshTime!=null && StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime)){
			if(queryType==0){
				rentMsgListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
			}else if(queryType==1){
				if(needPayFlag==0){
					fixedFeeMsgListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
				}else{
					averListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
				}
			}else{
				repaireMsgListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
			}
		}else{
			if(queryType==0){
				rentMsgListView.setRefreshTime("刚刚");
			}else if(queryType==1){
				if(needPayFlag==0){
					fixedFeeMsgListView.setRefreshTime("刚刚");
				}else{
					averListView.setRefreshTime("刚刚");
				}
			}else{
				repaireMsgListView.setRefreshTime("刚刚");
			}
		}
		// Only a true flag stores the current time, as yyyy-MM-dd HH:mm:ss text under the active
		// list's key.
		if(flag){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SharedPreferences.Editor editor = mShare.edit();
			if(queryType==0){
				editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_RENT_MSG_REFRESH_TIME,df.format(new Date()));// 存入数据
			}else if(queryType==1){
				if(needPayFlag==0){
					editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_FIXED_FEE_MSG_REFRESH_TIME,df.format(new Date()));// 存入数据
				}else{
					editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_NEED_PAY_MSG_REFRESH_TIME,df.format(new Date()));// 存入数据
				}
			}else{
				editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_REPAIRE_MSG_REFRESH_TIME,df.format(new Date()));// 存入数据
			}
			editor.commit();// 提交修改
		}
	}
	
	@Override
	public void onRefresh() {
		// Ignored while any request runs, so no refresh time is stamped for a refresh that never
		// starts.
		if(!isLoading){
			this.setRefreshTime(true);
			RequestParams queryParams = new RequestParams();
			// A refresh always asks the server for page 1 and, on success, replaces both the list
			// and the cache.
			pageIndex = 1;
    		queryParams.addQueryStringParameter("pageSize", "20");
	    	queryParams.addQueryStringParameter("index", "1");
			loadRemoteBillListData(queryParams,0);
		}
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			// Raised before the request and lowered again on failure. For example, after the first
			// page pageIndex is 1, and this sends index 2.
			pageIndex++;
	        RequestParams params = new RequestParams();
	    	params.addQueryStringParameter("pageSize", "20");
	    	params.addQueryStringParameter("index", String.valueOf(pageIndex));
	    	loadRemoteBillListData(params,1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int arg2, long arg3) {
		// Acts only for a list with this id. The list's tag picks queryType 0 for the rent list
		// and 1 for every other tag.
		if(listView.getId()==R.id.room_client_bill_list){
			Map<String,Object> paramMap = roomPlugin.getParamMap();
			if(paramMap==null){
				paramMap = new HashMap<String,Object>();
			}
			int listTag = (Integer)listView.getTag();
			if(listTag==0){
				paramMap.put("queryType", 0);
			}else{
				paramMap.put("queryType", 1);
			}
		
			TextView infoTitleTxtView = (TextView)v.findViewById(R.id.room_client_bill_name);
			// The bill id is taken from the tag on the item's name view.
			Object billId = infoTitleTxtView.getTag();
			paramMap.put("billId", billId);
			// The map, either the existing one or a new one, is handed back to the plugin with the
			// selection.
			roomPlugin.setParamMap(paramMap);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View v, int arg2,
			long arg3) {
		// Needs a list with id main_xlist that carries a tag, and tags 0 and 1 are excluded. That
		// leaves the repair list (tag 2), since the fixed-fee list with tag 3 uses a different id.
		if(listView.getId()==R.id.main_xlist && listView.getTag()!=null){
			int tag = (Integer)listView.getTag();
			if(tag!=0 && tag!=1){
				this.repairementDialog = new Dialog(getActivity(), "提示", "修改维修状态");
				TextView nameTxt = (TextView)v.findViewById(R.id.room_client_name);
				// The repair record id comes from the tag on the item's name view.
				String repaireMsgId = (String)nameTxt.getTag();
				this.repairementDialog.show();
				// Accept sends status 2 and cancel sends status 1, each through its own listener
				// that carries the record id.
				this.repairementDialog.setOnAcceptButtonClickListener(new RepairementDialogBtnClick(repaireMsgId, 2));
				this.repairementDialog.setOnCancelButtonClickListener(new RepairementDialogBtnClick(repaireMsgId, 1));
				this.repairementDialog.setAcceptBtnText("已修");
				this.repairementDialog.setCancelBtnText("未修");
			}
		}
		// Returns false, leaving the long press unconsumed.
		return false;
	}
	
	
	/** 
	 *  
	 * @ClassName: RepairementDialogBtnClick 
	 * @Description: 维修状态修改事件 
	 */
	private class RepairementDialogBtnClick implements View.OnClickListener{

		/**
		 * Id of the repair record to update and the status value to post for it.
		 */
		private String repaireMsgId;
		private int statu;
		public RepairementDialogBtnClick(String repaireMsgId,int statu){
			this.repaireMsgId = repaireMsgId;
			this.statu = statu;
		}
		
		@Override
		public void onClick(View arg0) {
			// Sends the id and status as form body fields in a POST.
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", this.repaireMsgId);
			params.addBodyParameter("status", String.valueOf(this.statu).toString());
			roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().updateRepairementMsgStatu(), params, new RequestCallBack<String>() {  
	            @Override  
	            public void onSuccess(ResponseInfo<String> responseInfo) {
	            	String result = EncryptUtil.decryptBASE64(responseInfo.result);
	            	// The dialog is dismissed on any successful HTTP reply, even one whose body is
	            	// blank or reports failure; on a network failure it stays open.
	            	repairementDialog.dismiss();
	            	if(StringUtils.isNotBlank(result)){
	            		try {
							JSONObject jsonObj = JSON.parseObject(result);
							if(jsonObj.getBoolean("success")){
								Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
								// After a successful change, the active list reloads page 1 from
								// the server, skipping the cache.
								pageIndex = 1;
				            	RequestParams queryParams = new RequestParams();
				            	queryParams.addQueryStringParameter("pageSize", "20");
				            	queryParams.addQueryStringParameter("index", "1");
				            	loadRemoteBillListData(queryParams,0);
							}else{
								Toast.makeText(getActivity(), "修改失败,错误原因:"+jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
								// A failed change shows the server's msg and then runs the relogin
								// check with its errorCode.
								roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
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
	            	roomPlugin.showToastMsg("网络连接错误");
	            } 
        	});
		}
	}
}
