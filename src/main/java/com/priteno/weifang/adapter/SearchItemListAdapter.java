/*
 * Backs the search-history list: every stored SearchItem gets a left-aligned row with its title,
 * and one extra centred row follows them. That extra row reads as an empty-history notice when
 * there is no history, or as a clear-history entry tagged "delete" when there is. Click code can
 * tell the clear entry apart by that tag.
 */
package com.priteno.weifang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteno.core.db.po.SearchItem;
import com.priteno.weifang.R;

import java.util.List;

/**
 * <p>Description: [搜索ITEM] </p>
 */
public class SearchItemListAdapter extends BaseAdapter{

	private Context mContext;
	private List<SearchItem> searchList;
	
	public SearchItemListAdapter(List<SearchItem> d,Context c){
		this.mContext=c;
		this.searchList=d;
	}
	
	// one extra row at the end for the "no history" / "clear history" entry
	@Override
	public int getCount() {
		return searchList!=null?searchList.size()+1:1;
	}

	@Override
	public Object getItem(int position) {
		// The position equal to the list size is the extra row and has no item, so it returns
		// null; with 3 items, positions 0 to 2 return items and position 3 returns null.
		return searchList!=null&&searchList.size()!=position?searchList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item,null);
			viewHolder = new ViewHolder();
			viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.oc_search_article_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// a recycled row may still carry the "delete" tag of the clear entry
		viewHolder.titleTxt.setTag(null);
		// Rows below the list size show item titles; the last row, or the only row when the list
		// is null, falls to the else branch.
		if(searchList!=null&&position!=searchList.size()){
			SearchItem item=(SearchItem)getItem(position);
			viewHolder.titleTxt.setGravity(Gravity.LEFT);
		    viewHolder.titleTxt.setText(item.getSearchTitle());
		}else{
			viewHolder.titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			// An empty or null list gives the untagged notice text; a non-empty list gives the
			// clear entry and the only "delete" tag this adapter sets.
			if(searchList==null||searchList.size()==0){
				viewHolder.titleTxt.setText("暂无搜索记录");
			}else{
			    viewHolder.titleTxt.setText("清除搜索记录");
			    viewHolder.titleTxt.setTag("delete");
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		private TextView titleTxt;
	}

}
