/*
 * Binds RoomSourceItem records to rows showing the room's name, an address line and a room layout
 * line, on alternating background colours. Rows are recycled through a ViewHolder tag and every
 * view is rewritten on each bind.
 */
package com.priteno.weifang.watchData.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteno.weifang.R;
import com.priteno.weifang.roomSource.po.RoomSourceItem;

import java.util.List;

public class RoomSourceListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<RoomSourceItem> roomSourceList;
	
	public RoomSourceListAdapter(Context mContext, List<RoomSourceItem> roomSourceList) {
		this.mContext = mContext;
		this.roomSourceList = roomSourceList;
	}
	
	@Override
	public int getCount() {
		return roomSourceList != null ? roomSourceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return roomSourceList != null ? roomSourceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomSourceItem roomSourceItem = (RoomSourceItem) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.room_source_item02, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.room_source_name);
			holder.noTxt = (TextView) convertView.findViewById(R.id.room_source_no);
			holder.roomSize = (TextView) convertView.findViewById(R.id.room_source_condition);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name view carries the item's id as its tag, so code holding the row's views can
		// recover which room it shows.
		holder.nameTxt.setTag(roomSourceItem.getId());
		holder.nameTxt.setText(roomSourceItem.getName());
		
		StringBuffer addressText = new StringBuffer();
		// The address joins building, unit and number with their Chinese unit words: building 3,
		// unit 2, number 301 gives 3栋2单元301.
		addressText.append(roomSourceItem.getBuilding()+"栋").append(roomSourceItem.getUnit()+"单元").append(roomSourceItem.getNo());
		holder.noTxt.setText(addressText.toString());
		
		StringBuffer roomSizeTxt = new StringBuffer();
		// Room, hall and toilet counts become a layout string such as 2室1厅1卫 for two rooms, one
		// hall and one toilet.
		roomSizeTxt.append(roomSourceItem.getRoom()+"室").append(roomSourceItem.getHall()).append("厅").append(roomSourceItem.getToilet()).append("卫");
		holder.roomSize.setText(roomSizeTxt.toString());
		
		// Even positions get color_dddddd and odd ones color_f2f2f2; setting it on every bind
		// keeps a recycled row from carrying the colour of its old position.
		convertView.setBackgroundColor(position%2 == 0 ? mContext.getResources().getColor(R.color.color_dddddd) : mContext.getResources().getColor(R.color.color_f2f2f2));
		
		return convertView;
	}
	
	private class ViewHolder{
		private TextView nameTxt;
		private TextView noTxt;
		private TextView roomSize;
	}
}
