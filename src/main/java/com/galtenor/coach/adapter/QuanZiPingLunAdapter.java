/*
 * Shows comments on a course, including replies, and sends new replies. getView binds each
 * comment, prefixes replies with the nick they answer, and wires the reply button to build request
 * parameters from that comment. showReplyDialog, also used by MessageCommentAdapter, asks for the
 * text and posts it with HttpUtil.postTaskJson. It runs the given callback only when the server
 * reports success, and the listener then gets the position, row view and parent.
 */
package com.galtenor.coach.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.MemberComment;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.util.ImageLoaderUtil;
import com.galtenor.coach.util.ToastTool;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评论列表：评论人头像、昵称、时间和内容（回复显示为“回复 某人：内容”）。每行的“回复”
 * 弹出输入框，发送 memberComment（commentType 1 回复评论，2 回复评论中的回复，belongId 仍为
 * 所评课程），成功后通过 IAdapterOnClickListener.huifu 通知调用方刷新。
 */
public class QuanZiPingLunAdapter extends BaseAdapter {

	public interface IAdapterOnClickListener {
		void huifu(int position, View convertView, ViewGroup parent);
	}

	private Context context;
	private LayoutInflater inflater;
	private List<MemberComment> list;
	/** 所属类型，1 课程 */
	private String belongType;
	/**
	 * This listener is read only after a reply is sent successfully, so it may be set or replaced
	 * after the rows are bound.
	 */
	private IAdapterOnClickListener listener;

	/**
	 * belongType must hold an integer string, because the reply click parses it with
	 * Integer.parseInt. A non-numeric value throws NumberFormatException there, and the
	 * JSONException catch does not catch it.
	 */
	public QuanZiPingLunAdapter(Context context, List<MemberComment> list, String belongType) {
		this.context = context;
		this.list = list;
		this.belongType = belongType;
		inflater = LayoutInflater.from(context);
	}

	public void setIAdapterOnClickListener(IAdapterOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_comment, null);
			vh = new ViewHolder();
			vh.head = (ImageView) convertView.findViewById(R.id.item_course_comment_head);
			vh.nick = (TextView) convertView.findViewById(R.id.item_course_comment_nick);
			vh.time = (TextView) convertView.findViewById(R.id.item_course_comment_time);
			vh.content = (TextView) convertView.findViewById(R.id.item_course_comment_content);
			vh.reply = (TextView) convertView.findViewById(R.id.item_course_comment_reply);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The row, item and position are captured for the click callbacks. A new listener is set
		// on every bind, so they always refer to the comment the row currently shows.
		final View rowView = convertView;
		final MemberComment item = list.get(position);
		ImageLoaderUtil.displaySrcImageView(vh.head, item.head, R.drawable.icon_def_head);
		vh.nick.setText(item.nick);
		vh.time.setText(item.createTime);
		// A reply is any commentType other than 0 that has a non-empty belongNick. For example,
		// type 1 with belongNick X and content Y shows 回复 X：Y; a top-level comment, or one with no
		// belongNick, shows only its content.
		if (item.commentType != 0 && !TextUtils.isEmpty(item.belongNick)) {
			vh.content.setText("回复 " + item.belongNick + "：" + item.content);
		} else {
			vh.content.setText(item.content);
		}
		vh.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject params = new JSONObject();
					// Sets commentType of the new reply: 1 when answering a top-level comment
					// (type 0), 2 when answering a reply. belongId keeps the commented target, so
					// every reply stays under the same course.
					params.put("commentType", item.commentType == 0 ? 1 : 2);
					params.put("memberCommentId", UserInfo.getUserInfo().getMemberId());
					params.put("belongMemberId", item.memberCommentId);
					params.put("belongType", Integer.parseInt(belongType));
					params.put("belongId", item.belongId);
					showReplyDialog(context, item.nick, params, new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.huifu(position, rowView, parent);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * 输入回复内容并发送 memberComment（params 里补上 content），成功后执行 sent。
	 */
	static void showReplyDialog(final Context context, String nick, final JSONObject params,
			final Runnable sent) {
		// A new EditText is made for each dialog and read only when the send button is pressed.
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle("回复 " + (nick == null ? "" : nick)).setView(input)
				.setNegativeButton("取消", null)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = input.getText().toString();
						// Empty input only shows a toast and returns, and nothing is sent. The
						// dialog still closes, because AlertDialog buttons dismiss it by default.
						if (TextUtils.isEmpty(content)) {
							ToastTool.showShortMsg(context, "回复内容不能为空");
							return;
						}
						try {
							// content is written into the caller's params object, which then
							// carries the text into the request together with the fields set by
							// the reply click.
							params.put("content", content);
							HttpUtil.postTaskJson(4, "http://api.example/app/restful/news/memberComment", params,
									new TypeToken<TaskResult<Map<String, Object>>>() {
									}.getType(), new SKTaskHttpCallback.Build<Map<String, Object>>(context)
											.showDialog()
											.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String, Object>>() {
												@Override
												public void success(int tag, TaskResult<Map<String, Object>> json) {
													// Only a successful result runs sent. Otherwise the
													// server's desc is shown as a toast and the caller
													// is not notified.
													if (json.isSuccess()) {
														sent.run();
													} else {
														ToastTool.showShortMsg(context, json.desc);
													}
												}
											}).build());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	class ViewHolder {
		ImageView head;
		TextView nick;
		TextView time;
		TextView content;
		TextView reply;
	}
}
