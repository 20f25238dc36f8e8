/*
 * Binds repair request messages to list rows and lets the user change a message's repair status
 * from its row. getView fills each row with the guest name, part, description and status, and
 * stores the message id on the row's button area. Tapping that area opens a dialog: its accept
 * button sends status 2 and its cancel button sends status 1, each through a
 * RepairementDialogBtnClick that POSTs the id and status via the plugin's HttpUtils. The reply is
 * Base64-decoded and parsed as JSON. On success the adapter shows a toast and sends what=0 to the
 * caller's Handler; otherwise it shows the server's msg and passes errorCode to the plugin's
 * checkReLogin. The repairementDialog field holds the dialog opened last, so the request callback
 * can dismiss it.
 */
package com.priteno.weifang.roomClient.adapter;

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
import com.priteno.weifang.roomClient.RoomClientPluginI;
import com.priteno.weifang.roomClient.po.RepaireMsgItem;
import com.priteno.xutils.exception.HttpException;
import com.priteno.xutils.http.RequestParams;
import com.priteno.xutils.http.ResponseInfo;
import com.priteno.xutils.http.callback.RequestCallBack;
import com.priteno.xutils.http.client.HttpRequest;
import com.priteno.xutils.util.LogUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 报修申请Adapter
 *
 */
public class RepairementMsgListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference; getCount and getItem read the live list, and a null list reads as no
	 * rows.
	 */
	private List<RepaireMsgItem> msgList;
	private RoomClientPluginI roomPlugin;
	/**
	 * Supplied by the owner of the list; it receives what=0 after a status change succeeds.
	 */
	private Handler mHandler;
	public RepairementMsgListAdapter(Context mContext,
			List<RepaireMsgItem> billList,RoomClientPluginI roomPlugin,Handler mHandler) {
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
		// The id is the row position, so it follows the list order, not the message.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final RepaireMsgItem msgItem = (RepaireMsgItem)getItem(position);
		ViewHolder holder = null;
		// Inflate only when there is no recycled row; a recycled row carries its ViewHolder in its
		// tag, so every bound field has to be rewritten on each call or the previous row's data
		// stays on screen.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.room_client_repairement_msg_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.room_client_name);
			holder.equ = (TextView) convertView.findViewById(R.id.room_client_repaire_equ);
			holder.desc = (TextView) convertView.findViewById(R.id.room_client_repqire_desc);
			holder.statu = (TextView) convertView.findViewById(R.id.room_client_repairement_statu);
			holder.avatarImage = (RoundImageView) convertView
					.findViewById(R.id.client_avatar);
			holder.repairementBtnLinear = (LinearLayout) convertView
					.findViewById(R.id.weifang_client_reapirement_linear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringBuffer addressText = new StringBuffer();
		holder.nameTxt.setText(msgItem.getGuestName());
		// The tenant's id, which the message list opens the tenant page with.
		holder.nameTxt.setTag(msgItem.getGuestId());
		holder.equ.setText(msgItem.getPart());
		// The message id goes on the button area and is read back from the view in onClick, so the
		// request uses the message currently bound to that row.
		holder.repairementBtnLinear.setTag(msgItem.getId());
		// The full description is kept as the tag so that tapping it can show the text in a
		// dialog.
		holder.desc.setTag(msgItem.getDescription());
		holder.repairementBtnLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the shared field rather than a local, because the request callback
				// dismisses it; a second tap replaces the reference with the newer dialog.
				repairementDialog = new Dialog(mContext, "提示", "修改维修状态");
				final String repaireMsgId = (String) v.getTag();
				repairementDialog.show();
				// Accept sends status 2 ("已修") and cancel sends status 1 ("未修"), matching how
				// status "1" is displayed below.
				repairementDialog.setOnAcceptButtonClickListener(new RepairementDialogBtnClick(repaireMsgId, 2));
				repairementDialog.setOnCancelButtonClickListener(new RepairementDialogBtnClick(repaireMsgId, 1));
				repairementDialog.setAcceptBtnText("已修");
				repairementDialog.setCancelBtnText("未修");
			}
		});
		
		holder.desc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String desc = (String) v.getTag();
				Dialog dialog = new Dialog(mContext, "描述", desc);
				dialog.show();
				
			}
		});
		// Only the string "1" shows "未修"; any other value, including null, shows "已修".
		holder.statu.setText("1".equals(msgItem.getStatus())?"未修":"已修");
		// Rows alternate backgrounds: even positions such as 0 and 2 get color_dddddd, odd
		// positions such as 1 and 3 get color_f2f2f2.
		convertView.setBackgroundColor(position % 2 == 0 ? mContext
				.getResources().getColor(R.color.color_dddddd) : mContext
				.getResources().getColor(R.color.color_f2f2f2));
		return convertView;
	}
	private Dialog repairementDialog;
	/**
	 * One listener per dialog button, bound to a fixed message id and a target status, which it
	 * sends as form body parameters.
	 */
	private class RepairementDialogBtnClick implements View.OnClickListener{
		private String repaireMsgId;
		private int statu;
		
		public RepairementDialogBtnClick(String repaireMsgId,int statu){
			this.repaireMsgId = repaireMsgId;
			this.statu = statu;
		}
		
		@Override
		public void onClick(View arg0) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", repaireMsgId);
			// The status goes out as its decimal text, so 2 becomes "2".
			params.addBodyParameter("status", statu+"");
			roomPlugin.getHttpUtils().send(HttpRequest.HttpMethod.POST, Urls.getInstance().updateRepairementMsgStatu(), params,
					new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The response body is Base64 text and has to be decoded before it can
							// be parsed as JSON.
							String result = EncryptUtil.decryptBASE64(responseInfo.result);
							// The dialog closes before the result is checked, so it also closes
							// when the decoded result is blank or invalid.
							repairementDialog.dismiss();
							if (StringUtils.isNotBlank(result)) {
								try {
									JSONObject jsonObj = JSON.parseObject(result);
									if (jsonObj.getBoolean("success")) {
										Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
										Message msg = new Message();
										msg.what = 0;
										// what=0 is the only signal the Handler gets that a status
										// changed.
										mHandler.sendMessage(msg);
									} else {
										Toast.makeText(mContext, "修改失败,错误原因:"	+ jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
										roomPlugin.checkReLogin(
												jsonObj.getString("errorCode"),
												SplashActivity.class);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							// On a network failure the dialog is not dismissed, so the user can
							// try again or cancel it.
							LogUtils.e(error.toString());
							LogUtils.e(msg);
							roomPlugin.showToastMsg("网络连接错误");
						}
					});
		}
		
	}
	/**
	 * Caches the child views of one row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView nameTxt;
		
		private TextView equ;
		private TextView desc;
		private TextView statu;
		private RoundImageView avatarImage;
		private LinearLayout repairementBtnLinear;
	}

}
