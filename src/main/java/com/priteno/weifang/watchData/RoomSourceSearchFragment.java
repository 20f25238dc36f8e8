/*
 * Runs the room-source search screen. The user types a query or taps a stored history row, and the
 * query goes to the plugin as a parameter map under "searchTitle". The plugin is then asked to
 * close this fragment. Typed searches are also saved as SearchItem rows keyed by the cookie's
 * userId, and focusing the text field reloads them into the history list. All views are bound in
 * onCreateView, so the listeners and startSearchRoomSource rely on it having run first.
 */
package com.priteno.weifang.watchData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priteno.core.configs.Constants;
import com.priteno.core.db.po.SearchItem;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.adapter.SearchItemListAdapter;
import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.db.sqlite.WhereBuilder;
import com.priteno.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint({ "ValidFragment", "ValidFragment" })
public class RoomSourceSearchFragment extends Fragment implements OnClickListener, OnItemClickListener {

	private LinearLayout     backLinear;
	private LinearLayout     searchLinear;
	private EditText         searchTxt;
	private ListView         historyList;
	private LinearLayout     searchTipLinear;
	private SearchItemListAdapter   historyListAdapter;
	
	// The adapter is built on this same list object, so it is refilled in place with clear/addAll
	// and then notifyDataSetChanged rather than being replaced.
	private List<SearchItem> historyDataList = new ArrayList<SearchItem>();
	private WatchDataPluginI watchDataPluginI;
	
	// Set to true by startSearchRoomSource and reset only in onHiddenChanged when the fragment is
	// shown again. While it is true, the keyboard and button triggers show the toast instead of
	// searching.
	private boolean isSearching = false;
	private boolean isInit      = false;
	
	// The plugin supplies the database and receives the search parameters. This argument-taking
	// constructor is what the ValidFragment lint suppression on the class covers.
	public RoomSourceSearchFragment(WatchDataPluginI watchDataPluginI) {
		this.watchDataPluginI = watchDataPluginI;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.room_source_search_list, null);
		
		backLinear      = (LinearLayout)mView.findViewById(R.id.top_menu_back);
		searchLinear    = (LinearLayout)mView.findViewById(R.id.top_menu_search);
		searchTxt       = (EditText)mView.findViewById(R.id.oc_search_edit_text);
		historyList     = (ListView)mView.findViewById(R.id.room_source_search_history_list);
		searchTipLinear = (LinearLayout)mView.findViewById(R.id.room_source_search_tip_linear);
		
		backLinear.setOnClickListener(this);
		searchLinear.setOnClickListener(this);
		
		isInit = true;
		
		historyListAdapter = new SearchItemListAdapter(historyDataList,getActivity());
		historyList.setAdapter(historyListAdapter);
		historyList.setOnItemClickListener(this);
		
		
		// The IME send action and a hardware Enter key both run the same check as the search
		// button. Returning true consumes the event; the event is null for IME actions, hence the
		// null check.
		searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				if (actionId == EditorInfo.IME_ACTION_SEND || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
				{ 
					// A query of only spaces, such as "   ", fails isNotBlank and gets the toast,
					// as does any input while a search is already marked in progress.
					if (StringUtils.isNotBlank(searchTxt.getText().toString()) && StringUtils.isNotEmpty(searchTxt.getText().toString()) && isSearching==false) {
						startSearchRoomSource();
					} else {
						Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
					}
					
				return true; 
				} 
				return false; 
			} 
		}); 
		
		
		// Gaining focus loads history into the list; losing focus hides the list and shows the tip
		// layout again.
		searchTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focusd) {
				if (focusd) {
					String userId = CookieUtil.getCookieValue(getActivity(), "userId");
					
					try {
						// Fetches at most 15 rows for this user and the room-source type, ordered
						// by saveTime.
						List<SearchItem> searchHistoryList = watchDataPluginI.getDbUtils().findAll(Selector.from(SearchItem.class).where("userId", "=", userId).and(WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE)).orderBy("saveTime",true).limit(15));
						
						// When no rows come back, the list's visibility and contents are left
						// unchanged.
						if (searchHistoryList!=null && searchHistoryList.size()>0) {
							historyList.setVisibility(View.VISIBLE);
							searchTipLinear.setVisibility(View.GONE);
							historyDataList.clear();
							historyDataList.addAll(searchHistoryList);
							historyListAdapter.notifyDataSetChanged();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					historyList.setVisibility(View.GONE);
					searchTipLinear.setVisibility(View.VISIBLE);
					searchTxt.clearFocus();
				}
			}
		});
		
		return mView;
	}
	
	private void startSearchRoomSource() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
		
		isSearching = true;
		String userId = CookieUtil.getCookieValue(getActivity(), "userId");
		SearchItem item = new SearchItem();
		// A fresh random UUID makes every search a new row, so repeating the same title stores
		// duplicates.
		item.setId(java.util.UUID.randomUUID().toString());
		item.setSearchTitle(searchTxt.getText().toString());
		item.setSaveTime(System.currentTimeMillis());
		item.setType(Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE);
		item.setUserId(userId);
		
		try {
			watchDataPluginI.getDbUtils().save(item);
			String searchTitle = searchTxt.getText().toString();
			// Clearing focus fires the focus listener with false, which hides the history list.
			// The text is then written back so the query is still in the field for the parameter
			// map below.
			searchTxt.clearFocus();
			searchTxt.setText(searchTitle);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		Map<String, Object> searchParam = new HashMap<String,Object>();
		// The field is read again after the save, so the parameter holds the typed query even if
		// the save threw.
		searchParam.put("searchTitle", searchTxt.getText().toString());
		
		searchTxt.clearFocus();
		// The field is emptied so the screen starts blank when it is shown again.
		searchTxt.setText("");
		
		watchDataPluginI.setParamMap(searchParam);
		watchDataPluginI.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
	}
	
	@Override
	public void onClick(View v) {
		// The two ids are checked independently. A view with neither id does nothing.
		int vId = v.getId();
		if (vId == R.id.top_menu_back) {
			watchDataPluginI.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		
		if (vId == R.id.top_menu_search) {
			if (StringUtils.isNotBlank(searchTxt.getText().toString()) && StringUtils.isNotEmpty(searchTxt.getText().toString()) && isSearching==false) {
				startSearchRoomSource();
			} else {
				Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		TextView titleTxt = (TextView)v.findViewById(R.id.oc_search_article_title);
		// A row whose title view is tagged "delete" clears all room-source history for this user
		// instead of starting a search. A row without a tag yields null here and falls through to
		// the search branch.
		String delete = (String)titleTxt.getTag();
		if ("delete".equals(delete)) {
			try {
				String userId = CookieUtil.getCookieValue(getActivity(), "userId");
				watchDataPluginI.getDbUtils().delete(SearchItem.class,WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE).and("userId", "=", userId));
				// The in-memory list is emptied to match the database delete, so the adapter shows
				// no rows.
				historyDataList.clear();
				historyListAdapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {

			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
			
			Map<String, Object> searchParam = new HashMap<String,Object>();
			// Tapping a history entry searches its title directly: it neither saves a new
			// SearchItem nor sets isSearching.
			searchParam.put("searchTitle", titleTxt.getText().toString());
			
			searchTxt.clearFocus();
			searchTxt.setText("");
			
			watchDataPluginI.setParamMap(searchParam);
			watchDataPluginI.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Showing the fragment again re-enables searching and starts the analytics page.
			// Hiding it ends the page.
			isSearching = false;
			MobclickAgent.onPageStart("RoomSourceSearchFragment");
		} else {
			MobclickAgent.onPageEnd("RoomSourceSearchFragment");
		}
	}
}
