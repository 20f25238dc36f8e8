/*
 * Search screen for repair records, where the user types a term or picks one of their earlier
 * searches. The chosen term is stored under "searchTitle" in a new map passed to setParamMap, and
 * then the plugin closes this screen back to the list. Typed searches are saved as SearchItem rows
 * tagged with the userId cookie and the repair search type. When the text box gains focus, the 15
 * most recent rows for that user fill the history list; losing focus hides the list behind the
 * tip. The isSearching flag refuses further typed searches until the fragment is shown again.
 */
package com.priteno.weifang.repairement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Lint's check for fragments with non-default constructors is suppressed because the plugin
 * reference is passed in through the constructor.
 */
@SuppressLint("ValidFragment")
public class RepairementSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	
	private LinearLayout backLinear;
	
	private LinearLayout searchLinear;
	
	private EditText searchTxt;
	
	private LinearLayout searchTipLinear;
	
	private TextView searchTipTxt;
	
	private ListView historyList;
	
	private SearchItemListAdapter historyListAdapter;
	
	/**
	 * The same list instance is given to the adapter in onCreateView and afterwards only cleared
	 * and refilled, followed by notifyDataSetChanged.
	 */
	private List<SearchItem> historyDataList = new ArrayList<SearchItem>();
	
	/**
	 * Set when a typed search starts and reset only in onHiddenChanged when the fragment becomes
	 * visible; while true, typed searches show the prompt toast instead.
	 */
	private boolean isSearching = false;
	
	private boolean isInit = false;
	
	private RepairementPluginI repairePlugin;
	
	/**
	 * Keeps the plugin used for database access, for storing search parameters and for closing
	 * this screen.
	 */
	public RepairementSearchFragment(RepairementPluginI repairePlugin){
		super();
		this.repairePlugin = repairePlugin;
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.room_source_search_list, null);
		backLinear = (LinearLayout) view.findViewById(R.id.top_menu_back);
		searchLinear = (LinearLayout) view.findViewById(R.id.top_menu_search);
		searchTxt = (EditText) view.findViewById(R.id.oc_search_edit_text);
		searchTipTxt = (TextView) view.findViewById(R.id.search_tip_txt);
		searchTxt.setHint("维修");
		searchTipTxt.setText("输入维修内容搜索");
		historyList = (ListView) view.findViewById(R.id.room_source_search_history_list);
		searchTipLinear = (LinearLayout) view.findViewById(R.id.room_source_search_tip_linear);
		backLinear.setOnClickListener(this);
		searchLinear.setOnClickListener(this);
		isInit = true;
		
		//历史查询
		historyListAdapter = new SearchItemListAdapter(historyDataList, getActivity());
		historyList.setAdapter(historyListAdapter);
		historyList.setOnItemClickListener(this);
		searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
		        // Accepts either the send action or an Enter key event; the event can be null for
		        // IME actions, hence the null check.
		        if (actionId == EditorInfo.IME_ACTION_SEND 
		        		|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		            // The text must contain a non-whitespace character, so "  " shows the prompt
		            // toast; the same toast appears while isSearching is true.
		            if(StringUtils.isNotBlank(searchTxt.getText().toString())
		            		&& StringUtils.isNotEmpty(searchTxt.getText().toString()) && !isSearching){
		            	startSearchRepairements();
					} else {
						Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
					}
		        	// The action is reported handled even when the search is refused.
		        	handled = true;
		        }
		        return handled;
		    }
		});
		searchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focusd) {
				if(focusd){
					String userId = CookieUtil.getCookieValue(getActivity(), "userId");
					try {
						// Loads only this user's repair searches, sorted on saveTime with the
						// descending flag set, capped at 15 rows.
						List<SearchItem> searchHistoryList = repairePlugin.getDbUtils().findAll(
								Selector.from(SearchItem.class).where("userId", "=", userId)
								.and(WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_REPAIRE_INFO)).orderBy("saveTime", true).limit(15));
						// With no stored history, the list stays hidden and the tip stays visible.
						if(searchHistoryList != null && searchHistoryList.size() > 0){
							historyList.setVisibility(View.VISIBLE);
							searchTipLinear.setVisibility(View.GONE);
							historyDataList.clear();
							historyDataList.addAll(searchHistoryList);
							historyListAdapter.notifyDataSetChanged();
						}
					} catch (DbException e) {
						// Database errors are only printed, and the screen keeps its current
						// state.
						e.printStackTrace();
					}
				}else{
					historyList.setVisibility(View.GONE);
					searchTipLinear.setVisibility(View.VISIBLE);
					searchTxt.clearFocus();
				}
			}
		});
		return view;
	}
	
	/**
	 * 
	 * startSearchRepairements:  开始搜索维修
	 */
	private void startSearchRepairements(){
		InputMethodManager imm = (InputMethodManager) 
				getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the screen is closed.
		imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
		isSearching = true;
		String userId = CookieUtil.getCookieValue(getActivity(), "userId");
		
		// Every search is saved as a new row with a random UUID, so repeating the same term adds
		// another history entry.
		SearchItem item = new SearchItem();
		item.setId(UUID.randomUUID().toString());
		item.setSearchTitle(searchTxt.getText().toString());
		item.setSaveTime(System.currentTimeMillis());
		item.setType(Constants.SEARCH_TYPE.SEARCH_REPAIRE_INFO);
		item.setUserId(userId);
		try {
			repairePlugin.getDbUtils().save(item);
			String searchTitle = searchTxt.getText().toString();
			// Clearing focus runs the focus listener's unfocused branch, which hides the history
			// list and shows the tip.
			searchTxt.clearFocus();
			searchTxt.setText(searchTitle);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The term is read before the box is emptied, and the map is stored before the close call
		// switches screens.
		Map<String, Object> searchParam = new HashMap<String, Object>();
		searchParam.put("searchTitle", searchTxt.getText().toString());
		searchTxt.clearFocus();
		searchTxt.setText("");
		repairePlugin.setParamMap(searchParam);
		repairePlugin.toggleRepaireSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
	}
	

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Back closes the screen without storing a new parameter map.
		if(vId == R.id.top_menu_back){
			repairePlugin.toggleRepaireSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if(vId == R.id.top_menu_search){
			// Same validity check as the keyboard path.
			if(StringUtils.isNotBlank(searchTxt.getText().toString())
            		&& StringUtils.isNotEmpty(searchTxt.getText().toString()) && !isSearching){
            	startSearchRepairements();
			} else {
				Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A title view tagged "delete" counts as the clear-history row; any other row counts as a
		// past search.
		TextView titleTxt = (TextView) v.findViewById(R.id.oc_search_article_title);
		String tag = (String) titleTxt.getTag();
		if("delete".equals(tag)){
			try {
				String userId = CookieUtil.getCookieValue(getActivity(), "userId");
				// Deletes every repair-type search row for the current user, then empties the
				// shown list to match.
				repairePlugin.getDbUtils().delete(SearchItem.class, 
						WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_REPAIRE_INFO).and("userId", "=", userId));
				historyDataList.clear();
				historyListAdapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			// Picking a past search reuses its title as searchTitle, but it saves no new history
			// row and does not set isSearching.
			InputMethodManager imm = (InputMethodManager) 
					getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
			Map<String, Object> searchParam = new HashMap<String, Object>();
			searchParam.put("searchTitle", titleTxt.getText().toString());
			searchTxt.clearFocus();
			searchTxt.setText("");
			repairePlugin.setParamMap(searchParam);
			repairePlugin.toggleRepaireSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
		{
			// Showing the fragment again re-enables typed searches, and the onPageStart and
			// onPageEnd pair reports this screen to Umeng analytics under its class name.
			isSearching = false;
			MobclickAgent.onPageStart("RepairementSearchFragment"); 
		}
		else
			MobclickAgent.onPageEnd("RepairementSearchFragment");
	}

}
