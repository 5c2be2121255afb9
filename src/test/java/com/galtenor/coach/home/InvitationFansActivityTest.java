/*
 * Checks sending an appointment invitation to a follower from InvitationFansActivity. open builds
 * the invitation JSON for tomorrow at the given times and starts the activity with it. nicks waits
 * for the follower rows and reads their nicks, and choose taps a row and answers the confirm
 * dialog. A successful send must store the appointment on the stub server, hold a chat message for
 * the follower and open the chat.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.chat.ChatActivity;
import com.galtenor.coach.chat.ChatActivityTest;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.server.StubServer;
import com.galtenor.coach.view.TaskCommonListView;
import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

public class InvitationFansActivityTest extends AppTestCase {

	/**
	 * Tomorrow's date in ISO form, so the invitation always lies in the future on the day the test
	 * runs.
	 */
	private final String day = LocalDate.now().plusDays(1).toString();
	private InvitationFansActivity fans;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		ChatActivityTest.signIn("m1");
	}

	/** Opens the list with an invitation built as BookInvitationActivity builds it, without a member. */
	private void open(String begin, String end) throws Exception {
		JSONObject invitation = new JSONObject().put("address", "").put("beginTime", day + " " + begin)
				.put("endTime", day + " " + end).put("coachid", UserInfo.getUserInfo().getMemberId())
				.put("comment", "").put("flag", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationFansActivity.class);
		fans = Robolectric.buildActivity(InvitationFansActivity.class,
				intent.putExtra("invitationInfo", invitation.toString())).setup().get();
		// The list inside TaskCommonListView carries a pull header, so its adapter is a
		// HeaderViewListAdapter.
		list = ((TaskCommonListView<?>) fans.findViewById(R.id.listView)).getListView();
	}

	/** The nicks the list shows, once it has count rows. */
	private String nicks(final int count) throws Exception {
		// Unwrapping the header adapter means that the count and positions refer to follower rows
		// only.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		idleUntil(() -> rows.getCount() == count);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++)
			s.append(i > 0 ? "," : "")
					.append(((TextView) rows.getView(i, null, list).findViewById(R.id.item_fans_nick)).getText());
		return s.toString();
	}

	/** Taps the list row at that position (the pull header is row 0) and answers the confirm. */
	private void choose(int position, int button) {
		list.performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发送预约邀请给：", ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
		// Position 2 is the second follower after the header, which is 小美 in the seed.
		assertEquals("小美", ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
		dialog.findViewById(button).performClick();
	}

	@Test
	public void sendsTheInvitationToTheChosenFollowerAndOpensTheChat() throws Exception {
		open("19:00:00", "20:00:00");
		assertEquals("大刘,小美,小张", nicks(3));
		// Cancelling first must send nothing; the second tap confirms.
		choose(2, R.id.btn_cancle);
		choose(2, R.id.btn_ok);
		Intent chat = nextStarted(fans);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t2", chat.getStringExtra("targetId"));
		// The invitation screen closes itself after opening the chat.
		assertTrue(fans.isFinishing());

		List<String> held = ChatActivityTest.held("t2");
		assertEquals(1, held.size());
		// The held message is the prefix 6: followed by the new appointment's uuid, which is then
		// looked up on the server.
		assertTrue(held.get(0).startsWith("6:"));
		JsonObject saved = StubServer.find("appointments", "uuid", held.get(0).substring(2));
		// The stored appointment is for t2, tomorrow at 19:00.
		assertEquals("t2 " + day + " 19:00:00", saved.get("memberid").getAsString() + " " + saved.get("beginTime").getAsString());
	}

	@Test
	public void aRefusedInvitationSendsNoMessage() throws Exception {
		// Tomorrow 10:00 is already booked in the seed.
		open("10:00:00", "10:30:00");
		nicks(3);
		choose(2, R.id.btn_ok);
		idleUntil(() -> "该时间段不可预约".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal leaves no conversation and keeps the screen open.
		assertTrue(RongIMClient.getInstance().getConversationList().isEmpty());
		assertFalse(fans.isFinishing());
	}
}
