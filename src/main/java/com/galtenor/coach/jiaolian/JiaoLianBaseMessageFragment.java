/*
 * Shows a coach's basic profile in a fragment and, when the signed-in member owns the profile,
 * lets them edit it. Clicks on profile rows open a photo source popup, nickname, signature and
 * area screens, an age wheel, a sex dialog, or a project picker filled from the server. Sex and
 * age choices change the on-screen text at once, then post a body with coachId and baseInfo
 * through manageMember. Nickname, area and signature values come back through onActivityResult.
 * Both popups dim the host window through the shared p_lp and window fields that onCreate
 * captures, so they rely on onCreate having run.
 */
package com.galtenor.coach.jiaolian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CoachProjectEntity;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.me.AreaChoiceActivity;
import com.galtenor.coach.me.NickActivity;
import com.galtenor.coach.me.SignatureActivity;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.AQuery;
import com.galtenor.coach.util.FileTool;
import com.galtenor.coach.util.IntentTool;
import com.galtenor.coach.util.ScreenInfo;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.util.YearAgeUtil;
import com.galtenor.coach.view.PopwinCoachProject;
import com.galtenor.widget.wheel.OnWheelScrollListener;
import com.galtenor.widget.wheel.WheelView;
import com.galtenor.widget.wheel.adapter.NumericWheelAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练基本信息 页面
 * 
 */
public class JiaoLianBaseMessageFragment extends Fragment implements
		OnClickListener {

	/**
	 * Inflated once and kept, so the same view tree is returned each time onCreateView runs again.
	 */
	private View view;
	private AQuery aq;
	private Activity act;
	/**
	 * Holds the sex dialog so the tv_nan and tv_nv branches of onClick can dismiss it after a
	 * choice.
	 */
	private Dialog dialog;
	/** 屏幕高 */
	private int screenHeight;
	/**
	 * The host window's attributes, shared by both popups: alpha drops to 0.5 while a popup shows
	 * and returns to 1.0 on dismiss.
	 */
	private WindowManager.LayoutParams p_lp;
	private Window window;
	/**
	 * Created on the first successful project fetch and reused afterwards, so its callback is
	 * attached only once.
	 */
	private PopwinCoachProject mPopCoachProject;
	/**
	 * Parallel to rlSCs: index i pairs a project-name text view with the row that contains it,
	 * four slots in all.
	 */
	private int[] tvSCs = { R.id.tv_sc1, R.id.tv_sc2, R.id.tv_sc3, R.id.tv_sc4 };
	private int[] rlSCs = { R.id.rl_sc1, R.id.rl_sc2, R.id.rl_sc3, R.id.rl_sc4 };
	/**
	 * Request codes: the camera and album pickers are started with TO_CAMERA and to_XIANGCE.
	 * onActivityResult compares to_NICK, to_SIGNATURE and 3001 against the result code, not the
	 * request code.
	 */
	public static final int TO_CAMERA = 1000;
	public static final int to_XIANGCE = 1001;
	public static final int to_CAIJIAN1dd = 1111111;
	public static final int to_CAIJIAN = 1002;
	public static final int to_NICK = 1003;
	public static final int to_SIGNATURE = 1004;
	/**
	 * Static, so the temp image path made for the camera outlives this popup and stays reachable
	 * after the camera returns.
	 */
	public static File imgFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity, screen height, window and its attributes are read here so the popup code
		// can use them later without looking them up again.
		act = getActivity();
		screenHeight = new ScreenInfo(act).getHeight();
		window = act.getWindow();
		p_lp = window.getAttributes();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("fragment", "fragment onDestroy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a cached view is detached from its old container
		// before being returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_jiaolian_base_message,
					container, false);
			aq = AQuery.get(view);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Runs on every onCreateView, so the click listeners are registered again each time.
		initView();
		return view;
	}

	private void initView() {
		// Rows get click handlers only when the signed-in member id equals the static memberId of
		// JiaoLianMessageActivity; otherwise the page stays read-only.
		if (UserInfo.getUserInfo().getMemberId().equals(JiaoLianMessageActivity.memberId)) {
			aq.id(R.id.layout_head).clicked(this);
			aq.id(R.id.layout_nick).clicked(this);
			aq.id(R.id.layout_memberid).clicked(this);
			aq.id(R.id.layout_age).clicked(this);
			aq.id(R.id.layout_sex).clicked(this);
			aq.id(R.id.layout_area).clicked(this);
			aq.id(R.id.layout_project).clicked(this);
			aq.id(R.id.layout_signature).clicked(this);
		}
	}
 
	/**
	 * Formats the current time as yyyyMMdd_HHmmss, a fifteen-character stamp that becomes the
	 * prefix of the camera's temp image name.
	 */
	private String getFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}

	/**
	 * Builds 100 entries whose labelName runs from 1 to 100, since the loop stops before 101.
	 */
	private List<JSONObject> initData() throws JSONException {
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (int i = 1; i < 101; i++) {
			data.add(new JSONObject().put("labelName", i));
		}
		return data;
	}

	/**
	 * Two entries in fixed order: male first, then female.
	 */
	private List<JSONObject> initSexData() throws JSONException {
		List<JSONObject> data = new ArrayList<JSONObject>();
		data.add(new JSONObject().put("labelName", "男"));
		data.add(new JSONObject().put("labelName", "女"));
		return data;
	}

	/** 修改教练信息 */
	private void manageMember(JSONObject obj) {

		// Request tag 1. The on-screen value set by the caller stays; a failed update says so.
		HttpUtil.postTaskJson(1, "http://api.example/app/restful/member/manageCoach", obj, 

				new TypeToken<TaskResult<Map<String, Object>>>() {

				}.getType(),

				new SKTaskHttpCallback.Build<Map<String, Object>>(act).callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag,
							TaskResult<Map<String, Object>> json) {
						// Only failures are reported to the user; a successful update shows
						// nothing, and on-screen text changed before the call is not reverted.
						if (!json.isSuccess()) {
							ToastTool.showShortMsg(act, json.desc);
						}
					}
				}).build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent is ignored. Otherwise the result code chosen by the child activity picks
		// which text view is updated, and a missing extra leaves the text unchanged.
		if (data != null) {
			switch (resultCode) {
			case to_NICK:
				TextView nick = (TextView) view.findViewById(R.id.u2);
				String nickString = data.getStringExtra("nick");
				if (nickString != null) {
					nick.setText(nickString);
				}
				break;
			case 3001:

				TextView area = (TextView) view.findViewById(R.id.u6);
				String areaString = data.getStringExtra("area");
				if (areaString != null) {
					area.setText(areaString);
				}
				break;
			case to_SIGNATURE:
				TextView signature = (TextView) view.findViewById(R.id.u8);
				// The signature screen returns its value under the key "solgan".
				String signatureString = data.getStringExtra("solgan");
				if (signatureString != null) {
					signature.setText(signatureString);
				}

				break;
			}
		}
	}

	/**
	 * Builds a fresh popup on each call with three actions: camera, album and cancel.
	 */
	private void popPhoto(View v) {
		View pop_photo_view = LayoutInflater.from(act).inflate(
				R.layout.pop_photo, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup or the back key dismiss it, which also runs the alpha restore.
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);
		popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				p_lp.alpha = 1.0f;
				window.setAttributes(p_lp);
			}
		});
		// The popup was only just created, so this call takes the branch that dims the window and
		// shows it near the bottom of the screen.
		if (popPhoto.isShowing()) {
			popPhoto.dismiss();
		} else {
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);
			popPhoto.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0,
					screenHeight - popPhoto.getHeight());
		}
		pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// Makes the image directory, creates a unique temp .jpg named image_ plus
						// the timestamp, keeps it in imgFile, then launches the camera with
						// request code TO_CAMERA. If file creation throws IOException, the error
						// is only logged and no camera starts.
						File file = FileTool.createFile("xingan",
								"image");
						String outFile = ""; // 输出文件
						try {
							imgFile = File.createTempFile("image_"
									+ getFileName(), ".jpg", file);
							outFile = imgFile.toString();
							IntentTool.camera(act, outFile, MApplication.outFile, 0,
									TO_CAMERA);

						} catch (IOException e1) {
							e1.printStackTrace();
						}

					}
				});
		pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// Opens the device image picker with request code to_XIANGCE.
						IntentTool.localImage(act, to_XIANGCE);
					}
				});
		pop_photo_view.findViewById(R.id.quite).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// tv_nan and tv_nv live in the sex dialog and reach this method because the layout_sex
		// branch registers this fragment as their listener.
		switch (v.getId()) {
		case R.id.tv_nan:
			try {
				JSONObject coachInfo = new JSONObject();
				coachInfo.put("coachId", UserInfo.getUserInfo().getMemberId());
				JSONObject baseInfo = new JSONObject();
				// Sex is sent as 1 for male and 2 for female, and the label text is set before the
				// request is sent.
				baseInfo.put("sex", 1);
				aq.id(R.id.u5).text("男");
				dialog.dismiss();
				coachInfo.put("baseInfo", baseInfo);
				manageMember(coachInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_nv:
			try {
				JSONObject coachInfo = new JSONObject();
				coachInfo.put("coachId", UserInfo.getUserInfo().getMemberId());
				JSONObject baseInfo = new JSONObject();
				baseInfo.put("sex", 2);
				aq.id(R.id.u5).text("女");
				dialog.dismiss();
				coachInfo.put("baseInfo", baseInfo);
				manageMember(coachInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.layout_head:
			popPhoto(v);
			break;
		case R.id.layout_nick:
			Intent intent = new Intent(act, NickActivity.class);
			// The current nickname is passed under "str" so the editor can start from it; request
			// code 1.
			intent.putExtra("str", aq.id(R.id.u2).getText().toString());

			startActivityForResult(intent, 1);
			break;
		case R.id.layout_age:
			popAgo(v);
			break;
		case R.id.layout_sex:
			View view_sex = LayoutInflater.from(act).inflate(
					R.layout.dialog_sex, null);
			// A new dialog is made on every tap and stored in the field, replacing the previous
			// reference.
			dialog = DialogView.creatDialog(act, view_sex);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);

			dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
			dialog.findViewById(R.id.tv_nv).setOnClickListener(this);

			dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
			dialog.findViewById(R.id.tv_nv).setOnClickListener(this);

			break;
		case R.id.layout_area:
			Intent intent2 = new Intent(act, AreaChoiceActivity.class);
			// The area picker is started from the host activity rather than from this fragment,
			// with request code 2.
			this.getActivity().startActivityForResult(intent2, 2);
			break;
		case R.id.layout_project:
			popCoachProject();
			break;
		case R.id.layout_signature:
			Intent intent3 = new Intent(act, SignatureActivity.class);
			intent3.putExtra("str", aq.id(R.id.u8).getText().toString());
			// Passes the current signature under "str", with request code 3.
			startActivityForResult(intent3, 3);
			break;
		}
	}

	/**
	 * 年龄的pop弹窗
	 * 
	 * @param v
	 */
	private void popAgo(View v) {
		// The wheel offers ages 1 to MAX_HEIGHT. Item index is age minus one, so age 30 is item
		// 29.
		final int MAX_HEIGHT = 101;
		int currentHeight = 25;// 年龄为空或为0时默认25岁
		final String _height = aq.id(R.id.u4).getText().toString();
		// An empty or "0" age keeps the default of 25. Any other text goes to Integer.parseInt, so
		// it must be a whole number, and it is placed at index age minus one.
		if (!_height.equals("")) {
			if(!_height.equals("0")){
				currentHeight = Integer.parseInt(_height);
			}
		}
		View pop_height_view = LayoutInflater.from(act).inflate(
				R.layout.pop_height, null);
		final WheelView wv_height = (WheelView) pop_height_view
				.findViewById(R.id.wv_height);
		wv_height.setViewAdapter(new NumericWheelAdapter(act, 1, MAX_HEIGHT));
		wv_height.setCyclic(true);
		wv_height.setCurrentItem(currentHeight - 1);
		wv_height.setVisibleItems(7);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		final PopupWindow popHeight = new PopupWindow(pop_height_view);
		popHeight.setHeight(lp.height);
		popHeight.setWidth(lp.width);
		popHeight.setBackgroundDrawable(new BitmapDrawable());
		popHeight.setOutsideTouchable(true);
		popHeight.setFocusable(true);
		popHeight.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				p_lp.alpha = 1.0f;
				window.setAttributes(p_lp);
			}
		});
		if (popHeight.isShowing()) {
			popHeight.dismiss();
		} else {
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);
			popHeight.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0,
					screenHeight - popHeight.getHeight());
		}
		final TextView tv_pop_tip = (TextView) pop_height_view
				.findViewById(R.id.tv_pop_tip);
		// The label starts at the initial age, for example "25岁", and is refreshed each time the
		// wheel stops scrolling.
		tv_pop_tip.setText(new StringBuilder(String.valueOf(currentHeight))
				.append("岁").toString());

		pop_height_view.findViewById(R.id.tv_pop_cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popHeight.dismiss();
					}
				});

		pop_height_view.findViewById(R.id.tv_pop_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Converts the chosen item back to an age (item 29 gives 30), asks
						// YearAgeUtil for the matching year, and sends that as the birthday. The
						// displayed age is updated after the request is queued.
						popHeight.dismiss();
						try {
							JSONObject coachInfo = new JSONObject();
							coachInfo.put("coachId", UserInfo.getUserInfo()
									.getMemberId());
							JSONObject baseInfo = new JSONObject();
							// 生日按所选年龄对应年份的6月1日提交
							baseInfo.put(
									"birthday",
									new StringBuilder()
											.append(YearAgeUtil
													.getYear(wv_height
															.getCurrentItem() + 1))
											.append("-06-01").toString());
							coachInfo.put("baseInfo", baseInfo);
							manageMember(coachInfo);
							aq.id(R.id.u4)
									.text(new StringBuilder()
											.append(wv_height
													.getCurrentItem() + 1)
											.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				tv_pop_tip.setText(new StringBuilder()
						.append(wv_height.getCurrentItem() + 1).append("岁")
						.toString());
			}
		};
		wv_height.addScrollingListener(listener);
	}

	private void popCoachProject() {
		try {
			// Request tag 4 with no body. showDialog is enabled on the callback builder; the popup
			// opens only after a non-empty project list arrives.
			HttpUtil.postTaskJson(4, "http://api.example/app/restful/member/coachProject", null,
					new TypeToken<TaskResult<List<CoachProjectEntity>>>() {
					}.getType(),
					new SKTaskHttpCallback.Build<List<CoachProjectEntity>>(act)
							.showDialog()
							.callback(
									new SKTaskHttpCallback.AbsTaskHttpCallBack<List<CoachProjectEntity>>() {

										@Override
										public void success(
												int tag,
												TaskResult<List<CoachProjectEntity>> json) {
											// A failed response, a null body or an empty list all
											// produce the same failure toast, and the popup does
											// not open.
											if (json.isSuccess()
													&& json.body != null
													&& !json.body.isEmpty()) {
												if (null == mPopCoachProject) {
													mPopCoachProject = new PopwinCoachProject(
															act,
															ViewGroup.LayoutParams.MATCH_PARENT,
															ViewGroup.LayoutParams.MATCH_PARENT,
															0);
													mPopCoachProject
															.setParent(act
																	.getWindow()
																	.getDecorView());
													mPopCoachProject
															.setCallback(new PopwinCoachProject.Callback() {

																@Override
																public void onSuccess(
																		ArrayList<CoachProjectEntity> datas) {
																	// Fills the first min(list size, 4) slots and hides
																	// the rest. For example, two projects show slots 0
																	// and 1, while slots 2 and 3 become invisible with
																	// empty text.
																	int min = Math
																			.min(datas
																					.size(),
																					tvSCs.length);
																	for (int i = 0; i < min; i++) {
																		aq.id(rlSCs[i])
																				.visible();
																		aq.id(tvSCs[i])
																				.text(datas
																						.get(i).projectName);
																	}

																	for (int j = min; j < tvSCs.length; j++) {
																		aq.id(rlSCs[j])
																				.invisible();
																		aq.id(tvSCs[j])
																				.text("");
																	}

																}
															});
												}
												// The popup is reused, so it receives the newly
												// fetched list before each show. The body is cast to
												// ArrayList, which setup requires.
												mPopCoachProject
														.setup((ArrayList<CoachProjectEntity>) json.body);
												mPopCoachProject.show();
											} else {
												ToastTool.showShortMsg(act,
														"获取擅长项目失败！");
											}
										}

									}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
