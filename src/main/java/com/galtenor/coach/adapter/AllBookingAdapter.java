/*
 * Shows one booking per row: the date and weekday of the start time, a "start-end" time range, the
 * member's name and a head image. Recycled views are reused and every field is rebound on each
 * call.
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
import com.galtenor.coach.entity.BookingInfo;
import com.galtenor.coach.util.DateTool;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

public class AllBookingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BookingInfo> list;

	public AllBookingAdapter(Context context, List<BookingInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_all_booking_info,
					null);
		}
		TextView date = (TextView) convertView.findViewById(R.id.date_text);
		TextView week = (TextView) convertView.findViewById(R.id.week_text);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView coach_name = (TextView) convertView
				.findViewById(R.id.coach_name);
		ImageView head_img = (ImageView) convertView
				.findViewById(R.id.head_img);

		// beginTime is parsed into a date twice, once for the date label and once for the weekday
		// label.
		date.setText(DateTool.formatBookDate(DateTool.getBookDateByStr(list.get(
				position).beginTime)));
		week.setText(DateTool.getBookWeek(DateTool.getBookDateByStr(list.get(
				position).beginTime)));
		// Both times use the same formatter, joined by "-", so a booking gives text such as
		// start-end in one style.
		time.setText(DateTool.getBookTimeByStr(list.get(position).beginTime)
				+ "-"
				+ DateTool.getBookTimeByStr(list.get(position).endTime));

		coach_name.setText(list.get(position).memberName);
		// A null or empty murl sets the default head icon directly; this also clears any image
		// left on a recycled view.
		if (!TextUtils.isEmpty(list.get(position).murl)) {
			ImageLoaderUtil.displaySrcImageView(head_img, list.get(position).murl,R.drawable.icon_def_head);
		} else {
			head_img.setImageResource(R.drawable.icon_def_head);
		}

		return convertView;
	}

}
