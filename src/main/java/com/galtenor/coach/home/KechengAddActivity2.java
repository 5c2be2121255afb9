/*
 * Collects a title, a machine and a public or private setting for a course whose days arrive as
 * the courseDays intent extra, then saves it to the server. onCreate binds the views, has the
 * handler fetch the machine list and fills the two-entry open list. The qixie and gongkai labels
 * each open a list dialog built by createDialog; the item click stores the user's choice. The
 * complete button accepts one tap per three seconds, checks the input, builds the nested course
 * JSON and posts it. httpCallBack then shows the task dialog, closes the course-creation screens
 * and may open CourseManageActivity.
 */
package com.galtenor.coach.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.CommonLabelAdapter;
import com.galtenor.coach.adapter.KechengQixieAdapter;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.ActionSaveInfo;
import com.galtenor.coach.entity.CommonLabelInfo;
import com.galtenor.coach.entity.CourseSaveInfo;
import com.galtenor.coach.entity.CourseType;
import com.galtenor.coach.entity.TaskEntity;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KechengAddActivity2 extends BaseActivity implements View.OnClickListener{
	private ImageView left_back_img;
	private TextView headRight_complete_text,qixie_text,gongkai_text;
	private EditText title_edit;
	public final static int TO_CAMERA = 1000;
	public final static int to_XIANGCE = 1001;
	public final static int to_CAIJIAN = 1002;
	Dialog dialog;
	private File imgFile;
	private String courseImage;
	private String courseSex;
	/**
	 * courseMachineId stays null until an item is picked in the qixie dialog, and the save step
	 * checks it.
	 */
	private String coursePartId,courseMachineId;
	private String courseDifficultyId;
	/**
	 * Time of the last tap on the complete button; it starts at 0, so the first tap always passes
	 * the 3000 ms check.
	 */
	private long startTime;
	private List<CourseType> qixieList = new ArrayList<CourseType>();
	private List<CommonLabelInfo> openList = new ArrayList<CommonLabelInfo>();
	private ArrayList<CourseSaveInfo> courseSaveList = new ArrayList<CourseSaveInfo>();
	/**
	 * Defaults to "1", the type of the first openList entry, so that value is sent when the
	 * gongkai dialog is never used.
	 */
	private String courseOpen = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_save2);
		// Replaced by the intent extra, which may be null; initData swaps a null list for an empty
		// one before saving reads it.
		courseSaveList = (ArrayList<CourseSaveInfo>) getIntent().getSerializableExtra("courseDays");
		
		initView();
		// The machine list loads asynchronously; until its response replaces qixieList, the qixie
		// dialog shows an empty list.
		handler.sendEmptyMessage(2);
		try {
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		left_back_img = (ImageView)findViewById(R.id.left1);
		left_back_img.setVisibility(View.VISIBLE);
		headRight_complete_text = (TextView)findViewById(R.id.headRight1);
		headRight_complete_text.setText("完成");
		qixie_text = (TextView)findViewById(R.id.qixie);
		gongkai_text = (TextView)findViewById(R.id.gongkai);
		left_back_img.setImageResource(R.drawable.arrow_back);
		title_edit = (EditText) findViewById(R.id.title);
		
		left_back_img.setOnClickListener(this);
		headRight_complete_text.setOnClickListener(this);
		qixie_text.setOnClickListener(this);
		gongkai_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qixie: 
				// The adapter is built from whatever list qixieList holds at tap time, because the
				// handler's callback assigns a new list object instead of filling the old one.
				KechengQixieAdapter qidapter = new KechengQixieAdapter(act, qixieList);
				ListView qixieListView = createDialog(qidapter);
				qixieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// dg holds the dialog that createDialog just created and showed.
						dg.dismiss();
						qixie_text.setText(qixieList.get(position).machineName);
						courseMachineId = qixieList.get(position).courseMachineId;
					}
				});
				break;
				
			case R.id.gongkai:
				CommonLabelAdapter oadapter = new CommonLabelAdapter(act, openList);
				ListView openListView = createDialog(oadapter);
				openListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						dg.dismiss();
						gongkai_text.setText(openList.get(position).labelName);
						// The chosen entry's int type becomes the string sent as courseOpen, so
						// type 0 is sent as "0".
						courseOpen = new StringBuilder(String.valueOf(openList.get(position).type)).toString();
					}
				});
				break;
				
			// 返回
			case R.id.left1:
				finish();
				break;
				
			// 完成
			case R.id.headRight1:
				long endTime = System.currentTimeMillis();
				// startTime moves forward after every tap, whether or not the tap was accepted;
				// with taps at 10.0 s, 12.0 s and 14.0 s, only the first is handled, because each
				// later gap of 2000 ms is at most 3000 ms.
				if(endTime - startTime > 3000){
					try {
						String title = title_edit.getText().toString();
						String qixie = qixie_text.getText().toString();
						if(title == null || title.equals("")  ){
							ToastTool.showLongMsg(act, "标题不能空");
						}else if(courseMachineId == null ||qixie.equals("") ){
							ToastTool.showLongMsg(act, "请选择课程类型");
						}else{
							JSONObject data = new JSONObject();
							data.put("memberId", UserInfo.getUserInfo(). getMemberId());
							JSONObject course = new JSONObject();
							
							JSONObject courseInfo = new JSONObject();
							courseInfo.put("courseDesc", "");// String 课程描述
							courseInfo.put("courseMachineId", courseMachineId);// courseMachineId String 课程器械主键
							courseInfo.put("courseName", title);// courseName String 课程名称
							courseInfo.put("courseOpen", courseOpen);
							course.put("courseInfo", courseInfo);
							
							JSONArray courseDays = new JSONArray();
							// Days without actions are skipped, and courseDay numbers the
							// remaining days consecutively; with action counts 2, 0, 1 the server
							// gets days 1 and 2.
							int index = 1;
							for(int i=0;i<courseSaveList.size();i++){
								ArrayList<ActionSaveInfo> actionList = courseSaveList.get(i).actionList;
								if(actionList.size() > 0){
									JSONObject dayCourse = new JSONObject();
									JSONArray action = new JSONArray();
									for(int j=0;j<actionList.size();j++){
										JSONObject actionAry = new JSONObject();
										actionAry.put("actionId", actionList.get(j).actionId);
										actionAry.put("courseActionSorts", actionList.get(j).courseActionSorts);
										actionAry.put("actionTypeNumber", actionList.get(j).actionTypeNumber);
										actionAry.put("courseActionDesc", actionList.get(j).courseActionDesc);
										actionAry.put("courseActionVoice", actionList.get(j).courseActionVoice);
										actionAry.put("voiceLong", actionList.get(j).voiceLong);
										action.put(actionAry);
									}
									dayCourse.put("actionList", action);
									dayCourse.put("courseDay", index);
									courseDays.put(dayCourse);
									index++;
								}
							}
							
							course.put("courseDays", courseDays);
							data.put("course", course);
							// Tag 0 selects the save branch in httpCallBack.
							HttpUtil.postTaskJson(0,"http://www.coachapp.example/coachapp/restful/train/saveCourse", data,new TypeToken<TaskResult<TaskEntity>>(){}.getType(),httpCallBack);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}			
				startTime = endTime;
				break;
		}
	}
	
	private Dialog dg;
	/**
	 * Handles the saveCourse response. A task dialog appears only when the body reports
	 * taskResult, but every successful save closes screens; a failed save shows the server's desc
	 * and leaves this screen open.
	 */
	private TaskHttpCallBack<TaskEntity> httpCallBack = new TaskHttpCallBack<TaskEntity>() {
		public void success(int tag, TaskResult<TaskEntity> json) {
			TaskEntity taskResultEntity; 
			switch (tag) {
				case 0:
					if(json.isSuccess()){
						taskResultEntity = json.body;
						if(taskResultEntity != null){
							if(taskResultEntity.taskResult){
								String tosubject = taskResultEntity.tosubject;
								String toscore = taskResultEntity.toscore;
								ToastTool.showTaskDialog(KechengAddActivity2.this, tosubject, toscore);
							}
						}
					} else {
						// Not saved: the course stays on screen to try again.
						ToastTool.showLongMsg(act, json.desc);
						break;
					}
					// Every live CreateCourseActivity and KechengAddActivity2 in
					// MApplication.actList is finished, this screen included; references whose
					// activity was already collected return null and are skipped.
					List<SoftReference<Activity>> actList = MApplication.actList;
					for (int i = 0; i < actList.size(); i++) {
						SoftReference<Activity> activityReference = actList.get(i);
						Activity activity = activityReference.get();
						if(activity != null){
							if(activity.getClass().equals(CreateCourseActivity.class)){
								activity.finish();
							}
						}
						if(activity != null){
							if(activity.getClass().equals(KechengAddActivity2.class)){
								activity.finish();
							}
						}
					}
					
					// The toPage extra decides whether CourseManageActivity opens after the
					// creation screens close.
					String toPage = getIntent().getStringExtra("toPage");
					if(toPage != null && toPage.equals("CourseManageActivity")){
						Intent intent = new Intent();
						intent.setClass(act, CourseManageActivity.class);
						startActivity(intent);
					}
					break;
			}
		}
	};
	
	/**
	 * Default item listener that only dismisses the dialog; both onClick cases replace it with
	 * their own listener, which also dismisses.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			dg.dismiss();
		}
	};
	
	/**
	 * Inflates dialog_list into a new dialog and stores it in dg, where the item listeners can
	 * dismiss it. It sizes the list to the screen width minus 80 pixels, shows the dialog and
	 * returns the ListView so the caller can attach its selection handler.
	 */
	private ListView createDialog(BaseAdapter adapter){
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_list, null);
		dg = DialogView.creatDialog(act, view);
		dg.setCanceledOnTouchOutside(true); 
		ListView listView = (ListView) dg.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		WindowManager m = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		int width = m.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width-80, LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(layoutParams);
		listView.setOnItemClickListener(onItemClickListener);
		dg.show();
		return listView;
	}
	

	/**
	 * Handles only message 2, which posts an empty JSON body to fetch the machine list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					JSONObject obj = new JSONObject();
					HttpUtil.postTaskJson(0, "http://www.coachapp.example/coachapp/restful/train/courseMachine", obj,
							new TypeToken<TaskResult<List<CourseType>>>() {}.getType(),
							new TaskHttpCallBack<List<CourseType>>() {
								@Override
								public void success(int tag, TaskResult<List<CourseType>> json) {
									if (json.isSuccess()) {
										qixieList = json.body;
										// Runs only on success; every fetched item gets type 3
										// before the qixie adapter reads the list.
										for(int i=0;i<qixieList.size();i++){
											qixieList.get(i).type = 3;
										}
									}
								}
							});
					break;
			}
		};
	};
	
	/**
	 * Ensures courseSaveList is non-null, then adds the two open choices: type 1 first and type 0
	 * second.
	 */
	private void initData() throws JSONException {
		if(courseSaveList == null){
			courseSaveList = new ArrayList<CourseSaveInfo>();
		}
		
		CommonLabelInfo info = new CommonLabelInfo();
		info.labelName = "公开";
		info.type = 1;
		
		CommonLabelInfo info2 = new CommonLabelInfo();
		info2.labelName = "不公开";
		info2.type = 0;
		
		openList.add(info);
		openList.add(info2);
	}
}
