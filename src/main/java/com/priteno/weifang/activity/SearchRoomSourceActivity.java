/*
 * Lets a user enter a room-source search keyword or pick one from saved search history, then
 * returns it to the calling activity and closes. Focusing the search box loads that user's recent
 * history from the local database into the list. A typed and submitted search is first saved as a
 * new history row. The editor action, the search button and a history row tap all end the same
 * way: a "searchTitle" entry in a serializable map under "bts_map", result code
 * SELECT_ROOM_SOURCE_IN_CLIENT, then finish(). History rows are keyed by the userId cookie value
 * and the room-source search type.
 */
package com.priteno.weifang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.priteno.core.ui.activity.BaseActivity;
import com.priteno.core.utils.CookieUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.adapter.SearchItemListAdapter;
import com.priteno.xutils.DbUtils;
import com.priteno.xutils.db.sqlite.Selector;
import com.priteno.xutils.db.sqlite.WhereBuilder;
import com.priteno.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索房源页
 */
public class SearchRoomSourceActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private LinearLayout backLinear;
	
	private LinearLayout searchLinear;
	
	private EditText searchTxt;
	
	private ListView historyList;
	
	private LinearLayout searchTipLinear;
	
	private List<SearchItem> historyDataList = new ArrayList<SearchItem>();
	
	private SearchItemListAdapter historyListAdapter;
	
	/**
	 * Set once a search starts and not cleared in this class; while true, every submit path shows
	 * the prompt toast instead of searching again.
	 */
	private boolean isSearching = false;
	
	/**
	 * Created lazily by getDbUtils(); read it through that method rather than directly.
	 */
	private DbUtils dbUtils;
	
	private boolean isInit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.room_source_search_list);
		backLinear = (LinearLayout) findViewById(R.id.top_menu_back);
		searchLinear = (LinearLayout) findViewById(R.id.top_menu_search);
		searchTxt = (EditText) findViewById(R.id.oc_search_edit_text);
		historyList = (ListView) findViewById(R.id.room_source_search_history_list);
		searchTipLinear = (LinearLayout) findViewById(R.id.room_source_search_tip_linear);
		backLinear.setOnClickListener(this);
		searchLinear.setOnClickListener(this);
		isInit = true;
		historyListAdapter = new SearchItemListAdapter(historyDataList, SearchRoomSourceActivity.this);
		historyList.setAdapter(historyListAdapter);
		historyList.setOnItemClickListener(this);
		searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Accepts the keyboard's send action or a hardware Enter key; event is null when
				// the call comes from a plain IME action, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Blank or whitespace-only text, or a search already under way, shows the
					// prompt toast instead of searching.
					if (StringUtils.isNotBlank(searchTxt.getText().toString()) 
							&& StringUtils.isNotEmpty(searchTxt.getText().toString()) 
							&& !isSearching) {
						startSearchRoomSource();
					}else {
						Toast.makeText(SearchRoomSourceActivity.this, "请输入搜索条件",Toast.LENGTH_SHORT).show();
					}
					// The event is consumed in both outcomes, so Enter never reaches the default
					// editor handling.
					handled = true;
				}
				return handled;
			}
		});
		searchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String userId = CookieUtil.getCookieValue(SearchRoomSourceActivity.this, "userId");
					try{
						// Loads at most 15 history rows for this user and the room-source type,
						// sorted on saveTime, into the shared list that backs the adapter.
						List<SearchItem> searchHistoryList = getDbUtils().findAll(Selector.from(SearchItem.class).where("userId", "=", userId).and(WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE)).orderBy("saveTime", true).limit(15));
						// With no saved rows nothing changes: the list keeps its previous contents
						// and the views keep their current visibility.
						if (searchHistoryList!=null && searchHistoryList.size()>0) {
							historyList.setVisibility(View.VISIBLE);
							searchTipLinear.setVisibility(View.GONE);
							historyDataList.clear();
							historyDataList.addAll(searchHistoryList);
							historyListAdapter.notifyDataSetChanged();
						}
					}catch(DbException e){
						e.printStackTrace();
					}
				}else {
					// Losing focus swaps the history list back for the tip panel;
					// startSearchRoomSource triggers this when it clears focus.
					historyList.setVisibility(View.GONE);
					searchTipLinear.setVisibility(View.VISIBLE);
					searchTxt.clearFocus();
				}
			}
		});
	}
	
	/**
	 * Creates the database helper on first use and reuses it afterwards.
	 */
	public DbUtils getDbUtils() {
		if (dbUtils==null) {
			dbUtils = DbUtils.create(this);
		}
		return dbUtils;
	}


	
	/**
	 * 开始搜索
	 */
	private void startSearchRoomSource() {
		//close soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
		isSearching = true;
		String userId = CookieUtil.getCookieValue(SearchRoomSourceActivity.this, "userId");
		// Each submitted keyword is stored as a new row with a random UUID id and the current
		// millisecond time, so repeating a keyword adds another history entry rather than updating
		// one.
		SearchItem item = new SearchItem();
        item.setId(UUID.randomUUID().toString());
        item.setSearchTitle(searchTxt.getText().toString());
        item.setSaveTime(System.currentTimeMillis());
        item.setType(Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE);
        item.setUserId(userId);
        try{
        	// A failed save is only logged; the search result is still returned below.
        	getDbUtils().save(item);
        	String searchTitle = searchTxt.getText().toString();
        	searchTxt.clearFocus();
        	searchTxt.setText(searchTitle);
        }catch(DbException e){
        	e.printStackTrace();
        }
		Map<String,Object> searchParam = new HashMap<String, Object>();
		// Read before the box is cleared two lines down; reordering these steps would send an
		// empty title.
		searchParam.put("searchTitle", searchTxt.getText().toString());
		searchTxt.clearFocus();
		searchTxt.setText("");
		Bundle bundle = new Bundle();
        bundle.putSerializable("bts_map", (Serializable)searchParam);
        Intent intent = new Intent();
        intent.putExtras(bundle);
		// The request constant is passed as the result code, which the caller matches on.
		setResult(Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE_IN_CLIENT, intent);
		SearchRoomSourceActivity.this.finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row views carry a tag on their title TextView; the string "delete" marks the row that
		// clears history.
		TextView titleTxt = (TextView)view.findViewById(R.id.oc_search_article_title);
		String delete = (String)titleTxt.getTag();
		if ("delete".equals(delete)) {
			try{
				String userId = CookieUtil.getCookieValue(SearchRoomSourceActivity.this, "userId");
				// Deletes every saved room-source search for this user, not just the tapped row,
				// then empties the shown list.
				getDbUtils().delete(SearchItem.class, WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE).and("userId", "=", userId));
				historyDataList.clear();
				historyListAdapter.notifyDataSetChanged();
			}catch(DbException e){
				e.printStackTrace();
			}
		}else {
			//close soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
			Map<String,Object> searchParam = new HashMap<String, Object>();
			// Any other row sends its displayed title back exactly as a typed search would, but
			// without saving a new history row.
			searchParam.put("searchTitle", titleTxt.getText().toString());
			searchTxt.clearFocus();
			searchTxt.setText("");
			Bundle bundle = new Bundle();
		    bundle.putSerializable("bts_map", (Serializable)searchParam);
		    Intent intent = new Intent();
		    intent.putExtras(bundle);
			setResult(Constants.ACTIVITY_REQUEST.SELECT_ROOM_SOURCE_IN_CLIENT, intent);
			SearchRoomSourceActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.top_menu_back) {
			SearchRoomSourceActivity.this.finish();
		}
		if (v.getId()==R.id.top_menu_search) {
			// Same guard as the editor action: blank text or an active search only shows the
			// toast.
			if (StringUtils.isNotBlank(searchTxt.getText().toString()) 
					&& StringUtils.isNotEmpty(searchTxt.getText().toString()) 
					&& !isSearching) {
				startSearchRoomSource();
			}else {
				Toast.makeText(SearchRoomSourceActivity.this, "请输入搜索条件",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
