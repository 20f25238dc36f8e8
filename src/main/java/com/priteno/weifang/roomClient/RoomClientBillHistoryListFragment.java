/*
 * Shows one tenant's bill history in two swipeable tabs, average bills (queryType 0) and fixed
 * bills (queryType 1), each a pull-to-refresh XListView with its own backing list and adapter. Tab
 * switches and re-showing go through loadBillListData, which first tries the local database cache
 * of the newest 20 rows for the tenant's guestId and srcId and asks the server for page 1 only
 * when that is empty. Refresh, load-more and the payment filter links call the remote loader
 * directly. Server replies pass through EncryptUtil before JSON parsing; a first page replaces the
 * tab's list and overwrites the cache, while a load-more page is appended. The tenant ids, title
 * and selected bill pass through the plugin's shared parameter map, and isLoading, queryType and
 * pageIndex are state that every request path reads and updates.
 */
package com.priteno.weifang.roomClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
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
 * ValidFragment is suppressed because the only constructor takes the plugin; the system re-creates
 * fragments through a no-argument constructor, which this class does not have.
 */
@SuppressLint("ValidFragment")
public class RoomClientBillHistoryListFragment extends BaseListFragment implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener {
	
	/**
	 * Header tabs; clicking one selects the matching pager page.
	 */
	private LinearLayout averageBillLinear;
	private LinearLayout fixBillLiear;
	private IndexViewPager viewPager;//页卡内容
	private RegisterPageAdapter mPageAdapter;//适配器
	private LinearLayout backBtnLinear;
	private TextView   topTitle;
	/**
	 * Which tab is shown: 0 for average bills, 1 for fixed bills. It follows the pager's selected
	 * page and picks the URL, cache table, backing list and refresh-time key for every load.
	 */
	private int        queryType=0;
	/**
	 * Set once the views exist, so onHiddenChanged does not touch the title or start a load before
	 * onCreateView has run.
	 */
	private boolean    isInit=false;
	private XListView averListView; 
	private XListView fixListView;
    /**
     * Rows of each tab are changed in place with clear and addAll, never reassigned, and each
     * change is followed by notifyDataSetChanged on the adapter built over that list.
     */
    private List<RoomClientAverageBillItem>     roomBillListData=new ArrayList<RoomClientAverageBillItem>();
    private List<RoomClientFixedBillItem>       roomFixedBillListData=new ArrayList<RoomClientFixedBillItem>();
    private RoomClientAverageBillListAdapter    roomClientAverageBillListAdapter;
    private RoomClientFixedBillListAdapter      roomClientFixedBillListAdapter;
	/**
	 * True from a request's onStart until its success or failure callback; while set, new remote
	 * loads, refreshes and load-mores return at once.
	 */
	private boolean   isLoading = false;
    /**
     * Last page index requested; every first-page load resets it to 1 and load-more moves it.
     */
    private int       pageIndex = 1;
    private ProgressBarCircularIndeterminate pagePrgoressBar;
    /**
     * One link pair per page, and only one link of a pair is visible at a time; the fields ending
     * in 01 sit on the fixed-bill page.
     */
    private TextView onlyNeedPayLinkTxt;
    private TextView viewAllLinkTxt;
    private TextView onlyNeedPayLinkTxt01;
    private TextView viewAllLinkTxt01;
    private RoomClientPluginI roomPlugin;
    private SharedPreferences mShare;
    
	/**
	 * The plugin supplies the shared parameter map, the HTTP and database helpers, and the
	 * fragment switching used below.
	 */
	public RoomClientBillHistoryListFragment(RoomClientPluginI roomPlugin){
        this.roomPlugin=roomPlugin;
    }
	
	
	/**
	 * Builds the tab header and pager, then loads the first tab; the title comes from
	 * roomClientName in the plugin's map when present.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 View mView = inflater.inflate(R.layout.room_client_bill_history_list, null);
		 viewPager   = (IndexViewPager) mView.findViewById(R.id.repairement_page_viewer);
		 isInit=true;
		 topTitle    = (TextView)mView.findViewById(R.id.top_title);
		 pagePrgoressBar = (ProgressBarCircularIndeterminate)mView.findViewById(R.id.page_progressbar);
		 averageBillLinear = (LinearLayout)mView.findViewById(R.id.weifang_knowledge_linear);
		 fixBillLiear      = (LinearLayout)mView.findViewById(R.id.weifang_repaire_linear);
		 backBtnLinear = (LinearLayout)mView.findViewById(R.id.top_menu_back);
		 averageBillLinear.setOnClickListener(this);
		 fixBillLiear.setOnClickListener(this);
		 backBtnLinear.setOnClickListener(this);
		 mShare            = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE, Context.MODE_PRIVATE);
		 // Must follow the lookups above: initViewPager already starts a load, and that load uses
		 // the progress bar.
		 initViewPager();
		 if(roomPlugin.getParamMap()!=null && roomPlugin.getParamMap().get("roomClientName")!=null){
	            String roomClientName=(String)roomPlugin.getParamMap().get("roomClientName");
	    	  	topTitle.setText(roomClientName);
	        }
		 return mView;
	}

	/**
	 * 切换顶部导航菜单
	 */
	private void toggleTopNav(int idx){
		// Darkens the selected tab's header, greys the other, then loads the now-current tab from
		// cache or server; callers must set queryType first.
		if(idx==0){
	    	averageBillLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
	    	fixBillLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
		}else{
			averageBillLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
	    	fixBillLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
		}
		loadBillListData(null,0);
	}
	
	/**
	 * Reads the cached first page of the current tab: up to 20 rows matching the tenant's srcId
	 * and guestId, ordered by addTime with the descending flag set. A DbException is printed and
	 * null is returned, which loadBillListData treats like an empty cache by falling back to the
	 * server.
	 */
	@SuppressWarnings("rawtypes")
	private List loadLocalBillListData(){
		List list=null;
		String  srcId="",guestId="";
		// Both ids must be present in the map; if either is missing, neither is taken.
		if(roomPlugin.getParamMap()!=null && roomPlugin.getParamMap().get("roomClientId")!=null && roomPlugin.getParamMap().get("roomSourceId")!=null){
            guestId=(String)roomPlugin.getParamMap().get("roomClientId");
            srcId=(String)roomPlugin.getParamMap().get("roomSourceId");
        }
		if(queryType==0){
        	try {
				list = roomPlugin.getDbUtils().findAll(Selector.from(RoomClientAverageBillItem.class).where("srcId","=",srcId).and("guestId", "=", guestId).orderBy("addTime",true).limit(20));
	        } catch (DbException e) {
				e.printStackTrace();
			}
        }else{
        	try {
				list = roomPlugin.getDbUtils().findAll(Selector.from(RoomClientFixedBillItem.class).where("srcId","=",srcId).and("guestId", "=", guestId).orderBy("addTime",true).limit(20));
	        } catch (DbException e) {
				e.printStackTrace();
			}
        }
		return list;
	}
	
	/**
	 * Sends one GET for the current tab and handles the reply. type 0 is a first page that
	 * replaces the list and the cache; type 1 is a further page appended to the list. queryParams
	 * must be non-null, since the tenant ids are added to it.
	 */
	private void loadRemoteBillListData(com.priteno.xutils.http.RequestParams queryParams,
			final int type) {
		// Returns before showing the progress bar or adding ids when a request is already in
		// flight.
		if(isLoading)return;
		pagePrgoressBar.setVisibility(View.VISIBLE);
		HttpUtils http=roomPlugin.getHttpUtils();
		if(roomPlugin.getParamMap()!=null && roomPlugin.getParamMap().get("roomClientId")!=null && roomPlugin.getParamMap().get("roomSourceId")!=null){
			queryParams.addQueryStringParameter("guestId",(String)roomPlugin.getParamMap().get("roomClientId"));
			queryParams.addQueryStringParameter("srcId",(String)roomPlugin.getParamMap().get("roomSourceId"));
        }
		String url=queryType==0?Urls.getInstance().getRoomClientAverageBillList():Urls.getInstance().getRoomClientFixedBillList();
		// the tab this request is for; a reply for a tab no longer shown is dropped
		final int reqType=queryType;
		http.send(HttpRequest.HttpMethod.GET, url, queryParams,
			    new RequestCallBack<String>() {

			        @Override
			        public void onStart() {
			        	RoomClientBillHistoryListFragment.this.isLoading = true;
			        }

			        @Override
			        public void  onSuccess(ResponseInfo<String> responseInfo) {
			        	pagePrgoressBar.setVisibility(View.INVISIBLE);
			        	// isLoading is cleared before the tab check below, so the reload that
			        	// check starts is not skipped by the guard at the top.
			        	RoomClientBillHistoryListFragment.this.isLoading = false;
			        	// Both lists stop their indicators because the reply does not record which
			        	// list started it.
			        	averListView.stopRefresh();
                        averListView.stopLoadMore();
                        fixListView.stopRefresh();
                        fixListView.stopLoadMore();
			            if(reqType!=queryType){
			            	// the tab shown now loads its own list instead
			            	loadBillListData(null,0);
			            	return;
			            }
			            // The body passes through EncryptUtil.decryptBASE64 before JSON parsing; a
			            // blank result is dropped with no message.
			            String result=EncryptUtil.decryptBASE64(responseInfo.result);
			            if(StringUtils.isNotBlank(result)){
			                JSONObject jsonObj;
							try {
								jsonObj = JSON.parseObject(result);
							    if(jsonObj.getBoolean("success")){
							    	// Rows sit under data.rows of the reply.
							    	JSONArray dataRows = jsonObj.getJSONObject("data").getJSONArray("rows");
							    	if(type==1){
							    		if(dataRows.size()>0){
						    				@SuppressWarnings("rawtypes")
											List tempList =new ArrayList();
									    	if(queryType==0){
									    		tempList.addAll(roomBillListData);
									    		int cnt=0;
									    		if(tempList.size()>0){
									    			cnt=tempList.size();
								    			}
									    		// Appends the new page after the held rows: with 20
									    		// rows held and 20 returned, cnt is 20 and the list
									    		// grows to 40. Appended pages are not written to the
									    		// cache, which keeps only the first page.
									    		tempList.addAll(cnt, JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientAverageBillItem.class));
									    		roomBillListData.clear();
									    		roomBillListData.addAll(tempList);
									    		roomClientAverageBillListAdapter.notifyDataSetChanged();
									    		tempList.clear();
								    		}else{
								    			tempList.addAll(roomFixedBillListData);
								    			int cnt=0;
									    		if(tempList.size()>0){
									    			cnt=tempList.size();
								    			}
									    		tempList.addAll(cnt, JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientFixedBillItem.class));
									    		roomFixedBillListData.clear();
									    		roomFixedBillListData.addAll(tempList);
									    		roomClientFixedBillListAdapter.notifyDataSetChanged();
									    		tempList.clear();
								    		}
							    		}else{
							    			// An empty page leaves the list as it is and shows a
							    			// last-page notice; pageIndex keeps its increment.
							    			Toast.makeText(RoomClientBillHistoryListFragment.this.getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
							    		}
							    	}else{
							    		// queryType still names the tab the request was sent for
							    		// (checked above).
							    		if(queryType==0){
							    			List<RoomClientAverageBillItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientAverageBillItem.class);
							    			// The first page overwrites the cache, so the next
							    			// cache-first load for this tab shows it without a
							    			// request.
							    			saveBillListToLocalDb(dataList);
							    			roomBillListData.clear();
								    		roomBillListData.addAll(dataList);
								    		roomClientAverageBillListAdapter.notifyDataSetChanged();
							    		}else{
							    			List<RoomClientFixedBillItem> dataList = JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RoomClientFixedBillItem.class);
							    			saveBillListToLocalDb(dataList);
							    			roomFixedBillListData.clear();
							    			roomFixedBillListData.addAll(dataList);
								    		roomClientFixedBillListAdapter.notifyDataSetChanged();
							    		}
							    	}
							    }else{
							    	// A reply with success false passes its errorCode to the
							    	// plugin's re-login check, with the splash screen as the
							    	// target.
							    	roomPlugin.checkReLogin(jsonObj.getString("errorCode"),SplashActivity.class);
							    }
							} catch (JSONException e) {
								e.printStackTrace();
							}
			            }
			        }

			        @Override
			        public void onFailure(HttpException error, String msg) {
			            // Failure clears the same loading state as success and shows a network
			            // error through the plugin; the list contents stay as they were.
			            LogUtils.e(error.toString());
			            LogUtils.e(msg);
			            pagePrgoressBar.setVisibility(View.INVISIBLE);
			            RoomClientBillHistoryListFragment.this.isLoading = false;
			            averListView.stopRefresh();
                        averListView.stopLoadMore();
                        fixListView.stopRefresh();
                        fixListView.stopLoadMore();
			            if(type==1){
			            	pageIndex--;// 失败的页下次重新加载
			            }
			            roomPlugin.showToastMsg("网络连接错误");
			        }
			        

			});
	}

	@SuppressWarnings("rawtypes")
	private void saveBillListToLocalDb(List dataList) {
		try {
			if(queryType==0){
			   	roomPlugin.getDbUtils().deleteAll(RoomClientAverageBillItem.class);
				roomPlugin.getDbUtils().saveAll(dataList);
			}else{
				roomPlugin.getDbUtils().deleteAll(RoomClientFixedBillItem.class);
				roomPlugin.getDbUtils().saveAll(dataList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Given params, it goes straight to the server; given null, it tries the cache and, when that
	 * holds no rows, requests page 1 of 20 from the server. It shows the progress bar first, and
	 * the cache path hides it again.
	 */
	private void loadBillListData(com.priteno.xutils.http.RequestParams queryParams,int type) {
        pagePrgoressBar.setVisibility(View.VISIBLE);
	    if(queryParams!=null){
	    	loadRemoteBillListData(queryParams,type);
	    }else{
	    	@SuppressWarnings("rawtypes")
			List tempList =loadLocalBillListData();
	    	if(tempList!=null && tempList.size()>0){
	    		pageIndex=1;// the cache holds the first page
	    		if(queryType==0){
	    			roomBillListData.clear();
	    			roomBillListData.addAll(tempList);
			    	roomClientAverageBillListAdapter.notifyDataSetChanged();
	    		}else{
	    			roomFixedBillListData.clear();
	    			roomFixedBillListData.addAll(tempList);
	    			roomClientFixedBillListAdapter.notifyDataSetChanged();
	    		}
		    	pagePrgoressBar.setVisibility(View.INVISIBLE);
	    	}else{
	    		 com.priteno.xutils.http.RequestParams params = new com.priteno.xutils.http.RequestParams();
	    		    params.addQueryStringParameter("pageSize", "20");
	                params.addQueryStringParameter("index", "1");
	                pageIndex=1;
	    		loadRemoteBillListData(params,type);
	    	}
	    }
	}

	/**
	 * Both pages inflate the same layout, so their links and lists share ids. The tags 0 and 1 set
	 * here record which tab each view belongs to, and onClick and onItemClick read them.
	 */
	private void initViewPager() {
		List<View> viewList = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();

        View v1 = mInflater.inflate(R.layout.room_client_bill_list, null);
        View v2 = mInflater.inflate(R.layout.room_client_bill_list, null);
        
        onlyNeedPayLinkTxt=(TextView)v1.findViewById(R.id.only_view_need_pay);
        onlyNeedPayLinkTxt.setOnClickListener(this);
        onlyNeedPayLinkTxt.setTag(0);
        onlyNeedPayLinkTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        viewAllLinkTxt=(TextView)v1.findViewById(R.id.view_all);
        viewAllLinkTxt.setTag(0);
        viewAllLinkTxt.setOnClickListener(this);
        viewAllLinkTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        onlyNeedPayLinkTxt01=(TextView)v2.findViewById(R.id.only_view_need_pay);
        onlyNeedPayLinkTxt01.setOnClickListener(this);
        onlyNeedPayLinkTxt01.setTag(1);
        onlyNeedPayLinkTxt01.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        viewAllLinkTxt01=(TextView)v2.findViewById(R.id.view_all);
        viewAllLinkTxt01.setTag(1);
        viewAllLinkTxt01.setOnClickListener(this);
        viewAllLinkTxt01.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        averListView=(XListView)v1.findViewById(R.id.room_client_bill_list);
        fixListView=(XListView)v2.findViewById(R.id.room_client_bill_list);
        
        averListView.setTag(0);
        fixListView.setTag(1);
        
        roomClientAverageBillListAdapter=new RoomClientAverageBillListAdapter(getActivity(),roomBillListData);
        averListView.setAdapter(roomClientAverageBillListAdapter);
        averListView.setXListViewListener(this);
        averListView.setItemsCanFocus(false);  
        averListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        averListView.setPullRefreshEnable(true);
        averListView.setPullLoadEnable(true);
        averListView.setOnItemClickListener(this);
        
        
        roomClientFixedBillListAdapter=new RoomClientFixedBillListAdapter(getActivity(),roomFixedBillListData);
        fixListView.setAdapter(roomClientFixedBillListAdapter);
        fixListView.setXListViewListener(this);
        fixListView.setItemsCanFocus(false);  
        fixListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fixListView.setPullRefreshEnable(true);
        fixListView.setPullLoadEnable(true);
        fixListView.setOnItemClickListener(this);
        

        viewList.add(v1);
        viewList.add(v2);
        //为适配器绑定上视图列表
        mPageAdapter = new RegisterPageAdapter(viewList);
        //设置viewpager的适配器
        viewPager.setAdapter(mPageAdapter);
        //设置当前要显示的页卡
        viewPager.setCurrentItem(0);
        // The first tab is loaded directly here; the page listener is attached only afterwards and
        // reacts to later page changes.
        loadBillListData(null,0);
        //为viewPager设置监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // queryType is set before toggleTopNav, because its load reads it.
                queryType=i;
            	toggleTopNav(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
	}

	@Override
	public void onClick(View v) {
		final int vId = v.getId();
		if(vId==R.id.weifang_knowledge_linear){
			 // The page listener then sets queryType and loads the selected tab.
			 viewPager.setCurrentItem(0);
		}
		if(vId==R.id.weifang_repaire_linear){
			 viewPager.setCurrentItem(1);
		}
		if(vId==R.id.top_menu_back){
			 roomPlugin.toggleRoomClientBillHistoryListFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if(vId==R.id.close_search_tip){
			// With the map cleared, later remote loads add no guestId or srcId.
			roomPlugin.setParamMap(null);
		}
		if(vId==R.id.only_view_need_pay){
			 com.priteno.xutils.http.RequestParams params = new com.priteno.xutils.http.RequestParams();
			 params.addQueryStringParameter("onlyNeed", "1");
		     // "Only needs payment" asks for up to 1000 rows in one request, from page 1.
		     params.addQueryStringParameter("pageSize", "1000");
		     params.addQueryStringParameter("index", "1");
		     pageIndex=1;
			 // The request is for the shown tab as type 0, so its rows replace the list and are
			 // written to the cache. The link pair is swapped even when an in-flight request makes
			 // this one return early.
			 loadRemoteBillListData(params,0);
			 if((Integer)v.getTag()==0){
				 onlyNeedPayLinkTxt.setVisibility(View.GONE);
				 viewAllLinkTxt.setVisibility(View.VISIBLE);
			 }else{
				 onlyNeedPayLinkTxt01.setVisibility(View.GONE);
				 viewAllLinkTxt01.setVisibility(View.VISIBLE);
			 }
		}
		if(vId==R.id.view_all){
			 com.priteno.xutils.http.RequestParams params = new com.priteno.xutils.http.RequestParams();
			 // Back to the normal first page of 20, like a pull-to-refresh but with onlyNeed sent
			 // as 0.
			 params.addQueryStringParameter("onlyNeed", "0");
			 params.addQueryStringParameter("pageSize", "20");
		     params.addQueryStringParameter("index", "1");
		     pageIndex=1;
			 loadRemoteBillListData(params,0);
			 if((Integer)v.getTag()==0){
				 onlyNeedPayLinkTxt.setVisibility(View.VISIBLE);
				 viewAllLinkTxt.setVisibility(View.GONE);
			 }else{
				 onlyNeedPayLinkTxt01.setVisibility(View.VISIBLE);
				 viewAllLinkTxt01.setVisibility(View.GONE);
			 }
	    }
	}
	
	
	
	/**
	 * On being shown again, the title is refreshed from the map and the current tab reloads;
	 * analytics page timing starts on show and ends on hide.
	 */
	@Override
    public void onHiddenChanged( boolean hidden ) {
		super.onHiddenChanged(hidden);
        if(!hidden) {
        	if(isInit && roomPlugin.getParamMap()!=null && roomPlugin.getParamMap().get("roomClientName")!=null){
	            String roomClientName=(String)roomPlugin.getParamMap().get("roomClientName");
	    	  	topTitle.setText(roomClientName);
        	}
        	// Shown again, maybe for another tenant: the current tab reloads that tenant's bills.
        	if(isInit){
        		loadBillListData(null,0);
        	}
        	MobclickAgent.onPageStart("RoomClientBillHistoryListFragment");
        }else{
        	MobclickAgent.onPageEnd("RoomClientBillHistoryListFragment");
        }
    }

	/**
     * 设置刷新时间
     */
    private void setRefreshTime(boolean flag){
        // Each tab keeps its own stamp under its own key. The label shows the time since the stamp
        // saved by the previous refresh, or the just-now text when none is stored. Only after
        // that, when flag is true, is the current time written, so a refresh at 10:05 after one at
        // 10:00 shows the interval from 10:00.
        final String refreshTime;
        if(queryType==0){
           refreshTime=mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_LIST_REFRESH_TIME,"");
        }else{
           refreshTime=mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_FIX_LIST_REFRESH_TIME,"");
        }
            if( StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime) ){
                   if(queryType==0){
                        averListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
                   }else{
                	   fixListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
                   }
    	   }else{
    		   if(queryType==0){
                    averListView.setRefreshTime("刚刚");
    		   }else{
    			    fixListView.setRefreshTime("刚刚");
    		   }
   	   }
       if(flag){
	    	// Each stamp is written in this fixed pattern, and IntervalUtil.getInterval reads it
	    	// back on the next refresh.
	    	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        SharedPreferences.Editor editor=mShare.edit();
	        if(queryType==0){
	           editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_LIST_REFRESH_TIME, df.format(new Date()));
	        }else{
	           editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_HISTORY_BILL_FIX_LIST_REFRESH_TIME, df.format(new Date()));
	        }
	        // commit writes the preference before returning.
	        editor.commit();
       }
    }
	
	/**
	 * Pull-to-refresh on either list reloads page 1 of the shown tab as type 0; the refresh time
	 * changes only when no request is in flight.
	 */
	@Override
	public void onRefresh() {
		if(isLoading)return;
		setRefreshTime(true);
		com.priteno.xutils.http.RequestParams queryParams = new com.priteno.xutils.http.RequestParams();
		pageIndex=1;
		queryParams.addQueryStringParameter("pageSize",  "20");
        queryParams.addQueryStringParameter("index",  "1");
        loadRemoteBillListData(queryParams,0);
	}

	/**
	 * pageIndex is raised before sending, and onFailure lowers it again: with pageIndex 1 the
	 * request asks for index 2, and a failure returns it to 1 for the next try.
	 */
	@Override
	public void onLoadMore() {
		if(isLoading)return;
        pageIndex = pageIndex+1;
		com.priteno.xutils.http.RequestParams params = new com.priteno.xutils.http.RequestParams();
		params.addQueryStringParameter("pageSize", "20");
		params.addQueryStringParameter("index", pageIndex+"");
		loadRemoteBillListData(params,1);
	}

	/**
	 * Both lists share one id, so the list's tag supplies queryType. The tapped row's bill id is
	 * read from the tag on its bill-name view and stored with queryType in the plugin's map, which
	 * is created if absent and otherwise changed in place. The detail fragment is then opened.
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View v,int arg2, long arg3) {
		if(listView.getId()==R.id.room_client_bill_list){
			Map<String ,Object>  paramMap =roomPlugin.getParamMap();
			if(paramMap==null){
				paramMap=new HashMap<String,Object>();
			}
			 int listTag=(Integer)listView.getTag();
			 if(listTag==0){
				 paramMap.put("queryType", 0);
			 }else{
				 paramMap.put("queryType",1);
			 }
			 paramMap.put("billId", ((TextView)v.findViewById(R.id.room_client_bill_name)).getTag());
			 roomPlugin.setParamMap(paramMap);
 			 roomPlugin.toggleRoomClientBillDetailFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
		}
	}
	

}
