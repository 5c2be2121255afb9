/*
 * Lists chat conversations with avatar, name, a preview of the last message, its time and an
 * unread badge. preview() maps known dialogType codes to bracketed labels and falls back to the
 * message text. The badge is shown only for positive counts.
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
import com.galtenor.coach.entity.MsgEntity;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 聊天会话列表：对方头像、昵称、最后一条消息、时间和未读数
 */
public class MsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MsgEntity> list;

	public MsgAdapter(Context context, List<MsgEntity> list) {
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
			convertView = inflater.inflate(R.layout.item_msg_conversation, null);
			vh = new ViewHolder();
			vh.head = (ImageView) convertView.findViewById(R.id.item_msg_head);
			vh.name = (TextView) convertView.findViewById(R.id.item_msg_nick);
			vh.desc = (TextView) convertView.findViewById(R.id.item_msg_desc);
			vh.time = (TextView) convertView.findViewById(R.id.item_msg_time);
			vh.count = (TextView) convertView.findViewById(R.id.item_msg_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MsgEntity item = list.get(position);
		ImageLoaderUtil.displaySrcImageView(vh.head, item.headurl, R.drawable.icon_def_head);
		vh.name.setText(item.name);
		vh.desc.setText(preview(item));
		vh.time.setText(item.time);
		// Zero or negative counts hide the badge with GONE. The else branch is needed because a
		// recycled row may still show another conversation's badge.
		if (item.count > 0) {
			vh.count.setText(String.valueOf(item.count));
			vh.count.setVisibility(View.VISIBLE);
		} else {
			vh.count.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 最后一条消息的摘要：文本显示内容，其他类型显示类型名（同 ChatMsgAdapter 的 dialogType） */
	private String preview(MsgEntity item) {
		// Types are compared as strings, so a null or unlisted dialogType returns desc. For
		// example, "2" gives the voice label while "9" gives the raw message text.
		if ("1".equals(item.dialogType))
			return "[图片]";
		if ("2".equals(item.dialogType))
			return "[语音]";
		if ("3".equals(item.dialogType))
			return "[课程]";
		if ("4".equals(item.dialogType))
			return "[文章]";
		if ("5".equals(item.dialogType))
			return "[身体数据]";
		if ("6".equals(item.dialogType))
			return "[预约邀请]";
		return item.desc;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView desc;
		TextView time;
		TextView count;
	}
}
