/*
 * Turns a list of series labels into rows for an AdapterView and shows each label name. Each row
 * is styled by its level: level "3" rows are indented with a white background, and every other
 * level is a grey header row with less indent.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.SeriesLabelList;

import java.util.List;

/**
 * 动作系列标签列表（labelName）。只有 level 为 3 的项可选，其余项作为分组标题显示
 */
public class ActionSeriesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SeriesLabelList> list;
	/**
	 * Horizontal padding unit, 16 dp converted to pixels with the screen density. For example,
	 * density 2.0 gives 32 px, and level-3 rows use twice this on the left.
	 */
	private int dp;

	public ActionSeriesAdapter(Context context, List<SeriesLabelList> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		dp = (int) (16 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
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
			convertView = inflater.inflate(R.layout.item_action_series, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.item_series_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SeriesLabelList item = list.get(position);
		vh.text.setText(item.labelName);
		// 可选的三级标签缩进显示，上级标签为灰底标题
		if ("3".equals(item.level)) {
			vh.text.setPadding(dp * 2, 0, dp, 0);
			vh.text.setBackgroundColor(Color.WHITE);
		} else {
			vh.text.setPadding(dp, 0, dp, 0);
			vh.text.setBackgroundColor(Color.parseColor("#eeeeee"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
