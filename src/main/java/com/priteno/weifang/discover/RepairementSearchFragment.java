/*
 * Lets the user type a repair search term, keeps a per-user history of those terms and hands the
 * chosen term back through the plugin before closing itself. The plugin passed to the constructor
 * supplies the database helper and receives both the parameter map and the close request. Focusing
 * the search box loads up to 15 saved SearchItem rows of the repair type for the current userId
 * into the history list. A search started from the keyboard or the search button saves a new
 * history row, puts the text under "searchTitle" and closes the fragment. Tapping a history row
 * either deletes all of this user's repair history or searches its title directly.
 */
package com.priteno.weifang.discover;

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
 * The only constructor takes the plugin as an argument, so the fragment is built in code with its
 * plugin rather than through a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class RepairementSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout backLinear;  //返回按钮
    private ListView historyList;  //搜索历史记录列表
    /**
     * Backs the history adapter and is filled in place (clear and addAll), so the adapter keeps
     * pointing at the same list.
     */
    private List<SearchItem> historyDataList = new ArrayList<SearchItem>();  //历史记录列表数据列表
    /**
     * Blocks a second search once one has started; it is cleared again only when the fragment is
     * shown.
     */
    private boolean isSearching = false;  //是否正在搜索
    private SearchItemListAdapter historyListAdapter;  //列表数据适配器
    private LinearLayout searchLinear;
    private EditText searchTxt;  //搜索文本框
    private TextView searchTipTxt;  //搜索文本提示
    private LinearLayout searchTipLinear;

    private boolean isInit = false;  //是否初始化完成

    private DiscoverPluginI repairePlugin;

    public RepairementSearchFragment(DiscoverPluginI repairePlugin) {
        this.repairePlugin = repairePlugin;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.room_source_search_list, null);
        backLinear = (LinearLayout) mView.findViewById(R.id.top_menu_back);
        searchLinear = (LinearLayout) mView.findViewById(R.id.top_menu_search);
        searchTxt = (EditText) mView.findViewById(R.id.oc_search_edit_text);
        searchTipTxt = (TextView) mView.findViewById(R.id.search_tip_txt);
        searchTxt.setHint("维修");
        searchTipTxt.setText("输入维修内容搜索");
        historyList = (ListView) mView.findViewById(R.id.room_source_search_history_list);
        searchTipLinear = (LinearLayout) mView.findViewById(R.id.room_source_search_tip_linear);
        backLinear.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        isInit = true;

        //初始化历史数据列表
        historyListAdapter = new SearchItemListAdapter(historyDataList, getActivity());
        historyList.setAdapter(historyListAdapter);
        historyList.setOnItemClickListener(this);

        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may arrive with a null event, hence the null check before reading
                // the key code; either the send action or an Enter key triggers the search.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Text made only of whitespace counts as empty, and a search already in
                    // progress also falls through to the toast.
                    if (StringUtils.isNotBlank(searchTxt.getText().toString()) && StringUtils.isNotEmpty(searchTxt.getText().toString()) && !isSearching) {
                        startSearchRepairements();
                    } else {
                        Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the action so the editor does not handle Enter
                    // itself.
                    return true;
                }
                return false;
            }
        });

        searchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean flag) {
                // History is re-queried on every focus gain, scoped to the cookie's userId and the
                // repair search type.
                if (flag) {
                    String userId = CookieUtil.getCookieValue(getActivity(), "userId");
                    try {
                        //最多显示15条历史记录
                        List<SearchItem> searchHistoryList = repairePlugin.getDbUtils().findAll(
                                Selector.from(SearchItem.class).where("userId", "=", userId).and(WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_REPAIRE_INFO)).orderBy("saveTime", true).limit(15)
                        );
                        // When the query returns no rows, the list keeps its previous contents and
                        // visibility.
                        if (searchHistoryList != null && searchHistoryList.size() > 0) {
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

    /**
     * 启动维修搜索
     */
    private void startSearchRepairements() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
        // Set before the history row is saved and never cleared here; onHiddenChanged(false)
        // resets it.
        isSearching = true;
        String userId = CookieUtil.getCookieValue(getActivity(), "userId");
        SearchItem item = new SearchItem();
        // A fresh random id means every search adds a new row, so repeating the same term stores
        // it again.
        item.setId(UUID.randomUUID().toString());
        item.setSearchTitle(searchTxt.getText().toString());
        item.setSaveTime(System.currentTimeMillis());
        item.setType(Constants.SEARCH_TYPE.SEARCH_REPAIRE_INFO);
        item.setUserId(userId);
        try {
            // A failed save only prints the trace; the search still goes ahead with the text in
            // the box.
            repairePlugin.getDbUtils().save(item);
            String searchTitle = searchTxt.getText().toString();
            // Clearing focus runs the focus listener's lost-focus branch, which hides the history
            // list.
            searchTxt.clearFocus();
            searchTxt.setText(searchTitle);
        } catch (DbException e) {
            e.printStackTrace();
        }

        Map<String, Object> searchParam = new HashMap<String, Object>();
        // The term is read from the box again here, so this read must come before the box is
        // emptied below.
        searchParam.put("searchTitle", searchTxt.getText().toString());
        searchTxt.clearFocus();
        searchTxt.setText("");

        // The map is handed over before the close call, so it is already set when the toggle runs.
        repairePlugin.setParamMap(searchParam);
        repairePlugin.toggleRepaireSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Back closes without setting any parameter map.
        if (vId == R.id.top_menu_back) {
            repairePlugin.toggleRepaireSearchFragment(Constants.DEFAULTS.CLOSE_FRAGMENT);
        }

        if (vId == R.id.top_menu_search) {
            if (StringUtils.isNotBlank(searchTxt.getText().toString()) && StringUtils.isNotEmpty(searchTxt.getText().toString()) && !isSearching) {
                startSearchRepairements();
            } else {
                Toast.makeText(getActivity(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        TextView titleTxt = (TextView) v.findViewById(R.id.oc_search_article_title);
        // A row whose title view carries the tag "delete" is the clear-history entry; any other
        // row is a saved term.
        String delete = (String) titleTxt.getTag();
        if ("delete".equals(delete)) {  //清空历史记录操作
            try {
                String userId = CookieUtil.getCookieValue(getActivity(), "userId");
                // Deletes only this user's rows of the repair search type; history of other types
                // is kept.
                repairePlugin.getDbUtils().delete(SearchItem.class, WhereBuilder.b("type", "=", Constants.SEARCH_TYPE.SEARCH_REPAIRE_INFO).and("userId", "=", userId));
                historyDataList.clear();
                historyListAdapter.notifyDataSetChanged();
            } catch (DbException e) {
                e.printStackTrace();
            }

        } else {
            // Reuses the tapped title without saving a new history row and without setting
            // isSearching.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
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
        // Showing the fragment again re-enables searching.
        if (!hidden) {
            isSearching = false;

            ///统计页面调用
            MobclickAgent.onPageStart("RepairementSearchFragment");
        } else {
            ///统计页面调用
            MobclickAgent.onPageEnd("RepairementSearchFragment");
        }
    }
}
