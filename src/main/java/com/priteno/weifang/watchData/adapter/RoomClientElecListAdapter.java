/*
 * Binds a list of RoomClientItem records to rows of the room_client_elec_item layout, each showing
 * the client's name and round avatar. getCount and getItem read the caller's list directly, so
 * changes the caller makes to that list appear once the list view redraws. getView recycles rows
 * through a ViewHolder stored as the row's tag and loads avatars through the plugin's bitmap
 * utilities.
 */
package com.priteno.weifang.watchData.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.RoundImageView;
import com.priteno.core.utils.RoundCustomeBitmapLoadCallBack;
import com.priteno.weifang.R;
import com.priteno.weifang.roomClient.po.RoomClientItem;
import com.priteno.weifang.watchData.WatchDataPluginI;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RoomClientElecListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<RoomClientItem> clientList;
	/**
	 * Supplies the bitmap utilities used to fetch avatars; getView calls through it for every row
	 * whose item has a path.
	 */
	private WatchDataPluginI watchPlugin;
	
	public RoomClientElecListAdapter(Context mContext, List<RoomClientItem> clientList, WatchDataPluginI watchPlugin) {
		this.mContext = mContext;
		this.clientList = clientList;
		this.watchPlugin = watchPlugin;
	}
	
	@Override
	public int getCount() {
		return clientList != null ? clientList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null here, but getCount then reports zero, so no row asks for an
		// item.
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
		// Only a fresh row pays for inflation and view lookups; a recycled row reuses the holder
		// set as its tag, so every bind must overwrite each field it shows or the row keeps the
		// previous item's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.room_client_elec_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.room_client_name);
			holder.imgPb = (ProgressBar) convertView.findViewById(R.id.img_pb);
			holder.myElec = (EditText) convertView.findViewById(R.id.elec_my);
			holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.client_avatar);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A path with text is turned into a full URL and loaded with a callback that gets the
		// row's progress bar; any exception from the load is logged and the row keeps whatever
		// image it had.
		if(StringUtils.isNotBlank(roomClientItem.getPath()) && StringUtils.isNotEmpty(roomClientItem.getPath())){
			try {
				watchPlugin.getBitmapUtils().display(holder.avatarImage, Urls.getInstance().getFullUrl(roomClientItem.getPath()), new RoundCustomeBitmapLoadCallBack(holder.imgPb));
			} catch (Exception e) {
				Log.e("error", e.toString());
			}
		}else{
			// Without a path the default avatar is set, which also replaces an avatar left over
			// from a recycled row.
			holder.avatarImage.setImageResource(R.drawable.default_user_avatar);
		}
		holder.nameTxt.setText(roomClientItem.getName());
		
		return convertView;
	}
	
	private class ViewHolder{
		private TextView nameTxt;
		private EditText myElec;
		private RoundImageView avatarImage;
		private ProgressBar imgPb;
	}
	
}
