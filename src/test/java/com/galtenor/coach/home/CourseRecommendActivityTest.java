/*
 * Tests the recommendation screen, which lists recommended courses and members, with a follow
 * button on each member row. open signs in as m1, builds the activity and waits until both lists
 * have rows. row finds a member's row by nick, look reads which drawable its button shows, and
 * follows checks the stub server's follow table. Each action is checked both on screen and on the
 * server, and re-fetching a row confirms that the adapter's data changed, not only the old view.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CourseInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class CourseRecommendActivityTest extends AppTestCase {

	private CourseRecommendActivity a;

	@Before
	public void open() throws Exception {
		StubServer.reset();
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member("m1"), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		a = Robolectric.buildActivity(CourseRecommendActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(R.id.lv_rec_course).getCount() > 0 && list(R.id.lv_rec_user).getCount() > 0;
			}
		});
	}

	private ListView list(int id) {
		return (ListView) a.findViewById(id);
	}

	/** The row of the member list showing that member's nick. */
	private View row(String nick) {
		ListView lv = list(R.id.lv_rec_user);
		for (int i = 0; i < lv.getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (nick.equals(((TextView) v.findViewById(R.id.item_rec_user_nick)).getText().toString()))
				return v;
		}
		throw new AssertionError("no row for " + nick);
	}

	private static int look(View row) {
		// The background's resource id tells followed (focused_small_icon) apart from not followed
		// (focus_small_icon).
		return shadowOf(row.findViewById(R.id.btAttention).getBackground()).getCreatedFromResId();
	}

	private static boolean follows(String me, String other) {
		for (JsonObject f : StubServer.rows("follows"))
			if (f.get("memberId").getAsString().equals(me) && f.get("memberAttenId").getAsString().equals(other))
				return true;
		return false;
	}

	@Test
	public void listsCoursesAndMembersAndFollows() throws Exception {
		assertTrue(list(R.id.lv_rec_course).getCount() > 0);
		// The seed recommends two members: m6, whom m1 already follows, and m7, whom m1 does not.
		assertEquals(2, list(R.id.lv_rec_user).getCount());
		assertEquals(R.drawable.focused_small_icon, look(row("陈教练")));
		final View zhou = row("周教练");
		assertEquals(R.drawable.focus_small_icon, look(zhou));

		zhou.findViewById(R.id.btAttention).performClick();
		// Waiting for the button to be clickable as well ensures that the reply was handled on
		// screen, not only stored on the server.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return follows("m1", "m7") && zhou.findViewById(R.id.btAttention).isClickable();
			}
		});
		assertEquals(R.drawable.focused_small_icon, look(zhou));
		// A view built anew from the adapter shows the same drawable, so the change is in the
		// row's data.
		assertEquals(R.drawable.focused_small_icon, look(row("周教练")));
	}

	@Test
	public void unfollowAsksFirst() throws Exception {
		final View chen = row("陈教练");
		chen.findViewById(R.id.btAttention).performClick();
		// Unfollowing opens a confirm dialog before any request is sent.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否取消关注?", ((TextView) confirm.findViewById(R.id.dialog_confirm_content)).getText().toString());
		// Cancel: nothing sent, the button works again.
		confirm.findViewById(R.id.dialog_confirm_left).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(chen.findViewById(R.id.btAttention).isClickable());
		assertTrue(follows("m1", "m6"));

		chen.findViewById(R.id.btAttention).performClick();
		// Confirming sends the unfollow; the wait covers both the server row going away and the
		// button working again.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !follows("m1", "m6") && chen.findViewById(R.id.btAttention).isClickable();
			}
		});
		assertEquals(R.drawable.focus_small_icon, look(chen));
		assertEquals(R.drawable.focus_small_icon, look(row("陈教练")));
	}

	@Test
	public void refreshShowsTheServersState() throws Exception {
		// Changed elsewhere: m1 now follows m7, and a recommended course has a new name.
		JsonObject f = new JsonObject();
		f.addProperty("memberId", "m1");
		f.addProperty("memberAttenId", "m7");
		f.addProperty("createTime", "2016-04-01 10:00:00");
		// The follow is written straight into the stub database, so the screen still shows m7 as
		// not followed.
		StubServer.db.getAsJsonArray("follows").add(f);
		String id = ((CourseInfo) list(R.id.lv_rec_course).getAdapter().getItem(0)).courseId;
		StubServer.find("courses", "courseId", id).addProperty("courseName", "新名字");

		// Following from the stale row fails with the server's word; the button keeps its look.
		final View zhou = row("周教练");
		zhou.findViewById(R.id.btAttention).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "已经关注过了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(R.drawable.focus_small_icon, look(zhou));
		// Six rows means the refused follow added no duplicate to the server's table.
		assertEquals(6, StubServer.rows("follows").size());

		// Refreshing both lists must pick up the rename and the follow that were made outside the
		// screen.
		a.findViewById(R.id.tv_user_refresh).performClick();
		a.findViewById(R.id.tv_course_refresh_img).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = list(R.id.lv_rec_course);
				View v = lv.getAdapter().getView(0, null, lv);
				return "新名字".equals(((TextView) v.findViewById(R.id.item_card_name)).getText().toString())
						&& look(row("周教练")) == R.drawable.focused_small_icon;
			}
		});
	}
}
