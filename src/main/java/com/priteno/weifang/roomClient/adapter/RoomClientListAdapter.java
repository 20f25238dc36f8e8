/*
 * Binds tenant items to rows of room_client_item and opens a tenant's latest bill from the row.
 * Each row shows the tenant's name, the room source name, the rented room's name and an address of
 * building, unit and number. The avatar is loaded through the plugin's BitmapUtils when the item
 * has a path and is set to a default drawable otherwise. Tapping the bill area reads the
 * RoomClientItem stored in its tag. It puts the tenant id, source id and tenant name into a map on
 * the plugin and then asks the plugin to open the latest-bill fragment. The plugin is the shared
 * link that supplies the image loader and takes the parameters and the fragment toggle.
 */
package com.priteno.weifang.roomClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteno.core.configs.Constants;
import com.priteno.core.configs.Urls;
import com.priteno.core.ui.widget.RoundImageView;
import com.priteno.core.utils.RoundCustomeBitmapLoadCallBack;
import com.priteno.weifang.R;
import com.priteno.weifang.roomClient.RoomClientPluginI;
import com.priteno.weifang.roomClient.po.RoomClientItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 租客列表Adapter
 * 
 */
public class RoomClientListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; a null list reads as no rows.
     */
    private List<RoomClientItem> roomClientList;
    /**
     * Provides the image loader, the shared parameter map and the fragment toggle used by each
     * row.
     */
    private RoomClientPluginI roomPlugin;


    public RoomClientListAdapter(Context mContext, List<RoomClientItem> roomClientList,
            RoomClientPluginI roomPlugin) {
        this.mContext = mContext;
        this.roomClientList = roomClientList;
        this.roomPlugin = roomPlugin;
    }

    @Override
    public int getCount() {
        return roomClientList != null ? roomClientList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return roomClientList != null ? roomClientList.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the row position, not the tenant id.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final RoomClientItem roomClientItem = (RoomClientItem) getItem(position);
        ViewHolder holder = null;
        // Only a new row is inflated and looked up; a recycled row reuses the ViewHolder from its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.room_client_item, null);
            holder = new ViewHolder();
            holder.nameTxt = (TextView) convertView.findViewById(R.id.room_client_name);
            convertView.setTag(holder);
            holder.roomSourceName = (TextView) convertView.findViewById(R.id.room_source_name);
            holder.roomInfo = (TextView) convertView.findViewById(R.id.room_info);
            holder.imgPb = (ProgressBar) convertView
                    .findViewById(R.id.img_pb);
            holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.client_avatar);
            holder.billLinear = (LinearLayout) convertView.findViewById(R.id.weifang_client_bill_linear);
            holder.rentRoomInfo = (TextView) convertView.findViewById(R.id.rent_room_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StringBuffer addressText = new StringBuffer();
        // For example, building "3", unit "2" and number "101" give "3栋2单元101"; null parts become
        // the text "null".
        addressText
                .append(roomClientItem.getSrcBuilding() + "栋")
                .append(roomClientItem.getSrcUnit() + "单元")
                .append(roomClientItem.getSrcNo());
        holder.nameTxt.setText(roomClientItem.getName());
        holder.nameTxt.setTag(roomClientItem.getId());
        holder.roomSourceName.setText(roomClientItem.getSrcName());
        holder.rentRoomInfo.setText(roomClientItem.getRoomName());
        holder.roomInfo.setText(addressText.toString());
        // The whole item goes on the bill area so the click handler reads the tenant currently
        // bound to that row.
        holder.billLinear.setTag(roomClientItem);
        // A non-blank path is loaded from the full URL that Urls builds, and the row's ProgressBar
        // is handed to the load callback.
        if (StringUtils.isNotBlank(roomClientItem.getPath())
                && StringUtils.isNotEmpty(roomClientItem.getPath())) {
            try {
                roomPlugin.getBitmapUtils().display(
                        holder.avatarImage,
                        Urls.getInstance().getFullUrl(roomClientItem.getPath()),
                        new RoundCustomeBitmapLoadCallBack(holder.imgPb));
            } catch (Exception e) {
                // Errors from starting the load are only logged, so one bad avatar does not stop
                // the row from binding.
                Log.e("error", e.toString());
            }
        }else{
    		// Without a path the default avatar is set explicitly, so a recycled row does not keep
    		// the previous tenant's picture.
    		holder.avatarImage.setImageResource(R.drawable.default_user_avatar);
    	}
        holder.billLinear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A fresh map for each tap, so values from an earlier tenant are not carried over.
                Map<String,Object> param = new HashMap<>();
                RoomClientItem roomClientItem = (RoomClientItem) v.getTag();
                param.put("roomClientId", roomClientItem.getId());
                param.put("roomSourceId", roomClientItem.getSrcId());
                param.put("roomClientName", roomClientItem.getName());
                // The parameters are stored on the plugin before the fragment is toggled open.
                roomPlugin.setParamMap(param);
                roomPlugin.toggleRoomClientLatestBillFragment(Constants.DEFAULTS.OPEN_FRAGMENT);
            }
        });
        // Even positions get color_dddddd and odd positions get color_f2f2f2.
        convertView.setBackgroundColor(position % 2 == 0 ? mContext.getResources().getColor(
                R.color.color_dddddd) : mContext.getResources().getColor(R.color.color_f2f2f2));
        return convertView;
    }


    /**
     * Caches the child views of one tenant row, including the ProgressBar the avatar loader uses.
     */
    private class ViewHolder {
        private TextView nameTxt;

        private TextView roomSourceName;
        private TextView roomInfo;
        private TextView rentRoomInfo;
        private ProgressBar imgPb;
        private RoundImageView avatarImage;
        private LinearLayout billLinear;

    }

}
