/*
 * Checks the coach guide screen. Opening it stores false under frist in the guide preferences, and
 * its pager holds three image pages. The register and sign-in buttons each start their screen and
 * finish the guide. The activity is built a second time because the first one is already finishing
 * after the register tap.
 */
package com.galtenor.coach.jiaolian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CoachGuideActivityTest extends AppTestCase {

	@Test
	public void pagesThreeImagesAndOpensRegisterOrSignIn() throws Exception {
		CoachGuideActivity a = Robolectric.buildActivity(CoachGuideActivity.class).setup().get();
		assertFalse(a.getSharedPreferences("guide", 0).getBoolean("frist", true));
		ViewPager pager = (ViewPager) a.findViewById(R.id.guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Paging to the last page shows its image.
		pager.setCurrentItem(2, false);
		// With no smooth scroll, idling lays out the pages around item 2; the background resource
		// of every child is collected because the pager may keep neighbouring pages too.
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++)
			shown.add(shadowOf(pager.getChildAt(i).getBackground()).getCreatedFromResId());
		assertTrue(shown.contains(R.drawable.guide_coach_icon03));

		a.findViewById(R.id.btn_guide_register).performClick();
		Intent i = nextStarted(a);
		assertEquals(CoachRegisterWebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.coachapp.example/coachapp/app/index.html#/register", i.getStringExtra("url"));
		assertTrue(a.isFinishing());

		// A fresh guide, because the first is finishing.
		a = Robolectric.buildActivity(CoachGuideActivity.class).setup().get();
		a.findViewById(R.id.btn_guide_sign).performClick();
		assertEquals(CoachLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
