/*
 * Feeds a ListView with unpaid averaged-fee records. Each row shows the guest name, the amount
 * owed, a year and month taken from the record's add time and a fixed category label. Rows are
 * recycled through a ViewHolder stored on the row view. DialogBtnClick posts a record id and the
 * text typed into inputDialog to the averaged-fee update URL through the plugin's HTTP utility,
 * and shows the decoded JSON outcome as a toast.
 */
package com.priteno.weifang.myroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.widgets.DialogInput;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.RoundImageView;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.myroom.MyRoomPluginI;
import com.priteno.weifang.roomClient.po.AverageFeeMsgItem;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NeedPayMsgListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied; a null list reads as empty in getCount and getItem.
	 */
	private List<AverageFeeMsgItem> msgList;

	private DialogInput inputDialog;

	/**
	 * Provides the HTTP utility, the re-login check and the toast display used by DialogBtnClick.
	 */
	private MyRoomPluginI roomPlugin;


	public NeedPayMsgListAdapter(Context mContext, List<AverageFeeMsgItem> billList, MyRoomPluginI roomPlugin) {
		this.mContext = mContext;
		this.msgList = billList;
		this.roomPlugin = roomPlugin;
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

		// The position doubles as the row id, so ids shift when items are inserted or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		AverageFeeMsgItem msgItem = (AverageFeeMsgItem) getItem(position);
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated. Recycled rows reuse the
		// tagged holder, so each displayed field is rewritten below on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.room_client_need_pay_msg_item, null);

			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.room_client_name);
			holder.needPayMoneyValue = (TextView) convertView
			.findViewById(R.id.need_pay_money_value);
			holder.avatarImage = (RoundImageView) convertView
			.findViewById(R.id.client_avatar);
			holder.dateValueTxt = (TextView) convertView.findViewById(R.id.date_value);
			holder.bujiaoImageBtn = (ImageView) convertView.findViewById(R.id.bujiao_btn);
			holder.typeDescTxt = (TextView) convertView.findViewById(R.id.need_pay_type_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StringBuffer dataValueStr = new StringBuffer();

		holder.nameTxt.setText(msgItem.getGuestName());
		// The record id rides on both the name view and the button as a tag, independent of the
		// row's position.
		holder.nameTxt.setTag(msgItem.getId());
		
		
		holder.needPayMoneyValue.setText(msgItem.getNeedPay());
		
		//设置账单日期
		holder.dateValueTxt.setText(getDatePeriodValue(msgItem.getAddTime()));
		
		//设置账单类别
		holder.typeDescTxt.setText("均摊费用欠");
		
		holder.bujiaoImageBtn.setTag(msgItem.getId());
		
		// Reset to hidden on every bind, so a recycled row cannot carry the button over.
		holder.bujiaoImageBtn.setVisibility(View.GONE);
		
		//设置背景颜色
		convertView.setBackgroundColor((position % 2 == 0) ? mContext.getResources()
				.getColor(R.color.color_dddddd) : mContext.getResources()
				.getColor(R.color.color_f2f2f2));

		return convertView;
	}

	private class ViewHolder {
		private TextView nameTxt;
		private RoundImageView avatarImage;
		private TextView needPayMoneyValue;
		private TextView dateValueTxt;
		private ImageView bujiaoImageBtn;
		private TextView typeDescTxt;
	}



	/**
	 * Formats one yyyy-MM-dd string as year plus one-based month: a time in July of year Y gives
	 * "Y/7月". There is a single time and no end date, so no range is built.
	 */
	private String getDatePeriodValue(String startTimeStr){

		StringBuffer sb = new StringBuffer();
		// The default lenient parsing rolls overflowing fields into the next unit, for example
		// month 13 into January of the next year.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null;
		try {
			startDate = formatter.parse(startTimeStr);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		// only the date part is read, and a time that is missing or unreadable gives no period
		if (startDate == null) {
			return "";
		}
		// The Calendar and the formatter share the default time zone, so the year and month read
		// back are those of the parsed text.
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		sb.append(startCal.get(Calendar.YEAR))
		.append("/")
		.append(startCal.get(Calendar.MONTH)+1)
		.append("月");

		return sb.toString();
	}

	private class DialogBtnClick implements View.OnClickListener {
		/**
		 * Id of the record to update, filled from the constructor parameter named clientId.
		 */
		private String billId;

		public DialogBtnClick(String clientId) {
			billId = clientId;
		}

		@Override
		public void onClick(View view) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", billId);
			// actualPay is whatever the input dialog holds when the button is clicked.
			params.addBodyParameter("actualPay", inputDialog.getDialogInputText());

			roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST,
					Urls.getInstance().updateAverageFee(),
					params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// The reply is Base64-decoded first, and a blank result yields only a
							// generic failure toast.
							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							if(StringUtils.isNotBlank(result)){
								JSONObject jsonObj = JSON.parseObject(result);
								if(jsonObj.getBoolean("success")){
									Toast.makeText(mContext, "更新均摊费用成功", Toast.LENGTH_SHORT).show();
								} else {
									// A false success flag shows the server's msg and passes its
									// errorCode to checkReLogin, with SplashActivity as the screen
									// to return to.
									Toast.makeText(mContext, "更新均摊费用失败,错误原因:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
									//判断是否需要重新登陆
									roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
								}
							} else {
								Toast.makeText(mContext, "更新均摊费用失败", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network-level failures are logged and reported as a connection
							// error, with no reply parsed.
							LogUtils.e(error.toString());
							LogUtils.e(msg);
							roomPlugin.showToastMsg("网络连接错误");

						}

					});
			// Runs right after the send call, outside the callbacks, so the dialog closes
			// regardless of the reply.
			inputDialog.dismiss();
		
		}

	}

}
