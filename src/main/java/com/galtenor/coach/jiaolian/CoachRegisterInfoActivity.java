/*
 * Collects a coach's registration profile (nickname, sex, up to three specialties and an avatar)
 * and submits it. On creation it fetches the specialty list and shows each entry as a tappable tag
 * in the flow layout, and taps add or remove project ids in map. The avatar goes from a popup
 * offering camera or gallery, through a crop step, to an upload, with onActivityResult chaining
 * these by request code and the upload reply storing the server path in imgFileString. Commit
 * checks these shared fields, builds the JSON request, posts it, and on a successful reply opens
 * MainActivity and finishes.
 */
package com.galtenor.coach.jiaolian;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtenor.coach.MainActivity;
import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.ImageViewUtil;
import com.galtenor.coach.common.TextViewUtil;
import com.galtenor.coach.entity.CoachProjectEntity;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.DensityUtil;
import com.galtenor.coach.util.FileTool;
import com.galtenor.coach.util.ImageTool;
import com.galtenor.coach.util.IntentTool;
import com.galtenor.coach.util.ScreenInfo;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.widget.flowlayout.FlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachRegisterInfoActivity extends BaseActivity implements OnClickListener {
	private ImageView coath_photo;
	/**
	 * Static file holding the camera target or the picked image; it is saved and restored across
	 * recreation, and commit refuses to proceed while it is null.
	 */
	public static File imgFile;
	private Bitmap coathBP;
	/**
	 * Server path from the last avatar upload reply, sent as baseInfo.head; commit requires it to
	 * be non-empty.
	 */
	private String imgFileString;
	private TextView sex;
	private FlowLayout flow_key;
	private Dialog dialog;
	private TextView commit;
	private TextViewUtil textUtil;
	public static final int GET_COACH_PROJECT = 0;
	private List<CoachProjectEntity> coachProjectList = new ArrayList<CoachProjectEntity>();
	/**
	 * Selected specialties keyed by projectId, mapped to their tag view so a deselect can restyle
	 * it; commit sends the keys, and choiceType keeps at most three entries.
	 */
	HashMap<String, TextView> map = new HashMap<String, TextView>();
	/**
	 * screenHeight, p_lp and window are filled in initLayout and used by popPhoto to place the
	 * popup and dim the window.
	 */
	private int screenHeight;
	private WindowManager.LayoutParams p_lp;
	private Window window;
	private String memberId;
	public static final int COMMIT_COACH_INFO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_info);
		textUtil = new TextViewUtil(act);
		File dir = FileTool.createFile("xingan", "image");
		try {
			// Prepares a temp jpg path in MApplication.outFile before the photo popup hands it to
			// IntentTool.camera; results 16 and 17 later replace it with a fresh file for the crop
			// output.
			MApplication.outFile = (File.createTempFile(
					"image_" + FileTool.getDateFileName(), ".jpg", dir)
					.toString());
		} catch (IOException e) {

			e.printStackTrace();
		}
		initLayout();
		initListener();
		initData();
		// Read after initData starts its request; this is fine because the id is only used later,
		// in the upload data and as the commit's coachId.
		memberId = getIntent().getStringExtra("memberId");
		if (savedInstanceState != null) {
			// Restores the camera target so result 16 can still crop the photo after the activity
			// was recreated.
			imgFile = (File) savedInstanceState.getSerializable("imgFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this process: keep the file it writes to.
		outState.putSerializable("imgFile", imgFile);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the cropped avatar decoded in result 18, since its bitmap is held only by this
		// field and the ImageView.
		if (coathBP != null && !coathBP.isRecycled()) {
			coathBP.recycle();
			coathBP = null;
		}
	}

	/**
	 * 获取教练专长信息
	 */
	private void initData() {
		try {
			// Posts with no body under tag 4; the callback builder shows a progress dialog while
			// the request runs.
			HttpUtil.postTaskJson(
					4,
					"http://api.example/app/restful/member/coachProject",
					null,
					new TypeToken<TaskResult<List<CoachProjectEntity>>>() {
					}.getType(),
					new SKTaskHttpCallback.Build<List<CoachProjectEntity>>(this).showDialog().callback(
							new SKTaskHttpCallback.AbsTaskHttpCallBack<List<CoachProjectEntity>>() {
								@Override
								public void success(int tag,
										TaskResult<List<CoachProjectEntity>> json) {
									if (json.isSuccess()) {
										// Appends to the list, and the loop below then creates one
										// tag per list entry.
										coachProjectList.addAll(json.body);
										FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
												FlowLayout.LayoutParams.WRAP_CONTENT,
												FlowLayout.LayoutParams.WRAP_CONTENT);
										// Each tag gets 5dp left and right margins and a 10dp top
										// margin, converted to pixels for the device density.
										params.setMargins(DensityUtil.dip2px(
												act, 5), DensityUtil.dip2px(
												act, 10), DensityUtil.dip2px(
												act, 5), 0);
										for (int i = 0; i < coachProjectList
												.size(); i++) {

											final TextView textView = (TextView) LayoutInflater
													.from(act)
													.inflate(
															R.layout.item_coach_register_info_type,
															null);
											textView.setText(coachProjectList
													.get(i).projectName);
											textView.setPadding(20, 20, 20, 20);
											// Copied into a final local so the anonymous listener
											// can look up the entity for this tag.
											final int index = i;
											textView.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													choiceType(
															coachProjectList
																	.get(index),
															textView);
												}
											});
											flow_key.addView(textView, params);
										}
									}
								}
							}).build());
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void initLayout() {
		coath_photo = (ImageView) findViewById(R.id.coach_photo);
		sex = (TextView) findViewById(R.id.coach_info_sex);
		flow_key = (FlowLayout) findViewById(R.id.flow_key);
		commit = (TextView) findViewById(R.id.coath_commit);
		new ImageViewUtil(act).id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		new TextViewUtil(act).id(R.id.headMiddle).backgroup(R.drawable.coach_logo_icon);
		screenHeight = new ScreenInfo(act).getHeight();
		window = act.getWindow();
		p_lp = window.getAttributes();

	}

	private void initListener() {
		coath_photo.setOnClickListener(this);
		sex.setOnClickListener(this);
		commit.setOnClickListener(this);

	}

	/**
	 * 选择教练专长信息
	 * 
	 * @param coachProjectEntity
	 * @param textView
	 */
	private void choiceType(CoachProjectEntity coachProjectEntity,
			TextView textView) {
		if (map == null) {
			map = new HashMap<String, TextView>();
		}
		// Example: with two tags selected, tapping a new one adds it, giving three; with three
		// selected, tapping a selected one still removes it, while tapping a new one only shows
		// the limit toast.
		if (map.size() < 3) {

			if (map.containsKey(coachProjectEntity.projectId)) {

				// Restores the unselected grey text and rectangle background before the id is
				// dropped.
				map.get(coachProjectEntity.projectId).setTextColor(
						getResources().getColor(R.color.font_dark_grey));
				map.get(coachProjectEntity.projectId).setBackgroundResource(
						R.drawable.shape_rectangle);
				map.remove(coachProjectEntity.projectId);
			} else {
				// Stores the tapped view first, so the lookups below style that same view as
				// selected in white on dark blue.
				map.put(coachProjectEntity.projectId, textView);

				map.get(coachProjectEntity.projectId).setTextColor(
						getResources().getColor(R.color.white));
				map.get(coachProjectEntity.projectId).setBackgroundResource(
						R.color.dark_blue);
			}

		} else {
			if (map.containsKey(coachProjectEntity.projectId)) {

				map.get(coachProjectEntity.projectId).setTextColor(
						getResources().getColor(R.color.font_dark_grey));
				map.get(coachProjectEntity.projectId).setBackgroundResource(
						R.drawable.shape_rectangle);
				map.remove(coachProjectEntity.projectId);
			} else {
				ToastTool.showLongMsg(act, "最多选择3个");
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, picker or crop leaves the avatar as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request codes form a chain: camera returns 16 and gallery 17, both start a crop that
		// returns 18, and 18 shows and uploads the cropped file.
		switch (requestCode) {
		case 16:
			try {
				File dir = FileTool.createFile("xingan", "image");
				// Each crop gets a fresh output file so a later decode never reads an older crop.
				MApplication.outFile = (File.createTempFile(
						"image_" + FileTool.getDateFileName(), ".jpg", dir)
						.toString());
				IntentTool.cutImage(act, imgFile.toString(),
						MApplication.outFile, 18);

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			break;
		case 17:
			if (data != null) {
				try {
					File dir = FileTool.createFile("xingan", "image");
					MApplication.outFile = (File.createTempFile(
							"image_" + FileTool.getDateFileName(), ".jpg", dir)
							.toString());
					// Resolves the picked content to a local path and keeps it in imgFile, which
					// also satisfies commit's null check.
					String imgUrl = ImageTool.getLocalImageUrl(act, data);
					imgFile = new File(imgUrl);
					IntentTool.cutImage(act, imgFile.toString(),
							MApplication.outFile, 18);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			break;
		case 18:
			// 转化为Bitmap

			try {
				// The cropped image is kept in coathBP so onDestroy can recycle it. The same file
				// is then uploaded, and the reply sets imgFileString, which is empty until then.
				coathBP = BitmapFactory.decodeFile(MApplication.outFile);
				coath_photo.setImageBitmap(coathBP);
				imgFileString = null;
				// RequestParams.put raises FileNotFoundException when the file cannot be opened,
				// so the upload is then skipped and imgFileString stays null.
				ajaxImage(new File(MApplication.outFile), new JSONObject()
						.put("fileType", 1).put("moduleType", 1)
						.put("memberId", memberId));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}

			break;
		case 19:
			// Shows a cropped preview made by ImageTool and uploads imgFile itself, without the
			// crop activity.
			Bitmap bitmap = ImageTool.readImage(imgFile.toString());
			coath_photo.setImageBitmap(ImageTool.ImageCrop(bitmap));
			try {
				ajaxImage(new File(imgFile.toString()), new JSONObject()
						.put("fileType", 1).put("moduleType", 1)
						.put("memberId", memberId));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 * @param data
	 * @throws FileNotFoundException
	 */
	private void ajaxImage(File file, JSONObject data)
			throws FileNotFoundException {
		// Multipart form: the metadata travels as a JSON string in data, and the image as the file
		// part.
		RequestParams params = new RequestParams();
		params.put("data", data.toString());
		params.put("file", file);
		params.put("content-type", "application/octet-stream");
		AsyncHttpClient client = new AsyncHttpClient();
		// The response handler runs its callbacks on the thread that created it, here the UI
		// thread, so imgFileString and toasts are set there.
		client.post("http://api.example/app/restful/file/upload", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,

			byte[] responseBody) {
				String json = new String(responseBody);
				JSONObject jsonObject;
				try {
					// A malformed reply is only logged, and imgFileString stays empty.
					jsonObject = new JSONObject(json);

					String code = jsonObject.getString("code");
					// Example: reply {"code":"0","body":["p"]} sets imgFileString to "p"; code "0"
					// with an empty body sets "", which commit rejects; any other code leaves it
					// unchanged.
					if (code.equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("body");
						String string = "";
						if (jsonArray != null && jsonArray.length() > 0) {
							string = jsonArray.get(0).toString();
						}
						imgFileString = string;
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// imgFileString stays empty, so commit asks for the avatar again.
				ToastTool.showLongMsg(act, "更换头像,请重新上传");

			}
		});
	}

	/**
	 * 弹出选照片、 拍照框
	 * 
	 * @param v
	 */
	private void popPhoto(View v) {
		View pop_photo_view = LayoutInflater.from(act).inflate(R.layout.pop_photo,
				null);
		// Only the width and height constants are used: the popup is sized full width and wraps
		// its content height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		// A non-null background together with outside touch lets taps outside the popup dismiss
		// it.
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);
		popPhoto.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied when the popup was shown.
				p_lp.alpha = 1.0f;
				window.setAttributes(p_lp);
			}
		});

		if (popPhoto.isShowing()) {

			popPhoto.dismiss();
		} else {

			// Dims the whole activity to half opacity while the popup is up.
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
						// 拍照

						File dir = FileTool.createFile("xingan", "image");
						try {
							// The camera writes to a new temp file kept in imgFile, and its result
							// returns as request 16.
							imgFile = File.createTempFile(
									"image_" + FileTool.getDateFileName(),
									".jpg", dir);
							IntentTool.camera(act, imgFile.toString(),
									MApplication.outFile, 0, 16);

						} catch (IOException e1) {

							e1.printStackTrace();
						}

					}
				});
		// The gallery picker returns as request 17, where the chosen image is cropped.
		pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// 本地图片
						IntentTool.localImage(act, 17);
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
		switch (v.getId()) {
		case R.id.coach_photo:
			// 更换头像
			popPhoto(v);

			break;
		case R.id.coach_info_sex:
			// The dialog's two options route back into this method as tv_nan and tv_nv, which
			// write the label into the sex field.
			View view_sex = LayoutInflater.from(act).inflate(R.layout.dialog_sex, null);
			dialog = DialogView.creatDialog(act, view_sex);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
			dialog.findViewById(R.id.tv_nv).setOnClickListener(this);

			this.dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
			this.dialog.findViewById(R.id.tv_nv).setOnClickListener(this);
			break;
		case R.id.coath_commit:
			// Checks run in order (nickname, sex, avatar file, uploaded path), and the first
			// failure shows a toast and returns without posting.
			String nickname = textUtil.id(R.id.coach_info_nickname)
					.getTextView().getText().toString();

			if (nickname == null || nickname.equals("")) {
				ToastTool.showLongMsg(this, "昵称不能为空");
				return;
			}
			String sex = textUtil.id(R.id.coach_info_sex).getTextView()
					.getText().toString();
			if (sex == null || sex.equals("")) {
				ToastTool.showLongMsg(this, "性别不能为空");
				return;
			}
			if (imgFile == null) {
				ToastTool.showLongMsg(this, "头像不能为空");
				return;
			}
			if (imgFileString == null || imgFileString.equals("")) {
				ToastTool.showLongMsg(this, "头像上传不成功");
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject.put("coachId", memberId);
				JSONObject baseInfo = new JSONObject();
				baseInfo.put("nick", nickname);
				// The label "男" is sent as 1, and any other non-empty label as 2.
				if (sex.equals("男")) {
					baseInfo.put("sex", 1);
				} else {
					baseInfo.put("sex", 2);
				}
				baseInfo.put("isPro", 1);
				baseInfo.put("head", imgFileString.toString());

				jsonObject.put("baseInfo", baseInfo);

				JSONArray coachProject = new JSONArray();

				// Each selected projectId becomes {"projectId": id}, in HashMap key order; no
				// selection sends an empty array.
				Set<String> set = map.keySet();
				Iterator<String> iterator = set.iterator();

				while (iterator.hasNext()) {

					String element = iterator.next();
					JSONObject object = new JSONObject();
					object.put("projectId", element);

					coachProject.put(object);
				}
				jsonObject.put("coachProject", coachProject);

				// Posted under tag COMMIT_COACH_INFO; a reply that is not successful leaves the
				// user on this screen.
				HttpUtil.postTaskJson(COMMIT_COACH_INFO, "http://api.example/app/restful/member/manageCoach",
						jsonObject, new TypeToken<TaskResult<Map<String, Object>>>() {
						}.getType(),
						new TaskHttpCallBack<Map<String, Object>>() {

							@Override
							public void success(int tag,
									TaskResult<Map<String, Object>> json) {
								if (json.isSuccess()) {
									// Finishing after starting the main screen keeps Back from
									// returning to the registration form.
									Intent intent = new Intent(act, MainActivity.class);
									startActivity(intent);
									finish();

								}
							}
						});
			} catch (JSONException e) {

				e.printStackTrace();
			}
			break;
		case R.id.tv_nan:
			// Commit later reads this same TextView to decide the sex value.
			textUtil.id(R.id.coach_info_sex).text("男");
			dialog.dismiss();
			break;
		case R.id.tv_nv:
			textUtil.id(R.id.coach_info_sex).text("女");
			dialog.dismiss();
			break;
		case R.id.left1:
			// The back arrow registered in initLayout routes here and just closes the form.
			finish();
			break;

		default:
			break;
		}
	}
}
