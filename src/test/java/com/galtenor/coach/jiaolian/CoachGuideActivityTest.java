package com.galtenor.coach.jiaolian;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoachGuideActivityTest extends AppTestCase {

	@Test
	public void pagesThreeImagesAndOpensRegisterOrSignIn() throws Exception {
		CoachGuideActivity a = Robolectric.buildActivity(CoachGuideActivity.class).setup().get();
		assertFalse(a.getSharedPreferences("guide", 0).getBoolean("frist", true));
		ViewPager pager = (ViewPager) a.findViewById(R.id.guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());

		a.findViewById(R.id.btn_guide_register).performClick();
		Intent i = nextStarted(a);
		assertEquals(CoachRegisterWebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.coachapp.example/coachapp/app/index.html#/register", i.getStringExtra("url"));
		assertTrue(a.isFinishing());

		a = Robolectric.buildActivity(CoachGuideActivity.class).setup().get();
		a.findViewById(R.id.btn_guide_sign).performClick();
		assertEquals(CoachLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
