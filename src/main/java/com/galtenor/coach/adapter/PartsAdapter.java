/*
 * Shows muscle-part labels (labelName) as grid cells built from item_action_part, binding only the
 * text. Cells are recycled through a ViewHolder kept in the view tag.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.SeriesLabelList;

import java.util.List;

/**
 * 肌肉部位标签（labelName）。每格下方的 imgBg 条和文字颜色由调用方在点选时改为红色或灰色
 */
public class PartsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SeriesLabelList> list;

	public PartsAdapter(Context context, List<SeriesLabelList> list) {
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
			convertView = inflater.inflate(R.layout.item_action_part, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.item_part_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the text is set on bind. Colours and the imgBg bar changed elsewhere stay on the
		// view, so a recycled cell can carry another part's highlight.
		vh.text.setText(list.get(position).labelName);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
