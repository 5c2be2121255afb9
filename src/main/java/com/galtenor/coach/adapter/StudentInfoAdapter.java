/*
 * Feeds the home-page student grid from the constructor's list. Each cell shows the member's head
 * image and nick. Cells are recycled through a ViewHolder stored in the view tag.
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
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 首页在训练的学员网格：头像和昵称
 */
public class StudentInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Member> list;

	public StudentInfoAdapter(Context context, List<Member> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero cells. getItem and getView assume a non-null list and a
		// position below this count.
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
		// Only a new cell is inflated and searched for its two views. A reused cell takes its
		// holder from getTag, so setTag must stay on this path.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_student, null);
			vh = new ViewHolder();
			vh.head = (ImageView) convertView.findViewById(R.id.item_student_head);
			vh.nick = (TextView) convertView.findViewById(R.id.item_student_nick);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Member item = list.get(position);
		// Falls back to icon_def_head for the avatar image.
		ImageLoaderUtil.displaySrcImageView(vh.head, item.head, R.drawable.icon_def_head);
		vh.nick.setText(item.nick);
		return convertView;
	}

	/**
	 * Holds the avatar and nick views of one grid cell.
	 */
	class ViewHolder {
		ImageView head;
		TextView nick;
	}
}
