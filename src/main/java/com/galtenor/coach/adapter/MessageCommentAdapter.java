/*
 * Lists comments received as messages and lets the user reply to any of them. Each row shows
 * avatar, nick, createTime and content. The reply button builds parameters from the tapped item
 * and the signed-in member, then hands them to QuanZiPingLunAdapter.showReplyDialog, which sends
 * the reply. huifu is called with no arguments, and only after a successful send.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CommentInfo;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息里的评论列表：评论人头像、昵称、时间和内容。每行的“回复”发送对该评论的回复（同
 * QuanZiPingLunAdapter），成功后调用 IAdapterOnClickListener.huifu。
 */
public class MessageCommentAdapter extends BaseAdapter {

	/**
	 * The callback carries no position or view, so the owner learns only that some reply was sent.
	 * The listener field is read when the send succeeds, so it can be set at any time.
	 */
	public interface IAdapterOnClickListener {
		void huifu();
	}

	private Context context;
	private LayoutInflater inflater;
	private List<CommentInfo> list;
	private IAdapterOnClickListener listener;

	public MessageCommentAdapter(Context context, List<CommentInfo> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message_comment, null);
			vh = new ViewHolder();
			vh.head = (ImageView) convertView.findViewById(R.id.item_msg_comment_head);
			vh.nick = (TextView) convertView.findViewById(R.id.item_msg_comment_nick);
			vh.time = (TextView) convertView.findViewById(R.id.item_msg_comment_time);
			vh.content = (TextView) convertView.findViewById(R.id.item_msg_comment_content);
			vh.reply = (TextView) convertView.findViewById(R.id.item_msg_comment_reply);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final CommentInfo item = list.get(position);
		ImageLoaderUtil.displaySrcImageView(vh.head, item.head, R.drawable.icon_def_head);
		vh.nick.setText(item.nick);
		vh.time.setText(item.createTime);
		vh.content.setText(item.content);
		vh.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject params = new JSONObject();
					// Replying to a top-level comment (commentType 0) sends type 1; replying to
					// any reply sends type 2. belongType and belongId are copied from the item, so
					// the reply stays on the same target.
					params.put("commentType", item.commentType == 0 ? 1 : 2);
					// The reply's author is the current user from UserInfo. belongMemberId is the
					// author of the comment being answered.
					params.put("memberCommentId", UserInfo.getUserInfo().getMemberId());
					params.put("belongMemberId", item.memberCommentId);
					params.put("belongType", item.belongType);
					params.put("belongId", item.belongId);
					QuanZiPingLunAdapter.showReplyDialog(context, item.nick, params, new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.huifu();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView nick;
		TextView time;
		TextView content;
		TextView reply;
	}
}
