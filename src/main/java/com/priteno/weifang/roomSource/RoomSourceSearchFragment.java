/*
 * Search screen for room sources. When the edit text gains focus, it loads up to 15 of the current
 * user's saved room-source searches, ordered by saveTime, into the history list; losing focus
 * hides the list and shows the tip. Submitting by keyboard or the search button saves the text as
 * a new SearchItem, puts it under "searchTitle" in the plugin's param map, and asks the plugin to
 * close this screen, which returns to the list. Tapping a history row passes its title the same
 * way without saving it again, while the row tagged "delete" wipes the user's history.
 */
package com.priteno.weifang.roomSource;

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
 * 房源搜索 fragment
 */
@SuppressLint("ValidFragment")
public class RoomSourceSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Supplied through the constructor. Every database access and every navigation step in this
	 * fragment goes through it.
	 */
	private RoomSourcePluginI roomPlugin;

	private LinearLayout backLinear;
	private LinearLayout searchLinear;
	private EditText searchTxt;
	private ListView historyList;
	private SearchItemListAdapter historyListAdapter;
	/**
	 * Contents are replaced in place rather than reassigned, because the adapter was built with
	 * this list object.
	 */
	private List<SearchItem> historyDataList = new ArrayList<SearchItem>();
	/**
	 * Set true on submit and reset only when the fragment becomes visible again. While it is true,
	 * submit attempts show the toast instead of searching.
	 */
	private boolean isSearching = false;
	private LinearLayout searchTipLinear;
	private boolean isInit = false;

	/**
	 * Takes the plugin directly; the class-level ValidFragment suppression covers this non-default
	 * constructor.
	 */
	public RoomSourceSearchFragment(RoomSourcePluginI roomPlugin) {
		this.roomPlugin = roomPlugin;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.room_source_search_list, null);

		backLinear = (LinearLayout) view.findViewById(R.id.top_menu_back);
		searchLinear = (LinearLayout) view.findViewById(R.id.top_menu_search);
		searchTxt = (EditText) view.findViewById(R.id.oc_search_edit_text);
		historyList = (ListView) view.findViewById(R.id.room_source_search_history_list);
		searchTipLinear = (LinearLayout) view.findViewById(R.id.room_source_search_tip_linear);

		backLinear.setOnClickListener(this);
		searchLinear.setOnClickListener(this);

		isInit = true;
		historyListAdapter = new SearchItemListAdapter(historyDataList, getActivity());
		historyList.setAdapter(historyListAdapter);
		historyList.setOnItemClickListener(this);
		searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Accepts the IME send action or any Enter key event. The event can be null for
				// IME actions, hence the null check.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					// Blank input such as "   ", or a search already under way, shows the toast.
					// The action is still reported as handled.
					if (!StringUtils.isNotBlank(searchTxt.getText().toString()) || !StringUtils.isNotEmpty(searchTxt.getText().toString()) || isSearching) {
						Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
					} else {
						startSearchRoomSource();
					}
					result = true;
				}
				return result;
			}
		});

		searchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				if (hasFocus) {// 获得焦点
					// 显示记录搜索历史数据
					String userId = CookieUtil.getCookieValue(getActivity(), "userId");

					try {
						// Filters by the cookie's userId and the room-source search type, and caps
						// the result at 15 rows.
						List<SearchItem> searchHistoryList = roomPlugin.getDbUtils().findAll(Selector.from(SearchItem.class).where("userId", "=", userId).and(WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE)).orderBy("saveTime", true).limit(15));
						// A null or empty result leaves the previous list contents and visibility
						// as they were.
						if (null != searchHistoryList && searchHistoryList.size() > 0) {
							historyList.setVisibility(View.VISIBLE);
							searchTipLinear.setVisibility(View.GONE);
							historyDataList.clear();
							historyDataList.addAll(searchHistoryList);
							historyListAdapter.notifyDataSetChanged();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {// 失去焦点
					// Clearing focus here is also what hides the history once a search has been
					// submitted.
					historyList.setVisibility(View.GONE);
					searchTipLinear.setVisibility(View.VISIBLE);
					searchTxt.clearFocus();
				}
			}
		});
		return view;
	}

	/**
	 * 启动前台房源搜索
	 */
	private void startSearchRoomSource() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
		isSearching = true;
		String userId = CookieUtil.getCookieValue(this.getActivity(), "userId");
		SearchItem item = new SearchItem();
		// A random id means each submit inserts a new row, so repeating a title stores duplicates.
		item.setId(UUID.randomUUID().toString());
		item.setSearchTitle(searchTxt.getText().toString());
		item.setSaveTime(System.currentTimeMillis());
		item.setType(Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE);
		item.setUserId(userId);
		// 保存搜索记录
		try {
			// If saving fails, the exception is printed and the search still proceeds below.
			roomPlugin.getDbUtils().save(item);
			// 取消焦点并恢复输入内容
			String searchTitle = searchTxt.getText().toString();
			searchTxt.clearFocus();
			searchTxt.setText(searchTitle);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 启动搜索
		Map<String, Object> searchParam = new HashMap<String, Object>();
		// The title is read before the text is cleared two lines down.
		searchParam.put("searchTitle", searchTxt.getText().toString());
		searchTxt.clearFocus();
		// 关闭当前 搜索页面
		searchTxt.setText("");
		// The parameter is stored before closing, so it is in the map by the time the list is
		// shown again.
		roomPlugin.setParamMap(searchParam);
		// Closing also unloads this fragment and nulls the plugin's reference to it.
		roomPlugin.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		// 返回
		if (viewId == R.id.top_menu_back) {
			roomPlugin.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}

		// 搜索
		if (viewId == R.id.top_menu_search) {
			// Applies the same checks as the keyboard handler, inverted.
			if (StringUtils.isNotBlank(searchTxt.getText().toString()) && StringUtils.isNotEmpty(searchTxt.getText().toString()) && !isSearching) {
				startSearchRoomSource();
			} else {
				Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		TextView titleTxt = (TextView) v.findViewById(R.id.oc_search_article_title);
		// A tag equal to "delete" marks the clear-history row. Any other tag, including null, is
		// treated as a history entry.
		String tag = (String)titleTxt.getTag();
		if("delete".equals(tag)){
			// 清空记录
			try {
				String userId = CookieUtil.getCookieValue(getActivity(), "userId");
				// Deletes every room-source search row for this user, not only the tapped row.
				roomPlugin.getDbUtils().delete(SearchItem.class, WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_ROOM_SOURCE).and("userId", "=", userId));
				historyDataList.clear();
				historyListAdapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
			Map<String, Object> searchParam = new HashMap<String, Object>();
			// Uses the title shown in the row and does not save a new search record.
			searchParam.put("searchTitle", titleTxt.getText().toString());
			searchTxt.clearFocus();
			// 关闭当前 搜索页面
			searchTxt.setText("");
			roomPlugin.setParamMap(searchParam);
			roomPlugin.toggleRoomSourceSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown it re-enables submitting. It also pairs MobclickAgent
		// page start and end calls with show and hide.
		if (!hidden) {
			isSearching = false;
			MobclickAgent.onPageStart("RoomSourceSearchFragment");
		} else {
			MobclickAgent.onPageEnd("RoomSourceSearchFragment");
		}
	}
}
