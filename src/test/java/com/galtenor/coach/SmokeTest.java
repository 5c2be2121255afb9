package com.galtenor.coach;

import static org.junit.Assert.*;

import android.content.Intent;

import com.galtenor.coach.jiaolian.CoachGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestCase {
	@Test
	public void splashOpensGuide() throws Exception {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Intent i = nextStarted(a);
		assertEquals(CoachGuideActivity.class.getName(), i.getComponent().getClassName());
	}
}
