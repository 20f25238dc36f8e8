/*
 * Shows rental messages as a read-only list: each row gets the guest name, with the guest id as
 * its tag, and the start time text as given, on alternating background colours. The caller's list
 * is read live, and a null list shows as empty.
 */
package com.priteno.weifang.roomClient.adapter;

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

/**
 * 
 * 租房消息Item 适配器
 */
public class RentMsgListAdapter extends BaseAdapter {
	private List<RentMsgItem> msgList;
	private Context mContext;
    
    /**
     * Keeps the caller's list itself, so later changes to it show once the adapter is told its
     * data changed.
     */
    public RentMsgListAdapter(Context mContext, List<RentMsgItem> billList) {
		this.mContext = mContext;
		this.msgList = billList;
	}


	@Override
	public int getCount() {
		return msgList != null? msgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msgList != null ? msgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        final RentMsgItem msgItem = (RentMsgItem)getItem(position);
		if (convertView == null) { 
			// New rows inflate the rent layout once and keep their views in a ViewHolder tag for
			// reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.room_client_rent_msg_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.room_client_name);
			holder.rentTime = (TextView) convertView.findViewById(R.id.rent_time);
			holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.client_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringBuffer sb = new StringBuffer();
		holder.nameTxt.setText(msgItem.getGuestName());
		holder.nameTxt.setTag(msgItem.getGuestId());
		// The start time is shown unformatted, unlike the fee lists' month periods.
		holder.rentTime.setText(msgItem.getStartTime());
		//设置item 颜色
		convertView.setBackgroundColor(position%2 == 0 ?  mContext.getResources().getColor(R.color.color_dddddd) : mContext.getResources().getColor(R.color.color_f2f2f2) );
		return convertView;
	}
	private class ViewHolder {
		private TextView nameTxt;
		private RoundImageView avatarImage;
		private TextView rentTime;
	}
}
