/*
 * Shows CommonLabelInfo entries as single-text cells of their labelName. A cell is inflated only
 * when no recycled view is offered; otherwise its holder is read back from the tag.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.CommonLabelInfo;

import java.util.List;

/**
 * 标签列表（labelName），如课程是否公开
 */
public class CommonLabelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CommonLabelInfo> list;

	public CommonLabelAdapter(Context context, List<CommonLabelInfo> list) {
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
		// Item ids are the positions, so an id changes whenever the list is reordered or shrinks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_common_label, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.item_label_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.text.setText(list.get(position).labelName);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
