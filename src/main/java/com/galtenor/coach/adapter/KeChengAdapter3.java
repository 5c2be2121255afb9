/*
 * Binds courses to card rows with cover image, author avatar and name, plus one summary line. The
 * summary joins the days, duration and trainee count with two spaces. nofity swaps in a new
 * backing list and redraws.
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
import com.galtenor.coach.entity.CourseInfo;
import com.galtenor.coach.util.DateTool;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 课程卡片列表：课程图片、作者头像、名称，以及天数、时长（courseLong 为毫秒）和在练人数
 */
public class KeChengAdapter3 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CourseInfo> list;

	public KeChengAdapter3(Context context, List<CourseInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference, not its contents. Later changes the caller makes to the old
	 * list no longer appear.
	 */
	public void nofity(List<CourseInfo> list) {
		this.list = list;
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.item_course_card, null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.item_card_img);
			vh.head = (ImageView) convertView.findViewById(R.id.item_card_head);
			vh.name = (TextView) convertView.findViewById(R.id.item_card_name);
			vh.info = (TextView) convertView.findViewById(R.id.item_card_info);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CourseInfo item = list.get(position);
		ImageLoaderUtil.displaySrcImageView(vh.img, item.courseImage, R.drawable.bg_def_course);
		ImageLoaderUtil.displaySrcImageView(vh.head, item.head, R.drawable.icon_def_head);
		vh.name.setText(item.courseName);
		// courseLong is divided by 1000 before second2StandardTime, so it is read as milliseconds.
		// For example, one day, courseLong 1800000 and courseTrain 12 give 单次训练, the standard form
		// of 1800 seconds, and 12人在练, joined by double spaces.
		vh.info.setText((item.courseDays == 1 ? "单次训练" : "共" + item.courseDays + "天") + "  "
				+ DateTool.second2StandardTime(item.courseLong / 1000) + "  "
				+ item.courseTrain + "人在练");
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageView head;
		TextView name;
		TextView info;
	}
}
