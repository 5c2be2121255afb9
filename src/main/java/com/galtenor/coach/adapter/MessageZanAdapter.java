/*
 * Shows received likes (FavourInfo) as rows with the liker's avatar and nick, a fixed "liked you"
 * line, and createTime. Rows are recycled through a ViewHolder kept in the view tag.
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
import com.galtenor.coach.entity.FavourInfo;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 收到的赞：点赞人头像、昵称和时间
 */
public class MessageZanAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FavourInfo> list;

	public MessageZanAdapter(Context context, List<FavourInfo> list) {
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
			convertView = inflater.inflate(R.layout.item_message_zan, null);
			vh = new ViewHolder();
			vh.head = (ImageView) convertView.findViewById(R.id.item_msg_zan_head);
			vh.nick = (TextView) convertView.findViewById(R.id.item_msg_zan_nick);
			vh.desc = (TextView) convertView.findViewById(R.id.item_msg_zan_desc);
			vh.time = (TextView) convertView.findViewById(R.id.item_msg_zan_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		FavourInfo item = list.get(position);
		ImageLoaderUtil.displaySrcImageView(vh.head, item.head, R.drawable.icon_def_head);
		vh.nick.setText(item.nick);
		// The description does not depend on the item; setting it on every bind keeps every cell
		// showing it.
		vh.desc.setText("赞了你");
		// createTime is shown exactly as stored, so its format is whatever the data supplies.
		vh.time.setText(item.createTime);
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView nick;
		TextView desc;
		TextView time;
	}
}
