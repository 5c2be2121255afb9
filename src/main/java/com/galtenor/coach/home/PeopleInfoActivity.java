/*
 * Lets the user fill in or edit a training profile: birth year, weight, height and body figure via
 * horizontal pickers, plus one or two training targets chosen from buttons built from a server
 * list. The "edit" extra picks the mode: in edit mode the current profile is fetched first and the
 * target buttons are built only after it arrives, so saved targets can be preselected; otherwise
 * fixed defaults are shown. Selection state lives in sparesArray, checkCount and keys and is read
 * back when the accept button posts the profile. On success the cached user is updated and the
 * screen closes.
 */
package com.galtenor.coach.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.ImageViewUtil;
import com.galtenor.coach.common.TextViewUtil;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.SuperMember;
import com.galtenor.coach.entity.TargetEntity;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.util.YearAgeUtil;
import com.galtenor.coach.view.HorizontalImageView;
import com.galtenor.coach.view.HorizontalNumber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 *
 */
public class PeopleInfoActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Rows that hold the generated target buttons: even-index buttons go to the top row and
	 * odd-index buttons to the bottom row.
	 */
	private LinearLayout ll_target_top;
	private LinearLayout ll_target_bottom;
	//训练目标显示Textview
	private TextView text_target1;
	private TextView text_target2;
	//个人信息
	private TextView textAge;
	private TextView text_weight;
	private TextView text_height;
	private TextView text_figure;
	
	//水平滚动item
	private HorizontalNumber wv_age;
	private HorizontalNumber wv_weight;
	private HorizontalNumber wv_height;
	private HorizontalImageView hv_figure;
	/**性别图片数组*/
	private Integer[] sexImgs;
	/**
	 * One decoded bitmap per figure drawable, filled by initBitmap and recycled in onDestroy; its
	 * five slots match the five entries of sexImgs.
	 */
	private Bitmap[] mBP = new Bitmap[5];
	private Resources res;
	/**训练目标选择的数目*/
	private int checkCount;
	/**
	 * Maps a button's index in keys to whether it is selected; checkCount tracks how many entries
	 * are true and the click handler keeps it at two or fewer.
	 */
	private SparseBooleanArray sparesArray = new SparseBooleanArray();
	//训练目标选项名
	private List<TargetEntity> keys = new ArrayList<TargetEntity>();
	//训练目标
	private List<TargetEntity> trainTarget = new ArrayList<TargetEntity>();
	/**
	 * 动态产生按钮的参数
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Labels for the figure picker, indexed by picker position minus one, so positions 1 to 5 map
	 * to indices 0 to 4.
	 */
	public static final String []sexVals = {"5-10", "10-15", "15-20", "20-25", "25-30"};
	
	private int edit;//1 编辑资料,0 完善资料
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_info);

		// A missing extra gives 0, which means setup mode.
		edit = getIntent().getIntExtra("edit", 0);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		if (edit == 1) {
			imageUtil.id(R.id.accept).image(R.drawable.btn_people_save).clicked(this);
		} else {
			imageUtil.id(R.id.accept).image(R.drawable.custom_course_ok).clicked(this);
		}

		// Sex "1" picks the men's images and any other value picks the women's; sexImgs must be
		// set before initBitmap decodes it.
		String sex = UserInfo.getUserInfo().getSex();
		if ("1".equals(sex)) {
			sexImgs = new Integer[] {R.drawable.figure_men01, R.drawable.figure_men02, R.drawable.figure_men03, R.drawable.figure_men04, R.drawable.figure_men05};
		} else {
			sexImgs = new Integer[] {R.drawable.figure_women01, R.drawable.figure_women02, R.drawable.figure_women03, R.drawable.figure_women04, R.drawable.figure_women05};
		}
		
		ll_target_top = (LinearLayout) findViewById(R.id.ll_target_top);
		ll_target_bottom = (LinearLayout) findViewById(R.id.ll_target_bottom);
		text_target1 = (TextView) findViewById(R.id.text_target1);
		text_target2 = (TextView) findViewById(R.id.text_target2);
		textAge = (TextView) findViewById(R.id.text_age);
		text_weight = (TextView) findViewById(R.id.text_weight);
		text_height = (TextView) findViewById(R.id.text_height);
		text_figure = (TextView) findViewById(R.id.text_figure);
		
		//设置默认年龄
		textAge.setText(YearAgeUtil.getAge(1985)+"");
		//年龄滑动控件
		wv_age = (HorizontalNumber) findViewById(R.id.wv_age);
		// This picker holds a birth year (1950 to 1997), not an age; the text view shows the age
		// derived from it.
		wv_age.setmTextView(textAge, 1);
		wv_age.setmMax(1997);
		wv_age.setmMin(1950);
		
		//体重滑动控件
		wv_weight = (HorizontalNumber) findViewById(R.id.wv_weight);
		wv_weight.setmTextView(text_weight,0);
		wv_weight.setmMax(200);
		wv_weight.setmMin(30);
		
		//身高滑动控件
		wv_height = (HorizontalNumber) findViewById(R.id.wv_height);
		wv_height.setmTextView(text_height, 0);
		wv_height.setmMax(240);
		wv_height.setmMin(100);
		//身形滑动控件
		hv_figure = (HorizontalImageView) findViewById(R.id.hv_figure);
		hv_figure.setmTextView(text_figure);
		initBitmap(hv_figure);
		hv_figure.setmMax(5);
		hv_figure.setmMin(1);

		// In edit mode initTarget runs only from the profile callback, after trainTarget is
		// filled, so saved targets can be matched.
		if (edit == 1) {
			textUtil.id(R.id.headMiddle).text("编辑资料");
			editInfo();
		} else {
			textUtil.id(R.id.headMiddle).text("完善资料");
			//填充默认数据
			initInfo();
			//加载按钮
			initTarget(0);
		}
	}


	/**
	 * Loads the member's own profile and targets from the server, fills the text views and
	 * pickers, substituting defaults for empty fields, then builds the target buttons with
	 * preselection.
	 */
	private void editInfo() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("otherId", UserInfo.getUserInfo().getMemberId());
				
			HttpUtil.postTaskJson(0, "http://www.coach-service.example/app/restful/member/memberDetail", params,new TypeToken<TaskResult<SuperMember>>(){}.getType()
					, new TaskHttpCallBack<SuperMember>() {
						@Override
						public void end(int tag) {
							DialogView.dismiss();
						}

						@Override
						public void success(int tag, TaskResult<SuperMember> json) {
							if (json.body != null && json.isSuccess()) {
								SuperMember sMember = json.body;
								Member member = sMember.member;

								// Must be filled before initTarget(1), which compares button names
								// against this list.
								trainTarget.addAll(sMember.targetList);
								int targetSize = trainTarget.size();
								if (targetSize == 2) {
									text_target1.setText(trainTarget.get(0).targetName);
									text_target1.setVisibility(View.VISIBLE);
									text_target2.setText(trainTarget.get(1).targetName);
									text_target2.setVisibility(View.VISIBLE);
								} else if (targetSize == 1) {
									text_target1.setText(trainTarget.get(0).targetName);
									text_target1.setVisibility(View.VISIBLE);
								}
								
								int _birthday = 1985;
								int _age = 0;
								String birthday = member.birthday;
								// "1990-03-12" gives birth year 1990; an empty string keeps 1985
								// with age 0, so the age shown is the one for 1985.
								if (!"".equals(birthday)) {
									_birthday = Integer.parseInt(birthday.split("-")[0]);
									_age = YearAgeUtil.getAge(_birthday);
								}
								textAge.setText(_age == 0 ? YearAgeUtil.getAge(1985)+"" : _age+""); 
								wv_age.setmCurrent(_birthday);
								
								String strWeight = member.weight;
								// An empty weight becomes "0kg", parses to 0 and is shown as the
								// default 45; "68kg" parses to 68.
								if (strWeight.length() < 1) {
									strWeight = "0kg";
								}
								int weight = Integer.parseInt(strWeight.replace("kg", ""));
								text_weight.setText(weight == 0 ? "45" : weight+"");
								wv_weight.setmCurrent(weight == 0 ? 45 : weight);
								
								String strHeight = member.height;
								if (strHeight.length() < 1) {
									strHeight = "0cm";
								}
								int height = Integer.parseInt(strHeight.replace("cm", ""));
								text_height.setText(height == 0 ? "170" : height+"");
								wv_height.setmCurrent(height == 0 ? 170 : height);
								
								// The server stores figure zero-based: the default "2" shows
								// sexVals[2] and puts the picker at position 3.
								String strFigure = member.figure;
								if (strFigure.length() < 1) {
									strFigure = "2";
								}
								int figure = Integer.parseInt(strFigure);
								text_figure.setText(sexVals[figure]);
								hv_figure.setmCurrent(figure + 1);
								//加载按钮
								initTarget(1);

							}
						}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Setup-mode defaults: birth year 1985, 45 kg, 170 cm, figure position 3.
	 */
	private void initInfo() {
		textAge.setText(YearAgeUtil.getAge(1985)+"");
		wv_age.setmCurrent(1985);
		
		text_weight.setText("45");
		wv_weight.setmCurrent(45);

		text_height.setText("170");
		wv_height.setmCurrent(170);

		text_figure.setText(sexVals[2]);
		hv_figure.setmCurrent(3);
	}

	/**加载训练目标按钮*/
	private void initTarget(final int type) {
		
		/**动态产生按钮的参数*/
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 10;
		params.topMargin = 10;
		params.leftMargin = 10;
		params.rightMargin = 10;

		// Selection state is reset before the request so that counts and indices start from zero
		// for the new button list.
		checkCount = 0;
		sparesArray.clear();
		keys.clear();
		try {
			HttpUtil.postTaskJson(4, "http://www.coach-service.example/app/restful/member/targetList", null, new TypeToken<TaskResult<List<TargetEntity>>>(){}.getType()
					, new SKTaskHttpCallback.Build<List<TargetEntity>>(this).showDialog().callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<List<TargetEntity>>() {
						@Override
						public void success(int tag, TaskResult<List<TargetEntity>> json) {
							if (!json.isSuccess()) {
								return;
							}
							
							
							// Button index i is the same as the index into keys, and sparesArray
							// uses that index too.
							keys.addAll(json.body);
							final int count = keys.size();
							for (int i = 0; i < count; i++) {
								final int ii = i;
								sparesArray.put(ii, false);
								final Button btn = new Button(act);
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The count is adjusted as if the toggle will happen; if
										// that would reach 3 it is undone with a toast, so only a
										// third selection is refused and deselecting always goes
										// through.
										if (sparesArray.get(ii)) {
											checkCount -= 1;
										} else {
											checkCount += 1;
										}
										
										if (checkCount < 3) {
											if (sparesArray.get(ii)) {
												sparesArray.put(ii, false);
												btn.setBackground(getResources().getDrawable(R.drawable.shape_uncheck));
												btn.setTextColor(getResources().getColor(R.color.font_dark_grey));
											} else {
												sparesArray.put(ii, true);
												btn.setBackground(getResources().getDrawable(R.drawable.shape_checked));
												btn.setTextColor(getResources().getColor(R.color.white));
											}
										} else {
											checkCount -= 1;
											Toast.makeText(PeopleInfoActivity.this, "最多只能选2个", Toast.LENGTH_SHORT).show();
										}
										
										// Both labels are rebuilt from scratch by scanning keys in
										// order: with indices 1 and 4 selected, target1 shows name
										// 1 and target2 shows name 4.
										int position = 0;
										text_target1.setVisibility(View.INVISIBLE);
										text_target2.setVisibility(View.INVISIBLE);
										
										for (int i = 0; i < count; i++) {
											if (sparesArray.get(i)) {
												position += 1;
												if (position == 1) {
													text_target1.setText(keys.get(i).targetName);
													text_target1.setVisibility(View.VISIBLE);
												} else if (position == 2) {
													text_target2.setText(keys.get(i).targetName);
													text_target2.setVisibility(View.VISIBLE);
												}
											}
										}
									}
									
								});
								btn.setBackground(getResources().getDrawable(R.drawable.shape_uncheck));
								btn.setTextColor(getResources().getColor(R.color.font_dark_grey));
								btn.setPadding(55, 15, 55, 15);
								btn.setText(keys.get(i).targetName);
								btn.setTextSize(12.0f);

								// In edit mode a button whose name matches a saved target starts
								// selected and counts toward the limit of two.
								if(type == 1) {
									int j = trainTarget.size();
									for (int m = 0; m < j; m++) {
										if (trainTarget.get(m).targetName.equals(keys.get(i).targetName)) {
											sparesArray.put(ii, true);
											checkCount += 1;
											btn.setBackground(getResources().getDrawable(R.drawable.shape_checked));
											btn.setTextColor(getResources().getColor(R.color.white));
											break;
										}
									}
								}
								// Alternating rows: index 0 goes to the top row, 1 to the bottom,
								// 2 to the top, and so on.
								if (i % 2 == 0) {
									ll_target_top.addView(btn, params);
								} else {
									ll_target_bottom.addView(btn, params);
								}
							}
						}
					}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**图片初始化*/
	private void initBitmap(HorizontalImageView imageView) {
		// Decodes each drawable in sexImgs into mBP and hands the array to the figure picker.
		res = getResources();
		for (int i = 0,j = sexImgs.length; i < j; i++) {
			mBP[i] = BitmapFactory.decodeResource(res, sexImgs[i]);
		}
		imageView.setBitmap(mBP);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled bitmaps cannot be drawn afterwards, so this runs only when the screen is
		// destroyed.
		if (mBP != null && mBP.length > 0) {
			for (int i = 0,j = sexImgs.length; i < j; i++) {
				mBP[i].recycle();
				mBP[i] = null;
			}
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.accept:
			//提交资料
			StringBuilder sbKey = new StringBuilder();
			int targetCount = 0;
			int count = keys.size();
			for (int i = 0; i < count; i++) {
				if (sparesArray.get(i)) {
					targetCount++;
					sbKey.append(keys.get(i).targetId).append(",");
				}
			}
			// At least one target must be chosen before anything is sent.
			if (targetCount <= 0) {
				ToastTool.showShortMsg(act, "请选择训练目标");
				return;
			}
			
			// Birth year from the age picker, not an age.
			int age = wv_age.getmCurrent();//出生年份
			int weight = wv_weight.getmCurrent();//体重
			int height = wv_height.getmCurrent();//身高
			int figure = hv_figure.getmCurrent();//身型
			int bmi = 0;
			try {
				// Weight in kg divided by height in metres squared, truncated: 70 kg and 175 cm
				// give 70 / 3.0625 = 22.86, sent as 22.
				bmi = (int) (weight / Math.pow(height*1.0/100, 2));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			// Drops the trailing comma; the targetCount check guarantees at least one, so ids 3
			// and 7 become "3,7".
			String target = sbKey.substring(0, sbKey.length()-1);
			// Only the year is chosen, so the day is fixed at June 1.
			String birthday = age + "-06-01";
			
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("memberId", UserInfo.getUserInfo().getMemberId());
				// Turns the one-based picker position back into the zero-based value the server
				// stores.
				obj.put("figure", (figure-1) + "");
				obj.put("birthday", birthday);
				obj.put("height", height + "");
				obj.put("weight", weight + "");
				obj.put("bmi", bmi);
				obj.put("target", target);
				obj.put("isPro", "1");
				
				manageMember(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}
	

	/**
	 * Posts the profile; on success it replaces the cached user with the returned member and
	 * closes the screen.
	 */
	private void manageMember(JSONObject obj) {
		HttpUtil.postTaskJson(0, "http://www.coach-service.example/app/restful/member/manageMember", obj,new TypeToken<TaskResult<Member>>(){}.getType()
				, new TaskHttpCallBack<Member>() {
					@Override
					public void success(int tag, TaskResult<Member> json) {
						if(json.isSuccess()){
							Member member=json.body;
							UserInfo.getUserInfo().dealUser(member);
							// In setup mode the flow continues to course recommendations; in edit
							// mode it just returns.
							if (edit != 1) {
								startActivity(new Intent(act, CourseRecommendActivity.class));
							}
							finish();
						}
					}
					@Override
					public void error(int tag, String desc) {
						super.error(tag, desc);
						
					}
				});
	}
}
