/*
 * Binds shared-cost bill items to rows of room_client_bill_item. Each row shows a fixed title, the
 * amounts due, paid and still owed, the bill's add time, an address built from the room source
 * name, building, unit and number, and the landlord's name. Rows are recycled through a ViewHolder
 * and given alternating backgrounds.
 */
package com.priteno.weifang.roomClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteno.weifang.R;
import com.priteno.weifang.roomClient.po.RoomClientAverageBillItem;

import java.util.List;

/**
 * 均摊费用账单列表Adapter
 *
 */
public class RoomClientAverageBillListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference; a null list reads as no rows in getCount and getItem.
	 */
	private List<RoomClientAverageBillItem> billList;
	
	public RoomClientAverageBillListAdapter(Context mContext,
			List<RoomClientAverageBillItem> billList) {
		this.mContext = mContext;
		this.billList = billList;
	}

	@Override
	public int getCount() {
		return billList != null ? billList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return billList != null ? billList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the row position, not the bill id; the bill id is kept as a tag on the title
		// instead.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final RoomClientAverageBillItem billItem = (RoomClientAverageBillItem)getItem(position);
		ViewHolder holder = null;
		// Inflate and look up the views only for a new row; a recycled row reuses the ViewHolder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.room_client_bill_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.room_client_bill_name);
			holder.billEndTime = (TextView) convertView.findViewById(R.id.room_bill_end_time);
			holder.shouldPay = (TextView) convertView.findViewById(R.id.should_to_pay_money);
			holder.paidMoney = (TextView) convertView.findViewById(R.id.paid_money);
			holder.needToPayMoney = (TextView) convertView.findViewById(R.id.need_to_pay_money);
			holder.address = (TextView) convertView.findViewById(R.id.room_source_address);
			holder.landlord = (TextView) convertView.findViewById(R.id.room_source_landlord);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringBuffer addressText = new StringBuffer();
		holder.nameTxt.setText("均摊费用账单");
		// The bill id is stored on the title view so code holding the view can find the bill.
		holder.nameTxt.setTag(billItem.getId());
		holder.shouldPay.setText(billItem.getShouldPay());
		holder.paidMoney.setText(billItem.getActualPay());
		holder.needToPayMoney.setText(billItem.getNeedPay());
		// The add time is shown as received, with no formatting.
		holder.billEndTime.setText(billItem.getAddTime());
		// For example, name "A", building "3", unit "2" and number "101" give "A3栋2单元101室"; a null
		// part is concatenated as the text "null".
		String address = billItem.getSrcName()+billItem.getBuilding()+"栋"+billItem.getUnit()+"单元"+billItem.getNo()+"室";
		holder.address.setText(address);
		holder.landlord.setText(billItem.getOwnName());
		// Even positions get color_dddddd and odd positions get color_f2f2f2.
		convertView.setBackgroundColor(position % 2 == 0 ? mContext
				.getResources().getColor(R.color.color_dddddd) : mContext
				.getResources().getColor(R.color.color_f2f2f2));
		return convertView;
	}

	/**
	 * Caches the seven text views of one bill row.
	 */
	private class ViewHolder {
		private TextView nameTxt;
		
		private TextView shouldPay;
		private TextView paidMoney;
		private TextView needToPayMoney;
		private TextView billEndTime;
		private TextView address;
		private TextView landlord;
	}

}
