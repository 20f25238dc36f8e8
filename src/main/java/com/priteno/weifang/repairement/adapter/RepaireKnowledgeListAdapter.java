/*
 * Binds a list of repair-knowledge records to list rows, showing each record's part, title, add
 * time and a remote picture. The ListView asks getCount for the row total, then calls getView for
 * each visible position. getView reuses recycled rows through a tag-stored ViewHolder, fills the
 * text views, and hands the picture URL to the shared BitmapUtils with a callback tied to the
 * row's progress bar. The record list is held by reference, so edits the caller makes to that list
 * show up once the adapter is notified.
 */
package com.priteno.weifang.repairement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteno.core.configs.Urls;
import com.priteno.core.utils.CustomeBitmapLoadCallBack;
import com.priteno.weifang.R;
import com.priteno.weifang.repairement.po.RepairementKnowledge;
import com.priteno.xutils.BitmapUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RepaireKnowledgeListAdapter extends BaseAdapter {
    private Context mContext;
    private List<RepairementKnowledge> knowledgeList;
    private BitmapUtils bitmapUtils;

    public RepaireKnowledgeListAdapter(Context applicationContext, List<RepairementKnowledge> knowledgeList, BitmapUtils bitmapUtils) {
        mContext=applicationContext;
        this.knowledgeList=knowledgeList;
        this.bitmapUtils=bitmapUtils;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows zero rows.
        return knowledgeList!=null?knowledgeList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return  knowledgeList!=null?knowledgeList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a record's id shifts when records are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepairementKnowledge knowledge =(RepairementKnowledge) getItem(position);
        ViewHolder holder;
        // Inflation and view lookups happen only for a fresh row; a recycled row already carries
        // its ViewHolder in its tag, which is why every field below must be set again for each
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.repairement_knowledge_item, null);
            holder = new ViewHolder();
            holder.nameTxt = (TextView) convertView
                    .findViewById(R.id.room_source_name);
            holder.publishTime = (TextView) convertView
                    .findViewById(R.id.publish_time);
            holder.infoImage=(ImageView)convertView
                    .findViewById(R.id.repairement_info_image);
            holder.imagePb=(ProgressBar)convertView
                    .findViewById(R.id.image_pb);
            holder.typeTxt=(TextView)convertView
                    .findViewById(R.id.repiare_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.typeTxt.setText(knowledge.getPart());
        holder.nameTxt.setText(knowledge.getTitle());
        // Keeps the record id on the title view, so code holding the row can tell which record it
        // shows.
        holder.nameTxt.setTag(knowledge.getId());
        holder.publishTime.setText(knowledge.getAddTime());
        // Only a path with non-whitespace text starts a network load; a null, empty or blank path
        // shows the no_pic drawable and hides the progress bar instead.
        if(StringUtils.isNotBlank(knowledge.getPath())&& StringUtils.isNotEmpty(knowledge.getPath())){
            bitmapUtils.display(holder.infoImage, Urls.getInstance().getFullPicUrl(knowledge.getPath()),new CustomeBitmapLoadCallBack(holder.imagePb));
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

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView publishTime;
        private ImageView  infoImage;
        private TextView nameTxt;
        private TextView typeTxt;
        private ProgressBar imagePb;
    }
}
