/*
 * Builds the chat list from the local RongIMClient conversations, sorted newest first. Each row's
 * partner head and nick are then fetched one conversation at a time. loadMsg collects the pending
 * rows in unmsgList and posts the first one to the handler. The handler calls getMsg, which adds
 * the finished row to msgList and posts the next one. The list is rebuilt on every onResume, on a
 * "refreshMsg" PushEvent, and after a chat's messages are deleted. The header and three tiles open
 * the contacts, circle, comment and like screens.
 */
package com.galtenor.coach.msg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.MsgAdapter;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.chat.ChatActivity;
import com.galtenor.coach.chat.util.TimeFormat;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.MsgEntity;
import com.galtenor.coach.entity.PushEvent;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.entity.ZanChatMessage;
import com.galtenor.coach.me.CollectionActivity;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements View.OnClickListener {

	private Activity act;
	private View view;
	private MsgAdapter adapter;
	private ListView mListView;
	/**
	 * Finished rows shown by the adapter. Only getMsg adds to this list.
	 */
	private List<MsgEntity> msgList = new ArrayList<MsgEntity>();
	/**
	 * Rows still waiting for their profile lookup, in sorted order. The row at index i of msgList
	 * comes from index i here.
	 */
	private List<MsgEntity> unmsgList = new ArrayList<MsgEntity>();
	/**
	 * Maps each targetId to its Conversation. It is rebuilt on every load.
	 */
	private Map<String, Conversation> map = new HashMap<String, Conversation>();
	/**
	 * The number of conversations that have a latest message in the current load. getMsg stops
	 * chaining once msgList reaches this size.
	 */
	private int msgCount;
	/** Counts the loads, so a member reply to an earlier one is dropped. */
	private int loads;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		// Registering lets onEvent receive PushEvent. onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_message, container, false);
			initView();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// msgCount is reset before loadMsg, so each return to the screen rebuilds the list from
		// nothing.
		msgCount = 0;
		loadMsg();
	}

	private void initView() {
		TextView headMiddle = (TextView) view.findViewById(R.id.headMiddle);
		headMiddle.setText("消息");

		TextView headRight = (TextView) view.findViewById(R.id.headRight);
		headRight.setText("联系人");
		headRight.setOnClickListener(this);

		view.findViewById(R.id.xiaoxi_quanzi).setOnClickListener(this);
		view.findViewById(R.id.xiaoxi_pinglun).setOnClickListener(this);
		view.findViewById(R.id.xiaoxi_zan).setOnClickListener(this);

		mListView = (ListView) view.findViewById(R.id.listView);
		adapter = new MsgAdapter(act, msgList);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Opens ChatActivity for the tapped row's targetId.
				MsgEntity item = (MsgEntity) adapter
						.getItemAtPosition(position);

				Intent intent = new Intent(act, ChatActivity.class);
				intent.putExtra("targetId", item.targetId);
				startActivity(intent);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MsgEntity item = (MsgEntity) parent
						.getItemAtPosition(position);
				// Asks before deleting. Cancel only closes the dialog.
				final Dialog dialog = new Dialog(act, R.style.dialog_view);
				dialog.setContentView(R.layout.dialog_view);
				dialog.show();
				TextView dialog_content = (TextView) dialog
						.findViewById(R.id.dialog_content);
				dialog_content.setText("是否删除本条聊天记录?");
				dialog.findViewById(R.id.btn_cancle).setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.btn_ok).setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View v) {
								dialog.dismiss();
								// Clears the private conversation with this target. Only a true
								// result reloads the list, and an error is only logged.
								MApplication.mRongIMClient.clearMessages(
										Conversation.ConversationType.PRIVATE,
										item.targetId,
										new RongIMClient.ResultCallback<Boolean>() {

											public void onSuccess(Boolean result) {
												Log.i("TAG",
														"onSuccess--------------------"
																+ result);
												if (result) {
													loadMsg();
												}
											}

											public void onError(
													RongIMClient.ErrorCode errorCode) {
												Log.i("TAG",
														"onError--------------------"
																+ errorCode);
											}
										});
							}
						});

				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});

	}

	/**
	 * One step of a sequential chain. loadMsg posts unmsgList[0]. Each successful response appends
	 * a row and posts unmsgList[msgList.size()]. Example with 3 conversations: after the first
	 * response the size is 1, so index 1 is posted. After the third the size is 3, which is at
	 * least msgCount, so the adapter is notified. A failed lookup still adds the row, without the
	 * partner's head and nick, so the chain goes on. Because requests run one at a time, msgList
	 * keeps the sorted order. A reply to an earlier load is dropped.
	 */
	private void getMsg(final String targetId, final String desc,
			final String dialogType, final String time, final int count) {
		// Example: loadMsg runs again while a lookup from load 1 is still pending. loads is now 2
		// and load is 1, so that reply leaves the freshly cleared list alone.
		final int load = loads;
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", targetId);

			HttpUtil.postTaskJson(0, "http://www.trainerhub.example/api/restful/member/memberBasic", params,
					new TypeToken<TaskResult<Member>>() {
					}.getType(), new TaskHttpCallBack<Member>() {
				public void success(int tag, TaskResult<Member> json) {
					if (load == loads) {
						Member member = json.isSuccess() && json.body != null ? json.body : new Member();
						MsgEntity e = new MsgEntity();
						e.targetId = targetId;
						e.desc = desc;
						e.dialogType = dialogType;
						e.headurl = member.head;
						e.name = member.nick;
						e.time = time;
						e.count = count;

						if (!msgList.contains(e)) {
							msgList.add(e);
							adapter.notifyDataSetChanged();
						}
						// The count of finished rows is also the index of the next pending row in
						// unmsgList.
						int index = msgList.size();

						if (index >= msgCount) {
							adapter.notifyDataSetChanged();
						} else {
							// The next lookup is posted through the handler instead of calling
							// getMsg directly, so it runs as its own message.
							Message msg = new Message();
							msg.obj = unmsgList.get(index);
							handler.sendMessage(msg);
						}
					}
				}

				@Override
				public void error(int tag, String reason) {
					success(tag, new TaskResult<Member>());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadMsg() {
		// The counter is raised before clearing, so replies already in flight no longer match.
		loads++;
		msgList.clear();
		// Notifying at once empties the list on screen while the new lookups run.
		adapter.notifyDataSetChanged();
		unmsgList.clear();
		map.clear();
		List<Conversation> cList = RongIMClient.getInstance()
				.getConversationList();
		List<Conversation> unCList = new ArrayList<Conversation>();
		if (cList != null && cList.size() > 0) {

			for (Conversation c : cList) {
				// Only conversations whose latest message is not null are kept. Each latest
				// message is cast to ZanChatMessage.
				ZanChatMessage msgLatest = (ZanChatMessage) c
						.getLatestMessage();
				if (msgLatest != null) {
					unCList.add(c);
				}
			}

			if (unCList.size() > 0) {
				// Example: sent times 100, 300 and 200 sort to 300, 200, 100. Long.compare avoids
				// the overflow that subtracting the two longs could cause.
				Collections.sort(unCList, new Comparator<Conversation>() {
					public int compare(Conversation arg0, Conversation arg1) {
						// Sorts descending by sent time.
						return Long.compare(arg1.getSentTime(), arg0.getSentTime());
					}
				});

				msgCount = unCList.size();
				for (int i = 0; i < msgCount; i++) {
					Conversation c = unCList.get(i);
					ZanChatMessage msg = (ZanChatMessage) c.getLatestMessage();
					TimeFormat timeFormat = new TimeFormat(act,
							c.getSentTime());

					MsgEntity item = new MsgEntity();
					item.count = c.getUnreadMessageCount();
					item.targetId = c.getTargetId();
					// Null content becomes an empty description.
					item.desc = (msg.getContent() == null ? "" : msg
							.getContent())
							+ "";
					item.dialogType = msg.getDialogType();
					item.time = "" + timeFormat.getDetailTime();

					map.put(item.targetId, c);
					unmsgList.add(item);
				}
				if (msgCount > 0) {
					// Starts the chain with the first pending row. getMsg then posts the rest.
					Message msg = new Message();
					msg.obj = unmsgList.get(0);
					handler.sendMessage(msg);
				}
			} else {
				// With no conversation that has a message, a fresh adapter is bound to the empty
				// msgList.
				adapter = new MsgAdapter(act, msgList);
				mListView.setAdapter(adapter);
			}
		} else {
			adapter = new MsgAdapter(act, msgList);
			mListView.setAdapter(adapter);
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			MsgEntity item = (MsgEntity) msg.obj;
			// Unpacks the pending row carried in msg.obj. The message's what value is not checked.
			getMsg(item.targetId, item.desc, item.dialogType, item.time,
					item.count);
			return false;
		}
	});

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headRight:
			Intent cIntent = new Intent(act, CollectionActivity.class);
			// The contacts screen is CollectionActivity, opened with the member's id, type "1" and
			// share set to false.
			cIntent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
			cIntent.putExtra("type", "1");
			cIntent.putExtra("share", false);
			startActivity(cIntent);
			break;
		case R.id.xiaoxi_quanzi:
			Intent shequ = new Intent(act,
					ShequActivity.class);
			startActivity(shequ);
			break;
		case R.id.xiaoxi_pinglun:
			Intent pinglun = new Intent(act,
					PingLunActivity.class);
			startActivity(pinglun);
			break;
		case R.id.xiaoxi_zan:
			Intent zan = new Intent(act,
					MessageZanActivity.class);
			startActivity(zan);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		// Only the "refreshMsg" text triggers a reload. Any other PushEvent is ignored.
		if ("refreshMsg".equals(msg)) {
			loadMsg();
		}
	}

}
