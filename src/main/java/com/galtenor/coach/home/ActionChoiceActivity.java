/*
 * Lets the user pick training actions by narrowing a series label, then a muscle-part label, then
 * an optional attribute filter, and hands the picks back to the caller. onCreate reads the series
 * tree and starting label from the intent and calls getParts, which rebuilds the part grid through
 * setParts and then calls getActions for the first part. Each getActions reply replaces the
 * attribute list and the full action list, and refreshList binds that list to a new adapter. Picks
 * live in choicedMap, keyed by action id and shared with every adapter, so they survive part and
 * attribute changes until the series dialog is opened. The search icon opens
 * ActionChoiceActivity2, and any result from it ends this screen, passing its "data" extra on.
 */
package com.galtenor.coach.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.ActionAdapter;
import com.galtenor.coach.adapter.ActionSeriesAdapter;
import com.galtenor.coach.adapter.PartsAdapter;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.entity.Actionlist;
import com.galtenor.coach.entity.ChoiceCourseActionList;
import com.galtenor.coach.entity.SeriesLabelList;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择动作集合界面
 * 
 */
public class ActionChoiceActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView first_level_text, second_level_text;
	private LinearLayout first_level_choice, second_level_choice;
	private ListView commonListView;

	private ImageView left_back_img, search_img;

	private TextView headMiddle_text, headRight_text;

	private static final int GET_SERIES = 3000;
	private static final int GET_PARTS = 3001;
	private static final int GET_ACTIONS = 3002;
	/**
	 * Sent as labelId with every part and action request; replaced when a level-3 entry is picked
	 * in the series dialog.
	 */
	private String seriesId; // 标签id
	private String seriesName;
	/**
	 * Tree of series labels from the intent; createDialog flattens it one level deep into the
	 * dialog rows.
	 */
	private ArrayList<SeriesLabelList> seriesList;

	private static final int CODE_XILIE = 10001;
	private static final int CODE_BUWEI = 10002;
	private static final int CODE_SHUXING = 10003;
	private static final int CODE_SECOND = 10004;

	private int day = 0;
	/**
	 * Holds whichever dialog was built last; both item-click handlers dismiss through it.
	 */
	private Dialog dg;

	/**
	 * Keyed by actionId, so an action is chosen at most once; the same map goes to every
	 * ActionAdapter, which reads it to mark rows.
	 */
	private Map<String, Actionlist> choicedMap = new HashMap<>();// 已经选中的动作集合

	private List<SeriesLabelList> partsList = new ArrayList<>();

	/**
	 * Replaced on every getActions reply; when it has two or more entries an "all" entry is put at
	 * index 0, which createAttrDialog relies on.
	 */
	private List<SeriesLabelList> actionAttrList = new ArrayList<>();

	private PartsAdapter mPartsAdapter;
	private ActionAdapter mActionAdapter;
	/**
	 * Full action list of the current part; attribute filtering builds subsets from it and never
	 * alters it.
	 */
	private List<Actionlist> actionsList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_choice);

		initView();

		// createDialog iterates this list, so the series dialog needs the extra to be present.
		seriesList = (ArrayList<SeriesLabelList>) getIntent()
				.getSerializableExtra("seriesList");
		seriesId = getIntent().getStringExtra("labelId");
		seriesName = getIntent().getStringExtra("labelName");

		if (seriesName != null) {
			first_level_text.setText(seriesName);
		}

		first_level_choice.setOnClickListener(this);
		second_level_choice.setOnClickListener(this);

		// Starts the chain getParts, then setParts, then getActions for the first part.
		getParts(seriesId);
	}

	/**
	 * 获取相关联肌肉部位标签
	 * 
	 * @param seriesId
	 *            标签id
	 */
	private void getParts(final String seriesId) {
		try {
			JSONObject params = new JSONObject();
			params.put("labelId", seriesId);
			HttpUtil.postTaskJson(0,
					"http://www.coach-app.example/api/restful/train/actionPartLabel",
					params,
					new TypeToken<TaskResult<List<SeriesLabelList>>>() {}
							.getType(),
					new TaskHttpCallBack<List<SeriesLabelList>>() {
						@Override
						public void success(int tag,
								TaskResult<List<SeriesLabelList>> json) {
							// A failed reply, or one without a body, leaves the previous part grid
							// and action list on screen.
							if (json.isSuccess() && json.body != null) {

								// Replacing partsList before setParts lets the grid size itself
								// and the part click handler read the new labels.
								partsList = json.body; // 肌肉部位标签集合

								setParts();

								// The first part is loaded straight away, so the list is not empty
								// after a series change.
								if (partsList != null && partsList.size() > 0) {
									getActions(seriesId,
											partsList.get(0).actionLabelId); // 动作集合
								} else {
									actionsList.clear(); // a series without parts has no actions
									refreshList(actionsList);
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据标签和肌肉部位标签id 获取动作集合
	 * 
	 * @param seriesId
	 *            标签id
	 * @param partId
	 *            肌肉部位标签
	 */
	private void getActions(String seriesId, String partId) {
		try {
			JSONObject params = new JSONObject();
			params.put("labelId", seriesId);
			params.put("partLabelId", partId);
			HttpUtil.postTaskJson(0, "http://www.coach-app.example/api/restful/train/courseActionList", params,
					new TypeToken<TaskResult<ChoiceCourseActionList>>() {}
							.getType(),
					new TaskHttpCallBack<ChoiceCourseActionList>() {
						@Override
						public void success(int tag,
								TaskResult<ChoiceCourseActionList> json) {
							if (json.isSuccess()) {
								// Empties the list object the current adapter still holds; the
								// reference is swapped for the reply's list further down.
								actionsList.clear();
								actionAttrList = json.body.attrList;
								// A filter is only offered with at least two attributes; e.g. 3
								// attributes become 4 rows with "all" first, and the selector
								// shows "all" to match the unfiltered list set below, while 0 or 1
								// attribute hides it.
								if (actionAttrList != null
										&& actionAttrList.size() >= 2) {
									SeriesLabelList allAttr = new SeriesLabelList();
									allAttr.labelName = getResources()
											.getString(R.string.action_attr_all);
									allAttr.level = "3";
									actionAttrList.add(0, allAttr);
									second_level_choice.setVisibility(View.VISIBLE);
									String attrName = actionAttrList.get(0).labelName;
									if (attrName != null) {
										second_level_text
												.setText(attrName);
									}
								} else {
									second_level_choice.setVisibility(View.GONE);
								}
								// The new list is unfiltered, matching the "all" text shown in the
								// attribute selector.
								actionsList = json.body.actionlist;
								refreshList(actionsList);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		first_level_choice = (LinearLayout) findViewById(R.id.first_level_choice);
		second_level_choice = (LinearLayout) findViewById(R.id.second_level_choice);
		first_level_text = (TextView) findViewById(R.id.first_level_text);
		second_level_text = (TextView) findViewById(R.id.second_level_text);
		left_back_img = (ImageView) findViewById(R.id.left1);
		headMiddle_text = (TextView) findViewById(R.id.headMiddle);
		headRight_text = (TextView) findViewById(R.id.headRight);
		search_img = (ImageView) findViewById(R.id.hImg);

		left_back_img.setImageResource(R.drawable.arrow_back);
		left_back_img.setVisibility(View.VISIBLE);
		left_back_img.setOnClickListener(this);
		headMiddle_text.setText("选择动作");
		headRight_text
				.setBackgroundResource(R.drawable.action_select_complete);
		headRight_text.setOnClickListener(this);
		search_img.setOnClickListener(this);
	}

	/**
	 * 动作属性选择界面
	 */
	private void createAttrDialog() {
		// Skipped while DialogView reports a dialog showing, so repeated taps do not stack
		// dialogs.
		if (!DialogView.isShowing) {
			View view = LayoutInflater.from(act).inflate(
					R.layout.dialog_actionattr_list, null);
			dg = DialogView.creatDialog(act, view);
			dg.setCanceledOnTouchOutside(true);
			ImageView topImg = (ImageView) dg
					.findViewById(R.id.dialog_list_top_img);
			topImg.setBackground(act.getResources().getDrawable(
					R.drawable.list_top_gray));
			ListView listView = (ListView) dg.findViewById(R.id.listView);

			// A copy of the attributes, so click positions keep matching the rows even if
			// actionAttrList is replaced while the dialog is open.
			final ArrayList<SeriesLabelList> adapterList = new ArrayList<SeriesLabelList>();

			for (int i = 0; i < actionAttrList.size(); i++) {
				adapterList.add(actionAttrList.get(i));
			}

			ActionSeriesAdapter adapter = new ActionSeriesAdapter(act,
					adapterList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					String attrName = adapterList.get(position).labelName;
					if (attrName != null) {
						second_level_text.setText(attrName);
						// Position 0 is the "all" entry added in getActions; any other row keeps
						// the actions whose attrLabelName equals the picked name, e.g. picking "B"
						// over actions with A, B, B shows the last two.
						if (position != 0) {// 不是选择全部属性
							ArrayList<Actionlist> attrActionList = new ArrayList<>();
							for (int i = 0; i < actionsList.size(); i++) {
								if (actionsList.get(i).attrLabelName.equals(attrName)) {
									attrActionList.add(actionsList.get(i));
								}
							}
							refreshList(attrActionList);
						} else {
							refreshList(actionsList);
						}
					}
					// The dialog closes even when the tapped entry has no name, leaving the list
					// as it was.
					dg.dismiss();
				}
			});
			dg.show();
		}
	}

	private void createDialog() {
		if (!DialogView.isShowing) {
			View view = LayoutInflater.from(act).inflate(R.layout.dialog_list,
					null);
			dg = DialogView.creatDialog(act, view);
			dg.setCanceledOnTouchOutside(true);
			ImageView topImg = (ImageView) dg
					.findViewById(R.id.dialog_list_top_img);
			topImg.setBackground(act.getResources().getDrawable(
					R.drawable.list_top_gray));
			ListView listView = (ListView) dg.findViewById(R.id.listView);

			final ArrayList<SeriesLabelList> adapterList = new ArrayList<SeriesLabelList>();

			// Flattens each top-level entry followed by its direct children; e.g. A with children
			// a1, a2, then B, gives rows A, a1, a2, B.
			for (int i = 0; i < seriesList.size(); i++) {
				adapterList.add(seriesList.get(i));
				List<SeriesLabelList> childList = seriesList.get(i).childList;
				if (childList != null) {
					for (int j = 0; j < seriesList.get(i).childList.size(); j++) {
						adapterList.add(childList.get(j));
					}
				}
			}

			ActionSeriesAdapter adapter = new ActionSeriesAdapter(act,
					adapterList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					String level = adapterList.get(position).level;

					// Only level "3" rows change the series; tapping any other row leaves the
					// dialog open.
					if ("3".equals(level)) {
						seriesName = adapterList.get(position).labelName;
						if (seriesName != null) {
							first_level_text.setText(seriesName);
						}
						seriesId = adapterList.get(position).actionLabelId;

						// Reloads parts, which in turn reloads the action list for the first part.
						getParts(seriesId);
						dg.dismiss();
					}

				}
			});
			dg.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hImg:
			Intent intent = new Intent(act, ActionChoiceActivity2.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.first_level_choice:
			// Opening the series dialog drops every pick, even if it is then closed without
			// choosing a series.
			choicedMap.clear();
			createDialog();
			break;
		case R.id.second_level_choice:
			createAttrDialog();
			break;
		case R.id.left1:
			finish();
			break;
		// Picks are returned in HashMap order, not the order they were tapped.
		case R.id.headRight:

			if (!choicedMap.isEmpty()) {// 有动作选择

				Iterator<String> iter = choicedMap.keySet().iterator();

				Gson gson = new Gson();
				ArrayList<Actionlist> dataList = new ArrayList<>();
				while (iter.hasNext()) {
					String key = iter.next();
					Actionlist entity = choicedMap.get(key);
					dataList.add(entity);
				}

				Intent intent1 = new Intent();
				intent1.putExtra("data", dataList);
				// The result goes out with RESULT_CANCELED, so the caller has to look at the
				// "data" extra rather than the result code.
				setResult(RESULT_CANCELED, intent1);
				finish();
			} else {
				ToastTool.showLongMsg(act, "请选动作");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 刷新动作列表
	 */
	private void refreshList(final List<Actionlist> list) {

		// Each call builds a new adapter over the given list, which is either the full action list
		// or a filtered copy.
		commonListView = (ListView) findViewById(R.id.commonListView);

		mActionAdapter = new ActionAdapter(act, list, choicedMap,
				R.layout.item_jiaolian_action);
		commonListView.setAdapter(mActionAdapter);
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions index the list passed in, so a tap on a filtered list picks the right
				// action.
				String actionId = list.get(position).actionId;
				if (choicedMap.containsKey(actionId)) {

				}

				// Tapping toggles the pick; notifyDataSetChanged redraws rows from the shared
				// choicedMap.
				if (!choicedMap.containsKey(actionId)) {
					choicedMap.put(actionId, list.get(position));
					mActionAdapter.notifyDataSetChanged();
				} else {
					choicedMap.remove(actionId);
					mActionAdapter.notifyDataSetChanged();
				}

			}
		});

	}

	/**
	 * 肌肉部位标签
	 */
	private void setParts() {
		GridView partsView = (GridView) findViewById(R.id.grid);
		// One column per part at 125 px plus 50 px; e.g. 4 parts give 550 px, enough for 500 px of
		// columns and 15 px of spacing between them.
		int width = partsList.size() * 125 + 50;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		partsView.setLayoutParams(params);
		partsView.setColumnWidth(125);
		partsView.setHorizontalSpacing(5);
		partsView.setStretchMode(GridView.NO_STRETCH);
		partsView.setNumColumns(partsList.size());

		mPartsAdapter = new PartsAdapter(act, partsList);
		partsView.setAdapter(mPartsAdapter);

		partsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {

				// Only the child views of the grid are recoloured: the tapped one red, all others
				// gray.
				for (int i = 0; i < parentView.getChildCount(); i++) {
					if (i == position) {
						View v = parentView.getChildAt(i);
						TextView text = (TextView) v
								.findViewById(R.id.item_part_text);
						RelativeLayout bg = (RelativeLayout) v
								.findViewById(R.id.imgBg);
						text.setTextColor(Color.RED);
						bg.setBackgroundColor(Color.RED);
					} else {
						View v = parentView.getChildAt(i);
						TextView text = (TextView) v
								.findViewById(R.id.item_part_text);
						RelativeLayout bg = (RelativeLayout) v
								.findViewById(R.id.imgBg);
						text.setTextColor(Color.GRAY);
						bg.setBackgroundColor(Color.GRAY);
					}
				}

				// Uses the current seriesId, so a part tap keeps the series chosen last.
				getActions(seriesId, partsList.get(position).actionLabelId); // 动作集合
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {

		// Any non-null result ends this screen, whatever the request or result code.
		if (dataIntent != null) {
			Intent intent = new Intent();
			intent.putExtra("data",
					dataIntent.getStringArrayListExtra("data"));
			setResult(RESULT_CANCELED, intent);
			this.finish();
		}
	}

}
