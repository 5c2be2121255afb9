/*
 * Tests coach sign-in. signIn opens CoachLoginActivity, types a mobile and password and taps the
 * button, and StubServer answers according to the account. Depending on the reply, the screen
 * opens MainActivity and saves the account, opens profile completion for an unverified coach,
 * opens a web page for other states, or shows the server's message as a toast. toastAfter waits
 * for that toast and checks that the screen neither moved on nor finished. A last test checks the
 * one-second guard on the register and password links.
 */
package com.galtenor.coach.jiaolian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.FindPasswordActivity;
import com.galtenor.coach.MainActivity;
import com.galtenor.coach.R;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class CoachLoginActivityTest extends AppTestCase {

	private static CoachLoginActivity open() {
		return Robolectric.buildActivity(CoachLoginActivity.class).setup().get();
	}

	/** Types the mobile and password and taps "sign in". */
	private static CoachLoginActivity signIn(String mobile, String password) {
		CoachLoginActivity a = open();
		((EditText) a.findViewById(R.id.login_phone)).setText(mobile);
		((EditText) a.findViewById(R.id.login_password)).setText(password);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	private static void assertScreen(Class<?> expected, Intent i) {
		assertEquals(expected.getName(), i.getComponent().getClassName());
	}

	private static String toastAfter(final CoachLoginActivity a) throws Exception {
		// Cleared first, so the wait ends only on a toast shown by this sign-in.
		ShadowToast.reset();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// A refused sign-in must leave the screen in place.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void verifiedCoachOpensMainAndIsSaved() throws Exception {
		CoachLoginActivity a = signIn("13800000001", "coach1234");
		assertScreen(MainActivity.class, nextStarted(a));
		assertTrue(a.isFinishing());
		// On success the member id goes to UserInfo, and the account, password, loginType and
		// memberId are written to the app's shared preferences.
		assertEquals("m1", UserInfo.getUserInfo().getMemberId());
		assertEquals("13800000001", MApplication.sharedPreferences.getString("account", ""));
		assertEquals("coach1234", MApplication.sharedPreferences.getString("password", ""));
		assertEquals("1", MApplication.sharedPreferences.getString("loginType", ""));
		assertEquals("m1", MApplication.sharedPreferences.getString("memberId", ""));
	}

	@Test
	public void unverifiedCoachCompletesProfile() throws Exception {
		// m2 gets CoachRegisterInfoActivity with its member id as an extra, and the account is
		// still saved.
		Intent i = nextStarted(signIn("13800000002", "coach2345"));
		assertScreen(CoachRegisterInfoActivity.class, i);
		assertEquals("m2", i.getStringExtra("memberId"));
		assertEquals("13800000002", MApplication.sharedPreferences.getString("account", ""));
	}

	@Test
	public void verificationCodesOpenTheirWebPages() throws Exception {
		// This base holds a double slash after coachapp, unlike the register URL.
		String base = "http://www.coachapp.example/coachapp//app/index.html#/";
		// m3 and m5 get their own authentication page by member id, while m4 gets a wait page.
		String[][] cases = { { "13800000003", "coach3456", base + "authentication/m3" },
				{ "13800000004", "coach4567", base + "wait/1" },
				{ "13800000005", "coach5678", base + "authentication/m5" } };
		for (String[] c : cases) {
			CoachLoginActivity a = signIn(c[0], c[1]);
			Intent i = nextStarted(a);
			assertScreen(CoachRegisterWebActivity.class, i);
			assertEquals(c[2], i.getStringExtra("url"));
			assertTrue(a.isFinishing());
		}
		// Only a sign-in that succeeds saves the account.
		assertEquals("", MApplication.sharedPreferences.getString("account", ""));
	}

	@Test
	public void wrongPasswordOrUnknownMobileShowsServerDesc() throws Exception {
		// The toast text is the message from the server reply, and neither failure saves the
		// account.
		assertEquals("密码错误", toastAfter(signIn("13800000001", "coach0000")));
		assertEquals("账号不存在，请先注册", toastAfter(signIn("13700000000", "coach1234")));
		assertEquals("", MApplication.sharedPreferences.getString("account", ""));
	}

	@Test
	public void linksIgnoreASecondTapWithinASecond() throws Exception {
		CoachLoginActivity a = open();
		a.findViewById(R.id.login_register).performClick();
		Intent i = nextStarted(a);
		assertScreen(CoachRegisterWebActivity.class, i);
		assertEquals("http://www.coachapp.example/coachapp/app/index.html#/register", i.getStringExtra("url"));

		a.findViewById(R.id.login_pwdretrieve).performClick();
		// A second link tapped within a second starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		// The guard reads the wall clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(1000);
		a.findViewById(R.id.login_pwdretrieve).performClick();
		// After a second of both looper time and real time, the same link opens
		// FindPasswordActivity.
		assertScreen(FindPasswordActivity.class, nextStarted(a));
	}
}
