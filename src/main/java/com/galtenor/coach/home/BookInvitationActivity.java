/*
 * Lets a coach build a class invitation: pick a day from a seven-day wheel popup, fetch that day's
 * free slots from the server, select a run of adjacent slots, add an optional comment and send.
 * The slot list `times` and the ordered selection `choiceTimeList` are shared state. Every slot
 * tap goes through ChangeTextState, which keeps the selection contiguous and derives beginTime,
 * endTime, minValue and maxValue from its first and last entries. Sending either posts the
 * invitation directly when a memberId was passed in, or forwards the request JSON to
 * InvitationFansActivity to choose a recipient.
 */
package com.galtenor.coach.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.chat.ChatActivity;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.BookWorkTime;
import com.galtenor.coach.entity.BookingDayFreetime;
import com.galtenor.coach.entity.InvitationTime;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.network.TaskIHttpCallBack;
import com.galtenor.coach.util.DateTool;
import com.galtenor.coach.util.ScreenInfo;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.widget.flowlayout.FlowLayout;
import com.galtenor.widget.wheel.WheelView;
import com.galtenor.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps for the header, date field, comment field and comment overlay through one onClick
 * switch.
 */
@SuppressLint("InflateParams")
public class BookInvitationActivity extends BaseActivity implements OnClickListener {

	private ImageView top_left_img;
	private TextView top_title_text;
	private TextView top_right_text;
	private TextView choiceDate_text;
	private TextView choiceTime_text;
	private TextView comments_text;
	/**
	 * Date used in every request; starts as today and is replaced by the wheel choice.
	 */
	private String day;

	private String beginTime = "";
	private String endTime = "";
	private TextView tv_commit;

	private EditText et_comments;
	private FlowLayout flow_key;
	private RelativeLayout comment_layout;
	private View dismiss_view;
	/**
	 * Selected slots ordered from earliest to latest; only its first and last entries feed the
	 * begin and end bounds.
	 */
	private List<InvitationTime> choiceTimeList = new ArrayList<InvitationTime>();
	/**
	 * Bounds of the current selection, copied from the first and last chosen slots and both reset
	 * to 0 when nothing is selected.
	 */
	private int minValue;
	private int maxValue;
	/**
	 * Invitee taken from the launching intent; null or empty routes the request through
	 * InvitationFansActivity instead.
	 */
	private String memberId;
	/**
	 * 弹起软键盘
	 */
	private final int SHOW_SOFTINPUT = 1001;
	private int screenHeight;
	/**
	 * Free slots for the chosen day; a slot's state is 0 when free and 1 while it is part of the
	 * selection.
	 */
	private List<BookWorkTime> times = new ArrayList<BookWorkTime>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_invitation);
		initLayout();
	}

	private void initLayout() {
		// No slots are loaded here, so the grid stays empty until a date is confirmed in the
		// popup.
		day = DateTool.getToday();
		memberId = getIntent().getStringExtra("memberId");
		screenHeight = new ScreenInfo(act).getHeight();
		top_left_img = (ImageView) this.findViewById(R.id.left1);
		top_title_text = (TextView) this.findViewById(R.id.headMiddle);

		top_left_img.setImageResource(R.drawable.arrow_back);
		top_left_img.setVisibility(View.VISIBLE);
		top_left_img.setOnClickListener(this);

		top_title_text.setText("邀请上课");

		top_right_text = (TextView) this.findViewById(R.id.headRight);
		top_right_text.setText("发送");
		top_right_text.setOnClickListener(this);

		choiceDate_text = (TextView) this.findViewById(R.id.choice_date_text);
		choiceDate_text.setOnClickListener(this);

		choiceTime_text = (TextView) this.findViewById(R.id.choice_time_text);
		choiceTime_text.setText("");

		comments_text = (TextView) this.findViewById(R.id.comments_text);

		comments_text.setOnClickListener(this);

		tv_commit = (TextView) this.findViewById(R.id.tv_commit);
		dismiss_view = this.findViewById(R.id.dismiss_view);
		dismiss_view.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		et_comments = (EditText) this.findViewById(R.id.et_comments);
		flow_key = (FlowLayout) this.findViewById(R.id.flow_key);
		comment_layout = (RelativeLayout) this
				.findViewById(R.id.comment_layout);

	}

	/**
	 * 获取可预约时间段
	 */
	private void getTimesData(String today) {

		// Asks for the coach's free slots on the given day; the loading dialog opens in start and
		// closes in end.
		JSONObject object = new JSONObject();
		try {
			object.put("coachid", UserInfo.getUserInfo().getMemberId());
			object.put("workDay", today);
			HttpUtil.postTaskJson(0, "http://api.example/reservationmgr/schedul/findFreeSchedulTime", object,
					new TypeToken<TaskResult<BookingDayFreetime>>() {
					}.getType(),
					new TaskIHttpCallBack<BookingDayFreetime>() {

						@Override
						public void end(int tag) {
							DialogView.dismiss();
						}

						@Override
						public void error(int tag, String desc) {
						}

						@Override
						public void start(int tag) {
							DialogView.creatLoadingDialog(act, "", 0);
						}

						@Override
						public void success(int tag,
								TaskResult<BookingDayFreetime> json) {
							if (json.isSuccess()) {
								// Old slots are dropped before new ones are added, and the grid is
								// rebuilt even when the list is empty so stale slots disappear.
								times.clear();
								if (json.body.datas != null
										&& json.body.datas.size() != 0) {
									times.addAll(json.body.datas);

								} else {
									ToastTool.showShortMsg(act, "无可用时间");
								}
								SetTimesState();

							} else {
								ToastTool.showShortMsg(act, json.desc);
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置时间状态（可选、不可选）
	 */
	private void SetTimesState() {
		// Clearing first means each call redraws the grid from scratch; each slot gets a quarter
		// of the screen width and a fixed height of 144.
		flow_key.removeAllViews();
		if (times == null || times.size() == 0) {
			return;
		}
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
				MApplication.screenInfo.getWidth() / 4, 144);
		for (int i = 0; i < times.size(); i++) {
			final TextView textView = (TextView) LayoutInflater.from(act)
					.inflate(R.layout.item_booking_time, null);
			textView.setText(times.get(i).workTime);
			// Copied into a final local so each click listener keeps its own slot index.
			final int position = i;
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ChangeTextState(textView, position);
				}
			});

			flow_key.addView(textView, params);

		}
	}

	private void ChangeTextState(TextView view, int position) {

		String clickTime = times.get(position).workTime;
		int clickValue = DateTool.StringTime2Int(clickTime);
		int size = choiceTimeList.size();

		// The first tap always selects the slot and starts a new selection.
		if (size == 0) {
			times.get(position).state = 1;
			InvitationTime time = new InvitationTime(times.get(position), view,
					position);
			choiceTimeList.add(time);

		} else if (clickValue + 5 < minValue || clickValue > maxValue) {
			// Taps more than one step before minValue or beyond maxValue are rejected, so the
			// chosen slots stay adjacent.
			ToastTool.showShortMsg(act, "时间必须连续");
		} else



		if (clickValue + 5 == minValue) {
			// A slot whose value plus 5 equals minValue sits just before the selection and is
			// inserted at the front; the size check caps the selection at four slots, and the
			// state check stops the same slot being added twice.
			if (size < 4) {
				if (times.get(position).state == 0) {
					times.get(position).state = 1;
					InvitationTime time = new InvitationTime(
							times.get(position), view, position);
					choiceTimeList.add(0, time);
				}
			} else {
				ToastTool.showShortMsg(act, "时长最多2小时");
			}

		} else if (clickValue == maxValue) {
			// A slot whose value equals maxValue extends the end of the selection and is appended,
			// under the same four-slot cap.
			if (size < 4) {
				if (times.get(position).state == 0) {
					times.get(position).state = 1;
					InvitationTime time = new InvitationTime(
							times.get(position), view, position);
					choiceTimeList.add(time);
				}
			} else {
				ToastTool.showShortMsg(act, "时长最多2小时");
			}

		} else if (clickValue == minValue) {
			// Tapping the first selected slot deselects only that slot.
			times.get(position).state = 0;
			choiceTimeList.remove(0);
		} else {
			// Any other tap inside the range trims the selection: every entry at or after the
			// tapped index is cleared and repainted grey. The loop walks backwards so removals do
			// not shift entries still to be checked. For example, with entries at positions 2, 3,
			// 4 and 5, a tap at position 4 that reaches this branch leaves 2 and 3.
			for (int i = size - 1; i >= 0; i--) {
				int choicePosition = choiceTimeList.get(i).position;
				if (choicePosition >= position) {
					times.get(choicePosition).state = 0;
					choiceTimeList.get(i).view.setTextColor(getResources()
							.getColor(R.color.font_dark_grey));
					choiceTimeList.get(i).view
							.setBackgroundResource(R.drawable.shape_rectangle);
					choiceTimeList.remove(i);
				}
			}
		}

		// The tapped slot is painted from its state after the branches above: white on green when
		// selected, dark grey on the plain shape when not.
		if (times.get(position).state == 0) {
			view.setTextColor(getResources().getColor(R.color.font_dark_grey));
			view.setBackgroundResource(R.drawable.shape_rectangle);
		} else {

			view.setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.shape_rectangle_greenbg);
		}
		// An empty selection resets all four bounds, so the next tap starts fresh through the size
		// == 0 branch.
		if (choiceTimeList.size() == 0) {
			beginTime = "";
			endTime = "";
			minValue = 0;
			maxValue = 0;
		} else {
			beginTime = choiceTimeList.get(0).beginTime;
			minValue = choiceTimeList.get(0).minValue;
			endTime = choiceTimeList.get(choiceTimeList.size() - 1).endTime;
			maxValue = choiceTimeList.get(choiceTimeList.size() - 1).maxValue;
		}
		// With nothing selected this shows just "-".
		choiceTime_text.setText(beginTime + "-" + endTime);
	}

	private void sendInvitation() {
		// isValid requires a date label other than the placeholder and a non-empty begin and end
		// time.
		if (isValid()) {
			JSONObject object = new JSONObject();
			try {
				object.put("address", "");
				// Each time is sent as the chosen day plus the slot time, with ":00" appended for
				// seconds.
				object.put("beginTime", day + " " + beginTime + ":00");
				object.put("endTime", day + " " + endTime + ":00");
				object.put("coachid", UserInfo.getUserInfo().getMemberId());
				object.put("comment", comments_text.getText().toString());
				object.put("memberid", memberId);
				object.put("flag", 1);

				// Without an invitee, the unsent JSON is passed to InvitationFansActivity as a
				// string and this screen closes.
				if (memberId == null || memberId.equals("")) {
					Intent intent = new Intent();
					intent.setClass(act, InvitationFansActivity.class);
					intent.putExtra("invitationInfo", object.toString());
					startActivity(intent);
					finish();
				} else {
					HttpUtil
							.postTaskJson(
									0,
									"http://api.example/reservationmgr/invitation/sendInvitation",
									object,
									new TypeToken<TaskResult<Map<String, String>>>() {
									}.getType(),
									new TaskHttpCallBack<Map<String, String>>() {

										@Override
										public void success(int tag,
												TaskResult<Map<String, String>> json) {
											if (json.isSuccess()) {
												// The server's uuid is returned to the caller, with
												// ChatActivity.INVITATION_DATA as the result code.
												String uuid = json.body
														.get("uuid");
												Intent intent = new Intent(
														BookInvitationActivity.this,
														ChatActivity.class);
												intent.putExtra("content", uuid);
												setResult(ChatActivity.INVITATION_DATA, intent);
												finish();
											} else {
												ToastTool.showShortMsg(act,
														json.desc);
											}
										}
									});
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(act, "请选择时间", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 弹出日期选择
	 */
	@SuppressWarnings("deprecation")
	private void pop7day(View v) {
		View view = LayoutInflater.from(act).inflate(R.layout.pop_date, null);
		final WheelView wv_date = (WheelView) view.findViewById(R.id.date);

		final ArrayWheelAdapter<String> dateAdapter = new ArrayWheelAdapter<String>(
				act, DateTool.get7dayAfterToday());

		wv_date.setViewAdapter(dateAdapter);

		// The wheel cycles over the seven dates from DateTool and starts on the first one.
		wv_date.setCyclic(true);
		wv_date.setCurrentItem(0);
		wv_date.setVisibleItems(7);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; only width and height are copied to the
		// popup, not the margins.
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				-1, -2);
		lp.setMargins(20, 0, 20, 0);
		final PopupWindow popDate = new PopupWindow(view);

		popDate.setHeight(lp.height);
		popDate.setWidth(lp.width);
		// A background drawable is set so outside touches and the back key can dismiss the popup.
		popDate.setBackgroundDrawable(new BitmapDrawable());
		popDate.setOutsideTouchable(true);
		popDate.setFocusable(true);
		popDate.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		if (popDate.isShowing()) {
			popDate.dismiss();
		} else {
			popDate.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, screenHeight
					- popDate.getHeight());

		}
		TextView tv_pop_pre = (TextView) view.findViewById(R.id.tv_pop_cancle);
		tv_pop_pre.setText("取消");
		tv_pop_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDate.dismiss();
			}
		});

		TextView tv_pop_next = (TextView) view.findViewById(R.id.tv_pop_ok);
		tv_pop_next.setText("确定");
		tv_pop_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDate.dismiss();

				// Confirming a date drops the old selection, stores the chosen date, shows it with
				// its weekday and reloads that day's slots.
				choiceTimeList.clear();
				TextView tv_birth_2 = (TextView) findViewById(R.id.choice_date_text);

				day = dateAdapter.getItemText(wv_date.getCurrentItem())
						.toString();
				tv_birth_2.setText(day + " " + DateTool.getWeek(day));
				getTimesData(day);
				beginTime = "";
				endTime = "";
				choiceTime_text.setText("");

			}
		});

		TextView tv_pop_tip = (TextView) view.findViewById(R.id.tv_pop_tip);
		tv_pop_tip.setText("选择日期");
	}

	/***
	 * 隐藏软键盘
	 */
	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window that owns the tapped view.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 是否有效
	 */
	private boolean isValid() {
		boolean valid = true;
		// The date label must differ from the placeholder text "选择时间".
		valid = !choiceDate_text.getText().toString().equals("选择时间");
		valid = valid && !beginTime.equals("");
		valid = valid && !endTime.equals("");
		return valid;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_date_text:
			pop7day(v);
			break;

		case R.id.left1:
			act.finish();
			break;
		case R.id.comments_text:
			// Opens the comment overlay with the editor prefilled from the current comment.
			comment_layout.setVisibility(View.VISIBLE);
			String comments_old = comments_text.getText().toString();
			et_comments.setText(comments_old);
			break;

		case R.id.headRight:
			sendInvitation();
			break;
		case R.id.tv_commit:
			// Saving copies the edited text back into the comment label, which is the text
			// sendInvitation sends.
			comment_layout.setVisibility(View.GONE);
			String comments = et_comments.getText().toString();
			comments_text.setText(comments);
			hideInput(v);
			break;
		case R.id.dismiss_view:
			// Tapping outside the editor closes it and discards unsaved edits.
			comment_layout.setVisibility(View.GONE);
			hideInput(v);
			break;

		}
	}

}
