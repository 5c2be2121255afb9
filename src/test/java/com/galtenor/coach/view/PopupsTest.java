/*
 * Checks the app's popups on a bare Activity that is built fresh before each test. attach gives a
 * popup the decor view as its parent and appends every reported item id to picked, so each test
 * can compare those ids, in tap order, against the popups' constants. The popups are driven by
 * clicking views found in their content, and whether one is open is read from
 * getPop().isShowing().
 */
package com.galtenor.coach.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupsTest extends AppTestCase {
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
	private Activity act;
	/**
	 * JUnit creates a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<Integer> picked = new ArrayList<Integer>();

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Gives the popup the window as its parent and records what it reports. */
	private <P extends PopwinAbstrat> P attach(P pop) {
		pop.setParent(act.getWindow().getDecorView());
		pop.setSelectListener((p, item, itemId) -> picked.add(itemId));
		return pop;
	}

	private static View view(PopwinAbstrat pop, int id) {
		return pop.getPop().getContentView().findViewById(id);
	}

	@Test
	public void coverClosesAndReportsCover() {
		// PopwinBg is built full-screen with the Pop_Anim style. Both kinds must close when
		// rl_cover is tapped.
		for (PopwinAbstrat pop : new PopwinAbstrat[] {
				attach(new PopwinBg(act, MATCH, MATCH, R.style.Pop_Anim)), attach(new PopwinCover(act)) }) {
			pop.show();
			assertTrue(pop.getPop().isShowing());
			view(pop, R.id.rl_cover).performClick();
			assertFalse(pop.getPop().isShowing());
		}
		assertEquals(Arrays.asList(PopwinBg.COVER, PopwinCover.COVER), picked);
		// Shown over a view it is handed, with no parent set before.
		PopwinCover cover = new PopwinCover(act);
		cover.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		assertTrue(cover.getPop().isShowing());
	}

	@Test
	public void addMenuDropsBelowItsAnchorAndReportsTheTappedItem() {
		View anchor = act.findViewById(android.R.id.content);
		PopwinAbstrat course = attach(new PopCoachAdd(act)), add = attach(new PopwinAdd(act));
		course.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
		assertEquals("邀请上课", ((TextView) view(course, R.id.tv_add_appoint)).getText().toString());
		view(course, R.id.tv_add_course).performClick();
		add.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) add.getPop().getContentView().getLayoutParams();
		assertEquals(act.getResources().getDimensionPixelSize(R.dimen.icon_p_add_margin_top), lp.topMargin);
		view(add, R.id.tv_add_appoint).performClick();
		assertFalse(course.getPop().isShowing() || add.getPop().isShowing());
		assertEquals(Arrays.asList(PopCoachAdd.ADD_COURSE, PopwinAdd.ADD_APPOINT), picked);
	}

	@Test
	public void toastHidesItselfOneAndAHalfSecondsAfterTheLatestMessage() throws Exception {
		final PopwinToast toast = new PopwinToast(act);
		long start = System.currentTimeMillis();
		toast.show("每日登录", "积分+5");
		assertTrue(toast.getPop().isShowing());
		// This is real time, not looper time: the second message arrives a second after the first,
		// while the toast is still showing.
		Thread.sleep(1000);
		toast.show("与学员沟通", "积分+2");
		assertEquals("积分+2", ((TextView) view(toast, R.id.toast_content)).getText().toString());
		idleUntil(() -> !toast.getPop().isShowing());
		// 1000 ms before the second message plus 1500 ms after it gives 2500. A hide any earlier
		// would mean the timer still ran from the first message.
		assertTrue(System.currentTimeMillis() - start >= 2500);
	}

}
