/*
 * Binds repair-shop records to list rows showing name, service, a picture and a call area that
 * dials the shop. getView recycles rows through a tag-held ViewHolder and writes each shop's phone
 * number into the call area's tag. It then attaches a click listener that reads that tag back when
 * the area is tapped, so a recycled row always dials the shop it currently displays. Pictures load
 * through the shared BitmapUtils with a callback tied to the row's progress bar, and rows without
 * a picture path show a placeholder.
 */
package com.priteno.weifang.repairement.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CustomeBitmapLoadCallBack;
import com.priteno.weifang.R;
import com.priteno.weifang.repairement.po.RepairementShop;
import com.priteno.xutils.BitmapUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RepaireShopListAdapter extends BaseAdapter {
    private Context mContext;
    private List<RepairementShop> shopList;
    private BitmapUtils bitmapUtils;

    public RepaireShopListAdapter(Context applicationContext, List<RepairementShop> shopList, BitmapUtils bitmapUtils) {
        mContext=applicationContext;
        this.shopList=shopList;
        this.bitmapUtils=bitmapUtils;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows zero rows.
        return shopList!=null?shopList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return  shopList!=null?shopList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when shops are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepairementShop shopItem =(RepairementShop) getItem(position);
        ViewHolder holder;
        // Only a fresh row is inflated and searched; a recycled row brings its ViewHolder in its
        // tag and is simply rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.repairement_shop_item, null);
            holder = new ViewHolder();
            holder.nameTxt = (TextView) convertView
                    .findViewById(R.id.room_source_name);
            holder.callOutLinear=(LinearLayout)convertView.findViewById(R.id.call_out_linear);
            holder.serviceTxt=(TextView)convertView
                    .findViewById(R.id.repiare_type);
            holder.infoImage=(ImageView)convertView
                    .findViewById(R.id.repairement_info_image);
            holder.imagePb=(ProgressBar)convertView
                    .findViewById(R.id.image_pb);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTxt.setText(shopItem.getName());
        holder.serviceTxt.setText(shopItem.getService());
        // The number lives on the view rather than in the listener, so a tap reads whichever shop
        // was bound to this row last.
        holder.callOutLinear.setTag(shopItem.getTel());
        // Each bind replaces the previous listener with a new one that holds no per-shop state.
        holder.callOutLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findViewById checks the view itself first, and v is the call area, so this
                // returns the same layout whose tag holds the number.
                LinearLayout callOutLinear=(LinearLayout)v.findViewById(R.id.call_out_linear);
                String tel=(String)callOutLinear.getTag();
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the CALL_PHONE permission; for a tel of "12345" the URI is "tel:12345".
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:"+tel));
                //        启动
                mContext.startActivity(phoneIntent);
            }
        });
        // Only a path with non-whitespace text starts a network load; otherwise the no_pic
        // drawable is shown and the progress bar hidden.
        if(StringUtils.isNotBlank(shopItem.getPath())&& StringUtils.isNotEmpty(shopItem.getPath())){
            bitmapUtils.display(holder.infoImage, Urls.getInstance().getFullPicUrl(shopItem.getPath()),new CustomeBitmapLoadCallBack(holder.imagePb));
            holder.imagePb.setProgress(0);
        }else{
            holder.infoImage.setImageResource(R.drawable.no_pic);
            holder.imagePb.setVisibility(View.GONE);
        }

        // 根据position设置背景色，易于区分
        convertView.setBackgroundColor(position % 2 == 0 ? mContext.getResources().getColor(
                R.color.color_dddddd) : mContext.getResources().getColor(R.color.color_f2f2f2));
        return convertView;
    }

    private class ViewHolder {
        private ImageView  infoImage;
        private TextView nameTxt;
        private TextView serviceTxt;
        private ProgressBar imagePb;
        private LinearLayout callOutLinear;
    }
}
