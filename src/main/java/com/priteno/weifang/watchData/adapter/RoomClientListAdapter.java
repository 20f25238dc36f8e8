/*
 * Lists room clients as rows, each with a name, an avatar and a payer count that minus and plus
 * buttons change, and reports the running payer total to a Handler. The total lives in totalNum:
 * notifyDataSetChanged resets it to the row count and sends it, then each button press moves one
 * row's count and the total together and sends the new total. Every message has what set to
 * AVERAGE_TOTAL_WHAT and the total in arg1, so the Handler passed in must be non-null before
 * notifyDataSetChanged or any button press.
 */
package com.priteno.weifang.watchData.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.RoundImageView;
import com.priteno.core.utils.RoundCustomeBitmapLoadCallBack;
import com.priteno.weifang.R;
import com.priteno.weifang.roomClient.po.RoomClientItem;
import com.priteno.weifang.watchData.WatchDataPluginI;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RoomClientListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<RoomClientItem> clientList;
	private WatchDataPluginI watchPlugin;
	private Handler mHandler;
	private int totalNum;//当前群租中租户总数
	
	public RoomClientListAdapter(Context mContext, List<RoomClientItem> clientList, WatchDataPluginI watchPlugin, Handler mHandler) {
		this.mContext = mContext;
		this.clientList = clientList;
		this.watchPlugin = watchPlugin;
		this.mHandler = mHandler;
		
	}
	
	/**
	 * The base class is notified first, then the total is rebuilt from getCount at one payer a
	 * row; for three clients the Handler receives arg1 = 3, and earlier plus or minus presses drop
	 * out of the total.
	 */
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
		totalNum = this.getCount();
		Message message = new Message();
		message.what = Constants.HANDLER_MESSAGE_CODE.AVERAGE_TOTAL_WHAT;
		message.arg1 = totalNum;
		mHandler.sendMessage(message);
	}
	
	@Override
	public int getCount() {
		return clientList != null ? clientList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return clientList != null ? clientList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomClientItem roomClientItem = (RoomClientItem) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.room_client_num_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.room_client_name);
			holder.minuBtn = (ImageView) convertView.findViewById(R.id.minu_btn);
			holder.plusBtn = (ImageView) convertView.findViewById(R.id.plus_btn);
			holder.imgPb = (ProgressBar) convertView.findViewById(R.id.img_pb);
			holder.numTxt = (TextView) convertView.findViewById(R.id.room_client_num);
			holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.client_avatar);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Avatar loading matches the electricity list: a path with text is loaded as a full URL
		// with the row's progress bar, failures are logged, and no path gives the default avatar.
		if(StringUtils.isNotBlank(roomClientItem.getPath()) && StringUtils.isNotEmpty(roomClientItem.getPath())){
			try {
				watchPlugin.getBitmapUtils().display(holder.avatarImage, Urls.getInstance().getFullUrl(roomClientItem.getPath()), new RoundCustomeBitmapLoadCallBack(holder.imgPb));
			} catch (Exception e) {
				Log.e("error", e.toString());
			}
		}else{
			holder.avatarImage.setImageResource(R.drawable.default_user_avatar);
		}
		holder.nameTxt.setText(roomClientItem.getName());
		// A bound row starts at one payer, as notifyDataSetChanged counts one a row in the total.
		holder.numTxt.setText("1");
		
		// Each button carries the row's count view as its tag, so the click handler reads and
		// updates that row's own count through the clicked view.
		holder.minuBtn.setTag(holder.numTxt);
		holder.plusBtn.setTag(holder.numTxt);
		holder.minuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView numV = (TextView) v.getTag();
				int num = Integer.parseInt(numV.getText().toString());
				// The count stays at least one: with three rows, a plus on one row sends 4 and
				// shows 2, a minus then sends 3 and shows 1, and a further minus only shows a
				// toast saying the payer count must be at least one, sending nothing.
				if(num > 1){
					Message message = new Message();
					message.what = Constants.HANDLER_MESSAGE_CODE.AVERAGE_TOTAL_WHAT;
					message.arg1 = --totalNum;
					numV.setText(new StringBuilder().append(--num).toString());
					mHandler.sendMessage(message);
				}else{
					Toast.makeText(mContext, "缴费人数最少为一人", Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.plusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView numV = (TextView) v.getTag();
				// The plus side has no upper limit; the count is parsed back from the view's text,
				// so that text must hold only digits.
				int num = Integer.parseInt(numV.getText().toString());
				Message message = new Message();
				message.what = Constants.HANDLER_MESSAGE_CODE.AVERAGE_TOTAL_WHAT;
				message.arg1 = ++totalNum;
				numV.setText(new StringBuilder().append(++num).toString());
				mHandler.sendMessage(message);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		private TextView nameTxt;
		private TextView numTxt;
		private ImageView minuBtn;
		private ImageView plusBtn;
		private RoundImageView avatarImage;
		private ProgressBar imgPb;
	}
	
}
