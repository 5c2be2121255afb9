/*
 * Drives the messages tab of MainActivity against RongIMClient and StubServer, with m1 signed in
 * after StubServer.reset. send creates conversations before the tab opens, and receiveMessage adds
 * incoming messages while it is open. rows waits for the expected count and then flattens each
 * adapter row into nick:last message, plus the unread count in brackets when that is visible.
 * tearDown runs the activity's lifecycle down so the next test starts without it.
 */
package com.galtenor.coach.msg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.MainActivity;
import com.galtenor.coach.R;
import com.galtenor.coach.chat.ChatActivity;
import com.galtenor.coach.chat.ChatActivityTest;
import com.galtenor.coach.entity.PushEvent;
import com.galtenor.coach.entity.ZanChatMessage;
import com.galtenor.coach.me.CollectionActivity;
import com.galtenor.coach.server.StubServer;

import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MessageFragmentTest extends AppTestCase {

	/**
	 * Null when a test never opened the tab, which tearDown checks.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		ChatActivityTest.signIn("m1");
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Opens MainActivity (which connects the chat client) and its messages tab. */
	private void openTab() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.tab_msg).performClick();
		// The tab's views appear only after the click is processed; finding xiaoxi_zan shows the
		// layout is in place.
		idleUntil(() -> main.findViewById(R.id.xiaoxi_zan) != null);
		list = (ListView) main.findViewById(R.id.listView);
	}

	private static ZanChatMessage text(String from, String content) {
		ZanChatMessage m = new ZanChatMessage();
		m.setMemberId(from);
		// Dialog type 0 is text; the receive test switches a message to 1 and expects the picture
		// label.
		m.setDialogType("0");
		m.setContent(content);
		return m;
	}

	/** m1 sends a text to the target; each call gets a later sent time. */
	private static void send(String to, String content) throws Exception {
		// The 5 ms pause makes sent times strictly increase, so the newest-first order in the
		// assertions is fixed.
		Thread.sleep(5);
		RongIMClient.getInstance().sendMessage(ChatActivityTest.PRIVATE, to, text("m1", content), "", "", null, null);
	}

	/** The rows, once there are count, as "nick:last message" (with the unread count when shown). */
	private String rows(final int count) throws Exception {
		// The adapter fills after member lookups, so the count is waited for before any row is
		// read.
		idleUntil(() -> list.getAdapter().getCount() == count);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// A null convert view builds each row fresh from the adapter's data.
			View row = list.getAdapter().getView(i, null, list);
			TextView unread = (TextView) row.findViewById(R.id.item_msg_count);
			s.append(s.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.item_msg_nick)).getText())
					.append(":").append(((TextView) row.findViewById(R.id.item_msg_desc)).getText())
					.append(unread.getVisibility() == View.VISIBLE ? "(" + unread.getText() + ")" : "");
		}
		return s.toString();
	}

	private Intent click(int id) throws Exception {
		main.findViewById(id).performClick();
		return nextStarted(main);
	}

	@Test
	public void listsConversationsNewestFirstAndOpensChat() throws Exception {
		send("t1", "你好");
		send("t3", "明天见");
		send("t2", "训练计划");
		send("t1", "在吗");
		openTab();
		// The last sends were t1 (fourth), t2 (third) and t3 (second), which gives this order; t1
		// shows its later message.
		assertEquals("小张:在吗,小美:训练计划,大刘:明天见", rows(3));

		// Position 1 is t2 by the order above, so the chat opens with t2 as targetId.
		list.performItemClick(null, 1, 1);
		Intent chat = nextStarted(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t2", chat.getStringExtra("targetId"));
	}

	@Test
	public void receivedMessageMovesItsConversationToTheTopWithUnreadCount() throws Exception {
		send("t1", "你好");
		send("t2", "训练计划");
		openTab();
		assertEquals("小美:训练计划,小张:你好", rows(2));
		ZanChatMessage photo = text("t1", "http://www.coachapp.example/files/p.png");
		photo.setDialogType("1");
		// A received type 1 message shows as the picture label with unread count 1 and moves t1
		// above t2.
		RongIMClient.receiveMessage(ChatActivityTest.PRIVATE, "t1", photo);
		idleUntil(() -> rows(2).startsWith("小张"));
		assertEquals("小张:[图片](1),小美:训练计划", rows(2));
	}

	@Test
	public void conversationWhoseMemberLookupFailsIsListedWithTheRest() throws Exception {
		send("t1", "你好");
		send("x9", "在吗");
		send("t2", "训练计划");
		openTab();
		// x9 has no member record, so its row keeps its place by time but has an empty nick.
		assertEquals("小美:训练计划,:在吗,小张:你好", rows(3));
	}

	@Test
	public void reloadDropsTheRepliesOfTheLoadBefore() throws Exception {
		send("t1", "你好");
		openTab();
		assertEquals("小张:你好", rows(1));
		EventBus.getDefault().post(new PushEvent("refreshMsg"));
		// The emptied list lays out before its member request comes back.
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		shadowOf(Looper.getMainLooper()).idle();
		// The pause lets the first reload's replies land; the second reload must then show only
		// the new last message.
		Thread.sleep(500);
		send("t1", "在吗");
		EventBus.getDefault().post(new PushEvent("refreshMsg"));
		idleUntil(() -> "小张:在吗".equals(rows(1)));
	}

	@Test
	public void longPressDeletesTheConversationOnlyWhenConfirmed() throws Exception {
		send("t1", "你好");
		send("t2", "训练计划");
		openTab();
		rows(2);
		// Cancel is tapped first and OK second, so only the second round may remove a row.
		for (int button : new int[] { R.id.btn_cancle, R.id.btn_ok }) {
			// Position 0 is t2, the newer conversation, so confirming removes t2 and leaves t1.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("是否删除本条聊天记录?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals("小张:你好", rows(1));
		// The conversation is deleted in the chat client too, not only in the adapter.
		assertEquals(1, RongIMClient.getInstance().getConversationList().size());
		assertEquals("t1", RongIMClient.getInstance().getConversationList().get(0).getTargetId());
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		openTab();
		// headRight opens the signed-in member's contacts in CollectionActivity.
		Intent contacts = click(R.id.headRight);
		assertEquals(CollectionActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals("m1", contacts.getStringExtra("memberId"));
		assertEquals(ShequActivity.class.getName(), click(R.id.xiaoxi_quanzi).getComponent().getClassName());
		assertEquals(PingLunActivity.class.getName(), click(R.id.xiaoxi_pinglun).getComponent().getClassName());
		assertEquals(MessageZanActivity.class.getName(), click(R.id.xiaoxi_zan).getComponent().getClassName());
	}
}
