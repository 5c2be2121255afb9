/*
 * Shows a pageable list of courses that can be filtered by a machine type chosen from a drop-down
 * popup. onCreate wires the list and calls load(true), which posts a coursePager request and, on
 * success, sends handler message 0 so ajax() fetches the machine types. ajax() then sends message
 * 1 so initView() binds the chois1 button to the popup, which showPop() fills from dataList1.
 * Picking a type stores its id in courseMachineId and reloads from page 1. Paging state
 * (pageIndex, pageCount, refreshSuccess, haveMore) is shared between load() and its callbacks.
 */
package com.galtenor.coach.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.KeChengAdapter3;
import com.galtenor.coach.adapter.KeChengQiXieAdapter2;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CourseInfo;
import com.galtenor.coach.entity.CourseType;
import com.galtenor.coach.entity.NewCoursePager;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Course rows backing the adapter: cleared and refilled when page 1 arrives, appended to for
	 * each later page.
	 */
	private ArrayList<CourseInfo> listJSONObject = new ArrayList<CourseInfo>();
	
	private KeChengAdapter3 adapter;
	private PullToRefreshListView mListView;

	/**
	 * Filter options for the popup; index 0 is always the synthetic all-types entry that ajax()
	 * inserts before the server's entries.
	 */
	private List<CourseType> dataList1 = new ArrayList<CourseType>();

	View popView;
	private PopupWindow popupWindow;
	/**
	 * Selected machine type, sent as courseType; empty until a type is picked, and empty again
	 * when the all-types entry is picked.
	 */
	private String courseMachineId = "";

	/**
	 * Message 0 runs after a course page arrives and message 1 after the machine types arrive, so
	 * the filter popup is built only once both requests have succeeded in turn.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ajax();
				break;
			case 1:
				initView();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		TextView headLeft = (TextView) findViewById(R.id.headLeft);
		headLeft.setText("关闭");
		headLeft.setOnClickListener(this);
		TextView headMiddle = (TextView) findViewById(R.id.headMiddle);
		headMiddle.setText("课程");
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(act, CourseDetailActivity.class);
				// The reported position counts one leading row ahead of the data, so position 1
				// maps to listJSONObject index 0.
				CourseInfo item = listJSONObject.get(position-1);
				intent.putExtra("courseId", item.courseId);
				intent.putExtra("isJoin", item.isJoin);
				startActivity(intent);
			}
		});
		// Only pulling at the bottom triggers a refresh, and that always means loading the next
		// page; page 1 is loaded by onCreate and by filter changes.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(false);
			}
		});
		adapter = new KeChengAdapter3(act, listJSONObject);
		mListView.setAdapter(adapter);
		load(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 1.加载器械
	 */
	@SuppressLint("NewApi")
	private void ajax() {
		// No parameters are needed; on success dataList1 is rebuilt with the all-types entry
		// first, and message 1 is sent even when isSuccess() is false; on error no message is
		// sent, so chois1 stays unbound.
		JSONObject params = new JSONObject();
		HttpUtil.postTaskJson(0, "http://api.coach.example/app/restful/train/courseMachine", params,
				new TypeToken<TaskResult<List<CourseType>>>() {
				}.getType(),
				new TaskHttpCallBack<List<CourseType>>() {
					public void success(int tag,
							TaskResult<List<CourseType>> json) {
						if (json.isSuccess()) {
							List<CourseType> ja = json.body;
							dataList1.clear();
							
							CourseType info1 = new CourseType();
							info1.machineName = "全部类型";
							info1.type = 0;
							info1.courseMachineId = "";
							dataList1.add(info1);
							
							if (ja != null && !ja.isEmpty()) {
								dataList1.addAll(ja);
							}
						} else {
							ToastTool.show(act, "加载失败", "获取标签失败");
						}
						
						handler.sendEmptyMessage(1);
						
					};

					@Override
					public void error(int tag, String desc) {
						super.error(tag, desc);
						ToastTool.show(act, "加载失败", desc);
					}

				});
	}

	/**
	 * 2.加载视图
	 */
	private void initView() {
		// Runs after every machine-type load, so each run inflates a new popup.
		findViewById(R.id.chois1).setOnClickListener(this);
		initPopWindow();
	}

	private void initPopWindow() {
		popView = act.getLayoutInflater().inflate(
				R.layout.popupwindow_kecheng_qixie2, null);
		popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置透明背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Rebuilds the popup's adapter from the current dataList1 on each opening and sizes the list
	 * to the full display width by 500 pixels.
	 */
	private void showPop(View parent) {
		popupWindow.showAsDropDown(parent);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
		// 判断是否需要打开
		if (popupWindow.isShowing()) {
			popupWindow.showAsDropDown(parent);
		} else {
			popupWindow.dismiss();
		}
		ListView listView = (ListView) popView.findViewById(R.id.listView);
		KeChengQiXieAdapter2 adapter = new KeChengQiXieAdapter2(act, dataList1);
		listView.setAdapter(adapter);

		WindowManager wm = (WindowManager) act
				.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 500);
		listView.setLayoutParams(params);

		for (int i = 0; i < dataList1.size(); i++) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped row's courseMachineId becomes the filter (row 0 gives the empty
					// all-types id), its name is shown in qixie1, and the course list restarts at
					// page 1.
					popupWindow.dismiss();
					courseMachineId = dataList1.get(position).courseMachineId;
					((TextView) findViewById(R.id.qixie1)).setText(dataList1
							.get(position).machineName);
					load(true);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chois1:
			showPop(v);
			break;
		case R.id.headLeft:
			finish();
			break;
		}
	}

	/**
	 * refreshSuccess turns true once a page-1 response has been handled; haveMore lets the no-more
	 * toast show once per refresh; pageCount is copied from the page-1 response.
	 */
	private boolean refreshSuccess = false;
	private boolean haveMore = true;

	private final int PAGESIZE = 10;
	private int pageCount = 0;
	private int pageIndex = 1;
	private void load(final boolean refresh) {
		JSONObject jsonObject;
		try {

			// A refresh always restarts at page 1 and forgets the previous page count.
			if (refresh) {
				pageIndex = 1;
				pageCount = 0;
				refreshSuccess = false;
				haveMore = true;
			} else {
				// Example: with pageCount 3 and page 3 loaded, a pull raises pageIndex to 4, which
				// is past 3, so it drops back to 3, shows the toast once and just ends the pull.
				if (refreshSuccess) {
					pageIndex++;
					if (pageIndex > pageCount) {
						if (haveMore) {
							haveMore = false;
							ToastTool.showShortMsg(act, "没有更多了");
						}
						pageIndex--;
						new FinishRefresh().execute();
						return;
					}
				} else if(!refreshSuccess){
					pageIndex = 1;
					pageCount = 0;
				}
			}
			
			jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("courseType", courseMachineId);
			jsonObject.put("pageIndex", pageIndex+"");
			jsonObject.put("pageSize", PAGESIZE+"");
			jsonObject.put("type","1");
			HttpUtil.postTaskJson(4, "http://api.coach.example/app/restful/train/coursePager",
					jsonObject, new TypeToken<TaskResult<NewCoursePager>>() {
					}.getType(), new SKTaskHttpCallback.Build<NewCoursePager>(
					CourseActivity.this)
							.showDialog()
							.callback(
									new SKTaskHttpCallback.AbsTaskHttpCallBack<NewCoursePager>() {
										@Override
										public void success(int tag,
												TaskResult<NewCoursePager> json) {
											// Sent on every success callback, so the machine types
											// are fetched again after each page.
											handler.sendEmptyMessage(0);
											if (json.isSuccess() && json.body != null && json.body.datas != null && !json.body.datas.isEmpty()) {
												NewCoursePager root = json.body;
												// A page-1 reply replaces the rows and records the
												// total page count; later pages only append.
												if (refresh || !refreshSuccess) {
													pageCount = json.body.pageCount;
													listJSONObject.clear();
													refreshSuccess = true;
												}
 												listJSONObject.addAll(root.datas);
												adapter.nofity(listJSONObject);
											} else {
												// An empty or failed reply clears the list only when
												// it answers page 1; for a later page the rows
												// already shown stay.
												if (refresh
														|| !refreshSuccess) {
													pageIndex = 1;
													pageCount = 0;
													listJSONObject.clear();
													refreshSuccess = true;
													adapter.nofity(listJSONObject);
												}
											}
										}

										@Override
										public void end(int tag) {
											super.end(tag);
											// Completion is skipped only for a refresh that has
											// not yet had a successful page 1.
											if (!refresh
													|| refreshSuccess) {
												new FinishRefresh().execute();
											}
										}

										@Override
										public void error(int tag, String desc) {
											super.error(tag, desc);
											if (!refresh
													|| refreshSuccess) {
												// Undoes the page increment so the next pull asks
												// for the same page again.
												pageIndex--;
												new FinishRefresh().execute();
											}
										}
									}).build());
		} catch (JSONException e) {
			if (!refresh
					|| refreshSuccess) {
				new FinishRefresh().execute();
			}
			e.printStackTrace();
		}
	}

	/**
	 * The background step is empty; it only defers onRefreshComplete() to a later turn on the UI
	 * thread, after the current callback has returned.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}

}
