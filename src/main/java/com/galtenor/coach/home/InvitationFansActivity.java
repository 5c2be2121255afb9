/*
 * Lists, page by page, the members the current user follows, and sends a booking invitation to the
 * one the user picks. The invitation JSON arrives as the "invitationInfo" intent extra. When the
 * user confirms in a dialog, the chosen member's memberAttenId is added to that JSON and posted to
 * the sendInvitation endpoint. The uuid in the reply becomes the content of a ZanChatMessage,
 * which is sent as a private RongIM message to that member. If the send succeeds, this activity
 * closes and ChatActivity opens on the same target. aList is shared by the adapter, the page
 * callback and the dialog, so list positions and dialog indexes both point into it.
 */
package com.galtenor.coach.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.InvitationFansAdapter;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.chat.ChatActivity;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.AttentionInfo;
import com.galtenor.coach.entity.AttentionPager;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.entity.ZanChatMessage;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.view.TaskCommonListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择好友，给好友发送预约邀请
 */
public class InvitationFansActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_left_back_img;
	private TextView top_middle_text;

	private TextView tv_attention_nodata;
	private TaskCommonListView<AttentionPager> commonListView;
	private InvitationFansAdapter listAdapter;
	/**
	 * This is the adapter's backing list. The page callback fills it in place and the dialog reads
	 * from it by index, so it must stay the same instance that was handed to the adapter.
	 */
	private List<AttentionInfo> aList = new ArrayList<AttentionInfo>();
	/**
	 * Holds the parsed "invitationInfo" extra. The send button adds a "memberid" key to this same
	 * object before posting it.
	 */
	private JSONObject invitationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_fans);
		initLayout();
		try {
			// This is parsed after initLayout has already started the list request. That order
			// works because the object is only read when a dialog's send button is pressed.
			invitationInfo = new JSONObject(getIntent().getStringExtra("invitationInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initLayout() {
		top_left_back_img = (ImageView) findViewById(R.id.left1);
		top_middle_text = (TextView) findViewById(R.id.headMiddle);

		top_left_back_img.setImageResource(R.drawable.arrow_back);
		top_left_back_img.setVisibility(View.VISIBLE);
		top_left_back_img.setOnClickListener(this);
		top_middle_text.setText("发送给");

		tv_attention_nodata = (TextView) findViewById(R.id.tv_attention_nodata);
		commonListView = (TaskCommonListView<AttentionPager>) findViewById(R.id.listView);
		ListView listView = commonListView.getListView();
		// Paging starts at page 1 with 10 rows per page, sent as "pageIndex" and "pageSize".
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);

		aList.clear();
		listAdapter = new InvitationFansAdapter(InvitationFansActivity.this, aList);
		listView.setAdapter(listAdapter);
		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<AttentionPager>() {

			@Override
			public void success(int ajaxId, AttentionPager aPager, boolean isRefresh) {
				// A refresh replaces the list. Any other load appends the next page after the rows
				// already shown.
				if (isRefresh)
					aList.clear();
				commonListView.setPageCount(aPager.pageCount);
				aList.addAll(aPager.datas);
				// The check runs on the merged list, not on the page just received. So an empty
				// later page leaves the rows already shown on screen.
				if (aList.size() > 0) {
					tv_attention_nodata.setVisibility(View.GONE);
					commonListView.setVisibility(View.VISIBLE);
				} else {
					commonListView.setVisibility(View.GONE);
					tv_attention_nodata.setVisibility(View.VISIBLE);
				}
				listAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of aList indexes. For example, tapping position 1
				// opens the dialog for aList.get(0).
				sendDialog(position-1);
			}
		});
		JSONObject params = new JSONObject();
		try {
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("type", 0);
			// Tells the list view to parse the reply as TaskResult<AttentionPager>. It is set
			// before start() so the first response can be decoded.
			commonListView.setType(new TypeToken<TaskResult<AttentionPager>>() {
			}.getType());
			commonListView.ajaxPost(0, "http://api.example/app/restful/member/attentionList", params);
			commonListView.start();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds a confirm dialog that shows the chosen member's nick. Cancel only dismisses it. Send
	 * dismisses it and then runs the two-step send: the server post first, then the chat message.
	 */
	private void sendDialog(final int position) {
		final Dialog dialog = new Dialog(act, R.style.dialog_view);
		dialog.setContentView(R.layout.dialog_view);
		dialog.show();
		((TextView) dialog.findViewById(R.id.dialog_title)).setText("发送预约邀请给：");
		TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
		btn_ok.setText("发送");
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		dialog_content.setText(aList.get(position).nick);
		dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				try {
					// The key is written onto the shared invitationInfo. A second send from the
					// same screen overwrites it, so each post carries only the member picked last.
					invitationInfo.put("memberid", aList.get(position).memberAttenId);
					HttpUtil.postTaskJson(0, "http://api.example/reservationmgr/invitation/sendInvitation", invitationInfo,
							new TypeToken<TaskResult<Map<String, String>>>() {
							}.getType(), new TaskHttpCallBack<Map<String, String>>() {
								@Override
								public void success(int tag, TaskResult<Map<String, String>> json) {
									// Only a successful reply moves on to the chat message. On
									// failure the server's desc text is shown as a toast and
									// nothing is sent.
									if (json.isSuccess()) {
										String uuid = json.body.get("uuid");
										String memberid = aList.get(position).memberAttenId;
										sendInvitation(uuid, memberid);
									} else {
										ToastTool.showShortMsg(act, json.desc);
									}
								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 发送邀请
	private void sendInvitation(String uuid, String targetId) {
		ZanChatMessage msg = new ZanChatMessage();
		msg.setContent(uuid);
		msg.setMemberId(UserInfo.getUserInfo().getMemberId());
		msg.setMemberDialogId(targetId);
		// The server's uuid is the message body. The sender id, the receiver id and a fixed dialog
		// type of "6" are sent with it.
		msg.setDialogType("6");
		sendMessage(msg, targetId);
	}

	// 发送消息
	private void sendMessage(MessageContent msg, final String targetId) {

		// This check comes after the server post. If there is no client, the invitation is already
		// stored on the server, but no chat message is sent.
		if (MApplication.mRongIMClient != null) {
			MApplication.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE, targetId, msg, "", "",
					new RongIMClient.SendMessageCallback() {

						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
							Log.d("sendMessage", "----发发发发发--发送消息失败----ErrorCode----" + errorCode.getValue());
							ToastTool.showShortMsg(act, "邀请消息发送失败");
						}

						@Override
						public void onSuccess(Integer messageId) {
							Log.d("sendMessage", "RongIMClient.SendMessageCallback------onSuccess");

							Intent intent = new Intent();
							// Closing this screen before opening the chat means Back from
							// ChatActivity skips the member picker.
							act.finish();
							intent.setClass(act, ChatActivity.class);
							intent.putExtra("targetId", targetId);
							startActivity(intent);
						}
					}, null);
		} else {
			Toast.makeText(this, "请先连接。。。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		}
	}
}
