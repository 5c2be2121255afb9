/*
 * Binds appointment entries to home-screen grid cells. Each cell shows the avatar through
 * ImageLoaderUtil with the default-head drawable, the member name, and a start time built from
 * DateTool helpers. Cells reuse inflated views through a ViewHolder kept in the view tag.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.AppointmentInfo;
import com.galtenor.coach.util.DateTool;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

/**
 * 首页我的预约网格：学员头像、姓名和上课时间（MM月dd日 HH:mm）
 */
public class AppointmentsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AppointmentInfo> list;

	public AppointmentsAdapter(Context context, List<AppointmentInfo> list) {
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
		// The three child views are looked up only for a freshly inflated cell. A recycled cell
		// gets them back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_appointment, null);
			vh = new ViewHolder();
			vh.head = (ImageView) convertView.findViewById(R.id.item_appoint_head);
			vh.name = (TextView) convertView.findViewById(R.id.item_appoint_name);
			vh.time = (TextView) convertView.findViewById(R.id.item_appoint_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AppointmentInfo item = list.get(position);
		ImageLoaderUtil.displaySrcImageView(vh.head, item.murl, R.drawable.icon_def_head);
		vh.name.setText(item.memberName);
		// An empty or null beginTime clears the text, so a recycled cell does not keep the
		// previous appointment's time. Otherwise the date part (getBookDateByStr then
		// formatBookDate) and the time part (getBookTimeByStr) are joined with one space.
		if (!TextUtils.isEmpty(item.beginTime)) {
			vh.time.setText(DateTool.formatBookDate(DateTool.getBookDateByStr(item.beginTime)) + " "
					+ DateTool.getBookTimeByStr(item.beginTime));
		} else {
			vh.time.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView time;
	}
}
