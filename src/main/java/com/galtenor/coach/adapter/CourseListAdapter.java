/*
 * Binds courses to rows of the course-management list and switches between normal and editing
 * mode. In editing mode each row shows a check image chosen by the course's flag. setEditing
 * changes the mode and redraws every row through notifyDataSetChanged. The adapter reads flag but
 * never writes it, so selection state lives in the CourseInfo objects the caller holds.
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
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 课程管理列表：课程图片、名称、天数和在练人数；编辑状态下每行显示按 flag 勾选的选择框
 */
public class CourseListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CourseInfo> list;
	private boolean isEditing;

	public CourseListAdapter(Context context, List<CourseInfo> list, boolean isEditing) {
		this.list = list;
		this.isEditing = isEditing;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Calling notifyDataSetChanged here makes the visible rows rebind right away, with or without
	 * the check image.
	 */
	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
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
			convertView = inflater.inflate(R.layout.item_course_list, null);
			vh = new ViewHolder();
			vh.check = (ImageView) convertView.findViewById(R.id.item_course_check);
			vh.img = (ImageView) convertView.findViewById(R.id.item_course_img);
			vh.name = (TextView) convertView.findViewById(R.id.item_course_name);
			vh.days = (TextView) convertView.findViewById(R.id.item_course_days);
			vh.train = (TextView) convertView.findViewById(R.id.item_course_train);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CourseInfo item = list.get(position);
		if (isEditing) {
			vh.check.setVisibility(View.VISIBLE);
			// flag true shows the chosen image and false the unchosen one. Outside editing the
			// check is GONE, so it takes no room in the row.
			vh.check.setImageResource(item.flag ? R.drawable.course_edit_choice
					: R.drawable.course_manage_choice_icon);
		} else {
			vh.check.setVisibility(View.GONE);
		}
		ImageLoaderUtil.displaySrcImageView(vh.img, item.courseImage, R.drawable.bg_def_course);
		vh.name.setText(item.courseName);
		// A course of one day reads as a single session. Any other value, including 0, reads as a
		// total day count; for example, 7 gives 共7天.
		vh.days.setText(item.courseDays == 1 ? "单次训练" : "共" + item.courseDays + "天");
		// courseTrain is shown followed by the "people training" suffix, e.g. 5 gives 5人在练.
		vh.train.setText(item.courseTrain + "人在练");
		return convertView;
	}

	class ViewHolder {
		ImageView check;
		ImageView img;
		TextView name;
		TextView days;
		TextView train;
	}
}
