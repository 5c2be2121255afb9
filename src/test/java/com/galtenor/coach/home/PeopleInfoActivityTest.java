/*
 * Tests the member profile screen. open signs a member in, starts PeopleInfoActivity, optionally
 * in edit mode, and waits until the target buttons appear in their two rows. drag scrolls a
 * picker, lets go with an ACTION_UP and idles 100 ms so the snap settles. target finds a button by
 * its text in either row, and look reads which drawable its background came from. The tests check
 * the first-time flow that saves and opens CourseRecommendActivity, the one-or-two target rule,
 * and edit mode, which preloads the profile and only closes.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.server.StubServer;
import com.galtenor.coach.util.YearAgeUtil;
import com.galtenor.coach.view.HorizontalImageView;
import com.galtenor.coach.view.HorizontalNumber;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class PeopleInfoActivityTest extends AppTestCase {

	/**
	 * Set by open; the helpers below read it, so open must run first in each test.
	 */
	private PeopleInfoActivity a;

	@Before
	public void reset() {
		StubServer.reset();
	}

	/** Signs the member in and opens the screen, waiting for the target buttons. */
	private void open(String memberId, int edit) throws Exception {
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member(memberId), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleInfoActivity.class);
		if (edit == 1)
			intent.putExtra("edit", 1);
		a = Robolectric.buildActivity(PeopleInfoActivity.class, intent).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The bottom row gets buttons only once the target list has arrived, so any child
				// there means loading is done.
				return ((LinearLayout) a.findViewById(R.id.ll_target_bottom)).getChildCount() > 0;
			}
		});
	}

	/** The target button with that name (the rows alternate: top holds 1st, 3rd, 5th). */
	private Button target(String name) {
		// Both rows are searched because the buttons alternate between them.
		for (int id : new int[] { R.id.ll_target_top, R.id.ll_target_bottom }) {
			LinearLayout row = (LinearLayout) a.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++)
				if (name.equals(((Button) row.getChildAt(i)).getText().toString()))
					return (Button) row.getChildAt(i);
		}
		// Fails the test instead of returning null when no button has that name.
		throw new AssertionError("no target " + name);
	}

	private static int look(View v) {
		// getCreatedFromResId gives the drawable resource the background was made from, which
		// tells shape_checked from shape_uncheck.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String targets(String memberId) {
		// The targetIds array is compared as its JSON text.
		return StubServer.member(memberId).get("targetIds").toString();
	}

	private static void drag(HorizontalScrollView picker, int x) {
		// scrollTo places the picker, the ACTION_UP makes it settle, and idling 100 ms of looper
		// time runs any snap it posted.
		picker.scrollTo(x, 0);
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void completingSavesProfileAndOpensRecommendations() throws Exception {
		open("t4", 0);
		// t4's stored values show before any drag.
		assertEquals("45", text(R.id.text_weight));
		assertEquals("15-20", text(R.id.text_figure));

		// Drag each picker and let go: it snaps there and shows it.
		HorizontalNumber weight = (HorizontalNumber) a.findViewById(R.id.wv_weight);
		// getScrollXBy gives the scroll offset for a value, so the drag lands exactly on 72.
		drag(weight, weight.getScrollXBy(72));
		assertEquals("72", text(R.id.text_weight));
		HorizontalNumber age = (HorizontalNumber) a.findViewById(R.id.wv_age);
		drag(age, age.getScrollXBy(1990));
		assertEquals(YearAgeUtil.getAge(1990) + "", text(R.id.text_age));
		HorizontalImageView figure = (HorizontalImageView) a.findViewById(R.id.hv_figure);
		// 25-30 is saved as figure 4, just as 20-25 is saved as 3 in the edit test.
		drag(figure, figure.getScrollXBy(5));
		assertEquals("25-30", text(R.id.text_figure));

		// Targets fill text_target1 and then text_target2 in the order they are tapped.
		target("减脂").performClick();
		target("增肌").performClick();
		assertEquals("减脂", text(R.id.text_target1));
		assertEquals("增肌", text(R.id.text_target2));
		a.findViewById(R.id.accept).performClick();

		Intent next = nextStarted(a);
		assertEquals(CourseRecommendActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		JsonObject m = StubServer.member("t4");
		// The targets map to g1 and g2, weight and height gain their units, height is saved as
		// 170cm although it was not dragged, the year 1990 becomes 1990-06-01, and isPro becomes
		// 1.
		assertEquals("[\"g1\",\"g2\"]", targets("t4"));
		assertEquals("72kg", m.get("weight").getAsString());
		assertEquals("170cm", m.get("height").getAsString());
		assertEquals("4", m.get("figure").getAsString());
		assertEquals("1990-06-01", m.get("birthday").getAsString());
		assertEquals(1, m.get("isPro").getAsInt());
	}

	@Test
	public void targetsAreOneOrTwo() throws Exception {
		open("t4", 0);
		// With no target chosen, the accept tap is refused with a toast.
		a.findViewById(R.id.accept).performClick();
		assertEquals("请选择训练目标", ShadowToast.getTextOfLatestToast());

		target("减脂").performClick();
		target("增肌").performClick();
		// A third pick is refused, and that button keeps the unchecked shape.
		target("塑形").performClick();
		assertEquals("最多只能选2个", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shape_uncheck, look(target("塑形")));
		// Unchecking one frees a place for another.
		target("减脂").performClick();
		target("塑形").performClick();
		// After the first target is unchecked, the remaining one moves into text_target1 and the
		// new one takes text_target2.
		assertEquals("增肌", text(R.id.text_target1));
		assertEquals("塑形", text(R.id.text_target2));
		a.findViewById(R.id.accept).performClick();
		nextStarted(a);
		// The third target maps to g3.
		assertEquals("[\"g2\",\"g3\"]", targets("t4"));
	}

	@Test
	public void editLoadsTheProfileFirstAndOnlyCloses() throws Exception {
		// edit=1 changes the title and loads t1's profile into the pickers and target slots before
		// anything is changed.
		open("t1", 1);
		assertEquals("编辑资料", text(R.id.headMiddle));
		assertEquals(YearAgeUtil.getAge(1995) + "", text(R.id.text_age));
		assertEquals("80", text(R.id.text_weight));
		assertEquals("175", text(R.id.text_height));
		assertEquals("20-25", text(R.id.text_figure));
		assertEquals("减脂", text(R.id.text_target1));
		assertEquals("塑形", text(R.id.text_target2));
		assertEquals(R.drawable.shape_checked, look(target("减脂")));
		assertEquals(R.drawable.shape_checked, look(target("塑形")));

		// Both places are taken by the loaded targets.
		target("增肌").performClick();
		// With two targets loaded, a third is refused; unchecking one then lets the new one in.
		assertEquals("最多只能选2个", ShadowToast.getTextOfLatestToast());
		target("塑形").performClick();
		target("增肌").performClick();
		a.findViewById(R.id.accept).performClick();
		// In edit mode the screen finishes after saving and starts no other screen.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertNull(shadowOf(a).getNextStartedActivity());
		JsonObject m = StubServer.member("t1");
		// Unchanged values are saved back as they were loaded: 80kg, 175cm, figure 3 and
		// 1995-06-01.
		assertEquals("[\"g1\",\"g2\"]", targets("t1"));
		assertEquals("80kg", m.get("weight").getAsString());
		assertEquals("175cm", m.get("height").getAsString());
		assertEquals("3", m.get("figure").getAsString());
		assertEquals("1995-06-01", m.get("birthday").getAsString());
	}
}
