/*
 * Lets the user type or pick a room-client search term, keeps a per-user search history in the
 * local database, and hands the chosen term back to the plugin. Focusing the input loads up to 15
 * saved terms into the history list. Submitting from the keyboard or the search button saves the
 * term, puts it under "searchTitle" in the plugin's parameter map and closes this screen through
 * toggleRoomClientSearchFragment. The isSearching flag blocks a second submit until the fragment
 * is shown again or replaced.
 */
package com.priteno.weifang.roomClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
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
 * The lint suppression permits the constructor that takes the plugin in place of a no-argument
 * one.
 */
@SuppressLint("ValidFragment")
public class RoomClientSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private LinearLayout backLinear;
	
	private LinearLayout searchLinear;
	
	private EditText searchTxt;
	
	private RoomClientPluginI roomPlugin;
	
	private ListView historyList;
	
	private LinearLayout searchTipLinear;
	
	private SearchItemListAdapter historyListAdapter;
	
	private List<SearchItem> historyDataList=new ArrayList<SearchItem>();
	
	/**
	 * Set when a search starts. It is reset only in onHiddenChanged when the fragment becomes
	 * visible, so repeated submits while the screen is closing are ignored.
	 */
	private boolean isSearching=false;
	
	private boolean isInit=false;
	
	
	public RoomClientSearchFragment(RoomClientPluginI roomPlugin){
		this.roomPlugin=roomPlugin;
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.room_client_search_list, null);
        backLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
        searchLinear = (LinearLayout) mView.findViewById(R.id.top_menu_search);
        searchTxt = (EditText) mView.findViewById(R.id.oc_search_edit_text);
        // The hint is wrapped in a 12dp absolute-size span so it renders at that size, independent
        // of the typed text.
        SpannableString ss = new SpannableString("请输入小区/房间号/房客/手机号码进行搜索");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12,true);
        ss.setSpan(ass,0,ss.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchTxt.setHint(new SpannedString(ss));
        historyList=(ListView) mView.findViewById(R.id.room_source_search_history_list);
        searchTipLinear=(LinearLayout) mView.findViewById(R.id.room_source_search_tip_linear);
        backLinear.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        isInit=true;
        historyListAdapter=new SearchItemListAdapter(historyDataList,getActivity());
        historyList.setAdapter(historyListAdapter);
        historyList.setOnItemClickListener(this);
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the IME send action or an Enter key event; returning true consumes it,
				// while any other action returns false for default handling.
				if(actionId==EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					if(event!=null&&event.getAction()==KeyEvent.ACTION_UP){
						return true;// the key-down of the same press has searched already
					}
					// A blank or whitespace-only term shows a toast instead of searching, and so
					// does a press while isSearching is true.
					if(StringUtils.isNotBlank(searchTxt.getText().toString())&&StringUtils.isNotEmpty(searchTxt.getText().toString())&&!isSearching){
						startSearchRoomClient();
					}else{
						Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
        searchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focusd) {
				// Gaining focus loads this user's room-client history: rows of the room-client
				// search type, ordered on saveTime with the flag true, at most 15. An empty result
				// leaves the tip panel visible and the list contents untouched; a database error
				// is only printed.
				if(focusd){
					String userId=CookieUtil.getCookieValue(getActivity(), "userId");
					try {
						List<SearchItem> searchHistoryList=roomPlugin.getDbUtils().findAll(Selector.from(SearchItem.class).where("userId","=",userId).and(WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_ROOM_CLIENT)).orderBy("saveTime",true).limit(15));
						if(searchHistoryList!=null&&searchHistoryList.size()>0){
							historyList.setVisibility(View.VISIBLE);
							searchTipLinear.setVisibility(View.GONE);
							historyDataList.clear();
							historyDataList.addAll(searchHistoryList);
							historyListAdapter.notifyDataSetChanged();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					// Losing focus swaps the history list back to the tip panel.
					historyList.setVisibility(View.GONE);
					searchTipLinear.setVisibility(View.VISIBLE);
					searchTxt.clearFocus();
				}
			}
		});
        return mView;
	}
	
	/**
	 * Hides the keyboard and sets isSearching first, then saves the term as a new SearchItem with
	 * a random UUID id and the current time. The clearFocus/setText pair triggers the focus
	 * listener to hide the history while keeping the typed term. A failed save is only printed,
	 * and the search still goes ahead.
	 */
	private void startSearchRoomClient(){
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
		isSearching=true;
		String userId=CookieUtil.getCookieValue(this.getActivity(), "userId");
		SearchItem item=new SearchItem();
		item.setId(UUID.randomUUID().toString());
		item.setSearchTitle(searchTxt.getText().toString());
		item.setSaveTime(System.currentTimeMillis());
		item.setType(Constants.SEARCH_TYPE.SEARCH_ROOM_CLIENT);
		item.setUserId(userId);
		try {
			roomPlugin.getDbUtils().save(item);
			String searchTitle=searchTxt.getText().toString();
			searchTxt.clearFocus();
			searchTxt.setText(searchTitle);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The term is read before the field is emptied, then handed to the plugin's map. Closing
		// returns to the list and discards this fragment.
		Map<String,Object> searchParam=new HashMap<String,Object>();
		searchParam.put("searchTitle", searchTxt.getText().toString());
		searchTxt.clearFocus();
		searchTxt.setText("");
		roomPlugin.setParamMap(searchParam);
		roomPlugin.toggleRoomClientSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
	}

	@Override
	public void onClick(View v) {
		int vId=v.getId();
		// The back button closes without searching; the search button applies the same blank and
		// isSearching checks as the keyboard path.
		if(vId==R.id.top_menu_back){
			roomPlugin.toggleRoomClientSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
		if (vId == R.id.top_menu_search) {
			if(StringUtils.isNotBlank(searchTxt.getText().toString())&&StringUtils.isNotEmpty(searchTxt.getText().toString())&&!isSearching){
				startSearchRoomClient();
			}else{
				Toast.makeText(this.getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		TextView titleTxt=(TextView) v.findViewById(R.id.oc_search_article_title);
		// A row whose title view is tagged "delete" removes every room-client history row of this
		// user from the database and empties the list. Any other row uses its title as the search
		// term, without saving it again or setting isSearching.
		String delete=(String) titleTxt.getTag();
		if("delete".equals(delete)){
			try {
				String userId=CookieUtil.getCookieValue(this.getActivity(), "userId");
				roomPlugin.getDbUtils().delete(SearchItem.class, WhereBuilder.b( "type","=",Constants.SEARCH_TYPE.SEARCH_ROOM_CLIENT).and("userId","=",userId));
				historyDataList.clear();
				historyListAdapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
			Map<String,Object> searchParam=new HashMap<String,Object>();
			searchParam.put("searchTitle", titleTxt.getText().toString());
			searchTxt.clearFocus();
			searchTxt.setText("");
			roomPlugin.setParamMap(searchParam);
			roomPlugin.toggleRoomClientSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
	}
	
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again resets isSearching so a new search can run; the MobclickAgent
        // calls mark page start and end for Umeng analytics.
        if (!hidden) {
            isSearching=false;
            MobclickAgent.onPageStart("RoomClientSearchFragment");
        } else {
            MobclickAgent.onPageEnd("RoomClientSearchFragment");
        }
    }

}
