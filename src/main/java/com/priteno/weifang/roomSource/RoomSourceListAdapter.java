/*
 * Feeds RoomSourceItem records to a list view, one row per item, and reuses inflated rows through
 * a ViewHolder kept in each row's tag. getView fills in the name, an address line of building,
 * unit and number, a line of room, hall and toilet counts, and an empty-count badge. It then tints
 * the row by position.
 */
package com.priteno.weifang.roomSource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteno.weifang.R;
import com.priteno.weifang.roomSource.po.RoomSourceItem;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RoomSourceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<RoomSourceItem> roomSourceList;
    
    public RoomSourceListAdapter(Context mContext,List<RoomSourceItem> roomSourceList) {
        super();
        this.mContext = mContext;
        this.roomSourceList = roomSourceList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return roomSourceList != null ? roomSourceList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return roomSourceList != null ? roomSourceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomSourceItem roomSourceItem = (RoomSourceItem)getItem(position);
        ViewHolder holder = null;
        // Only a fresh row pays for inflation and the four findViewById lookups; a recycled row
        // gets its holder back from the tag.
        if (convertView==null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.room_source_item, null);
            holder = new ViewHolder();
            holder.nameTxt = (TextView)convertView.findViewById(R.id.room_source_name);
            holder.noTxt = (TextView)convertView.findViewById(R.id.room_source_no);
            holder.roomSize = (TextView)convertView.findViewById(R.id.room_source_condition);
            holder.emptyCount = (TextView)convertView.findViewById(R.id.weifang_empty_num);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The item id is stored on the name view as its tag and rewritten on every bind, so a
        // recycled row never keeps another item's id.
        holder.nameTxt.setTag(roomSourceItem.getId());
        holder.nameTxt.setText(roomSourceItem.getName());
        StringBuffer addressText = new StringBuffer();
        // Example: building 3, unit 2 and no 501 give 3栋2单元501; room 2, hall 1 and toilet 1 give
        // 2室1厅1卫.
        addressText.append(roomSourceItem.getBuilding() +"栋")
                   .append(roomSourceItem.getUnit() +"单元")
                   .append(roomSourceItem.getNo());
        holder.noTxt.setText(addressText.toString());
        StringBuffer roomSizeTxt = new StringBuffer();
        roomSizeTxt.append(roomSourceItem.getRoom() + "室")
                   .append(roomSourceItem.getHall()+"厅")
                   .append(roomSourceItem.getToilet() + "卫");
        if (StringUtils.isNotBlank(roomSourceItem.getEmptyCount()) && StringUtils.isNotEmpty(roomSourceItem.getEmptyCount())){
            // emptyCount must parse as a decimal int here: "12" shows N, while "7" shows 7.
            if (Integer.parseInt(roomSourceItem.getEmptyCount()) > 9) {//大于9显示为N
                holder.emptyCount.setText("N");
            }else{
                holder.emptyCount.setText(roomSourceItem.getEmptyCount());
            }
        }else{
            holder.emptyCount.setText("");// a recycled row drops the count of its last item
        }
        holder.roomSize.setText(roomSizeTxt.toString());
        // The colour is set on every bind, because a recycled row can move between even and odd
        // positions. Position 0 gets color_dddddd and position 3 gets color_f2f2f2.
        convertView.setBackgroundColor( position % 2 == 0 ? mContext.getResources().getColor(R.color.color_dddddd):mContext.getResources().getColor(R.color.color_f2f2f2));
        return convertView;
    }
    
    private class ViewHolder{
        private TextView nameTxt;
        private TextView noTxt;
        private TextView roomSize;
        private TextView emptyCount;
    }

}
