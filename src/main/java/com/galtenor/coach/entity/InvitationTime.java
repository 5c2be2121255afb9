/*
 * Builds a selected half-hour slot from a BookWorkTime. It also keeps the TextView and grid
 * position that show the slot.
 */
package com.galtenor.coach.entity;

import android.widget.TextView;

import com.galtenor.coach.util.DateTool;

/**
 * 已选的半小时预约时段
 */
public class InvitationTime {
	public int minValue;
	public int maxValue;
	public String beginTime;
	public String endTime;
	public TextView view;
	public int position;

	public InvitationTime(BookWorkTime time, TextView view, int position) {
		this.view = view;
		this.position = position;
		beginTime = time.workTime;
		minValue = DateTool.StringTime2Int(beginTime);
		maxValue = minValue + 5;
		// 结束时间为开始后半小时
		String[] hm = beginTime.split(":");
		// For example, "09:30" gives 570+30=600 minutes and endTime "10:00". "23:30" yields
		// "24:00".
		int minutes = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + 30;
		endTime = String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
