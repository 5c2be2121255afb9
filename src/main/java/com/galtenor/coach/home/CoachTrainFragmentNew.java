/*
 * Builds a coach's home screen. It fetches a course summary and an appointment summary from the
 * server, fills two grids and an advert carousel from them, and sends each header button to
 * another screen. The root view is inflated once and reused, so later calls to onCreateView only
 * refetch appointments. The appointment response writes the static isSet flag, and both booking
 * buttons read it to decide whether the settings screen opens first. The photo button opens a
 * popup. Its camera or gallery choice is chained through onActivityResult by request code to a
 * preview screen and a send screen, and the camera output path is kept in the static imgFile.
 */
package com.galtenor.coach.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.AppointmentsAdapter;
import com.galtenor.coach.adapter.StudentInfoAdapter;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.crop.TakePhoteActivity;
import com.galtenor.coach.entity.Advert;
import com.galtenor.coach.entity.AppointmentInfo;
import com.galtenor.coach.entity.BaseAdvertVOList;
import com.galtenor.coach.entity.BookStatisticsInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.NewArticleInfo;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.entity.TrainManageInfo;
import com.galtenor.coach.find.search.KechengTypeActivity2;
import com.galtenor.coach.find.sport.SportFragmentPagerAdapter;
import com.galtenor.coach.me.CameraPreviewActivity;
import com.galtenor.coach.me.CollectionActivity;
import com.galtenor.coach.me.SendActivity;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.FileTool;
import com.galtenor.coach.util.ImageTool;
import com.galtenor.coach.util.ScreenInfo;
import com.galtenor.coach.view.PopwinBg;
import com.galtenor.coach.view.PopwinInviteCode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (教练服务首页)
 * 
 */
public class CoachTrainFragmentNew extends TrainMainFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Host activity, captured in onCreateView before initView runs; the popups, adapters and
	 * intents built later all use it.
	 */
	private FragmentActivity act;

	private View view;
	private ImageView iv_search, iv_photo, iv_course_loading,
			iv_appointment_loading;// 搜索、照片
	private LinearLayout layout_add_course, layout_invite_course,
			layout_invite_student, layout_message;// 右上角按钮
	private GridView gv_student, gv_appointment;
	private View view_course_manage, view_appointment_manage;
	private TextView tv_training_count, tv_appointment_count,
			tv_appointment_no_data, tv_course_no_data;// 课程学员和预约统计

	/**
	 * Both lists are replaced, not filled, by the network callbacks, which assign the response
	 * lists directly.
	 */
	private ArrayList<Member> studentsList = new ArrayList<Member>();// 课程学员信息
	private ArrayList<AppointmentInfo> appointmentList = new ArrayList<AppointmentInfo>();// 课程预约信息

	private PopwinInviteCode mPopwin;
	private PopwinBg mPopCover;

	/**
	 * Request code 16 launches the camera, 17 the gallery picker, 2 the photo preview, and
	 * REFRESHIMG the send screen.
	 */
	public static final int to_XIANGCE = 1001;
	public static final int REFRESHIMG = 1;
	/** 用于存储拍照的图片 */
	public static File imgFile;
	
	private ViewPager advert_viewpager;// 广告栏
	private RelativeLayout rlayout_advert;
	private ArrayList<BaseAdvertVOList> advertList = new ArrayList<BaseAdvertVOList>();// 轮播广告数据
	/**
	 * Number of carousel dots, used as the modulus that maps a pager position to a dot.
	 */
	private int length;// 广告轮播图的数量
	private List<Advert> advertisements = new ArrayList<Advert>();
	// 广告轮播图空间初始化
	private LinearLayout hintPointsLayout;// 轮播图点
	/**
	 * Reused for each dot created in initAdvert; after the loop it only refers to the last dot.
	 */
	private View view_adertisements;

	// 轮播图相关
	/** 前一个点 */
	private int previousSelectPosition;
	/** 适配器 */
	private SportFragmentPagerAdapter adapter;

	/**
	 * Copied from the appointment response's state; it stays 0 until that response succeeds, so a
	 * booking tap before then opens the settings screen.
	 */
	public static int isSet = 0;

	/**
	 * The saved camera file is restored before anything else so a later onActivityResult can still
	 * find it after the process was recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			imgFile = (File) savedInstanceState.getSerializable("imgFile");
		}
		// First creation: initView must run before initAnimation and initData, because both use
		// the views it looks up.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_coach_train_new,
					container, false);
			act = getActivity();
			initView();
			initAnimation();
			initData();
		} else {
			// A reused view may still be attached to its previous container, and it must be
			// detached before it is returned again.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			// Only appointments are refreshed on reuse; the course grid and carousel keep what the
			// first load showed.
			appointmentList.clear();
			getAppointmentData();
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this process: keep the file it writes to.
		outState.putSerializable("imgFile", imgFile);
	}

	/**
	 * Clears the lists and dots so a repeated call does not stack old carousel dots or entries
	 * under new ones.
	 */
	private void initData() {
		// 初始化数据，防止出现重复数据
		studentsList.clear();
		advertList.clear();
		advertisements.clear();
		appointmentList.clear();
		hintPointsLayout.removeAllViews();
		
		// 首页课程信息
		getCourseData();

		// 首页预约课程
		getAppointmentData();
	}

	/**
	 * (添加动画)
	 */
	private void initAnimation() {
		// A single Animation instance drives both spinners; each callback stops its own spinner
		// independently.
		Animation operatingAnim = AnimationUtils.loadAnimation(act,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		iv_course_loading.clearAnimation();
		iv_appointment_loading.clearAnimation();

		iv_course_loading.startAnimation(operatingAnim);
		iv_appointment_loading.startAnimation(operatingAnim);
	}

	/**
	 * (获取首页课程信息)
	 */
	private void getCourseData() {
		// The request is keyed only by the logged-in coach's member id.
		try {
			JSONObject object = new JSONObject();
			object.put("coachId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(
					0,
					"http://www.coachapp.example/coachapp/restful/train/coachIndex",
					object,
					new TypeToken<TaskResult<TrainManageInfo>>() {
					}.getType(),
					new TaskHttpCallBack<TrainManageInfo>() {

						@Override
						public void success(int tag,
								TaskResult<TrainManageInfo> json) {
							// When the response fails, only the spinner handling below runs, and
							// the grid and texts keep their layout defaults.
							if (json.isSuccess()) {
								// 课程学员信息(课程数据)
								if (json.body.memberList != null
										&& json.body.memberList.size() != 0) {
									// An empty or null member list shows the no-data text instead
									// of the grid; its wording depends on courseCount further
									// down.
									studentsList = json.body.memberList;
									gv_student
											.setAdapter(new StudentInfoAdapter(
													act, studentsList));
									gv_student.setVisibility(View.VISIBLE);
									tv_training_count
											.setVisibility(View.VISIBLE);
								} else {
									tv_course_no_data
											.setVisibility(View.VISIBLE);
									gv_student.setVisibility(View.GONE);
								}

								// 轮播广告数据(课程数据)
								if (json.body.indexAdvert == null
										|| json.body.indexAdvert.size() == 0) {
									rlayout_advert.setVisibility(View.GONE);
								} else {
									advertList = json.body.indexAdvert;
									initAdvert(advertList);
								}

								// 课程统计
								tv_training_count
										.setText(json.body.trainCount
												+ "人在训练");

								// A courseCount of 0 prompts the coach to create a course; any
								// other count prompts them to send courses to students.
								if (json.body.courseCount == 0) {
									tv_course_no_data.setText("还没有建立课程");
								} else {
									tv_course_no_data.setText("快发课程给学员吧");
								}
							}
							// 清楚动画
							iv_course_loading.clearAnimation();
							// Runs whether or not the response succeeded, so the spinner never
							// stays on.
							iv_course_loading.setVisibility(View.GONE);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets other screens ask this page to reload its appointment grid.
	 */
	@Override
	public void refreshAppointMyFragment() {
		getAppointmentData();
	}

	/**
	 * (获取首页预约课程信息)
	 */
	private void getAppointmentData() {
		try {
			JSONObject object = new JSONObject();
			object.put("coachId", UserInfo.getUserInfo().getMemberId());
			// Asks for page 1 with 6 items per page, so the grid shows at most the first six
			// appointments.
			object.put("pageIndex", 1);
			object.put("pageSize", 6);
			HttpUtil.postTaskJson(
					0,
					"http://www.coachapp.example/reservationmgr/appointment/findAllAppointByCoach",
					object,
					new TypeToken<TaskResult<BookStatisticsInfo>>() {
					}.getType(),
					new TaskHttpCallBack<BookStatisticsInfo>() {

						@Override
						public void success(int tag,
								TaskResult<BookStatisticsInfo> json) {
							// The state is stored before the list is checked, so even an empty
							// appointment list updates the booking routing.
							if (json.isSuccess()) {
								// 是否开启预约
								isSet = json.body.state;

								// 课程数据
								if (json.body.datas == null
										|| json.body.datas.size() == 0) {
									tv_appointment_no_data
											.setVisibility(View.VISIBLE);
									gv_appointment.setVisibility(View.GONE);
								} else {
									appointmentList = json.body.datas;
									gv_appointment
											.setAdapter(new AppointmentsAdapter(
													act, appointmentList));
									gv_appointment.setVisibility(View.VISIBLE);
									tv_appointment_no_data.setVisibility(View.GONE);
									tv_appointment_count
											.setVisibility(View.VISIBLE);
								}
								// The booked class-hour total is shown even when the list is
								// empty, although the label stays hidden in that case.
								tv_appointment_count.setText("已预约 "
										+ json.body.classHour + " 节课");

							}
							// 清楚动画
							iv_appointment_loading.clearAnimation();
							// Stops the spinner on both success and failure.
							iv_appointment_loading.setVisibility(View.GONE);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 广告轮播
	// 解析获得的广告数据，并动态设置广告轮播图以及点
	private void initAdvert(ArrayList<BaseAdvertVOList> advertList) {
		// 解析广告列表
		for (int i = 0; i < advertList.size(); i++) {
			// Each server advert becomes one Advert, and only the fields its type uses are filled.
			// For example, type 4 copies the article id, coach id, image and title, while type 0
			// copies just the value into imgPath.
			BaseAdvertVOList advert = advertList.get(i);
			Advert ad = new Advert();
			ad.adType = advert.advertType;
			switch (advert.advertType) {
			case 0:// 链接
				ad.imgPath = advert.advertValue;
				break;
			case 1:// 课程ID
				ad.id = advert.course.courseId;
				break;
			case 3:// 话题
				NewArticleInfo channel = advert.topic;
				ad.id = channel.readId;
				ad.imgPath = channel.readImage;
				ad.title = channel.readName;
				ad.id2 = channel.readSubTitle;
				break;
			case 4:// 文章(频道新鲜事)
				NewArticleInfo article = advert.article;
				ad.id = article.readId;
				ad.id2 = article.coachId;
				ad.imgPath = article.readImage;
				ad.title = article.readName;
				break;
			case 5:// 私教主键ID
				ad.id = advert.member.memberId;
				break;
			// Any other type, 2 for instance, keeps only adType and the image set below.
			default:
				break;
			}
			ad.advertImage = advert.advertImage;
			advertisements.add(ad);
		}
		/** 适配器 */
		adapter = new SportFragmentPagerAdapter(
				getChildFragmentManager(), advertisements);
		// The carousel pages are child fragments, so the child fragment manager owns them and they
		// live inside this fragment.
		advert_viewpager.setAdapter(adapter);
		// onPageSelected is registered only here, after length has been set to a non-zero count,
		// so its modulus never divides by zero.
		advert_viewpager.setOnPageChangeListener(this);
		// 轮播图点
		length = advertisements.size();
		// 设置广告点(有多少个广告图片就显示多少个指示图标)
		for (int i = 0; i < length; i++) {
			// One 20×20 pixel dot per advert with a 5 pixel left gap, all disabled so that exactly
			// one can be marked selected.
			view_adertisements = new View(act);
			view_adertisements.setBackground(getResources().getDrawable(
					R.drawable.point_background));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.leftMargin = 5;
			view_adertisements.setLayoutParams(lp);
			view_adertisements.setEnabled(false);// 先设置所有点都没选中
			hintPointsLayout.addView(view_adertisements);
		}
		// 先手动将第一个点设为选中状态
		hintPointsLayout.getChildAt(0).setEnabled(true);
		// Starts at a multiple of length so the first dot matches the first page: with 3 adverts
		// the pager opens at item 30, and 30 % 3 = 0.
		advert_viewpager.setCurrentItem(10 * length);
		rlayout_advert.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// Looks up every view used later and makes this fragment the click listener for the eight
		// clickable ones.
		iv_search = (ImageView) view.findViewById(R.id.course_search_img);
		iv_photo = (ImageView) view.findViewById(R.id.course_photo_img);

		layout_add_course = (LinearLayout) view
				.findViewById(R.id.add_course_layout);
		layout_invite_course = (LinearLayout) view
				.findViewById(R.id.invite_class_layout);
		layout_invite_student = (LinearLayout) view
				.findViewById(R.id.invite_student_layout);
		layout_message = (LinearLayout) view.findViewById(R.id.message_layout);

		gv_student = (GridView) view.findViewById(R.id.course_manage_grid);
		gv_appointment = (GridView) view
				.findViewById(R.id.appointment_manage_grid);

		view_course_manage = view.findViewById(R.id.course_manage_layout);
		tv_training_count = (TextView) view.findViewById(R.id.training_count);
		tv_appointment_count = (TextView) view
				.findViewById(R.id.appointment_count);
		view_appointment_manage = view
				.findViewById(R.id.appointment_manage_layout);
		rlayout_advert = (RelativeLayout) view.findViewById(R.id.rl_view);
		advert_viewpager = (ViewPager) view.findViewById(R.id.advert_viewpager);
		hintPointsLayout = (LinearLayout) view.findViewById(R.id.hint_points);
		tv_appointment_no_data = (TextView) view
				.findViewById(R.id.appointment_no_data);
		tv_course_no_data = (TextView) view.findViewById(R.id.course_no_data);
		iv_course_loading = (ImageView) view
				.findViewById(R.id.iv_course_loading);
		iv_appointment_loading = (ImageView) view
				.findViewById(R.id.iv_appointment_loading);

		iv_search.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		layout_add_course.setOnClickListener(this);
		layout_invite_course.setOnClickListener(this);
		layout_invite_student.setOnClickListener(this);
		layout_message.setOnClickListener(this);
		view_course_manage.setOnClickListener(this);
		view_appointment_manage.setOnClickListener(this);

		// The window parameters and screen height are cached for popPhoto, which dims the window
		// and places its popup with them.
		window = act.getWindow();
		p_lp = window.getAttributes();
		ScreenInfo screen = new ScreenInfo(act);
		screenHeight = screen.getHeight();
	}

	@Override
	public void onClick(View v) {
		// Routes by view id; the two booking entries go through isFirstTimeBookInvite instead of
		// opening their screen directly.
		switch (v.getId()) {
		// 搜索
		case R.id.course_search_img:
			Intent searchIntent = new Intent(getActivity(),
					KechengTypeActivity2.class);
			startActivity(searchIntent);
			break;
		// 拍照
		case R.id.course_photo_img:
			popPhoto(v);
			break;
		// 添加课程
		case R.id.add_course_layout:
			Intent addIntent = new Intent();
			addIntent.setClass(act, CreateCourseActivity.class);
			// 保存模块数据到课程管理
			addIntent.putExtra("toPage", "CourseManageActivity");
			startActivity(addIntent);
			break;
		// 邀约课程
		// 首次进入预约邀请，如果未设置好预约，先跳转到预约设置，其它时间如果在页面直接点击某一个模块，直接跳转到相应模块
		case R.id.invite_class_layout:
			// A page other than settings is opened only when booking has been enabled, as the
			// shared helper decides.
			Intent iintent = new Intent();
			iintent.setClass(act, BookInvitationActivity.class);
			// 是否第一次进入预约服务
			isFirstTimeBookInvite(iintent, "bookInvitation");
			break;
		// 邀约学员
		case R.id.invite_student_layout:
			// The invite popup is anchored to this fragment's root view, not to the tapped button.
			Log.d("invite code", "二维码：" + UserInfo.getUserInfo().getQrcode());
			showPop(view);
			break;
		// 消息
		case R.id.message_layout:
			Intent messageIntent = new Intent(act, CollectionActivity.class);
			messageIntent.putExtra("memberId", UserInfo.getUserInfo()
					.getMemberId());
			messageIntent.putExtra("type", "1");
			startActivity(messageIntent);
			break;
		case R.id.course_manage_layout:
			// 课程管理
			Intent manageIntent = new Intent(act, CourseManageActivity.class);
			startActivity(manageIntent);
			break;
		// 点击预约时间，根据是否开启预约，点击相应事件
		case R.id.appointment_manage_layout:
			// 预约管理
			Intent appointmentIntent = new Intent();
			appointmentIntent.setClass(act, BookingDetialActivity.class);
			// 是否第一次进入预约服务
			isFirstTimeBookInvite(appointmentIntent, "bookingDetial");

			break;
		}
	}

	/**
	 * (判断是否第一次进入预约)
	 * 
	 * @param intent
	 * @param toPage
	 */
	private void isFirstTimeBookInvite(Intent intent, String toPage) {
		// 否
		if (isSet == 0) {
			// When booking is off, the settings screen opens instead, and toPage names the screen
			// the user originally asked for.
			Intent bintent = new Intent();
			bintent.setClass(act, BookSettingActivity.class);
			bintent.putExtra("toPage", toPage);
			startActivity(bintent);
		} else {
			startActivity(intent);
		}
	}

	// 页面改变监听
	public void onPageScrollStateChanged(int state) {
		
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/**
	 * Clears the old dot and lights the new one. With 3 adverts, page 31 lights dot 31 % 3 = 1.
	 */
	public void onPageSelected(int position) {
		// previousSelectPosition starts at 0, which matches the dot that initAdvert enabled first.
		hintPointsLayout.getChildAt(previousSelectPosition).setEnabled(false);
		hintPointsLayout.getChildAt(position % length).setEnabled(true);
		previousSelectPosition = position % length;
	}
	
	// 显示弹窗(邀请二维码)
	private void showPop(View view) {
		// The full-screen cover is created once, attached to the activity's decor view, and shown
		// again on each call.
		if (mPopCover == null) {
			mPopCover = new PopwinBg(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, R.style.Pop_Anim);
			mPopCover.setParent(getActivity().getWindow().getDecorView());
		}
		mPopCover.show();

		// The invite popup is also created once; its dismiss listener hides the cover so the two
		// always close together.
		if (mPopwin == null) {
			mPopwin = new PopwinInviteCode(act);
			mPopwin.setParent(view);
			mPopwin.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (mPopCover != null) {
						mPopCover.dismiss();
					}
				}

			});
		}
		// Shown centred over the given view with no offset.
		mPopwin.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Filled by initView; popPhoto changes the alpha in p_lp and writes it back to dim and restore
	 * the window.
	 */
	private WindowManager.LayoutParams p_lp;
	private Window window;
	private int screenHeight;

	/** 弹出框选择拍照或相册 */
	private void popPhoto(View v) {
		// A new popup is built on every call, with its three buttons wired up below.
		View pop_photo_view = LayoutInflater.from(act).inflate(
				R.layout.pop_photo, null);
		// Only the MATCH_PARENT width and WRAP_CONTENT height are copied from these params onto
		// the popup.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		// A background drawable is set together with outside-touchable and focusable so that a tap
		// outside closes the popup.
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);
		// Restores full window brightness however the popup is closed.
		popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				p_lp.alpha = 1f;
				window.setAttributes(p_lp);
			}
		});

		if (popPhoto.isShowing()) {
			popPhoto.dismiss();
		} else {
			// Dims the window to half alpha while the popup is open; the y offset is the screen
			// height minus the popup's configured height.
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);
			popPhoto.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
					screenHeight - popPhoto.getHeight());
		}

		pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// File.createTempFile adds a unique part to the name, so two photos taken
						// in the same second still get different files.
						File file = FileTool.createFile("xingan", "image");
						try {
							imgFile = File.createTempFile("image_"
									+ getFileName(), ".png", file);
							Intent intent = new Intent(act,
									TakePhoteActivity.class);
							intent.putExtra("path", imgFile.toString());
							intent.putExtra("outPath", "");
							intent.putExtra("type", 1);
							// Both launches come from the fragment, so the results return to this
							// fragment's onActivityResult.
							startActivityForResult(intent, 16);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				});
		pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// 从本页发起，结果才回到本页的 onActivityResult
						startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 17);
					}
				});
		pop_photo_view.findViewById(R.id.quite).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
					}
				});
	}

	/**
	 * Camera path: 16 opens the preview, and the preview result 2 opens the send screen. Gallery
	 * path: 17 opens the send screen directly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no chain step starts.
		if (resultCode == Activity.RESULT_OK) {
			// Built up front and used only by the gallery case and the preview case.
			Intent intent = new Intent(act, SendActivity.class);
			switch (requestCode) {
			// 相册选图返回
			case 17:
				// The picked image's content data is turned into a local file path before it is
				// handed to the send screen.
				if (null != data) {
					intent.putExtra("type", 16);
					intent.putExtra("form", "coachTrainPage");
					String imgPath2 = new File(ImageTool.getLocalImageUrl(act,
							data)).toString();
					intent.putExtra("img", imgPath2);
					startActivityForResult(intent, REFRESHIMG);
				}
				break;
			// 拍照返回
			case 16:
				// Uses the static imgFile set before the camera launched, or restored from saved
				// state.
				Log.i("TAG", "TO_CAMERA=" + imgFile);
				Intent intent2 = new Intent(act, CameraPreviewActivity.class);
				intent2.putExtra("imgPath", imgFile.toString());
				startActivityForResult(intent2, 2);
				break;
			// 照片预览返回
			case 2:
				// This local variable hides the static imgFile; the path here comes from the
				// preview screen's result.
				String imgFile = data.getStringExtra("imgPath");
				Log.i("TAG", "onActivityResult_imgFile=" + imgFile);
				intent.putExtra("type", 16);
				intent.putExtra("form", "coachTrainPage");
				intent.putExtra("img", imgFile);
				startActivityForResult(intent, REFRESHIMG);
				break;
			default:
				break;
			}
		}
	}

	/** 用当前时间给取得的图片命名 */
	private String getFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name has one-second resolution, in the form yyyyMMdd_HHmmss, and createTempFile
		// makes it unique.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}
}
