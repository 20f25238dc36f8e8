/*
 * Backs a drop-down menu list: each row is built from one map in the supplied list, with its
 * "title" string placed in a text view and its "icon" value used as an image resource id. Inflated
 * rows keep their looked-up views in a ViewHolder tag, so a recycled row only has its text and
 * image reset.
 */
package com.priteno.weifang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteno.weifang.R;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: [菜单下拉adapter] </p>
 */
public class DropdownListAdapter extends BaseAdapter{

	private Context mContext;
	private List<Map<String,Object>> dropdownList;
	
	public DropdownListAdapter(Context mContext,List<Map<String,Object>> dropdownList){
		this.mContext=mContext;
		this.dropdownList=dropdownList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return dropdownList!=null?dropdownList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dropdownList!=null?dropdownList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each map must hold a String under "title" and an Integer resource id under "icon"; if
		// the icon value is null, unboxing it in setImageResource throws.
		Map<String,Object> dropdownItem = (Map<String,Object>)getItem(position);
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dropdown_item,null);
			viewHolder = new ViewHolder();
			viewHolder.menuTitle = (TextView) convertView.findViewById(R.id.drop_down_title);
			viewHolder.menuIcon = (ImageView) convertView.findViewById(R.id.drop_down_icon);
			// Storing the holder on the row lets later recycled calls skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.menuTitle.setText((String) dropdownItem.get("title"));
		viewHolder.menuIcon.setImageResource((Integer) dropdownItem.get("icon"));		
		return convertView;
	}
	
	private class ViewHolder{
		private TextView menuTitle;
		private ImageView menuIcon;
	}

}
