/*
 * Shows searched actions with image and name, and marks chosen rows by swapping colours. A chosen
 * row has white text on dark grey; an unchosen row has dark grey text on white. Choice state comes
 * from the parallel itemChoice list at the same position. That list must have an entry for every
 * position in list.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.Actionlist;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 搜索到的动作列表：动作图片和名称。itemChoice 与 list 一一对应，选中的行反色显示（同 ActionAdapter）
 */
public class JiaoLianActionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Actionlist> list;
	private List<Boolean> itemChoice;

	public JiaoLianActionAdapter(Context context, List<Actionlist> list, List<Boolean> itemChoice) {
		this.context = context;
		this.list = list;
		this.itemChoice = itemChoice;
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
			convertView = inflater.inflate(R.layout.item_action_search, null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.item_action_img);
			vh.name = (TextView) convertView.findViewById(R.id.item_action_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Actionlist item = list.get(position);
		ImageLoaderUtil.displaySrcImageView(vh.img, item.actionImg, R.drawable.icon_def_head);
		vh.name.setText(item.actionName);
		// Unboxing needs a non-null entry. If itemChoice is shorter than list or holds null at
		// this position, this line throws.
		boolean chosen = itemChoice.get(position);
		vh.name.setTextColor(context.getResources().getColor(chosen ? R.color.white : R.color.font_dark_grey));
		// Both text colour and background are set on every bind, so a recycled row does not keep
		// the other state's colours.
		convertView.setBackgroundColor(context.getResources().getColor(chosen ? R.color.font_dark_grey : R.color.white));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
