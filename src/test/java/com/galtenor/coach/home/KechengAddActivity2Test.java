/*
 * Checks the last step of course creation. An intent built by hand carries the course days and an
 * optional toPage. The test fills in the title, picks the machine and openness from list dialogs,
 * taps save, and reads the stored course back from StubServer. pick retries its tap until the
 * dialog's list has loaded enough rows, because the choices arrive from the server. The tests
 * cover a save that moves on to CourseManageActivity, the refusal paths together with the save
 * button's three-second guard, and a save without toPage that only closes the screen.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.ActionSaveInfo;
import com.galtenor.coach.entity.CourseSaveInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class KechengAddActivity2Test extends AppTestCase {

	@Before
	public void signIn() {
		// The same reset and sign-in as the comment tests, written out here.
		StubServer.reset();
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member("m1"), Member.class));
		UserInfo.getUserInfo().setLogin(true);
	}

	/** A course of three days, the middle one without actions, as the action choice hands it on. */
	private static Intent intent(String toPage) {
		// Builds three days with two actions, none and one; the empty middle day lets the test
		// check that days without actions are dropped and the rest renumbered.
		ArrayList<CourseSaveInfo> days = new ArrayList<CourseSaveInfo>();
		for (String[] ids : new String[][] { { "a1", "a2" }, {}, { "a3" } }) {
			CourseSaveInfo day = new CourseSaveInfo();
			day.actionList = new ArrayList<ActionSaveInfo>();
			for (int i = 0; i < ids.length; i++) {
				ActionSaveInfo a = new ActionSaveInfo();
				a.actionId = ids[i];
				// Sort numbers start at 1 within each day.
				a.courseActionSorts = i + 1;
				a.actionTypeNumber = 12;
				a.courseActionDesc = "";
				a.courseActionVoice = "";
				day.actionList.add(a);
			}
			days.add(day);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KechengAddActivity2.class);
		intent.putExtra("courseDays", days);
		// Without toPage the screen is expected to finish without starting any other screen.
		if (toPage != null)
			intent.putExtra("toPage", toPage);
		return intent;
	}

	/** Taps the view and picks the row of its list dialog, once the list has loaded. */
	private static void pick(final KechengAddActivity2 a, final int viewId, final int row) throws Exception {
		// Each try taps the view and checks the newest dialog; if its list has no row at that
		// index yet, the dialog is dismissed and the try returns false, so the next try opens a
		// fresh dialog.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				a.findViewById(viewId).performClick();
				Dialog dg = ShadowDialog.getLatestDialog();
				ListView lv = (ListView) dg.findViewById(R.id.listView);
				if (lv.getAdapter().getCount() <= row) {
					dg.dismiss();
					return false;
				}
				// Passing row as both position and id fires the dialog's item listener as a real
				// tap would.
				lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
				return true;
			}
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int courses() {
		return StubServer.rows("courses").size();
	}

	@Test
	public void savesCourseThenClosesCreateScreensAndOpensManagement() throws Exception {
		// CreateCourseActivity is opened first so the test can check that saving also finishes
		// this earlier screen.
		CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class).setup().get();
		final KechengAddActivity2 a = Robolectric.buildActivity(KechengAddActivity2.class,
				intent("CourseManageActivity")).setup().get();
		// The course count before saving; the new course must be the row at this index.
		int before = courses();
		((EditText) a.findViewById(R.id.title)).setText("核心燃脂");
		pick(a, R.id.qixie, 1);
		pick(a, R.id.gongkai, 1);
		// Row 1 of the machine list shows this label and is stored as cm2, and row 1 of the
		// openness list is stored as courseOpen "0".
		assertEquals("哑铃", text(a.getWindow().getDecorView(), R.id.qixie));
		assertEquals("不公开", text(a.getWindow().getDecorView(), R.id.gongkai));
		a.findViewById(R.id.headRight1).performClick();

		Intent next = nextStarted(a);
		assertEquals(CourseManageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(before + 1, courses());
		JsonObject c = StubServer.rows("courses").get(before);
		assertEquals("m1", c.get("coachId").getAsString());
		assertEquals("核心燃脂", c.get("courseName").getAsString());
		assertEquals("cm2", c.get("courseMachineId").getAsString());
		assertEquals("0", c.get("courseOpen").getAsString());
		// The empty day is left out and the others are numbered in order.
		JsonArray days = c.getAsJsonArray("days");
		assertEquals(2, days.size());
		// The third input day becomes courseDay 2 because the empty day is skipped.
		assertEquals(2, days.get(1).getAsJsonObject().get("courseDay").getAsInt());
		// The first course of the day earns the task's points, shown in the task popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The points popup is read from the application's latest PopupWindow, since it is not a
		// dialog.
		assertTrue(pop.isShowing());
		assertEquals("创建课程", text(pop.getContentView(), R.id.toast_title));
		assertEquals("积分+10", text(pop.getContentView(), R.id.toast_content));
		assertTrue(create.isFinishing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void missingTitleOrTypeShowsToastAndSavesNothing() throws Exception {
		KechengAddActivity2 a = Robolectric.buildActivity(KechengAddActivity2.class, intent(null)).setup().get();
		int before = courses();
		a.findViewById(R.id.headRight1).performClick();
		// With no title, the first tap stops at the title check.
		assertEquals("标题不能空", ShadowToast.getTextOfLatestToast());

		// A second tap within three seconds is ignored.
		((EditText) a.findViewById(R.id.title)).setText("核心燃脂");
		// Resetting clears the last toast, so a null afterwards proves the second tap did nothing.
		ShadowToast.reset();
		a.findViewById(R.id.headRight1).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		// Real time is slept past three seconds, because the guard counts real time and idling the
		// looper would not pass it.
		Thread.sleep(3100);
		a.findViewById(R.id.headRight1).performClick();
		// The title now passes and the type check refuses; no course is written and the screen
		// stays open.
		assertEquals("请选择课程类型", ShadowToast.getTextOfLatestToast());
		assertEquals(before, courses());
		assertFalse(a.isFinishing());
	}

	@Test
	public void savedWithoutToPageOnlyCloses() throws Exception {
		final KechengAddActivity2 a = Robolectric.buildActivity(KechengAddActivity2.class, intent(null)).setup().get();
		int before = courses();
		((EditText) a.findViewById(R.id.title)).setText("晨练");
		// Row 0 of the machine list is stored as cm1.
		pick(a, R.id.qixie, 0);
		a.findViewById(R.id.headRight1).performClick();
		// The save is answered later, so the test waits for the screen to finish before reading
		// the rows.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertNull(shadowOf(a).getNextStartedActivity());
		JsonObject c = StubServer.rows("courses").get(before);
		assertEquals("cm1", c.get("courseMachineId").getAsString());
		// Public unless chosen otherwise.
		assertEquals("1", c.get("courseOpen").getAsString());
	}
}
