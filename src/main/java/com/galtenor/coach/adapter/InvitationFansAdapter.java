/*
 * Binds followers (AttentionInfo) to rows showing avatar, nick and slogan, with the default-head
 * drawable for the avatar. It only displays rows and handles no clicks itself. Rows are recycled
 * through a ViewHolder kept in the view tag.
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
import com.galtenor.coach.entity.AttentionInfo;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 发送预约邀请时选择的粉丝列表：头像、昵称、签名
 */
public class InvitationFansAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AttentionInfo> list;

	public InvitationFansAdapter(Context context, List<AttentionInfo> list) {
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
			convertView = inflater.inflate(R.layout.item_invitation_fans, null);
			vh = new ViewHolder();
			vh.head = (ImageView) convertView.findViewById(R.id.item_fans_head);
			vh.nick = (TextView) convertView.findViewById(R.id.item_fans_nick);
			vh.desc = (TextView) convertView.findViewById(R.id.item_fans_desc);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AttentionInfo item = list.get(position);
		// The avatar, nick and slogan are all set on each bind, so a recycled row does not keep
		// values from the follower it showed before.
		ImageLoaderUtil.displaySrcImageView(vh.head, item.head, R.drawable.icon_def_head);
		vh.nick.setText(item.nick);
		vh.desc.setText(item.solgan);
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView nick;
		TextView desc;
	}
}
