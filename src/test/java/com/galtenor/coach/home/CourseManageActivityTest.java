/*
 * Exercises the course management screen for member m1: opening a course, selecting rows in edit
 * mode, sending the selection on, and deleting. setUp builds the activity and waits until the
 * three seeded courses are listed. names reads either all row names or only the ticked ones, while
 * coursesOfM1 reads what the stub server still holds. Each deletion is therefore checked both on
 * screen and on the server.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

public class CourseManageActivityTest extends AppTestCase {

	/**
	 * Kept so a test can pause and resume the activity, as happens when coming back from another
	 * screen.
	 */
	private ActivityController<CourseManageActivity> controller;
	private CourseManageActivity a;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member("m1"), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		controller = Robolectric.buildActivity(CourseManageActivity.class, new Intent()).setup();
		a = controller.get();
		list = (ListView) a.findViewById(R.id.listView);
		shows("私教内部课,胸背力量训练,新手燃脂7天");
	}

	/** Waits until the list shows these course names, comma-joined ("none" for the no-data text). */
	private void shows(final String names) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(false).equals(names);
			}
		});
	}

	/** The names of the rows shown, or with checked the names of those whose check box is ticked. */
	private String names(boolean checked) {
		if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null)
			return a.findViewById(R.id.kecheng_nodata_text).getVisibility() == View.VISIBLE ? "none" : "?";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView check = (ImageView) row.findViewById(R.id.item_course_check);
			// A row counts as ticked only if its check box is visible and shows the
			// course_edit_choice drawable.
			if (checked && (check.getVisibility() != View.VISIBLE
					|| shadowOf(check.getDrawable()).getCreatedFromResId() != R.drawable.course_edit_choice))
				continue;
			s.append(s.length() > 0 ? "," : "")
					.append(((TextView) row.findViewById(R.id.item_course_name)).getText());
		}
		return s.toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private void tap(int position) {
		list.performItemClick(null, position, position);
	}

	private String toastAfter(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Since the wait ends only on that exact text, the returned value always equals the
		// argument.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String coursesOfM1() {
		StringBuilder s = new StringBuilder();
		// Reads the stub server's course rows in stored order, so the seed for m1 gives c1,c2,c3.
		for (JsonObject c : StubServer.rows("courses"))
			if (c.get("coachId").getAsString().equals("m1"))
				s.append(s.length() > 0 ? "," : "").append(c.get("courseId").getAsString());
		return s.toString();
	}

	@Test
	public void opensCourseAndSendsSelectedIds() throws Exception {
		// Row 1 of the seeded list is c2.
		tap(1);
		assertEquals("c2", nextStarted(a).getStringExtra("courseId"));
		// Back from the course: the list reloads, and lays out meanwhile.
		controller.pause().resume();
		// layoutChildren is protected, so it is called by reflection to lay the list out while the
		// reload runs.
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		shows("私教内部课,胸背力量训练,新手燃脂7天");

		click(R.id.course_edit);
		assertEquals("退出编辑", ((TextView) a.findViewById(R.id.course_edit)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.choc).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.course_add).getVisibility());
		// Rows 0 and 2 are ticked; row 1 is ticked and then unticked, which leaves two selected.
		tap(0);
		tap(2);
		tap(1);
		tap(1);
		assertEquals("私教内部课,新手燃脂7天", names(true));

		click(R.id.send);
		Intent send = nextStarted(a);
		assertEquals(SendMenberListActivity.class.getName(), send.getComponent().getClassName());
		// Row 0 is c3 and row 2 is c1, so the ids come in row order; sending also leaves edit
		// mode.
		assertEquals("c3,c1", send.getStringExtra("courseIds"));
		assertEquals("编辑", ((TextView) a.findViewById(R.id.course_edit)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.choc).getVisibility());
	}

	@Test
	public void deletesAllThenEditHasNothingToEdit() throws Exception {
		click(R.id.course_edit);
		click(R.id.cho);
		assertEquals("私教内部课,胸背力量训练,新手燃脂7天", names(true));
		// After every course is deleted, the list shows its no-data text and both the edit button
		// and the selection bar are hidden.
		click(R.id.del);
		toastAfter("删除成功");
		shows("none");
		assertEquals("", coursesOfM1());
		assertEquals(View.GONE, a.findViewById(R.id.course_edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.choc).getVisibility());

		click(R.id.course_edit);
		// Trying to edit with no courses left is refused with a toast.
		assertEquals("没有可编辑课程", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteWithNoneSelectedFailsAndDeselectedOneStays() throws Exception {
		click(R.id.course_edit);
		// Deleting with nothing ticked fails and leaves all three courses on the server.
		click(R.id.del);
		assertEquals("删除失败", toastAfter("删除失败"));
		assertEquals("c1,c2,c3", coursesOfM1());

		click(R.id.cho);
		tap(0);
		// The box now shows unticked, so its next tap ticks all again.
		click(R.id.cho);
		assertEquals("私教内部课,胸背力量训练,新手燃脂7天", names(true));
		// Unticking row 0 leaves only the other two courses to be deleted.
		tap(0);
		assertEquals("胸背力量训练,新手燃脂7天", names(true));
		click(R.id.del);
		toastAfter("删除成功");
		shows("私教内部课");
		assertEquals("c3", coursesOfM1());
		// The next edit starts with the box unticked.
		click(R.id.course_edit);
		assertEquals(R.drawable.course_manage_choice_icon,
				shadowOf(((ImageView) a.findViewById(R.id.check)).getDrawable()).getCreatedFromResId());
		click(R.id.cho);
		assertEquals("私教内部课", names(true));
	}
}
