/*
 * Renders a RongIM private chat as list rows, one row per stored message, each built from a
 * ZanChatMessage payload whose dialog type selects a text, image, voice, course, article,
 * body-data or invitation card. refresh() clears the list, loads the latest messages
 * asynchronously, reverses them and scrolls to the end. getView() then builds each row from
 * scratch. Card types 3 to 6 each send an HTTP request while the row is being built, and the
 * callback fills views captured from that row. Voice rows share the maps flags to block a second
 * tap while audio plays, and drive a Handler loop that animates the speaker icon.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galtenor.coach.R;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.chat.BodyDataActivity;
import com.galtenor.coach.chat.util.TimeFormat;
import com.galtenor.coach.dongtai.ImageViewPageActivity;
import com.galtenor.coach.entity.AppointDesc;
import com.galtenor.coach.entity.CourseInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.NewArticleInfo;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.entity.ZanChatMessage;
import com.galtenor.coach.find.article.ArticleXiangQingActivity2;
import com.galtenor.coach.home.CourseDetailActivity;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.DateTool;
import com.galtenor.coach.util.ImageLoaderUtil;
import com.galtenor.coach.util.ImageTool;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orientation comes from comparing each message's sender with memberId. Rows from anyone else go
 * on the left with headTarget. Rows with a matching or null sender go on the right with
 * headMember.
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Messages in display order, so a list index is also the row position used by getView, maps
	 * and the voice Handler's message what codes.
	 */
	private List<Message> mMsgList = new ArrayList<Message>();

	/**
	 * Per-position play gate for voice rows. The entry is true when tapping may start playback and
	 * false while a player for that row is running.
	 */
	private SparseBooleanArray maps = new SparseBooleanArray();

	private LayoutInflater mInflater;

	private String memberId;
	private String targetId;
	/**
	 * Pre-loaded avatars for the right and left rows; when one is null the default head drawable
	 * is shown instead.
	 */
	private Bitmap headMember, headTarget;
	private int size;
	private Context context;
	private ListView listView;
	/**
	 * Three animation frames per side. The voice Handler picks one with a counter mod 3, so
	 * counters 0, 1, 2, 3 select frames 01, 02, 03, 01.
	 */
	private final Integer[] voiceIconLeft = {R.drawable.voice_icon01_left,
			R.drawable.voice_icon02_left, R.drawable.voice_icon03_left};
	private final Integer[] voiceIconRight = {R.drawable.voice_icon01_right,
			R.drawable.voice_icon02_right, R.drawable.voice_icon03_right};
	/**
	 * Used only for the article thumbnail loaded through ImageLoader directly; it enables memory
	 * and disk caching and honours EXIF orientation.
	 */
	final DisplayImageOptions options;

	/**
	 * 构造函数
	 * 
	 * @param c
	 */
	public ChatMsgAdapter(Context c, String memberId, String targetId,
			ListView listView, Bitmap headMember, Bitmap headTarget) {
		context = c;
		mInflater = LayoutInflater.from(c);
		this.memberId = memberId;
		this.targetId = targetId;
		if (mMsgList != null) {
			size = mMsgList.size();
		} else {
			size = 0;
		}
		this.listView = listView;
		this.headMember = headMember;
		this.headTarget = headTarget;
		Log.i("TAG", "headMember=" + headMember + " ,headTarget=" + headTarget);
		// Other images in the rows go through ImageLoaderUtil instead of these options.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mMsgList == null ? 0 : mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Never reuses convertView: each call inflates a new row and re-runs any network request for
	 * that message. The content must be a ZanChatMessage and its dialog type must be non-null, or
	 * the cast or equals call throws.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = null;

		Message message = mMsgList.get(position);
		ZanChatMessage msg = (ZanChatMessage) message.getContent();
		final String senderId = msg.getMemberId();
		// A null sender falls through to the right-hand layout, the same as the local member's own
		// messages.
		if (senderId != null && !memberId.equals(senderId)) {
			rowView = mInflater.inflate(R.layout.item_duihua_msg_left,
					null);
			ImageView head = (ImageView) rowView.findViewById(R.id.head);
			if (headTarget != null) {
				head.setImageBitmap(headTarget);
			} else {
				head.setImageResource(R.drawable.icon_def_head);
			}
		} else {
			rowView = mInflater.inflate(R.layout.item_duihua_msg_right,
					null);

			ImageView head = (ImageView) rowView.findViewById(R.id.head);
			if (headMember != null) {
				head.setImageBitmap(headMember);
			} else {
				head.setImageResource(R.drawable.icon_def_head);
			}

			// 消息时间
			TextView msgTime = (TextView) rowView
					.findViewById(R.id.send_time_txt);
			long nowTime = message.getSentTime();
			if (position != 0) { // 不是第一个
				long lastDate = mMsgList.get(position - 1).getSentTime();

				if (nowTime - lastDate > 10 * 60 * 1000) { // 两条消息间相差是否大于10分钟
					msgTime.setText(new TimeFormat(context, nowTime)
							.getDetailTime());
					msgTime.setVisibility(View.VISIBLE);
				} else {
					msgTime.setVisibility(View.GONE);
				}
			} else { // 第一个 让他显示
				msgTime.setText(new TimeFormat(context, nowTime)
						.getDetailTime());
			}

		}

		// setPadding replaces all four sides, so with a single message the bottom padding set next
		// overrides this top padding.
		if (position == 0) {
			rowView.setPadding(0, 30, 0, 0);
		}
		if (position == getCount() - 1) {
			rowView.setPadding(0, 0, 0, 30);
		}

		TextView msgTime = (TextView) rowView
				.findViewById(R.id.send_time_txt);
		long nowTime = message.getSentTime();
		// A time header is shown only when the gap to the previous message exceeds 600000 ms.
		// Previous 10:00:00 and current 10:10:01 give 601000, so it is shown; a gap of exactly ten
		// minutes hides it. Position 0 always gets its text.
		if (position != 0) { // 不是第一个
			long lastDate = mMsgList.get(position - 1).getSentTime();

			if (nowTime - lastDate > 10 * 60 * 1000) { // 两条消息间相差是否大于10分钟
				msgTime.setText(new TimeFormat(context, nowTime)
						.getDetailTime());
				msgTime.setVisibility(View.VISIBLE);
			} else {
				msgTime.setVisibility(View.GONE);
			}
		} else { // 第一个 让他显示
			msgTime.setText(new TimeFormat(context, nowTime).getDetailTime());
		}

		
		// 消息内容
		TextView content = (TextView) rowView.findViewById(R.id.content);
		final RelativeLayout body = (RelativeLayout) rowView
				.findViewById(R.id.rl_body);
		final ImageView body_img = (ImageView) rowView.findViewById(R.id.body_img);
		final TextView body_text = (TextView) rowView.findViewById(R.id.body_text);
		final RelativeLayout kecheng = (RelativeLayout) rowView
				.findViewById(R.id.kecheng);
		final RelativeLayout rel_course = (RelativeLayout) rowView
				.findViewById(R.id.rel_course);
		final ImageView kecheng_img = (ImageView) rowView
				.findViewById(R.id.kecheng_img);
		final TextView kecheng_text = (TextView) rowView
				.findViewById(R.id.kecheng_text);
		final RelativeLayout rlAppoint = (RelativeLayout) rowView.findViewById(R.id.rl_appoint);
		final String dialogType = msg.getDialogType();
		// Only the view for the matching type is made visible; the other card views keep their
		// layout visibility.
		if (dialogType.equals("0")) {// 纯文本消息
			content.setVisibility(View.VISIBLE);
			content.setText(msg.getContent());
		} else if (dialogType.equals("1")) { // 图片消息
			final ImageView img = (ImageView) rowView.findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			String url = msg.getContent();
			ImageLoaderUtil.displayImageView(img, url + "%3F190", url, 0);
			// The full-screen viewer gets a one-element JSON array of {"imageUrl": url}, with
			// start position 0 and source "chat".
			JSONObject obj = new JSONObject();
			try {
				obj.put("imageUrl", msg.getContent());
				final JSONArray ja = new JSONArray();
				ja.put(obj);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageViewPageActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("from", "chat");
						intent.putExtra("datas", ja.toString());
						context.startActivity(intent);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (dialogType.equals("2")) {
			// 语音消息
			LinearLayout ll_voice = (LinearLayout) rowView
					.findViewById(R.id.ll_voice);
			ll_voice.setVisibility(View.VISIBLE);
			final ImageView voice_img = (ImageView) rowView
					.findViewById(R.id.voice_img);
			LinearLayout voice_ll = (LinearLayout) rowView
					.findViewById(R.id.voice_ll);
			// The idle speaker icon is the third frame on the matching side, the same frame
			// restored when playback completes.
			if (senderId != null && !memberId.equals(senderId)) {
				voice_img.setImageResource(R.drawable.voice_icon03_left);
			} else {
				voice_img.setImageResource(R.drawable.voice_icon03_right);
			}
			TextView voice_length = (TextView) rowView
					.findViewById(R.id.voice_length);
			// When the payload carries no length, a fixed fallback string is displayed instead.
			String vLength = msg.getVoice_length();
			if (vLength == null) {
				vLength = "11";
			}
			voice_length.setText(vLength + "''");
			// Rendering a row re-arms its tap gate, so rebuilding a row during playback makes it
			// tappable again.
			maps.put(position, true); // 默认第一次播放，可以点击播放语音

			final ZanChatMessage voiceMsg = msg;
			voice_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The gate is cleared before the player is created, so a second tap during
					// playback does nothing until completion or the failure path sets it back to
					// true.
					if (maps.get(position)) {
						maps.put(position, false); // 让语音播放时不可点击
						// Self-rescheduling animation loop. Each message shows frame arg1 % 3 and
						// posts the next with arg1 + 1 after 500 ms, using what = position so the
						// completion listener can cancel the loop with removeMessages(position).
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(
									android.os.Message msg) {
								if (senderId != null && !memberId.equals(senderId)) {
									voice_img.setImageResource(voiceIconLeft[msg.arg1 % 3]);
								} else {
									voice_img.setImageResource(voiceIconRight[msg.arg1 % 3]);
								}
								android.os.Message _msg = android.os.Message.obtain();
								_msg.what = position;
								_msg.arg1 = msg.arg1 + 1;
								this.sendMessageDelayed(_msg, 500);
							}
						};
						// prepare() is synchronous, so start() runs right after it on the tap's
						// thread. Any of the caught exceptions skips the listener setup and goes
						// to the isPlaying check below.
						MediaPlayer player = new MediaPlayer();
						try {
							Log.i("TAG", "Voice=" + voiceMsg.getContent());
							player.setDataSource(voiceMsg.getContent());
							player.prepare();
							player.start();
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer arg0) {
											arg0.release();
											handler.removeMessages(position);
											maps.put(position, true);
											if (senderId != null && !memberId.equals(senderId)) {
												voice_img.setImageResource(R.drawable.voice_icon03_left);
											} else {
												voice_img.setImageResource(R.drawable.voice_icon03_right);
											}
										}
									});

							// Posts the first frame message, with arg1 0 and what = position, to
							// the handler above.
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer arg0) {
									android.os.Message msg = android.os.Message
											.obtain();
									msg.what = position;
									msg.arg1 = 0;
									handler.sendMessage(msg);
								}
							});

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (!player.isPlaying()) {
							// Not played: free the player and let the message be tapped again.
							player.release();
							maps.put(position, true);
						}
					}

				}
			});

		} else if (dialogType.equals("3")) {
			rel_course.setVisibility(View.VISIBLE);
			if (message != null) {
				final ImageView rel_course_img = (ImageView) rowView
						.findViewById(R.id.rel_course_img);
				final TextView rel_course_text = (TextView) rowView
						.findViewById(R.id.rel_course_text);
				final TextView rel_course_nums = (TextView) rowView
						.findViewById(R.id.rel_course_nums);
				final TextView rel_course_times = (TextView) rowView
						.findViewById(R.id.rel_course_times);
				final TextView rel_course_reads = (TextView) rowView
						.findViewById(R.id.rel_course_reads);
				// courseId is the message content. The request also sends the local memberId, and
				// the card is filled and made clickable only when the result reports success.
				try {
					String courseId = msg.getContent();
					JSONObject params = new JSONObject();
					params.put("memberId", memberId);
					params.put("courseId", courseId);
					HttpUtil.postTaskJson(0, "http://www.coachapp.example/coachapp/restful/train/courseDetail", params,
							new TypeToken<TaskResult<CourseInfo>>() {
							}.getType(), new TaskHttpCallBack<CourseInfo>() {

								@Override
								public void success(int tag,
										TaskResult<CourseInfo> json) {
									if (json.isSuccess()) {
										final CourseInfo course = json.body;
										ImageLoaderUtil.displaySrcImageView(
												rel_course_img,
												course.courseImage, 0);
										rel_course_text
												.setText(course.courseName);
										int courseDays = course.courseDays;
										// A course of exactly one day is labelled as a single
										// training session; any other value is shown as the total
										// day count.
										if (courseDays == 1) {
											rel_course_nums.setText("单次训练");
										} else {
											rel_course_nums.setText("共"
													+ courseDays + "天");
										}
										int courseLong = course.courseLong;
										// courseLong is divided by 1000 before being passed to the
										// seconds-based formatter, so 90000 becomes 90.
										rel_course_times.setText(DateTool
												.second2StandardTime(courseLong / 1000));
										rel_course_reads.setText(course.courseTrain
												+ "人在练");
										rel_course
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent(
																context,
																CourseDetailActivity.class);
														String courseId = course.courseId;
														intent.putExtra(
																"courseId",
																courseId);
														context.startActivity(intent);
													}
												});
									}
								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (dialogType.equals("4")) {
			kecheng.setVisibility(View.VISIBLE);
			// The message content is the article's readId. Title, image and click target come from
			// the response, so the card stays empty when the request fails or the body is null.
			String articleId = msg.getContent();
			try {
				JSONObject obj = new JSONObject();
				obj.put("readId", articleId);
				HttpUtil.postTaskJson(1, "http://www.coachapp.example/coachapp/restful/look/articleDetail", obj,
						new TypeToken<TaskResult<NewArticleInfo>>() {
						}.getType(), new TaskHttpCallBack<NewArticleInfo>() {

					@Override
					public void success(int tag,
							TaskResult<NewArticleInfo> json) {
						if (json.isSuccess()) {
							final NewArticleInfo rArticle = json.body;
							if (rArticle != null) {
								// A null bitmap and a load failure both fall back to the default
								// head drawable. A loaded bitmap is passed through
								// ImageTool.ImageCrop first.
								ImageLoader.getInstance().displayImage(
										rArticle.readImage, kecheng_img,
										options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												if (loadedImage != null) {
													kecheng_img
															.setImageBitmap(ImageTool.ImageCrop(loadedImage));
												} else {
													kecheng_img.setImageResource(R.drawable.icon_def_head);
												}

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
												kecheng_img.setImageResource(R.drawable.icon_def_head);
											}

										});
								kecheng_text.setText(rArticle.readName);
								kecheng.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												ArticleXiangQingActivity2.class);
										intent.putExtra("articleId",
												rArticle.readId);
										intent.putExtra("coachId",
												rArticle.coachId);
										intent.putExtra("imgPath",
												rArticle.readImage);
										intent.putExtra("title",
												rArticle.readName);
										context.startActivity(intent);
									}
								});
							}

						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (dialogType.equals("5")) {
			body.setVisibility(View.VISIBLE);
			try {
				JSONObject params = new JSONObject();
				// The body data belongs to whoever sent the message: targetId when it came from
				// the other party, otherwise the local memberId. The click handler below applies
				// the same rule, so the label and the opened screen refer to the same person.
				if (senderId != null && !memberId.equals(senderId)) {
					params.put("memberId", targetId);
				} else {
					params.put("memberId", memberId);
				}
				HttpUtil.postTaskJson(0, "http://www.coachapp.example/coachapp/restful/member/memberBasic", params,
						new TypeToken<TaskResult<Member>>() {
						}.getType(), new TaskHttpCallBack<Member>() {

					@Override
					public void success(int tag, TaskResult<Member> json) {
						if (json.isSuccess() && json.body != null) {
							Member member = json.body;
							body_text.setText(member.nick + "的身体数据信息");
							body.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(context,
											BodyDataActivity.class);
									// 判断谁发送的该数据，然后进入该人的身体数据界面
									if (senderId != null && !memberId.equals(senderId)) {
										intent.putExtra("memberId",
												targetId);
									} else {
										intent.putExtra("memberId",
												memberId);
									}
									intent.putExtra("chat", "yes");
									context.startActivity(intent);
								}
							});
							String head = member.head;
							ImageLoaderUtil.displaySrcImageView(body_img, head,
									R.drawable.icon_def_head);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (dialogType.equals("6")) {
			// 显示为邀约类型
			rlAppoint.setVisibility(View.VISIBLE);
			// The message content is an invitation uuid. The callback is built through
			// SKTaskHttpCallback with this context, and the card is filled only on success with a
			// non-null body.
			try {
				JSONObject jsonObject = new JSONObject();
				String uuid = msg.getContent();
				jsonObject.put("uuid", uuid);
				HttpUtil.postTaskJson(4, "http://www.coachapp.example/reservationmgr/invitation/findInvitationByUuid", jsonObject, new TypeToken<TaskResult<AppointDesc>>() {
				}.getType(),
						new SKTaskHttpCallback.Build<AppointDesc>(context)
								.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<AppointDesc>() {
									@Override
									public void success(int tag, TaskResult<AppointDesc> json) {
										if(json.isSuccess()&&json.body!=null){
											// rlAppoint is passed as the root, so the three text
											// views are looked up inside the invitation card.
											showAppointView(rlAppoint,json.body);
										}
									}
								}).build()
						);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rowView;
	}

	static class ViewHolder {
		public TextView content;
	}

	/**
	 * 刷新数据
	 */
	public void refresh() {
		// Clearing and notifying right away removes the old rows while the asynchronous fetch is
		// still pending.
		if (mMsgList != null) {
			mMsgList.clear();
			notifyDataSetChanged();
		}

		// 异步获取聊天记录
		MApplication.mRongIMClient.getLatestMessages(
				Conversation.ConversationType.PRIVATE, targetId, 50,
				new RongIMClient.ResultCallback<List<Message>>() {

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
						Log.i("TAG", "onError================");
					}

					@Override
					public void onSuccess(List<Message> msgs) {
						Log.i("TAG", "onSuccess================" + msgs);
						if (msgs != null) {
							// After the reversal the list is in display order, so the index size()
							// - 1 used below is the last row.
							Collections.reverse(msgs); // 倒序排列
							mMsgList.clear(); // only the latest of several refreshes fills the list
							mMsgList.addAll(msgs);
							notifyDataSetChanged();
							// With an empty result this index is -1.
							listView.setSelection(mMsgList.size() - 1); // 表示选中最后一项
						}
					}
				});
	}

	/**
	 * 显示邀约消息卡片
	 *
	 */
	private void showAppointView(View rootView,AppointDesc appointDesc) {
		// Fills the invitation card from the response. The title is built from the coach name. The
		// time line uses the formatted begin date, then the fourth and fifth dash-separated fields
		// of format_4 for the begin and end times.
		TextView tv1 = (TextView) rootView.findViewById(R.id.tv_textview1);
		TextView tv2 = (TextView) rootView.findViewById(R.id.tv_textview2);
		TextView tv3 = (TextView) rootView.findViewById(R.id.tv_textview3);

		Date beginTime = DateTool.parse_06(appointDesc.beginTime);
		Date endTime = DateTool.parse_06(appointDesc.endTime);
		// Both dates are parsed with parse_06 and split the same way, so the index 3 and 4 lookups
		// below require format_4 output with at least five fields.
		String[] times = DateTool.format_4(beginTime).split("-");
		String[] times2 = DateTool.format_4(endTime).split("-");

		tv1.setText(appointDesc.coachName+"的上课邀请");
		tv3.setText(DateTool.format_7(beginTime) + " " + times[3] + ":" + times[4]
				+ "-" + times2[3] + ":" + times2[4]);

		// Maps the invitation flag to a status label and colour: -1 and 0 share the refuse colour,
		// 1 is waiting and 2 is accepted. Any other value leaves the label unchanged.
		switch (appointDesc.flag) {
			case -1:
				tv2.setText("已失效");
				tv2.setTextColor(context.getResources().getColor(R.color.appoint_tv_msg_state_refuse));
				break;
			case 1:
				tv2.setText("未接受");
				tv2.setTextColor(context.getResources().getColor(R.color.appoint_tv_msg_state_wait));
				break;
			case 2:
				tv2.setText("已接受");
				tv2.setTextColor(context.getResources().getColor(R.color.appoint_tv_msg_state_success));
				break;
			case 0:
				tv2.setText("已拒绝");
				tv2.setTextColor(context.getResources().getColor(R.color.appoint_tv_msg_state_refuse));
				break;
			default:
				break;
		}

	}


}
