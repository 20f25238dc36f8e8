/*
 * Turns a list of RoomItem into rows that show the room name and keep the room id as the name
 * view's tag. Rows alternate between two background colours by position. The list is held by
 * reference, so changes to it appear after the adapter is notified.
 */
package com.priteno.weifang.roomClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteno.weifang.R;
import com.priteno.weifang.roomClient.po.RoomItem;

import java.util.List;

/**
 * 房源下的房间列表Adapter
 *
 */
public class RoomListAdapter extends BaseAdapter {

	private Context mContext;
	private List<RoomItem> roomList;

	public RoomListAdapter(Context mContext, List<RoomItem> roomList) {
		this.mContext = mContext;
		this.roomList = roomList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are never called for it.
		return roomList != null ? roomList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return roomList != null ? roomList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position; the room id is read from the view tag instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomItem roomItem = (RoomItem) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.room_item, null);
		}
		// 房间id放在房间名的tag上, 选中时读取
		TextView nameTxt = (TextView) convertView.findViewById(R.id.room_name);
		nameTxt.setText(roomItem.getName());
		nameTxt.setTag(roomItem.getId());
		// Example: positions 0 and 2 get color_dddddd and position 1 gets color_f2f2f2. A recycled
		// view is always repainted, so it keeps no old colour.
		convertView.setBackgroundColor(position % 2 == 0 ? mContext.getResources().getColor(R.color.color_dddddd)
				: mContext.getResources().getColor(R.color.color_f2f2f2));
		return convertView;
	}

}
