/*
 * Feeds a ListView with repair requests. Each row shows the guest name, the part to repair, a
 * tappable description that opens in a dialog, and a repaired or not-repaired label.
 * RepairementDialogBtnClick posts a record id and a numeric status to the repair-status URL
 * through the plugin's HTTP utility. When the reply reports success, it closes repairementDialog,
 * shows a toast and sends message 0 to the handler the caller passed in.
 */
package com.priteno.weifang.myroom.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.widgets.Dialog;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.RoundImageView;
import com.priteno.core.utils.EncryptUtil;
import com.priteno.weifang.R;
import com.priteno.weifang.activity.SplashActivity;
import com.priteno.weifang.myroom.MyRoomPluginI;
import com.priteno.weifang.roomClient.po.RepaireMsgItem;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RepairementMsgListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference; a null list reads as empty in getCount and getItem.
	 */
	private List<RepaireMsgItem> msgList;

	/**
	 * Closed by the status request as soon as any successful HTTP reply arrives, before that reply
	 * is checked.
	 */
	private Dialog repairementDialog;

	private MyRoomPluginI roomPlugin;

	/**
	 * Receives a message with what = 0 after each status update the server accepts.
	 */
	private Handler mHandler;


	public RepairementMsgListAdapter(Context mContext, List<RepaireMsgItem> billList, MyRoomPluginI roomPlugin, Handler mHandler) {
		this.mContext = mContext;
		this.msgList = billList;
		this.roomPlugin = roomPlugin;
		this.mHandler = mHandler;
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

		// Row ids equal positions, so they change when the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		RepaireMsgItem msgItem = (RepaireMsgItem) getItem(position);
		ViewHolder holder = null;
		// Children are looked up only for a newly inflated row; recycled rows reuse the holder
		// from the tag and are fully rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.room_client_repairement_msg_item, null);

			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.room_client_name);
			holder.equ = (TextView) convertView
			.findViewById(R.id.room_client_repaire_equ);
			holder.desc = (TextView) convertView
			.findViewById(R.id.room_client_repqire_desc);
			holder.statu = (TextView) convertView
			.findViewById(R.id.room_client_repairement_statu);
			holder.avatarImage = (RoundImageView) convertView
			.findViewById(R.id.client_avatar);
			holder.repairementBtnLinear = (LinearLayout)convertView
			.findViewById(R.id.weifang_client_reapirement_linear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StringBuffer dataValueStr = new StringBuffer();

		holder.nameTxt.setText(msgItem.getGuestName());
		holder.nameTxt.setTag(msgItem.getId());
		holder.equ.setText(msgItem.getPart());
		// The button area carries the record id as its tag.
		holder.repairementBtnLinear.setTag(msgItem.getId());

		// The description is stored as the view's tag, not written as its text, and the click
		// handler reads the tag back. A recycled row therefore opens the current item's
		// description, not the one it showed before.
		holder.desc.setTag(msgItem.getDescription());
		holder.desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String desc = (String) v.getTag();
				// Each tap builds a new dialog with the fixed heading and the description as its
				// body.
				Dialog dialog = new Dialog(mContext, "描述", desc);
				dialog.show();
			}
		});

		//1代表未修
		holder.statu.setText("1".equals(msgItem.getStatus())?"未修" : "已修");

		//设置背景颜色
		convertView.setBackgroundColor((position % 2 == 0) ? mContext.getResources()
				.getColor(R.color.color_dddddd) : mContext.getResources()
				.getColor(R.color.color_f2f2f2));

		return convertView;
	}

	private class ViewHolder {
		private TextView nameTxt;
		private RoundImageView avatarImage;
		private TextView equ;
		private TextView desc;
		private TextView statu;
		private LinearLayout repairementBtnLinear;
	}

	/**
	 * Handles a status change for one record, holding the record id and the status value to send.
	 */
	private class RepairementDialogBtnClick implements View.OnClickListener {
		private String repaireMsgId;
		private int statu;

		public RepairementDialogBtnClick(String repaireMsgId, int statu) {
			this.repaireMsgId = repaireMsgId;
			this.statu = statu;
		}

		@Override
		public void onClick(View view) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", repaireMsgId);
			// The int status goes out as decimal text, so 2 is sent as "2".
			params.addBodyParameter("status", new StringBuilder().append(statu).toString());

			roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST,
					Urls.getInstance().updateRepairementMsgStatu(),
					params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							// Dismissed before the result is checked, so the dialog closes on
							// success, on a rejected update and on an empty reply alike.
							repairementDialog.dismiss();
							// A blank reply ends with no toast, and a reply that fails JSON
							// parsing is only printed.
							if(StringUtils.isNotBlank(result)){
								try {
									JSONObject jsonObj = JSON.parseObject(result);
									if(jsonObj.getBoolean("success")){
										Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
										Message msg = new Message();
										msg.what = 0;
										// A what value of 0 is the only message this adapter sends
										// to the handler.
										mHandler.sendMessage(msg);
									} else {
										// A rejected update shows the server's msg and passes its
										// errorCode to checkReLogin with SplashActivity as the
										// target.
										Toast.makeText(mContext, "修改失败,错误原因:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
										//判断是否需要重新登陆
										roomPlugin.checkReLogin(jsonObj.getString("errorCode"), SplashActivity.class);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The dialog stays open after a transport failure, because dismissal
							// happens only in onSuccess.
							LogUtils.e(error.toString());
							LogUtils.e(msg);
							roomPlugin.showToastMsg("网络连接错误");
						}

					});
		}

	}

}
