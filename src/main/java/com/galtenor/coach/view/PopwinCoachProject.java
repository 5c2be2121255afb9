/*
 * A popup for choosing up to three coaching projects from tags in a FlowLayout. setup builds one
 * TextView per entity and clears the selection. A tap toggles a tag, and once three are selected,
 * the next new tap drops the selected one with the highest index. The complete button posts the
 * selected project ids with the member id as coachId. A successful result dismisses the popup and
 * hands the chosen entities, in index order, to the Callback.
 */
package com.galtenor.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CoachProjectEntity;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.util.DensityUtil;
import com.galtenor.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopwinCoachProject extends PopwinAbstrat implements View.OnClickListener  {
	private FlowLayout flowLayout;
	public static final int COMPLETE = 1;
	private View tvComplete;
	/**
	 * Holds positions that index both datas and arraySelectTv; onClickView keeps it at three
	 * entries or fewer.
	 */
	private ArrayList<Integer> arraySelect = new ArrayList<Integer>(3);
	private ArrayList<TextView> arraySelectTv;
	/**
	 * The same list instance is cleared and refilled on each success, then passed to the callback.
	 */
	private ArrayList<CoachProjectEntity> datasSelect = new ArrayList<CoachProjectEntity>(3);
	private ArrayList<CoachProjectEntity> datas;
	private Callback callback;
	public interface Callback{
		public void onSuccess(ArrayList<CoachProjectEntity> datas);
	}

	public PopwinCoachProject(Context c) {
		super(c);
	}

	public PopwinCoachProject(Context c, int width, int height) {
		super(c, width, height);
	}

	public PopwinCoachProject(Context c, int width, int height, int anim) {
		super(c, width, height, anim);
	}

	@Override
	public android.view.View getView() {
		View inflateView = mInflater.inflate(R.layout.pop_coach_project,
				null);
		tvComplete = inflateView.findViewById(R.id.tv_complete);
		tvComplete.setOnClickListener(this);
		flowLayout = (FlowLayout) inflateView.findViewById(R.id.fl_coach_projects);
		return inflateView;
	};

	@Override
	public void onClick(View v) {
		// Unlike the other popups, a tap here does not dismiss; the popup closes only after a
		// successful response.
		switch (v.getId()) {
		case R.id.tv_complete:
			updateCoach();
			break;

		default:
			break;
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 初始化健身类型标签
	 */
	public void setup(ArrayList<CoachProjectEntity> datas) {
		// Null or empty input leaves the previous tags, data and selection unchanged.
		if (datas == null || datas.isEmpty())
			return;
		this.datas = datas;
		arraySelect.clear();
		flowLayout.removeAllViews();
		arraySelectTv = new ArrayList<TextView>(datas.size());
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5), 0);

		for (int i=0;i< datas.size();i++) {
			@SuppressLint("InflateParams") final TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.item_coach_register_info_type, null);
			String projectName = datas.get(i).projectName;
			// For example, a 3-character name gets (5 - 3) * 20 = 40 raw pixels on each side;
			// names of five or more characters get 20.
			int nameLen = projectName== null? 0 : projectName.length();
			textView.setText(projectName);
			if (nameLen < 5)
				textView.setPadding((5 - nameLen) * 20, 20, (5 - nameLen) * 20, 20);
			else
				textView.setPadding(20, 20, 20, 20);
			// The loop index is captured for the listener, tying each tag to its position in
			// datas.
			final int index = i;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickView(textView, index);
				}
			});
			arraySelectTv.add(textView);
			flowLayout.addView(textView, params);
		}

	}

	private void onClickView(TextView tv, int position) {
		// A Boolean true tag marks a selected view; a new view has a null tag and counts as
		// unselected.
		if (tv.getTag()!=null&&(Boolean) tv.getTag()) {
			tv.setTag(false);
			tv.setBackgroundResource(R.drawable.shape_rectangle);
			// This removes by value, because the position is boxed as an Integer.
			arraySelect.remove(Integer.valueOf(position));
		} else if (arraySelect.size() == 3) {
			Collections.sort(arraySelect);
			arraySelectTv.get(arraySelect.get(2)).setTag(false);
			arraySelectTv.get(arraySelect.get(2)).setBackgroundResource(
					R.drawable.shape_rectangle);
			// The primitive argument removes by index, which is the largest entry after sorting.
			arraySelect.remove(2);

			tv.setTag(true);
			tv.setBackgroundResource(R.color.dark_blue);
			arraySelect.add(position);
		} else {
			tv.setTag(true);
			tv.setBackgroundResource(R.color.dark_blue);
			arraySelect.add(position);
		}
	}

	/**
	 * 更新教练信息
	 */
	private void updateCoach() {
		JSONObject coachInfo;
		JSONArray projectArray;
		try {
			// Sorting makes the ids go out in list order, and the success branch reuses the same
			// order.
			Collections.sort(arraySelect);
			coachInfo = new JSONObject();
			projectArray = new JSONArray();
			for (int position : arraySelect) {
				JSONObject projectId = new JSONObject();
				projectId.put("projectId", datas.get(position).projectId);
				projectArray.put(projectId);
			}
			coachInfo.put("coachId", UserInfo.getUserInfo().getMemberId());
			coachInfo.put("coachProject", projectArray);
			HttpUtil.postTaskJson(
					4,
					"http://www.fitcoach.example/fitcoach/restful/member/manageCoach",
					coachInfo,
					new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
					new SKTaskHttpCallback.Build<Map<String, Object>>(mContext).showDialog()
							.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String, Object>>() {
								@Override
								public void success(int tag,
										TaskResult<Map<String, Object>> json) {
									// On a response without success, the popup stays open and the
									// callback is not called.
									if (json.isSuccess()){
										PopwinCoachProject.this.dismiss();
										if (callback != null) {
											datasSelect.clear();
											// arraySelect is read when the response arrives, so
											// taps made while the request runs change what is
											// reported.
											for (int position : arraySelect) {
												datasSelect.add(datas.get(position));
											}
											callback.onSuccess(datasSelect);
										}
									}
								}
							}).build());
		} catch (Exception e) {
			// Any exception while building the body or issuing the request is only printed; no
			// callback follows.
			e.printStackTrace();
		}
	}
}
