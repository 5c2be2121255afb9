/*
 * Robolectric tests of where SplashActivity sends the user. launch builds the splash screen and
 * idles past its one-second delay. launchSaved first marks the guide as seen and saves an account,
 * password and loginType in MApplication.sharedPreferences, so that the splash screen signs in
 * against StubServer and follows the reply. The tests cover a first run going to the guide, a run
 * with no saved account, a verified account, the other reply outcomes and a run without a network.
 */
package com.galtenor.coach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.jiaolian.CoachGuideActivity;
import com.galtenor.coach.jiaolian.CoachLoginActivity;
import com.galtenor.coach.jiaolian.CoachRegisterInfoActivity;
import com.galtenor.coach.jiaolian.CoachRegisterWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SplashActivityTest extends AppTestCase {

	/** Launches the splash screen and lets its one-second delay pass. */
	private static SplashActivity launch() {
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Without this idle the delayed step would not run, and nextStarted would have to wait for
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}

	/** A later run with this account saved, as CoachLoginActivity saves it. */
	private static SplashActivity launchSaved(String mobile, String password) {
		// The key "frist" is the one the splash screen reads to decide whether the guide has been
		// seen.
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit()
				.putBoolean("frist", false).commit();
		MApplication.sharedPreferences.putString("account", mobile);
		MApplication.sharedPreferences.putString("password", password);
		MApplication.sharedPreferences.putString("loginType", "1");
		// The saved values are committed before the launch, so the splash screen reads them on
		// create.
		MApplication.sharedPreferences.commit();
		return launch();
	}

	private static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void firstRunShowsGuideThenLaterRunsSignInScreen() throws Exception {
		SplashActivity a = launch();
		Intent guide = nextStarted(a);
		assertEquals(CoachGuideActivity.class.getName(), screen(guide));
		assertTrue(a.isFinishing());
		// Building the guide screen is what marks the guide as seen for the next launch.
		Robolectric.buildActivity(CoachGuideActivity.class, guide).setup();

		// The guide is seen: with no saved account the next start asks to sign in.
		SplashActivity again = launch();
		assertEquals(CoachLoginActivity.class.getName(), screen(nextStarted(again)));
	}

	@Test
	public void savedVerifiedCoachSignsInAgain() throws Exception {
		SplashActivity a = launchSaved("13800000001", "coach1234");
		assertEquals(MainActivity.class.getName(), screen(nextStarted(a)));
		// After the automatic sign-in, UserInfo holds member m1 with isPro set to 1.
		assertEquals("m1", UserInfo.getUserInfo().getMemberId());
		assertEquals(1, UserInfo.getUserInfo().getIsPro());
		assertTrue(a.isFinishing());
	}

	@Test
	public void savedAccountFollowsTheReplyCode() throws Exception {
		// The mobile of m2 leads to CoachRegisterInfoActivity with memberId m2.
		Intent i = nextStarted(launchSaved("13800000002", "coach2345"));
		assertEquals(CoachRegisterInfoActivity.class.getName(), screen(i));
		assertEquals("m2", i.getStringExtra("memberId"));

		// The mobile of m4 leads to the web registration page, whose url ends in "#/wait/1".
		i = nextStarted(launchSaved("13800000004", "coach4567"));
		assertEquals(CoachRegisterWebActivity.class.getName(), screen(i));
		assertTrue(i.getStringExtra("url").endsWith("#/wait/1"));

		// A password changed elsewhere: back to the sign-in screen with a toast.
		i = nextStarted(launchSaved("13800000001", "oldpassword"));
		assertEquals(CoachLoginActivity.class.getName(), screen(i));
		assertEquals("登录失败,请重新登录", ShadowToast.getTextOfLatestToast());

		// A mobile that the server does not know also returns to sign-in, with a different toast.
		i = nextStarted(launchSaved("13700000000", "whatever1"));
		assertEquals(CoachLoginActivity.class.getName(), screen(i));
		assertEquals("该账号无效，请注册后再登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void staysWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash screen must not try to sign in.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity a = launch();
		// Three more seconds of idling show that no screen starts late and the activity is not
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
	}
}
