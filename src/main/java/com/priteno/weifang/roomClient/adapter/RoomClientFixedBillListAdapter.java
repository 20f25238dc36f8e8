/*
 * Binds fixed-cost bill items to rows of room_client_bill_item, the same layout the shared-cost
 * adapter uses. Each row shows a fixed title, the amounts due, paid and still owed, an address,
 * and the landlord. The date field shows a month range that getDatePeriodValue builds from the
 * bill's start and end times. That method reads each time as yyyy-MM-dd and writes a range whose
 * form depends on whether both dates fall in the same year. Rows are recycled through a ViewHolder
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
import com.priteno.weifang.roomClient.po.RoomClientFixedBillItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 固定费用列表Adapter
 *
 */
public class RoomClientFixedBillListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference; a null list reads as no rows.
	 */
	private List<RoomClientFixedBillItem> billList;
	
	public RoomClientFixedBillListAdapter(Context mContext,
			List<RoomClientFixedBillItem> billList) {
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
		// The id is the row position; the bill id lives in the title's tag.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final RoomClientFixedBillItem billItem = (RoomClientFixedBillItem)getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Only a new row is inflated; a recycled row brings its ViewHolder in its tag.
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
		holder.nameTxt.setText("固定费用账单");
		holder.nameTxt.setTag(billItem.getId());
		holder.shouldPay.setText(billItem.getShouldPay());
		holder.paidMoney.setText(billItem.getActualPay());
		holder.needToPayMoney.setText(billItem.getNeedPay());
		// The period replaces the raw times; an empty string comes back when either time cannot be
		// read.
		holder.billEndTime.setText(getDatePeriodValue(billItem.getStartTime(), billItem.getEndTime()));
		// Built the same way as in the shared-cost list: name, building + "栋", unit + "单元", number
		// + "室".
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
	 * Caches the text views of one bill row.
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
	/**
	 * 把日期转换成文字
	 * @param startTimeStr
	 * @param endTimeStr
	 */
	private String getDatePeriodValue(String startTimeStr,String endTimeStr){
		StringBuffer sb = new StringBuffer();
		// SimpleDateFormat.parse reads from the start of the text and ignores the rest, so a value
		// with a trailing time of day still parses.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null;
		Date endDate = null;
		try {
			// The NullPointerException is caught so that a null string leaves the date null
			// instead of failing the row.
			startDate = formatter.parse(startTimeStr);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		try {
			endDate = formatter.parse(endTimeStr);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		// only the date part is read, and a time that is missing or unreadable gives no period
		if (startDate == null || endDate == null) {
			return "";
		}
		// Calendar.getInstance uses the device's default time zone, the same one the formatter
		// parsed in.
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		// Same year: year/startMonth-endMonth月. Calendar.MONTH counts from 0, hence the +1; start
		// in month 3 and end in month 5 of year Y gives "Y/3-5月".
		if(startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)){
			sb.append(startCal.get(Calendar.YEAR)).append("/")
			.append(startCal.get(Calendar.MONTH)+1).append("-")
			.append(endCal.get(Calendar.MONTH)+1).append("月");
		}else{
			// Different years: both years are written, so start month 11 of year Y and end month 2
			// of year Y+1 gives "Y/11-(Y+1)/2月".
			sb.append(startCal.get(Calendar.YEAR)).append("/")
			.append(startCal.get(Calendar.MONTH)+1).append("-")
			.append(endCal.get(Calendar.YEAR)).append("/")
			.append(endCal.get(Calendar.MONTH)+1).append("月");
		}
		return sb.toString();
	}
	

}
