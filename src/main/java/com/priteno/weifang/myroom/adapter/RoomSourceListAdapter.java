/*
 * Binds a list of guest room source items to list rows, reusing rows through a view holder.
 * getCount and getItem read the list passed to the constructor. getView fills four text views per
 * row from the item at that position and shades the rows in alternating colors. The adapter stores
 * the caller's list reference, so a caller that changes the list must call notifyDataSetChanged
 * before the rows will reflect it.
 */
package com.priteno.weifang.myroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteno.weifang.R;
import com.priteno.weifang.myroom.po.GuestRoomSourceItem;

import java.util.List;

public class RoomSourceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GuestRoomSourceItem> roomSourceList;

	public RoomSourceListAdapter(Context mContext,
			List<GuestRoomSourceItem> roomSourceList) {
		this.mContext = mContext;
		this.roomSourceList = roomSourceList;
	}

	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem's null branch
		// is not reached through getView.
		return roomSourceList != null ? roomSourceList.size() : 0;
	}

	public Object getItem(int position) {
		return roomSourceList != null ? this.roomSourceList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GuestRoomSourceItem roomSourceItem = (GuestRoomSourceItem) getItem(position);
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. The holder is stored as the
		// row's tag so that later binds skip the four findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.room_source_item01, null);
			holder = new ViewHolder();
			holder.nameTxt = ((TextView) convertView.findViewById(R.id.room_source_name));
			holder.noTxt = ((TextView) convertView.findViewById(R.id.room_source_no));
			holder.roomSize = ((TextView) convertView.findViewById(R.id.room_source_condition));
			holder.roomName=((TextView) convertView.findViewById(R.id.room_source_size_name));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Three ids are stored as view tags: the item id on the name, the guest id on the room
		// name and the user id on the size text.
		holder.nameTxt.setTag(roomSourceItem.getId());
		holder.nameTxt.setText(roomSourceItem.getName());
		StringBuffer addressText=new StringBuffer();
		// The address is built as building, suffix, unit, suffix, then number; building 3, unit 2
		// and number 101 produce 3栋2单元101.
		addressText.append( new StringBuilder(String.valueOf(roomSourceItem.getBuilding())).append("栋").toString())
				.append( new StringBuilder(String.valueOf(roomSourceItem.getUnit())).append("单元").toString()).append(roomSourceItem.getNo());
		holder.noTxt.setText(addressText.toString());
		
		StringBuffer roomSizeTxt=new StringBuffer();
		// The size text uses the same pattern: 2 rooms, 1 hall and 1 toilet produce 2室1厅1卫.
		roomSizeTxt.append(new StringBuilder(String.valueOf(roomSourceItem.getRoom())).append("室").toString()).append(roomSourceItem.getHall()).append("厅")
				.append(roomSourceItem.getToilet()).append("卫");
		
		holder.roomName.setText(roomSourceItem.getRoomName());
		holder.roomName.setTag(roomSourceItem.getGuestId());
		holder.roomSize.setText(roomSizeTxt.toString());
		holder.roomSize.setTag(roomSourceItem.getUserId());
		
		// Even positions (0, 2, ...) get color_dddddd and odd positions get color_f2f2f2. The
		// color is set on every bind because a recycled row keeps the color of its previous
		// position.
		if (position % 2 == 0)
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_dddddd));
		else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f2f2f2));
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView nameTxt;
		private TextView noTxt;
		private TextView roomSize;
		private TextView roomName;
	}
}
