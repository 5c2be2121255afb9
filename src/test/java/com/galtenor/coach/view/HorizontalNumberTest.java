package com.galtenor.coach.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.util.YearAgeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class HorizontalNumberTest extends AppTestCase {

	/** The age ruler as the profile screen sets it up: birth years shown as ages. */
	@Test
	public void rulerSnapsToTheNearestTickAndShowsItsAge() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		TextView age = new TextView(act);
		HorizontalNumber ruler = new HorizontalNumber(act);
		ruler.setmTextView(age, 1);
		ruler.setmMax(1997);
		ruler.setmMin(1950);
		act.setContentView(ruler);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// Let go a third of the way from 1960 to 1961, then two thirds of the way.
		int tick = ruler.getScrollXBy(1961) - ruler.getScrollXBy(1960);
		for (int third : new int[] { 1, 2 }) {
			ruler.scrollTo(ruler.getScrollXBy(1960) + tick * third / 3, 0);
			ruler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			int year = 1959 + third;
			assertEquals(year, ruler.getmCurrent());
			assertEquals(String.valueOf(YearAgeUtil.getAge(year)), age.getText().toString());
		}
	}
}
