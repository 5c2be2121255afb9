/*
 * Searches actions by name and lets the user pick any number of them across searches. A grid of
 * prompt names from the server and a search box both call listStart, which resets the paged list
 * and starts a new request; each page arrives in success, which appends actions to actionlist and
 * a choice flag per action to mItemChoice. Row taps flip a flag and add or remove a one-entry map
 * in choiceActionDataList, matched by action id so picks from earlier searches stay valid. The
 * done button flattens those maps into a list and returns it under "data" with result code 1000.
 */
package com.galtenor.coach.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.CommonActionAdapter;
import com.galtenor.coach.adapter.JiaoLianActionAdapter;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.entity.Actionlist;
import com.galtenor.coach.entity.ChoiceCourseActionList;
import com.galtenor.coach.entity.PromptList;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionChoiceActivity2 extends BaseActivity implements
		View.OnClickListener, TaskCommonListView.ListViewDataConstructor<ChoiceCourseActionList> {
	/**
	 * Shows the prompt names; tapping one runs a search with that name.
	 */
	private GridView gridView; // 常用动作
	private TextView search_text, left_cancel_text, right_complete_text; // 搜索
	private EditText search_edit; // 搜索
	private ListView listView;
	private JiaoLianActionAdapter jiaoLianActionAdapter; // 教练
	/**
	 * Parallel to actionlist: the flag at index i belongs to the action at index i, so both are
	 * cleared and appended together.
	 */
	private List<Boolean> mItemChoice = new ArrayList<Boolean>(); // 教练
	private List<Actionlist> actionlist = new ArrayList<Actionlist>();// 教练
	private TaskCommonListView<ChoiceCourseActionList> commonListView;
	/**
	 * Each entry is a one-key map from an actionlist index to its action; a deselect finds it by
	 * the action's id, whichever search it was chosen in.
	 */
	private List<Map<Integer, Actionlist>> choiceActionDataList = new ArrayList<>();// 已经选择的动作列表
	private List<PromptList> commonActionList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_choice2);

		initView();
		// ajaxList sets up the list and its callback before any search runs; getCommonAction fills
		// the grid when its reply arrives.
		ajaxList();
		getCommonAction();

	}

	protected void initView() {
		left_cancel_text = (TextView) findViewById(R.id.headLeft); // 取消
		left_cancel_text.setText("取消");
		left_cancel_text.setVisibility(View.VISIBLE);
		left_cancel_text.setOnClickListener(this);

		right_complete_text = (TextView) findViewById(R.id.headRight); // 完成
		right_complete_text
				.setBackgroundResource(R.drawable.action_select_complete);
		right_complete_text.setOnClickListener(this);

		search_text = (TextView) findViewById(R.id.search);
		search_text.setOnClickListener(this);

		search_edit = (EditText) findViewById(R.id.searchEdit);

		gridView = (GridView) findViewById(R.id.gridView); // 常用列表
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 隐藏GridView点击背景

	}

	/**
	 * 获取常用动作提示
	 */
	private void getCommonAction() {
		HttpUtil.postTaskJson(0, "http://www.coach-app.example/api/restful/train/actionPrompt", new JSONObject(),
				new TypeToken<TaskResult<List<PromptList>>>() {}.getType(),
				new TaskHttpCallBack<List<PromptList>>() {
					@Override
					public void success(int tag,
							TaskResult<List<PromptList>> json) {

						if (json.isSuccess()) {
							// Appends to the list, so the grid keeps earlier entries if this reply
							// handling ran again.
							commonActionList.addAll(json.body);

							CommonActionAdapter adapter = new CommonActionAdapter(
									act, commonActionList);
							gridView.setAdapter(adapter);
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									listStart(commonActionList.get(position).promptName);
								}
							});

						}

					}
				});
	}

	/**
	 * 列表动作
	 */
	private void ajaxList() {
		commonListView = (TaskCommonListView<ChoiceCourseActionList>) findViewById(R.id.commonListView);
		listView = commonListView.getListView();
		// Page numbers start at 1, ten actions per page, sent under these parameter names.
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);

		jiaoLianActionAdapter = new JiaoLianActionAdapter(this, actionlist,
				mItemChoice);
		listView.setAdapter(jiaoLianActionAdapter);
		// Registers this activity so each loaded page reaches success.
		commonListView.setListViewDataConstructor(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// The listener's position runs one ahead of actionlist, so subtracting one gives
				// the index into actionlist and mItemChoice.
				position = position - 1;
				Boolean flag = mItemChoice.get(position);
				if (flag == false) {
					mItemChoice.set(position, true);
					Map<Integer, Actionlist> map = new HashMap<>();
					// The key is the index in the current search only; deselecting therefore
					// compares action ids, not keys.
					map.put(position, actionlist.get(position));
					choiceActionDataList.add(map);
				} else {
					mItemChoice.set(position, false);
					for (int i = 0; i < choiceActionDataList.size(); i++) {
						Map<Integer, Actionlist> map = new HashMap<>();
						map = choiceActionDataList.get(i);
						Iterator<Integer> iter = map.keySet().iterator();
						while (iter.hasNext()) {
							Integer key = iter.next();
							if (map.get(key).actionId.equals(actionlist.get(position).actionId)) {
								// Stepping i back keeps the next map from being skipped after the
								// removal.
								choiceActionDataList.remove(i--);
							}
						}
					}
				}
				jiaoLianActionAdapter.notifyDataSetChanged();
			}

		});

	}

	/**
	 * 列表请求
	 */
	private void listStart(String actionName) {
		// Clears the old results at once so they do not show while the new search loads.
		if (!actionlist.isEmpty()) {
			actionlist.clear();
			jiaoLianActionAdapter.notifyDataSetChanged();
		}
		JSONObject params = new JSONObject();
		try {
			params.put("actionName", actionName);

			// Every new search starts again from the first page.
			commonListView.setPageIndex("pageIndex", 1);
			commonListView
					.setType(new TypeToken<TaskResult<ChoiceCourseActionList>>() {
					}.getType());
			commonListView.ajaxPost(0,
					"http://www.coach-app.example/api/restful/train/courseActionList",
					params);
			commonListView.setVisibility(View.VISIBLE);
			commonListView.start();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:

			// The box text is searched as typed, empty included.
			String content = search_edit.getText().toString();
			listStart(content);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(act.findViewById(R.id.searchEdit)
					.getWindowToken(), 0);

			break;
		case R.id.headLeft:
			finish();
			break;
		case R.id.headRight:

			// Each map holds one action, so this yields the picks in the order they were made.
			ArrayList<Actionlist> dataList = new ArrayList<>();
			for (int i = 0; i < choiceActionDataList.size(); i++) {

				Map<Integer, Actionlist> map = choiceActionDataList.get(i);
				Iterator<Integer> iter = map.keySet().iterator();
				while (iter.hasNext()) {
					Integer key = iter.next();
					dataList.add(map.get(key));
				}
			}

			if (dataList.size() != 0) { // 有动作选择

				Intent intent = new Intent();
				intent.putExtra("data", dataList);
				// Returns with result code 1000.
				setResult(1000, intent);
				this.finish();
			} else {
				ToastTool.showLongMsg(act, "请选动作");
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void success(int ajaxId, ChoiceCourseActionList data, boolean isRefresh) {
		// A refresh replaces the list and its choice flags; a later page appends actions and a
		// flag for each, set for the actions already chosen.
		if (isRefresh) {
			actionlist.clear();
			mItemChoice.clear();
		}

		if (data != null) {
			if (data.actionlist != null) {
				int size = data.actionlist.size();
				// Page count is passed to the list view for its paging.
				commonListView.setPageCount(data.pageCount);
				for (int i = 0; i < size; i++) {
					// An action chosen in an earlier search shows as chosen again.
					boolean chosen = false;
					for (Map<Integer, Actionlist> map : choiceActionDataList) {
						// Compares against every earlier pick; e.g. an action chosen in one search
						// and returned by the next one is flagged again, so tapping it deselects
						// it.
						chosen |= map.values().iterator().next().actionId.equals(data.actionlist.get(i).actionId);
					}
					mItemChoice.add(chosen);
				}
				// Added after the flags are built, keeping both lists the same length.
				actionlist.addAll(data.actionlist);
				jiaoLianActionAdapter.notifyDataSetChanged();
			}
		}
	}

}
