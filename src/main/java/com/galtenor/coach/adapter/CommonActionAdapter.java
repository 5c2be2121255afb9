/*
 * Shows prompt entries by promptName as grid cells, one TextView per cell. Cells are recycled
 * through a ViewHolder stored as the view tag.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.PromptList;

import java.util.List;

/**
 * 常用动作提示（promptName）的网格
 */
public class CommonActionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PromptList> list;

	public CommonActionAdapter(Context context, List<PromptList> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero items. getItem and getView index the list directly, so the
		// AdapterView only calls them for positions below this count.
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
			convertView = inflater.inflate(R.layout.item_common_action, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.item_prompt_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.text.setText(list.get(position).promptName);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
