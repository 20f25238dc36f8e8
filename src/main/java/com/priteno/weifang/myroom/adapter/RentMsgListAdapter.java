/*
 * Feeds a ListView with rent records. Each row shows the guest name and the start time string as
 * received, and keeps the record id on the name view's tag. Rows are recycled through a ViewHolder
 * stored on the row view and alternate between two background colours by position.
 */
package com.priteno.weifang.myroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteno.core.ui.widget.RoundImageView;
import com.priteno.weifang.R;
import com.priteno.weifang.roomClient.po.RentMsgItem;

import java.util.List;

public class RentMsgListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference; a null list counts as empty.
	 */
	private List<RentMsgItem> msgList;

	public RentMsgListAdapter(Context mContext, List<RentMsgItem> billList) {
		this.mContext = mContext;
		this.msgList = billList;
	}

	@Override
	public int getCount() {

		return msgList != null ? msgList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {

		return msgList != null ? msgList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {

		// The position serves as the row id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		RentMsgItem msgItem = (RentMsgItem) getItem(position);
		ViewHolder holder = null;
		// Only a newly inflated row looks up its children. Recycled rows reuse the holder from the
		// tag, so each bound field is reset on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.room_client_rent_msg_item, null);

			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.room_client_name);
			holder.rentTime = (TextView) convertView
			.findViewById(R.id.rent_time);
			holder.avatarImage = (RoundImageView) convertView
			.findViewById(R.id.client_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StringBuffer dataValueStr = new StringBuffer();

		holder.nameTxt.setText(msgItem.getGuestName());
		holder.nameTxt.setTag(msgItem.getId());
		// Shown exactly as received, with no date parsing or formatting.
		holder.rentTime.setText(msgItem.getStartTime());

		//设置背景颜色
		convertView.setBackgroundColor((position % 2 == 0) ? mContext.getResources()
				.getColor(R.color.color_dddddd) : mContext.getResources()
				.getColor(R.color.color_f2f2f2));

		return convertView;
	}

	private class ViewHolder {
		private TextView nameTxt;
		private RoundImageView avatarImage;
		private TextView rentTime;
	}

}
