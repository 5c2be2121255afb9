/*
 * Shows a member's profile in two tabs: basic info and identity verification. onCreate sets a
 * fresh target path for a cropped image, restores the camera file, requests the member detail and
 * shows the basic-info fragment. The detail response fills views inside that fragment and builds
 * the fragment array that tab switching needs; until it arrives, either tab shows the basic-info
 * fragment. onActivityResult turns a camera or gallery result into a crop request, then shows the
 * crop and uploads it before a profile update names the uploaded file as the new head image.
 */
package com.galtenor.coach.jiaolian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseFragmentActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.IdentyEntity;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.MemberProjectPO;
import com.galtenor.coach.entity.SuperMember;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.AQuery;
import com.galtenor.coach.util.FileTool;
import com.galtenor.coach.util.ImageLoaderUt;
import com.galtenor.coach.util.ImageTool;
import com.galtenor.coach.util.IntentTool;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.util.YearAgeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoLianMessageActivity extends BaseFragmentActivity implements View.OnClickListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_jiaolian_message);
		aq = AQuery.get(act);
		// createTempFile uses f as the directory, so each call yields a new unique path under it
		// for the crop tool to write into.
		File f=FileTool.createFile("xingan", "image");
		try {
			MApplication.outFile = File.createTempFile("image_" + FileTool.getDateFileName(), ".jpg", f).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		if (savedInstanceState != null) {
			// Brings back the camera file saved under the same "imgFile" key in
			// onSaveInstanceState, so the TO_CAMERA branch can still find the photo after the
			// activity is recreated.
			JiaoLianBaseMessageFragment.imgFile = (File) savedInstanceState.getSerializable("imgFile");
		}
		// The response callback dereferences baseMessageFragment, which initView assigns just
		// after this call, so the reply must be handled after initView returns.
		ajax();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this process: keep the file it writes to.
		outState.putSerializable("imgFile", JiaoLianBaseMessageFragment.imgFile);
	}
	private void ajax() {
		// The loading dialog is closed in the callback's end method.
		DialogView.creatLoadingDialog(act, "", 0);
		// The profile shown is the one whose id came in the intent, sent as otherId, while
		// memberId in the request body is the logged-in user.
		memberId = this.getIntent().getStringExtra("memberId");
		try {
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("otherId", memberId);
			HttpUtil.postTaskJson(0, "http://www.coachapp.example/coachapp/restful/member/memberDetail",
					obj, new TypeToken<TaskResult<SuperMember>>() {
					}.getType(), new TaskHttpCallBack<SuperMember>() {
						@Override
						public void end(int tag) {
							DialogView.dismiss();
						}
						@Override
						public void success(int tag,
								TaskResult<SuperMember> json) {
							if (json.isSuccess()) {
								if (json.body != null) {
									SuperMember sm = json.body;
									Member m = sm.member;
									// Kept in a field because the crop result in onActivityResult
									// looks up the head image in this same view.
									baseView = baseMessageFragment.getView();
									if (baseView == null) {
										return; // the screen has been left
									}
									
									ImageView instructorImage = (ImageView) baseView
											.findViewById(R.id.u1);
									TextView jiaoliannick = (TextView) baseView
											.findViewById(R.id.u2);
									TextView tv_realname_val =(TextView) baseView
											.findViewById(R.id.tv_realname_val);
									TextView jiaolianshengri = (TextView) baseView
											.findViewById(R.id.u3);
									TextView nian = (TextView)baseView.findViewById(R.id.u4);
									TextView jiaolianxingbie = (TextView) baseView
											.findViewById(R.id.u5);
									TextView jiaolianquyu = (TextView) baseView
											.findViewById(R.id.u6);
									TextView address = (TextView) baseView
											.findViewById(R.id.u8);
									ImageLoaderUt.displayImage(true, instructorImage,
											m.head, "", R.drawable.icon_def_head);
									jiaoliannick.setText(m.nick);
									
									tv_realname_val.setText(m.realname);
									jiaolianshengri.setText(m.birthday);
									int age =0;
									// Only a birthday starting with digits counts: "1990-05-12" or
									// "1990" gives a year of 1990 for getAge, while null, "" or
									// "unknown" leave age at 0 and the field blank.
									if(m.birthday != null && m.birthday.matches("\\d+(-.*)?")){
										age =YearAgeUtil.getAge(Integer.parseInt(m.birthday.split("-")[0]));
									}
									nian.setText(age==0?"":age+"");
									// Only 1 shows as male; every other value, including 0 or
									// unset, shows as female.
									jiaolianxingbie.setText(m.sex == 1?"男":"女");
									jiaolianquyu.setText(sm.areaName1 + " " + sm.areaName2);
									address.setText(m.solgan);

									// Copied into a new list so the verification fragment gets an
									// empty list rather than null when the server sends none.
									identyList = new ArrayList<IdentyEntity>();
									if (sm.identyList != null) {
										identyList.addAll(sm.identyList);
									}
									fenYanZhengFragment = new JiaoLianShenFenYanZhengFragment(
											identyList);
									
									// Index 0 and 1 match the arguments onClick passes for tab1
									// and tab2.
									fragments = new Fragment[] {
											baseMessageFragment,
											fenYanZhengFragment,
											};
									 
									
									// Projects with an empty id are dropped first, and at most
									// four rows are then filled. For example, 6 projects with one
									// lacking an id leave 5, and only the first 4 are shown.
									if(sm.projectsList!=null&&!sm.projectsList.isEmpty()){
										Iterator<MemberProjectPO>iterator = sm.projectsList.iterator();
										while(iterator.hasNext()){
											MemberProjectPO mp = iterator.next();
											if(TextUtils.isEmpty(mp.projectId)){
												iterator.remove();
											}
										}
										for (int i = 0; i < Math.min(
												sm.projectsList.size(),tvSCs.length);i++) {
												// rlSCs[i] is the row made visible for the text view
												// tvSCs[i]. Both arrays have four entries, so the
												// loop bound taken from tvSCs also keeps rlSCs in
												// range.
												baseView.findViewById(rlSCs[i])
												.setVisibility(
														View.VISIBLE);
												
												TextView texView = (TextView) baseView
														.findViewById(tvSCs[i]);
												texView.setText(sm.projectsList.get(i).projectName);
										}	
									}
								}
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	
	

	private AQuery aq;
	private View baseView;

	private void initView() {
		aq.id(R.id.headMiddle).text("个人信息");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		tabs[0] = (TextView) findViewById(R.id.tab1);
		tabs[0].setOnClickListener(this);
		tabs[1] = (TextView) findViewById(R.id.tab2);
		tabs[1].setOnClickListener(this);
		tabs[0].setSelected(true);
		baseMessageFragment = new JiaoLianBaseMessageFragment();
		setShowFragment(0);
	}
	
	

	private JiaoLianShenFenYanZhengFragment fenYanZhengFragment;
	private JiaoLianBaseMessageFragment baseMessageFragment;
	private TextView tabs[] = new TextView[2];
	private Fragment[] fragments;
	/**
	 * Before the detail reply builds fragments, any tab index shows the basic-info fragment.
	 */
	@SuppressLint("NewApi")
	private void setShowFragment(int which) {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		if (fragments == null) {
			fTransaction.replace(R.id.fragment_tab, baseMessageFragment);
		} else {
			fTransaction.replace(R.id.fragment_tab, fragments[which]);
		}
		// The back key is handled in onKeyDown by finishing the activity, so these back-stack
		// entries are not popped one by one.
		fTransaction.addToBackStack(null);
		fTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop leaves outFile as it was and starts nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// The photo is read from the fragment's imgFile, and a new outFile is made as the crop
		// target. The crop reports back with to_CAIJIAN, which reaches the crop branch below.
		case JiaoLianBaseMessageFragment.TO_CAMERA://拍照
			try {
				File f=FileTool.createFile("xingan", "image");
				MApplication.outFile=File.createTempFile("image_" + FileTool.getDateFileName(), ".jpg", f).toString();
				IntentTool.cutImage(act, JiaoLianBaseMessageFragment.imgFile.toString(), MApplication.outFile, JiaoLianBaseMessageFragment.to_CAIJIAN);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case JiaoLianBaseMessageFragment.to_XIANGCE://相册
			if (data != null) {
				try {
					File f=FileTool.createFile("xingan", "image");
					MApplication.outFile = File.createTempFile("image_" + FileTool.getDateFileName(), ".jpg", f).toString();
					// Resolves the picked gallery item to a local file path, so the crop tool gets
					// a path like the camera branch does.
					String filePath = new File(ImageTool.getLocalImageUrl(act, data)).toString();
					IntentTool.cutImage(act, filePath, MApplication.outFile, JiaoLianBaseMessageFragment.to_CAIJIAN);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case JiaoLianBaseMessageFragment.to_CAIJIAN:
			// baseView is null when the detail reply has not yet arrived, and then the crop is
			// neither shown nor uploaded.
			if (baseView != null) {
				ImageView headImageView = (ImageView) baseView.findViewById(R.id.u1);
				// Shows the local crop at once, before the upload finishes.
				ImageLoader.getInstance().displayImage("file://" + MApplication.outFile,
						headImageView);
				
				ajaxImage(MApplication.outFile);
			}
			break;
		// Request codes not handled here are forwarded to the basic-info fragment.
		default:// 基本信息
			baseMessageFragment.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	public static File imgFile;
	/**
	 * Sends a multipart post with the JSON metadata in "data" and the image in "file". If building
	 * the params throws, the error is only printed and the post is still sent.
	 */
	private void ajaxImage(String filePath) {
		JSONObject obj = new JSONObject();
		RequestParams rp = new RequestParams();
		try {
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("fileType", 1);
			obj.put("moduleType", 1);
			rp.put("data", obj.toString());
			rp.put("file", new File(filePath));
			rp.put("content-type", "application/octet-stream");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("http://www.coachapp.example/coachapp/restful/file/upload", rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] body) {
						try {
							JSONObject b = new JSONObject(new String(body));
							String code = b.getString("code");
							// Read before the code check, so a reply without a "body" array goes
							// to the catch and shows the same retry message as a non-zero code.
							JSONArray loArray = b.getJSONArray("body");
							if (code.equals("0")) {
								JSONObject obj = new JSONObject();
								obj.put("coachId", UserInfo.getUserInfo().getMemberId());
								JSONObject obj2 = new JSONObject();
								// The first element of the body array becomes the new head value;
								// an empty array sends an empty string.
								obj2.put("head", (loArray != null && loArray.length() > 0) ? loArray.get(0).toString() : "");
								obj.put("baseInfo", obj2);
								manageMember(obj);
							} else {
								ToastTool.showLongMsg(act, "更换头像"+",请重新上传");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastTool.showLongMsg(act, "更换头像"+",请重新上传");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] body, Throwable error) {
						ToastTool.showLongMsg(act, "更换头像"+",请重新上传");

					}
				});
	}
	/**
	 * Posts the new head to the coach profile with tag 1. The success callback ignores the reply,
	 * so the image shown earlier is not changed by it.
	 */
	private void manageMember(JSONObject obj) {
		HttpUtil.postTaskJson(1, "http://www.coachapp.example/coachapp/restful/member/manageCoach", obj, new TypeToken<TaskResult<Map<String, Object>>>() {}.getType(), new TaskHttpCallBack<Map<String,Object>>() {
			@Override
			public void success(int tag, TaskResult<Map<String, Object>> json) {}});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the whole screen instead of stepping back through fragment
		// transactions.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private int[] tvSCs = new int[] { R.id.tv_sc1, R.id.tv_sc2, R.id.tv_sc3,
	R.id.tv_sc4 };
	
	private int[] rlSCs = new int[] { R.id.rl_sc1, R.id.rl_sc2, R.id.rl_sc3,
	R.id.rl_sc4 };
	private ArrayList<IdentyEntity> identyList;
	public static String memberId;

	/**
	 * The tab colours swap between red and bg_lv3 on each tap. The selected state set in initView
	 * is not updated here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			setShowFragment(0);
			aq.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.red));
			aq.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.bg_lv3));
			break;
		case R.id.tab2:
			setShowFragment(1);
			aq.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.red));
			aq.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.bg_lv3));
			break;
		case R.id.left1:
			finish();
			break;
		}
		
	}
}
