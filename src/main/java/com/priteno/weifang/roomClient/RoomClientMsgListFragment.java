/*
 * Shows a tenant's message screen as a three-page pager: rent messages, amounts due (a fixed-fee
 * list and an averaged-fee list that share one page) and repair messages, each shown in an
 * XListView with its own adapter and backing list. Two shared fields pick the list every method
 * works on: queryType (the pager page, 0 to 2) and needPayFlag (0 fixed-fee, 1 averaged-fee on
 * page 1). A first load reads up to 20 cached rows from the local database and asks the server for
 * page 1 only when the cache is empty. A server reply for page 1 replaces both the list and its
 * cache table, while load-more appends later pages. isLoading is set when a request starts and
 * cleared when it ends, and new loads return early while it is set.
 */
package com.priteno.weifang.roomClient;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.priteno.weifang.roomClient.adapter.FixedFeeMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.NeedPayMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.RentMsgListAdapter;
import com.priteno.weifang.roomClient.adapter.RepairementMsgListAdapter;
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
 * The plugin is passed in through a constructor argument, which the ValidFragment lint check
 * flags; the annotation silences that check. The fragment is its own listener for clicks,
 * pull-to-refresh, load-more and item clicks.
 */
@SuppressLint("ValidFragment")
public class RoomClientMsgListFragment extends BaseListFragment implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Supplies the HTTP client, the database utilities, toasts, the re-login check and the
     * fragment switching. It must be set before onCreateView, because initViewPager passes it to
     * three of the adapters.
     */
    private RoomClientPluginI roomPlugin;
    /**
     * The three top tabs: clicking one moves the pager, and toggleTopNav highlights the tab of the
     * selected page.
     */
    private LinearLayout rentMsgLinear;
    private LinearLayout needPayLiear;
    private LinearLayout repaireMsgLiear;

    /**
     * Message what 0 reloads page 1 of the current list from the server and skips the cache. It is
     * handed to the repair, need-pay and fixed-fee adapters so they can post to it.
     */
    private Handler mHandler;

    /**
     * Holds the three page views. Its selected index is copied into queryType.
     */
    private IndexViewPager viewPager;

    private TextView topTitle;

    /**
     * 0 rent, 1 need-pay, 2 repair. It selects the URL, the database table, the backing list, the
     * adapter and the refresh-time key in every load path.
     */
    private int queryType = 0;

    private XListView rentMsgListView;
    private XListView repaireMsgListView;
    /**
     * averListView and fixedFeeMsgListView sit on the same page. The fee buttons make one visible
     * and hide the other.
     */
    private XListView averListView;
    private XListView fixedFeeMsgListView;

    private LinearLayout backBtnLinear;

    private RentMsgListAdapter rentMsgListAdapter;
    private RepairementMsgListAdapter repaireMsgListAdapter;
    private NeedPayMsgListAdapter needPayMsgListAdapter;
    private FixedFeeMsgListAdapter fixedFeeMsgListAdapter;
    private SharedPreferences mShare;
    private boolean isInit = false;
    private RegisterPageAdapter mPageAdapter;
    /**
     * The four backing lists are only changed in place with clear and addAll, followed by
     * notifyDataSetChanged on the matching adapter, so each list object stays the one given to its
     * adapter.
     */
    private List<RentMsgItem> rentMsgListData = new ArrayList<RentMsgItem>();
    private List<RepaireMsgItem> repaireMsgListData = new ArrayList<RepaireMsgItem>();
    private List<AverageFeeMsgItem> needPayMsgListData = new ArrayList<AverageFeeMsgItem>();
    private List<FixedFeeMsgItem> fixedFeeMsgListData = new ArrayList<FixedFeeMsgItem>();

    /**
     * 是否正在加载状态
     */
    private boolean isLoading = false;
    /**
     * One-based index of the last page requested. onLoadMore raises it before sending, and a
     * failed load-more lowers it again.
     */
    private int pageIndex = 1;

    private TextView fixedFeeBtnTxt;

	private TextView averageFeeBtnTxt;

	/**
	 * 0 selects the fixed-fee list and 1 the averaged-fee list. It matters only while queryType is
	 * 1, and it starts at 0, so page 1 loads fixed-fee data until the averaged-fee button is
	 * clicked.
	 */
	private int needPayFlag = 0;
	
	private ProgressBarCircularIndeterminate pagePrgoressBar;
	
	/**
	 * Checked on each click of the averaged-fee button; while it is false, the click runs a
	 * cache-first load of that list.
	 */
	private boolean averavgeListIsInit = false;

    public RoomClientMsgListFragment(RoomClientPluginI roomPlugin) {
        this.roomPlugin = roomPlugin;
	}

	/**
	 * The handler is created and the progress bar and SharedPreferences are looked up before
	 * initViewPager. initViewPager gives mHandler to the adapters and starts the first load, and
	 * that load shows and hides pagePrgoressBar.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.room_client_msg_list, null);
        // Created in onCreateView on the main thread, so the no-argument Handler is bound to the
        // main looper and handleMessage runs there.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Resets paging, then asks for page 1 with type 0, so the reply replaces
                        // the current list and its cache table. The request is dropped if another
                        // load is already running.
                        pageIndex = 1;
                        RequestParams queryParams = new RequestParams();
                        queryParams.addQueryStringParameter("pageSize", "20");
                        queryParams.addQueryStringParameter("index", "1");
                        loadRemoteBillListData(queryParams, 0);
                        break;

                    default:
                        break;
                }

            }
        };

        viewPager = (IndexViewPager) mView.findViewById(R.id.repairement_page_viewer);
		
		isInit = true;
		
        topTitle = (TextView) mView.findViewById(R.id.top_title);
        pagePrgoressBar = (ProgressBarCircularIndeterminate) mView.findViewById(R.id.page_progressbar);
        rentMsgLinear = (LinearLayout) mView.findViewById(R.id.weifang_rent_msg_linear);
        needPayLiear = (LinearLayout) mView.findViewById(R.id.weifang_need_pay_msg_linear);
        repaireMsgLiear = (LinearLayout) mView.findViewById(R.id.weifang_repaire_msg_linear);
        backBtnLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
        rentMsgLinear.setOnClickListener(this);
        needPayLiear.setOnClickListener(this);
        repaireMsgLiear.setOnClickListener(this);
        backBtnLinear.setOnClickListener(this);
        // Private preferences that store the last pull-to-refresh time of each list.
        mShare = getActivity().getSharedPreferences(Constants.USERSHARE.USHARE, Activity.MODE_PRIVATE);

		initViewPager();

        return mView;
    }

    /**
     * Called by the page-change listener after queryType has been set. The selected tab gets the
     * dark colour and the other two get grey. For example, index 2 darkens only the repair tab.
     */
    private void toggleTopNav(int index) {

        if (index == 0) {
            rentMsgLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
            needPayLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
            repaireMsgLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));

        } else if (index == 1) {
            rentMsgLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
            needPayLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
            repaireMsgLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));

        } else {
            rentMsgLinear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
            needPayLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_a9a9a9));
            repaireMsgLiear.setBackgroundColor(getActivity().getResources().getColor(R.color.color_776767));
        }

        // Every page switch runs a cache-first load, so a page whose table holds rows for this
        // user is filled without a network call.
        loadMsglListData(null, 0);

    }

    /**
     * 从本地数据库读取数据
     */
    private List loadLocalMsgListData() {

        // Returns at most 20 rows of the current list's table whose ownerId matches the userId
        // cookie, sorted on addTime. It stays null if the query throws, and the caller then treats
        // that the same as an empty cache.
        List list = null;
        String userId = CookieUtil.getCookieValue(getActivity(), "userId");
        if (queryType == 0) {

            try {
                list = roomPlugin.getDbUtils().findAll(
                        Selector.from(RentMsgItem.class).where("ownerId", "=", userId).orderBy("addTime", true).limit(20));
            } catch (DbException e) {
                e.printStackTrace();
            }

        } else if (queryType == 1) {
        	
        	// The raw Class lets one query serve either fee table, chosen by needPayFlag.
        	Class t;
        	if(needPayFlag == 0){
        		
        		t = FixedFeeMsgItem.class;
        	}else{
        		
        		t = AverageFeeMsgItem.class;
        	}

            try {
                list = roomPlugin.getDbUtils().findAll(
                        Selector.from(t).where("ownerId", "=", userId).orderBy("addTime", true).limit(20));
            } catch (DbException e) {
                e.printStackTrace();
            }

        } else {

            try {
                list = roomPlugin.getDbUtils().findAll(
                        Selector.from(RepaireMsgItem.class).where("ownerId", "=", userId).orderBy("addTime", true)
                                .limit(20));
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

        return list;

    }

    /**
     * 从远程服务器加载账单数据
     */
    private void loadRemoteBillListData(RequestParams params, final int type) {
    	
        // The caller's params must already carry pageSize and index. type 0 replaces the list and
        // type 1 appends to it. While a request is running this does nothing, and the progress bar
        // that loadMsglListData showed stays up until that request ends and hides it.
        if (!isLoading) {
        	 
        	pagePrgoressBar.setVisibility(View.VISIBLE);
			
            HttpUtils http = roomPlugin.getHttpUtils();
            String queryUrl = "";
            // the list this request is for; a reply for a list no longer shown is dropped
            final int reqType = queryType, reqNeedPayFlag = needPayFlag;

            // Each branch adds its filters to the caller's params object. The rent page uses the
            // fixed-bill URL with lastest and isNotice and the owner id. The need-pay page adds
            // onlyNeed and isNotice and the owner id. The repair page adds no owner parameter.
            if (queryType == 0) {
                queryUrl = Urls.getInstance().getRoomClientFixedBillList();
                params.addQueryStringParameter("lastest", "1");
                params.addQueryStringParameter("isNotice", "1");
                params.addQueryStringParameter("ownerId", CookieUtil.getCookieValue(getActivity(), "userId"));
            } else if(queryType == 1){
            	if(needPayFlag == 0){
            		queryUrl = Urls.getInstance().getRoomClientFixedBillList();
            	}else{
            		queryUrl = Urls.getInstance().getRoomClientAverageBillList();
            	}
                params.addQueryStringParameter("onlyNeed", "1");
                params.addQueryStringParameter("isNotice", "1");
                params.addQueryStringParameter("ownerId", CookieUtil.getCookieValue(getActivity(), "userId"));
            }else if(queryType == 2){
                queryUrl = Urls.getInstance().getRepairementMsgList();
            }

            http.send(HttpRequest.HttpMethod.GET, queryUrl, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    // isLoading is set in onStart, when the request starts, rather than before
                    // send is called.
                    isLoading = true;
                }

                @Override
                public void onSuccess(final ResponseInfo<String> responseInfo) {
                  	
					pagePrgoressBar.setVisibility(View.INVISIBLE);
                	
                    isLoading = false;
                    // All four lists stop their refresh and load-more indicators, since the
                    // fragment does not record which list the user pulled.
                    rentMsgListView.stopRefresh();
                    rentMsgListView.stopLoadMore();
					averListView.stopRefresh();
                  	averListView.stopLoadMore();
                    repaireMsgListView.stopLoadMore();
                    repaireMsgListView.stopRefresh();
					fixedFeeMsgListView.stopRefresh();
                  	fixedFeeMsgListView.stopLoadMore();
                    if (reqType != queryType || reqNeedPayFlag != needPayFlag) {
                        // the list shown now loads its own first page instead
                        loadMsglListData(null, 0);
                        return;
                    }
                    String result = null;
                    // If the decoded text is blank, nothing further happens and the lists keep
                    // their current rows.
                    result = EncryptUtil.decryptBASE64(responseInfo.result);

                    if (StringUtils.isNotBlank(result)) {

                        JSONObject jsonObj;
                        try {
                            jsonObj = JSON.parseObject(result);

                            // On success false, the reply's errorCode goes to the plugin's
                            // re-login check, with SplashActivity as the screen to open.
                            if (jsonObj.getBoolean("success")) {
                                JSONObject data = jsonObj.getJSONObject("data");
                                JSONArray dataRows = data.getJSONArray("rows");

                                // type 1: load more, append to the current list
                                if (type == 1) {

                                    // An empty rows array on a load-more shows the last-page toast
                                    // and leaves the list unchanged.
                                    if (dataRows.size() > 0) {
                                        // Copies the current rows, then inserts the new rows at
                                        // index size, the current length (0 when empty), which
                                        // appends them. For example, 20 shown rows plus 20 new
                                        // rows fill positions 20 to 39 and give a list of 40. The
                                        // backing list is then refilled in place.
                                        List tempList = new ArrayList();

                                        if (queryType == 0) {
                                            tempList.addAll(rentMsgListData);
                                            int size = 0;
                                            if (tempList.size() > 0) {
                                                size = tempList.size();
                                            }

                                            tempList.addAll(size,
                                                    JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(), RentMsgItem.class));
                                            rentMsgListData.clear();
                                            rentMsgListData.addAll(tempList);
                                            rentMsgListAdapter.notifyDataSetChanged();
                                            tempList.clear();

                                        } else if (queryType == 1) {
											if(needPayFlag == 0){
												
												tempList.addAll(fixedFeeMsgListData);
												int size = 0;
												if (tempList.size() > 0) {
													size = tempList.size();
												}
	
												tempList.addAll(size,
														JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),
																FixedFeeMsgItem.class));
												fixedFeeMsgListData.clear();
												fixedFeeMsgListData.addAll(tempList);
												fixedFeeMsgListAdapter.notifyDataSetChanged();
												tempList.clear();
												
											}else{
												
												tempList.addAll(needPayMsgListData);
												int size = 0;
												if (tempList.size() > 0) {
													size = tempList.size();
												}
	
												tempList.addAll(size,
														JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),
																AverageFeeMsgItem.class));
												needPayMsgListData.clear();
												needPayMsgListData.addAll(tempList);
												needPayMsgListAdapter.notifyDataSetChanged();
												tempList.clear();
												
											}
                                        } else {
                                            tempList.addAll(repaireMsgListData);
                                            int size = 0;
                                            if (tempList.size() > 0) {
                                                size = tempList.size();
                                            }

                                            tempList.addAll(size,
                                                    JsonPluginsUtil.jsonToBeanList(dataRows.toJSONString(),
                                                            RepaireMsgItem.class));
                                            repaireMsgListData.clear();
                                            repaireMsgListData.addAll(tempList);
                                            repaireMsgListAdapter.notifyDataSetChanged();
                                            tempList.clear();
                                        }

                                    } else {
                                        Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Page-1 replies, from the first load, pull-to-refresh or the
                                    // handler, replace both the shown rows and the cached table.
                                    // Later pages are never cached.
                                    if (queryType == 0) {

                                        List<RentMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(
                                                dataRows.toJSONString(), RentMsgItem.class);
                                        saveMsgListToLocalDb(dataList);
                                        rentMsgListData.clear();
                                        rentMsgListData.addAll(dataList);
                                        rentMsgListAdapter.notifyDataSetChanged();

                                    } else if (queryType == 1) {
										if(needPayFlag == 0){
											
											List<FixedFeeMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(
				                                    dataRows.toJSONString(), FixedFeeMsgItem.class);
				                            saveMsgListToLocalDb(dataList);
				                            fixedFeeMsgListData.clear();
				                            fixedFeeMsgListData.addAll(dataList);
				                            fixedFeeMsgListAdapter.notifyDataSetChanged();
										}else{
											
											List<AverageFeeMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(
				                                    dataRows.toJSONString(), AverageFeeMsgItem.class);
				                            saveMsgListToLocalDb(dataList);
				                            needPayMsgListData.clear();
				                            needPayMsgListData.addAll(dataList);
				                            needPayMsgListAdapter.notifyDataSetChanged();
										}
                                    } else {
                                        List<RepaireMsgItem> dataList = JsonPluginsUtil.jsonToBeanList(
                                                dataRows.toJSONString(), RepaireMsgItem.class);
                                        saveMsgListToLocalDb(dataList);
                                        repaireMsgListData.clear();
                                        repaireMsgListData.addAll(dataList);
                                        repaireMsgListAdapter.notifyDataSetChanged();
                                    }
                                }

                            } else {
                                // Passes the reply's errorCode to the plugin's re-login check,
                                // naming SplashActivity as the screen to open.
                                roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Clears the same state as onSuccess, so a failed request still unlocks
                    // isLoading and hides the progress bar.
                    LogUtils.e(error.toString());
                    LogUtils.e(msg);
					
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
                    // Only a load-more moved pageIndex forward, so only a load-more moves it back.
                    // For example, a failed request for page 3 leaves pageIndex at 2, and the next
                    // load-more asks for 3 again.
                    if (type == 1) {
                        pageIndex--;// 失败的页下次重新加载
                    }

                    roomPlugin.showToastMsg("网络连接错误");
                }
            });
        }

    }

    /**
     * 将列表加载过来的数据保存到本地
     */
    private void saveMsgListToLocalDb(List dataList) {
        // Empties the table of the current item class, removing every row and not only this user's
        // rows, then saves the new rows. The caller has already checked that queryType and
        // needPayFlag still match the rows' class.
        try {
            if (queryType == 0) {
                roomPlugin.getDbUtils().deleteAll(RentMsgItem.class);
                roomPlugin.getDbUtils().saveAll(dataList);
            } else if (queryType == 1) {
            	Class c = needPayFlag == 0 ? FixedFeeMsgItem.class : AverageFeeMsgItem.class;
                roomPlugin.getDbUtils().deleteAll(c);
                roomPlugin.getDbUtils().saveAll(dataList);
            } else {
                roomPlugin.getDbUtils().deleteAll(RepaireMsgItem.class);
                roomPlugin.getDbUtils().saveAll(dataList);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载消息列表，无参数时先读本地数据
     */
    private void loadMsglListData(RequestParams queryParams, final int type) {
		
    	pagePrgoressBar.setVisibility(View.VISIBLE);

        if (queryParams != null) {
            loadRemoteBillListData(queryParams, type);
        } else {
            // A cache hit hides the progress bar right away and makes no network call.
            List tempList = loadLocalMsgListData();
            if (tempList != null && tempList.size() > 0) {
                pageIndex = 1;// the cache holds the first page
                if (queryType == 0) {
                    rentMsgListData.clear();
                    rentMsgListData.addAll(tempList);
                    rentMsgListAdapter.notifyDataSetChanged();
                } else if (queryType == 1) {
					if(needPayFlag == 0){
						 fixedFeeMsgListData.clear();
                        fixedFeeMsgListData.addAll(tempList);
                        fixedFeeMsgListAdapter.notifyDataSetChanged();
					}else{
						needPayMsgListData.clear();
						needPayMsgListData.addAll(tempList);
						needPayMsgListAdapter.notifyDataSetChanged();
					}
                } else {
                    repaireMsgListData.clear();
                    repaireMsgListData.addAll(tempList);
                    repaireMsgListAdapter.notifyDataSetChanged();
                }
				
				pagePrgoressBar.setVisibility(View.INVISIBLE);
				
            } else {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("pageSize", "20");
                params.addQueryStringParameter("index", "1");
                pageIndex = 1;
                loadRemoteBillListData(params, type);
            }
        }

    }

    /**
     * Pages 1 and 3 use base_list_page with a single main_xlist. Page 2 uses base_list_page01,
     * which holds main_xlist for the averaged-fee list, main_xlist01 for the fixed-fee list and
     * the two fee buttons.
     */
    private void initViewPager() {

        List<View> viewList = new ArrayList<View>();
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View v1 = mInflater.inflate(R.layout.base_list_page, null);
		View v2 = mInflater.inflate(R.layout.base_list_page01, null);
		View v3 = mInflater.inflate(R.layout.base_list_page, null);
		

        rentMsgListView = (XListView) v1.findViewById(R.id.main_xlist);
		averListView = (XListView) v2.findViewById(R.id.main_xlist);
		fixedFeeMsgListView = (XListView) v2.findViewById(R.id.main_xlist01);
        repaireMsgListView = (XListView) v3.findViewById(R.id.main_xlist);

        // Tags number the four lists 0 to 3. The averaged-fee list is 1 and the fixed-fee list is
        // 3.
        rentMsgListView.setTag(0);
		averListView.setTag(1);
        repaireMsgListView.setTag(2);
		fixedFeeMsgListView.setTag(3);
		
		fixedFeeBtnTxt = (TextView) v2.findViewById(R.id.fix_fee_txt);
		averageFeeBtnTxt = (TextView) v2.findViewById(R.id.average_fee_txt);
		
		fixedFeeBtnTxt.setOnClickListener(this);
		averageFeeBtnTxt.setOnClickListener(this);

        // The rent adapter gets only the context and its list, unlike the other three, which also
        // receive roomPlugin and mHandler.
        rentMsgListAdapter = new RentMsgListAdapter(getActivity(), rentMsgListData);
        rentMsgListView.setAdapter(rentMsgListAdapter);
        // All four lists share this fragment as their refresh and load-more listener. onRefresh
        // and onLoadMore therefore act on the list chosen by queryType and needPayFlag, not on the
        // view that fired.
        rentMsgListView.setXListViewListener(this);
        rentMsgListView.setItemsCanFocus(false);
        rentMsgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        rentMsgListView.setPullRefreshEnable(true);
        rentMsgListView.setPullLoadEnable(true);
        rentMsgListView.setOnItemClickListener(this);

        repaireMsgListAdapter = new RepairementMsgListAdapter(getActivity(), repaireMsgListData, roomPlugin, mHandler);
        repaireMsgListView.setAdapter(repaireMsgListAdapter);
        repaireMsgListView.setXListViewListener(this);
        repaireMsgListView.setItemsCanFocus(false);
        repaireMsgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        repaireMsgListView.setPullRefreshEnable(true);
        repaireMsgListView.setPullLoadEnable(true);
        repaireMsgListView.setOnItemClickListener(this);


		needPayMsgListAdapter = new NeedPayMsgListAdapter(getActivity(), needPayMsgListData, roomPlugin, mHandler);
		averListView.setAdapter(needPayMsgListAdapter);
		averListView.setXListViewListener(this);
		averListView.setItemsCanFocus(false);
		averListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		averListView.setPullRefreshEnable(true);
		averListView.setPullLoadEnable(true);
		averListView.setOnItemClickListener(this);

		fixedFeeMsgListAdapter = new FixedFeeMsgListAdapter(getActivity(), fixedFeeMsgListData, roomPlugin, mHandler);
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
        // The pager is set to page 0 before the page-change listener is attached, so no
        // page-selected callback runs here. The first load is started explicitly on the next line.
        viewPager.setCurrentItem(0);

        loadMsglListData(null, 0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                // queryType must be updated before toggleTopNav, because the load it starts reads
                // queryType to choose the table and URL.
                queryType = index;
                toggleTopNav(index);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each view id matches at most one of the separate if blocks.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.weifang_rent_msg_linear) {
            viewPager.setCurrentItem(0);
        }
        if (vId == R.id.weifang_need_pay_msg_linear) {
            viewPager.setCurrentItem(1);
        }
        if (vId == R.id.weifang_repaire_msg_linear) {
            viewPager.setCurrentItem(2);
        }
        if (vId == R.id.top_menu_back) {
            // Asks the plugin to close this message fragment.
            roomPlugin.toggleRoomClientMsgFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
        }
        if (vId == R.id.close_search_tip) {
            roomPlugin.setParamMap(null);
        }

		// Switching to the fixed-fee list only changes the flag, the button colours and the
		// visibility. It starts no load, so the list shows whatever rows it already holds.
		if(vId == R.id.fix_fee_txt){
			fixedFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.default_orange_color));
			averageFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
			needPayFlag = 0;
			
			fixedFeeMsgListView.setVisibility(View.VISIBLE);
			averListView.setVisibility(View.GONE);
		}
		if(vId == R.id.average_fee_txt){
			fixedFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
			averageFeeBtnTxt.setTextColor(getActivity().getResources().getColor(R.color.default_orange_color));
			// needPayFlag changes before the load below, so that load reads the averaged-fee table
			// or URL.
			needPayFlag = 1;
			
			fixedFeeMsgListView.setVisibility(View.GONE);
			averListView.setVisibility(View.VISIBLE);
			
			if(!averavgeListIsInit){
				loadMsglListData(null, 0);
			}
		}
    }

    /**
     * Reports page start and end to the analytics agent as the fragment is shown and hidden, using
     * a fixed page name.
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
     * Shows how long ago the current list was last refreshed, or the fixed text when no time is
     * stored. With flag true it then saves the current time under that list's key. onRefresh calls
     * it before loading, so the header shows the previous refresh time and the new time is saved
     * for next time.
     */
    private void setRefreshTime(boolean flag) {

        String refreshTime = "";
        if (queryType == 0) {
            refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_RENT_MSG_REFRESH_TIME, "");
        } else if (queryType == 1) {
            if(needPayFlag == 0){
            	refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_FIXED_FEE_MSG_REFRESH_TIME, "");
            }else{
            	refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_NEED_PAY_MSG_REFRESH_TIME, "");
            }
        } else {
            refreshTime = mShare.getString(Constants.REFRESH_TIME.ROOM_CLIENT_REPAIRE_MSG_REFRESH_TIME, "");
        }

        // The first test is covered by the second, since any string that is not blank is also not
        // empty.
        if (StringUtils.isNotEmpty(refreshTime) && StringUtils.isNotBlank(refreshTime)) {
            if (queryType == 0) {
                rentMsgListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
            } else if (queryType == 1) {
            	if(needPayFlag == 0){
					fixedFeeMsgListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
				}else{
					averListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
				}
            } else {
                repaireMsgListView.setRefreshTime(IntervalUtil.getInterval(refreshTime));
            }
        } else {

            if (queryType == 0) {
                rentMsgListView.setRefreshTime("刚刚");
            } else if (queryType == 1) {
            	if(needPayFlag == 0){
					fixedFeeMsgListView.setRefreshTime("刚刚");
				}else{
					averListView.setRefreshTime("刚刚");
				}
            } else {
                repaireMsgListView.setRefreshTime("刚刚");
            }
        }

        if (flag) {

            // The time is saved with this pattern under one of four keys, chosen the same way as
            // the read above.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SharedPreferences.Editor editor = mShare.edit();

            if (queryType == 0) {
                editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_RENT_MSG_REFRESH_TIME, df.format(new Date()));
            } else if (queryType == 1) {
            	if(needPayFlag == 0){
					editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_FIXED_FEE_MSG_REFRESH_TIME, df.format(new Date()));
				}else{
					editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_NEED_PAY_MSG_REFRESH_TIME, df.format(new Date()));
				}
            } else {
                editor.putString(Constants.REFRESH_TIME.ROOM_CLIENT_REPAIRE_MSG_REFRESH_TIME, df.format(new Date()));
            }

            // commit writes the preferences synchronously on the calling thread.
            editor.commit();
        }

    }

    @Override
    public void onRefresh() {

        // A pull made while a request is running is ignored. Its header is stopped when the
        // running request ends.
        if (!isLoading) {
            setRefreshTime(true);

            RequestParams queryParams = new RequestParams();
            // Always requests page 1 with type 0, which replaces both the list and its cache
            // table.
            pageIndex = 1;
            queryParams.addQueryStringParameter("pageSize", "20");
            queryParams.addQueryStringParameter("index", "1");

            loadRemoteBillListData(queryParams, 0);

        }

    }

    @Override
    public void onLoadMore() {

        if (!isLoading) {
            // pageIndex rises before sending. For example, from 1 this requests index 2, and a
            // failed request sets it back to 1.
            pageIndex++;

            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageSize", "20");
            params.addQueryStringParameter("index", pageIndex + "");
            loadRemoteBillListData(params, 1);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        // Accepts rows from either list id used on the pages. The room client id sent on is the
        // tag of the row's room_client_name view.
        if (listView.getId() == R.id.main_xlist || listView.getId() == R.id.main_xlist01) {
        	
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("roomClientId", ((TextView) v.findViewById(R.id.room_client_name)).getTag());

            roomPlugin.setParamMap(paramMap);

            // The id is handed over through the plugin's param map before the detail fragment is
            // opened.
            roomPlugin.toggleRoomClientDetail4MsgFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View v, int position, long id) {
        if (listView.getId() == R.id.main_xlist) {
            if (listView.getTag() != null) {
                int queryType = (Integer) listView.getTag();
            }
        }
        // Returns false, so the long press is reported as not handled.
        return false;
    }

}
