/*
 * Shows one result row for each JSON object in a fastjson JSONArray, with a client name and an
 * amount due; the array is read in place and rows are recycled through a ViewHolder tag.
 */
package com.priteno.weifang.watchData.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.priteno.weifang.R;

import java.util.Iterator;
import java.util.Set;

public class RoomClientResultListAdapter extends BaseAdapter {
	
	private Context mContext;
	private JSONArray clientList;
	
	public RoomClientResultListAdapter(Context mContext, JSONArray clientList) {
		this.mContext = mContext;
		this.clientList = clientList;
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
		// Each element is cast to JSONObject, so the array must hold objects, not bare values.
		JSONObject roomClientItem = (JSONObject) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.room_client_result_item, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.room_client_name);
			holder.resultTxt = (TextView) convertView.findViewById(R.id.room_client_result);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Set<String> keySet = roomClientItem.keySet();
		Iterator<String> iterator = keySet.iterator();
		// Both views are overwritten on every key, so the row shows the last key the iteration
		// yields; an object {"A": 120} gives the name A and the text 应交费用120元, meaning 120 yuan
		// due.
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = roomClientItem.get(key).toString();
			holder.nameTxt.setText(key);
			holder.resultTxt.setText("应交费用"+value+"元");
		}
		return convertView;
	}
	
	private class ViewHolder{
		private TextView nameTxt;
		private TextView resultTxt;
	}
	
}
