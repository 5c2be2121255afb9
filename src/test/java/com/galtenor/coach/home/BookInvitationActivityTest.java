/*
 * Tests the invitation booking screen. setUp signs in as m1 through ChatActivityTest. open starts
 * the screen with or without a partner, and pickTomorrow chooses the second wheel entry and waits
 * for slot tiles. tap clicks a tile by its label and returns the range shown. The tests cover the
 * rules for runs of slots, refusals when no time is chosen or the slot is taken, and the path
 * without a partner, which saves nothing and passes the invitation on.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.chat.ChatActivity;
import com.galtenor.coach.chat.ChatActivityTest;
import com.galtenor.coach.server.StubServer;
import com.galtenor.widget.flowlayout.FlowLayout;
import com.galtenor.widget.wheel.WheelView;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class BookInvitationActivityTest extends AppTestCase {

	private BookInvitationActivity book;
	private FlowLayout flow;
	/** Tomorrow: m1's schedule less the seed's appointment at 10:00-11:00. */
	private final String day = LocalDate.now().plusDays(1).toString();

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		ChatActivityTest.signIn("m1");
	}

	/** Opens the screen as the chat (with the partner) or the home tab (without one) does. */
	private void open(String memberId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookInvitationActivity.class);
		book = Robolectric.buildActivity(BookInvitationActivity.class, intent.putExtra("memberId", memberId)).setup()
				.get();
		flow = (FlowLayout) book.findViewById(R.id.flow_key);
	}

	/** Picks tomorrow in the date popup and waits for its free slots. */
	private void pickTomorrow() throws Exception {
		book.findViewById(R.id.choice_date_text).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) pop.getContentView().findViewById(R.id.date)).setCurrentItem(1);
		pop.getContentView().findViewById(R.id.tv_pop_ok).performClick();
		assertFalse(pop.isShowing());
		// Waits until at least one slot tile has been added.
		idleUntil(() -> flow.getChildCount() > 0);
	}

	private String text(int id) {
		return ((TextView) book.findViewById(id)).getText().toString();
	}

	/** Taps the slot tile of that time; returns the chosen time as the screen shows it. */
	private String tap(String time) {
		// Scans the tiles for the matching label; if none matches, an AssertionError names the
		// missing time.
		for (int i = 0; i < flow.getChildCount(); i++) {
			TextView tile = (TextView) flow.getChildAt(i);
			if (tile.getText().toString().equals(time)) {
				tile.performClick();
				return text(R.id.choice_time_text);
			}
		}
		throw new AssertionError("no slot " + time);
	}

	@Test
	public void sendsTheChosenSlotsAndReturnsTheUuid() throws Exception {
		open("t1");
		pickTomorrow();
		assertTrue(text(R.id.choice_date_text).startsWith(day));
		tap("14:00");
		// Each slot is half an hour, so 14:00 plus 14:30 shows as 14:00-15:00.
		assertEquals("14:00-15:00", tap("14:30"));
		book.findViewById(R.id.comments_text).performClick();
		((EditText) book.findViewById(R.id.et_comments)).setText("带上护腕");
		book.findViewById(R.id.tv_commit).performClick();
		assertEquals("带上护腕", text(R.id.comments_text));

		book.findViewById(R.id.headRight).performClick();
		idleUntil(() -> book.isFinishing());
		// The content extra is the saved appointment's uuid, which is used to look up the stored
		// row.
		assertEquals(ChatActivity.INVITATION_DATA, shadowOf(book).getResultCode());
		JsonObject saved = StubServer.find("appointments", "uuid",
				shadowOf(book).getResultIntent().getStringExtra("content"));
		assertEquals("m1 t1 " + day + " 14:00:00 " + day + " 15:00:00 带上护腕", saved.get("coachid").getAsString() + " "
				+ saved.get("memberid").getAsString() + " " + saved.get("beginTime").getAsString() + " "
				+ saved.get("endTime").getAsString() + " " + saved.get("comment").getAsString());
	}

	@Test
	public void keepsTheChosenSlotsOneRunOfAtMostFour() throws Exception {
		open("t1");
		pickTomorrow();
		// 14:30 alone gives 14:30-15:00; 14:00 extends the run backwards, and 15:00 and 15:30
		// bring it to four slots, or two hours.
		assertEquals("14:30-15:00", tap("14:30"));
		assertEquals("14:00-15:00", tap("14:00"));
		tap("15:00");
		assertEquals("14:00-16:00", tap("15:30"));
		// A fifth slot is refused with the two-hour toast, and the range stays the same.
		assertEquals("14:00-16:00", tap("16:00"));
		assertEquals("时长最多2小时", ShadowToast.getTextOfLatestToast());
		// 11:30 is not next to the run, so it is refused.
		assertEquals("14:00-16:00", tap("11:30"));
		assertEquals("时间必须连续", ShadowToast.getTextOfLatestToast());
		// Tapping inside the run cuts it there; tapping its first slot drops that slot.
		assertEquals("14:00-15:00", tap("15:00"));
		assertEquals("14:30-15:00", tap("14:00"));
		// 09:30 and 11:00 are next to each other on screen, but 10:00-11:00 is booked.
		tap("14:30");
		tap("09:30");
		assertEquals("09:30-10:00", text(R.id.choice_time_text));
		assertEquals("09:30-10:00", tap("11:00"));
		assertEquals("时间必须连续", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsNothingWithoutATimeOrWhenTheSlotIsTaken() throws Exception {
		open("t1");
		book.findViewById(R.id.headRight).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		pickTomorrow();
		book.findViewById(R.id.headRight).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());

		// 09:00 is chosen while it is still free, then a copy of ap2 with a new uuid takes it.
		tap("09:00");
		// Meanwhile another invitation takes 09:00.
		JsonObject taken = StubServer.find("appointments", "uuid", "ap2").deepCopy();
		taken.addProperty("uuid", "taken");
		taken.addProperty("beginTime", day + " 09:00:00");
		taken.addProperty("endTime", day + " 09:30:00");
		StubServer.db.getAsJsonArray("appointments").add(taken);
		// The row count is read after the conflicting row is added, so an equal count afterwards
		// means nothing new was saved.
		int count = StubServer.rows("appointments").size();
		book.findViewById(R.id.headRight).performClick();
		idleUntil(() -> "该时间段不可预约".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(book.isFinishing());
		assertEquals(count, StubServer.rows("appointments").size());
	}

	@Test
	public void withoutAMemberPassesTheInvitationToTheFollowerList() throws Exception {
		// With no partner, submitting opens InvitationFansActivity with the invitation JSON and
		// finishes the screen.
		open(null);
		pickTomorrow();
		tap("19:00");
		int count = StubServer.rows("appointments").size();
		book.findViewById(R.id.headRight).performClick();
		Intent fans = nextStarted(book);
		assertEquals(InvitationFansActivity.class.getName(), fans.getComponent().getClassName());
		assertTrue(book.isFinishing());
		JSONObject invitation = new JSONObject(fans.getStringExtra("invitationInfo"));
		assertEquals(day + " 19:00:00", invitation.getString("beginTime"));
		assertEquals(day + " 19:30:00", invitation.getString("endTime"));
		assertEquals("m1", invitation.getString("coachid"));
		// Nothing is saved on this path.
		assertEquals(count, StubServer.rows("appointments").size());
	}
}
