/*
 * Tests for the find tab inside MainActivity. setUp signs in, builds the main activity, taps the
 * find tab, and polls until the child fragment in find_content has its carousel dots, expert rows
 * and both titles. That fragment is kept in sport, and view and text read from its view, so they
 * work only after setUp's wait. opens clicks a view and asserts which screen starts, returning the
 * intent so its extras can be checked.
 */
package com.galtenor.coach.find;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.MainActivity;
import com.galtenor.coach.MainActivityTest;
import com.galtenor.coach.R;
import com.galtenor.coach.dongtai.DongTaiActivity;
import com.galtenor.coach.find.article.ArticleListActivity;
import com.galtenor.coach.home.CourseDetailActivity;
import com.galtenor.coach.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class FindFragmentTest extends AppTestCase {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Fragment sport;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		MainActivityTest.signIn("m1");
		controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = controller.get();
		main.findViewById(R.id.tab_find).performClick();
		// Until the ads, the experts and the featured course and topic have come.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment find = main.getSupportFragmentManager().findFragmentByTag("find");
				// The find fragment is found by its tag and its child by container id; while
				// either is missing the poll returns false and keeps waiting.
				sport = find == null ? null : find.getChildFragmentManager().findFragmentById(R.id.find_content);
				return sport != null && sport.getView() != null
						&& ((ViewGroup) view(R.id.hint_points)).getChildCount() > 0
						&& ((ViewGroup) view(R.id.ll_weight)).getChildCount() > 0
						&& text(R.id.title).length() > 0 && text(R.id.title2).length() > 0;
			}
		});
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private View view(int id) {
		return sport.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private Intent opens(View v, Class<?> screen) throws Exception {
		v.performClick();
		Intent i = nextStarted(main);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void showsExpertsFeaturedCourseAndTopicAndOpensThem() throws Exception {
		ViewGroup experts = (ViewGroup) view(R.id.ll_weight);
		// Three experts are listed, in seed order.
		assertEquals(3, experts.getChildCount());
		String[] nicks = { "陈教练", "周教练", "李教练" };
		for (int i = 0; i < 3; i++)
			assertEquals(nicks[i], ((TextView) experts.getChildAt(i).findViewById(R.id.text_sport_name)).getText());
		assertEquals("瑜伽让身心更自由",
				((TextView) experts.getChildAt(0).findViewById(R.id.text_sport_slogan)).getText());
		// The second expert opens DongTaiActivity with m7 and userType "1".
		Intent member = opens(experts.getChildAt(1), DongTaiActivity.class);
		assertEquals("m7", member.getStringExtra("memberId"));
		assertEquals("1", member.getStringExtra("userType"));

		assertEquals("胸背力量训练", text(R.id.title));
		assertEquals("打造厚实的胸背", text(R.id.label));
		assertEquals("单次训练", text(R.id.number));
		assertEquals("1人在练", text(R.id.read));
		// Tapping the featured course's image opens it by id c2.
		assertEquals("c2", opens(view(R.id.img), CourseDetailActivity.class).getStringExtra("courseId"));

		assertEquals("居家训练指南", text(R.id.title2));
		assertEquals("不去健身房也能练", text(R.id.titleDesc));
		Intent topic = opens(view(R.id.iv_zhuanti), ArticleListActivity.class);
		assertEquals("tp2", topic.getStringExtra("topicId"));
		assertEquals("居家训练指南", topic.getStringExtra("topicName"));
		assertEquals("1", topic.getStringExtra("type"));
	}

	@Test
	public void carouselPagesOpenTheirAdsScreens() throws Exception {
		ViewGroup dots = (ViewGroup) view(R.id.hint_points);
		assertEquals(3, dots.getChildCount());
		ViewPager pager = (ViewPager) view(R.id.sport_viewpager);
		// The pager starts at item 30, and page 30+i is expected to show the i-th ad.
		assertEquals(30, pager.getCurrentItem());
		// The find ads in order: topic tp1, member m6, course c4; the dot follows the page.
		Class<?>[] screens = { ArticleListActivity.class, DongTaiActivity.class, CourseDetailActivity.class };
		String[][] extras = { { "topicId", "tp1" }, { "memberId", "m6" }, { "courseId", "c4" } };
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(30 + i);
			// Dot i is enabled and the following dot is not; for i = 2 the check wraps to dot 0.
			assertTrue(dots.getChildAt(i).isEnabled() && !dots.getChildAt((i + 1) % 3).isEnabled());
			// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
			// page fragments.
			Fragment page = sport.getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.sport_viewpager + ":" + (30 + i));
			Intent opened = opens(page.getView().findViewById(R.id.sport_viewpager_image), screens[i]);
			assertEquals(extras[i][1], opened.getStringExtra(extras[i][0]));
		}
	}
}
