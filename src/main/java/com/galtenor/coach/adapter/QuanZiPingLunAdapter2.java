/*
 * Reuses the parent comment adapter unchanged, only passing the fixed string "1" as its third
 * constructor argument.
 */
package com.galtenor.coach.adapter;

import android.content.Context;

import com.galtenor.coach.entity.MemberComment;

import java.util.List;

/**
 * 课程评论列表（课程，belongType 1），与 QuanZiPingLunAdapter 相同。
 */
public class QuanZiPingLunAdapter2 extends QuanZiPingLunAdapter {

	public QuanZiPingLunAdapter2(Context context, List<MemberComment> list) {
		super(context, list, "1");
	}
}
