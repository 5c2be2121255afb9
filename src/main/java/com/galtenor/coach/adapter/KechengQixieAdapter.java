/*
 * Shows CourseType entries by machineName in the item_qixie_type layout. Cells are recycled
 * through a ViewHolder kept in the view tag, and a null list shows no rows.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.CourseType;

import java.util.List;

/**
 * 课程器械类型列表（machineName），创建课程时选择
 */
public class KechengQixieAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CourseType> list;

	public KechengQixieAdapter(Context context, List<CourseType> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_qixie_type, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.item_qixie_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// position is always below getCount here. A null list reports zero items, so this line is
		// never reached with it.
		vh.text.setText(list.get(position).machineName);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
