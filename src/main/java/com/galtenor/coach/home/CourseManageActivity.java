/*
 * Lists the coach's own courses and lets the coach open one, add a course, or enter an edit mode
 * where rows are ticked and then sent or deleted. getData() fetches one page of up to 100 courses
 * into courseInfoList, and httpCallBack rebuilds the adapter from it each time. In edit mode each
 * CourseInfo.flag marks a ticked row, all_select tracks the select-all control, and ids collects
 * the ticked courseIds, joined by commas, for the send and delete actions. After a successful
 * delete, or on each return to the screen, the list is cleared and fetched again.
 */
package com.galtenor.coach.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.CourseListAdapter;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CourseInfo;
import com.galtenor.coach.entity.NewCoursePager;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseManageActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView img_back;
	private ListView listView_course;
	private  RelativeLayout rlayout_edit;
	private  LinearLayout llayout_choice;
	private  TextView tv_add_course, tv_edit_course,tv_send,tv_delete,tv_no_data;
	private ImageView img_all_choice;

	private List<CourseInfo> courseInfoList = new ArrayList<CourseInfo>();
	private CourseListAdapter courseListAdapter;

	/**
	 * Flipped by both onResume and onPause, so it is true only while the screen is resumed.
	 */
	private boolean isResume = false;
	/**
	 * When true, row taps toggle flags instead of opening course details.
	 */
	private boolean isEditing = false;
	/**
	 * Mirrors the select-all icon; cleared whenever any single row is unticked.
	 */
	private boolean all_select = false;
   /**
    * Comma-separated courseIds of the ticked rows, rebuilt just before a send or delete.
    */
   private String ids = ""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_manage_new);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Trace: first onResume sees false, loads and sets true; onPause sets false; the next
		// onResume reloads again, so the list refreshes after returning from another screen.
		if (!isResume) {
			courseInfoList.clear();
			if (courseListAdapter != null) {
				courseListAdapter.notifyDataSetChanged();
			}
			getData();
		}
		isResume = !isResume;
	}
	@Override
	public void onPause() {
		super.onPause();
		isResume = !isResume;
	}

	/**
	 * 初始化
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.middle_title);
		tv_title.setText("课程管理");
		img_back = (ImageView) findViewById(R.id.course_manage_back);
		tv_add_course = (TextView) findViewById(R.id.course_add);
		tv_edit_course = (TextView) findViewById(R.id.course_edit);
		listView_course = (ListView) findViewById(R.id.listView);
		rlayout_edit=(RelativeLayout) findViewById(R.id.choc);
		llayout_choice=(LinearLayout) findViewById(R.id.cho);
		tv_send = (TextView) findViewById(R.id.send);
		tv_delete = (TextView) findViewById(R.id.del);
		tv_no_data=(TextView) findViewById(R.id.kecheng_nodata_text);
		img_all_choice=(ImageView) findViewById(R.id.check);

		img_back.setOnClickListener(this);
		tv_add_course.setOnClickListener(this);
		tv_edit_course.setOnClickListener(this);
		llayout_choice.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_delete.setOnClickListener(this);

		listView_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// Outside edit mode a tap opens the course; inside, it toggles that row's flag.
				if (!isEditing) {
					Intent intent = new Intent(act, CourseDetailActivity.class);
					intent.putExtra("courseId", courseInfoList.get(position).courseId);
					startActivity(intent);
				} else if (isEditing) {
					boolean isChoice=courseInfoList.get(position).flag;
					if(isChoice){
						// Unticking a row means not every row is ticked, so the select-all state
						// and icon are reset; ticking the last remaining row does not set it back.
						if (all_select) {
							all_select = false;
							img_all_choice.setImageResource(R.drawable.course_manage_choice_icon);
						}
						courseInfoList.get(position).flag=false;
						courseListAdapter.notifyDataSetChanged();
					}else{  
						courseInfoList.get(position).flag=true;
						courseListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * 获取我的课程
	 */
	private void getData() {
		// Asks for page 1 with size 100 and type 3, so at most 100 courses are ever listed.
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("coachId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("pageIndex", "1");
			jsonObject.put("pageSize", "100");
			jsonObject.put("type","3");
			HttpUtil.postTaskJson(0, "http://api.coach.example/app/restful/train/coursePager",
					jsonObject, new TypeToken<TaskResult<NewCoursePager>>() {
					}.getType(), httpCallBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the comma-joined ids as courseId; any exception while building the request is ignored.
	 */
	private void delete(){
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			JSONObject requestObject = new JSONObject();
			requestObject.put("courseId", ids);
			requestObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("data", requestObject.toString());
			
			HttpUtil.postTaskJson(1, "http://api.coach.example/app/restful/train/deleteCourse", requestObject, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(), new TaskHttpCallBack<Map<String,Object>>() {
				
				@Override
				public void success(int tag,
						TaskResult<Map<String, Object>> json) {
					// Success needs both isSuccess() and a body; the screen then leaves edit mode
					// and reloads, since the deleted rows must disappear.
					if(json.isSuccess() && json.body != null){
						isEditing = false;
						tv_edit_course.setText("编辑");
						tv_add_course.setVisibility(View.VISIBLE);
						rlayout_edit.setVisibility(View.GONE);
						all_select = false;
						img_all_choice.setImageResource(R.drawable.course_manage_choice_icon);
						ToastTool.showLongMsg(act, "删除成功");
						courseInfoList.clear();
						courseListAdapter.notifyDataSetChanged();
						getData();
					}else{
						ToastTool.showLongMsg(act, "删除失败");

					}
				}
			});
		} catch (Exception e) {
		}
		
	}

	/**
	 * 课程列表回调
	 */
	private TaskHttpCallBack<NewCoursePager> httpCallBack = new TaskHttpCallBack<NewCoursePager>() {
		@Override
		public void success(int tag,
							TaskResult<NewCoursePager> json) {
			// Only tag 0, the getData() request, is handled.
			switch (tag) {
				case 0:
					if (json.isSuccess()) {
						// Appends to the list, so callers clear courseInfoList before calling
						// getData().
						courseInfoList.addAll(json.body.datas);
						if (courseInfoList != null
								&& courseInfoList.size() > 0) {
							if (!isEditing) {
								for (int i = 0; i < courseInfoList.size(); i++) {
									courseInfoList.get(i).flag = false;
								}
							} else if (isEditing) {
								rlayout_edit.setVisibility(View.VISIBLE);
								for (int i = 0; i < courseInfoList.size(); i++) {
									courseInfoList.get(i).flag = false;
								}
							}

							// A new adapter is built on each load, carrying the current edit mode,
							// with every flag reset to false.
							courseListAdapter = new CourseListAdapter(act,
									courseInfoList, isEditing);
							listView_course.setAdapter(courseListAdapter);
							listView_course.setVisibility(View.VISIBLE);
							tv_no_data.setVisibility(View.GONE);
							tv_edit_course.setVisibility(View.VISIBLE);

						} else {
							listView_course.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							tv_edit_course.setVisibility(View.GONE);
						}
					}
					break;
			}
		}

		@Override
		public void error(int tag, String desc) {
			super.error(tag, desc);
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.course_manage_back:// 返回
				finish();
				break;
			case R.id.course_add:
				Intent addIntent = new Intent();
				addIntent.setClass(act, com.galtenor.coach.home.CreateCourseActivity.class);
				startActivity(addIntent);
				break;
			case R.id.course_edit://编辑
				// Edit mode can only be entered when courses exist; either direction clears all
				// flags so no stale ticks survive.
				if (courseInfoList != null && courseInfoList.size() > 0) {
					if (!isEditing) {
						isEditing = true;
						courseListAdapter.setEditing(isEditing);
						for (int i = 0; i < courseInfoList.size(); i++) {
							courseInfoList.get(i).flag = false;
						}
						courseListAdapter.notifyDataSetChanged();
						tv_edit_course.setText("退出编辑");
						tv_add_course.setVisibility(View.GONE);
						rlayout_edit.setVisibility(View.VISIBLE);
					} else if (isEditing) {
						isEditing = false;
						courseListAdapter.setEditing(isEditing);
						tv_edit_course.setText("编辑");
						tv_add_course.setVisibility(View.VISIBLE);
						all_select = false;
						img_all_choice.setImageResource(R.drawable.course_manage_choice_icon);
						rlayout_edit.setVisibility(View.GONE);
						for (int i = 0; i < courseInfoList.size(); i++) {
							courseInfoList.get(i).flag = false;
						}
						courseListAdapter.notifyDataSetChanged();
					}
				} else {
					ToastTool.showLongMsg(act, "没有可编辑课程");
				}
				break;
			// Ticks or unticks every row together and swaps the icon to match.
			case R.id.cho://全选
				if (all_select) {
					all_select = false;
					img_all_choice.setImageResource(R.drawable.course_manage_choice_icon);
					for (int i = 0; i < courseInfoList.size(); i++) {
						courseInfoList.get(i).flag = false;
					}
				} else {
					all_select = true;
					img_all_choice.setImageResource(R.drawable.course_edit_choice);
					for (int i = 0; i < courseInfoList.size(); i++) {
						courseInfoList.get(i).flag = true;
					}
				}
				courseListAdapter.notifyDataSetChanged();
				break;
			case R.id.send://发送
				// Example: with courses A, B and C where A and C are ticked, ids becomes "A,C"; if
				// nothing is ticked it stays empty.
				ids = "";
				for (int i = 0; i < courseInfoList.size(); i++) {
					boolean is=courseInfoList.get(i).flag;
					if(is){
						if(ids.equals("")){
							ids = courseInfoList.get(i).courseId;	
						}else{	
							ids = ids + "," + courseInfoList.get(i).courseId;
						}    		
					}
				}
				isEditing = false;
				courseListAdapter.setEditing(isEditing);
				tv_edit_course.setText("编辑");
				tv_add_course.setVisibility(View.VISIBLE);
				all_select = false;
				img_all_choice.setImageResource(R.drawable.course_manage_choice_icon);
				rlayout_edit.setVisibility(View.GONE);
				// The screen leaves edit mode before the list of ticked courses is handed to the
				// member list screen.
				Intent intent = new Intent(this, SendMenberListActivity.class);
				intent.putExtra("courseIds", ids);
				startActivity(intent);
				ids = "";
				break;
			case R.id.del://删除
				// Collects the ticked ids the same way as sending, then delete() submits them.
				ids = "";
				for (int i = 0; i < courseInfoList.size(); i++) {
					boolean is=courseInfoList.get(i).flag;
					if(is){
						
						if(ids.equals("")){
							ids = courseInfoList.get(i).courseId;	
						}else{
							ids = ids + "," + courseInfoList.get(i).courseId;
						}
						
					}
				}
				
				delete();
				break;
		}
	}
}
