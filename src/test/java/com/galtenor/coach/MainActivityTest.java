/*
 * Robolectric tests of MainActivity that run against StubServer. Before each test, setUp resets
 * the server data and signs in as m1, and only then does a test start the activity. The tests
 * cover four things: the upload of the push id and the position, the daily sign-in popup and tab
 * switching; push types opening their screens, including the path through the splash and sign-in
 * screens; the appointment-refresh broadcast; and EventBus events. The helpers assertTab and
 * waitForText idle the main looper before they read views, because tab switches and server replies
 * land asynchronously.
 */
package com.galtenor.coach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.PushEvent;
import com.galtenor.coach.find.FindFragment;
import com.galtenor.coach.find.article.ArticleListActivity;
import com.galtenor.coach.find.article.ArticleXiangQingActivity2;
import com.galtenor.coach.home.CoachTrainFragmentNew;
import com.galtenor.coach.home.CourseDetailActivity;
import com.galtenor.coach.jiaolian.CoachLoginActivity;
import com.galtenor.coach.me.PromosionActivity;
import com.galtenor.coach.me.UserCenterFragment;
import com.galtenor.coach.msg.MessageFragment;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

public class MainActivityTest extends AppTestCase {

	/**
	 * This field is kept so that tearDown can destroy whatever activity a test left running, and a
	 * test that destroys its activity itself sets the field to null.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** Signs in as a seed member the way the app does. */
	public static void signIn(String memberId) {
		// The member record comes straight from StubServer's data, so the signed-in user has the
		// same id that the server answers for.
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member(memberId), Member.class));
		UserInfo.getUserInfo().setLogin(true);
	}

	/** Adds a coming appointment of m1 on the server, a day after the others. */
	private static void addAppointment() {
		// deepCopy leaves the first seed row untouched while the copy's times and uuid are
		// rewritten.
		JsonObject a = StubServer.rows("appointments").get(0).deepCopy();
		// The day is today plus 3 plus the current row count, so with two rows the copy lands 5
		// days ahead, and each further call moves the next copy one day later.
		String day = LocalDate.now().plusDays(3 + StubServer.rows("appointments").size()).toString();
		// Using the day as the uuid gives each added row its own id.
		a.addProperty("uuid", day);
		a.addProperty("beginTime", day + " 10:00:00");
		a.addProperty("endTime", day + " 11:00:00");
		StubServer.db.getAsJsonArray("appointments").add(a);
	}

	@Before
	public void setUp() {
		// The reset comes before signIn, so that signIn reads the reset m1 record and no server
		// change carries over from an earlier test.
		StubServer.reset();
		signIn("m1");
	}

	@After
	public void tearDown() {
		// jpushType is static and outlives the activity, so it is cleared here; otherwise a push
		// type set by one test would reach the next.
		SplashActivity.jpushType = 0;
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private MainActivity start(Intent intent) {
		// setup() drives the activity through create, start and resume, so its views and first
		// fragment exist when the call returns.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return main = controller.get();
	}

	/** The tab whose text is red is this one, and its fragment shows. */
	private void assertTab(int id, Class<?> fragment) throws Exception {
		// Idling 100 ms lets posted tab changes and fragment transactions finish before any colour
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Exactly one of the four tabs must show red text, and the other three must show dark
		// grey.
		for (int tab : new int[] { R.id.tab_home, R.id.tab_find, R.id.tab_msg, R.id.tab_me })
			assertEquals(main.getResources().getColor(tab == id ? R.color.red : R.color.font_dark_grey),
					((TextView) main.findViewById(tab)).getCurrentTextColor());
		assertTrue(fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fl_main)));
	}

	private void waitForText(final int id, final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The view can be missing until the fragment that holds it has been added, so null
				// counts as not ready yet.
				TextView tv = (TextView) main.findViewById(id);
				return tv != null && text.equals(tv.getText().toString());
			}
		});
	}

	@Test
	public void startUploadsIdPositionAndSignInAndSwitchesTabs() throws Exception {
		// The permission and the simulated fix are set before the activity starts, so a location
		// lookup made at startup already finds this position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.06);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		start(new Intent());
		// This is the server's live record for m1, so polling its fields sees the uploads as soon
		// as the server stores them.
		final JsonObject m1 = StubServer.member("m1");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The test waits for all three at once: the push id, the position and the task
				// popup.
				return m1.has("jpushId") && m1.has("latitude")
						&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		// The uploaded id must equal the registration id that the push library reports for this
		// context.
		assertEquals(JPushInterface.getRegistrationID(main), m1.get("jpushId").getAsString());
		assertEquals(22.54, m1.get("latitude").getAsDouble(), 1e-6);
		assertEquals(114.06, m1.get("longitude").getAsDouble(), 1e-6);
		// The daily sign-in task: its points in the task popup.
		PopupWindow task = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("每日登录", ((TextView) task.getContentView().findViewById(R.id.toast_title)).getText().toString());
		assertEquals("积分+5", ((TextView) task.getContentView().findViewById(R.id.toast_content)).getText().toString());
		assertTab(R.id.tab_home, CoachTrainFragmentNew.class);
		// The chat client's status is heard: signed in elsewhere goes back to sign-in.
		RongIMClient.signInElsewhere();
		Intent login = nextStarted(main);
		assertEquals(CoachLoginActivity.class.getName(), login.getComponent().getClassName());
		// The sign-in screen is opened with the extra logout set to 1.
		assertEquals(1, login.getIntExtra("logout", 0));

		// The tabs are visited in turn and the visit ends back on home, so switching from every
		// tab to another one is checked.
		main.findViewById(R.id.tab_find).performClick();
		assertTab(R.id.tab_find, FindFragment.class);
		main.findViewById(R.id.tab_msg).performClick();
		assertTab(R.id.tab_msg, MessageFragment.class);
		main.findViewById(R.id.tab_me).performClick();
		assertTab(R.id.tab_me, UserCenterFragment.class);
		main.findViewById(R.id.tab_home).performClick();
		assertTab(R.id.tab_home, CoachTrainFragmentNew.class);
	}

	@Test
	public void pushTypesOpenTheirScreensWithTheExtras() throws Exception {
		// Each extra's value is its key plus "-value", so any extra passed on can be traced back
		// to its source key.
		Bundle json = new Bundle();
		for (String k : new String[] { "articleId", "coachId", "imgPath", "title", "topicId", "topicName",
				"topicDesc", "topicImage", "courseId" })
			json.putString(k, k + "-value");
		// Both arrays are indexed by type - 4: type 4 opens ArticleXiangQingActivity2 with the
		// four article extras, 5 opens ArticleListActivity with the topic extras, 6 opens
		// CourseDetailActivity with courseId, and 7 opens PromosionActivity with no extras.
		Class<?>[] screens = { ArticleXiangQingActivity2.class, ArticleListActivity.class,
				CourseDetailActivity.class, PromosionActivity.class };
		String[][] extras = { { "articleId", "coachId", "imgPath", "title" },
				{ "topicId", "topicName", "topicDesc", "topicImage" }, { "courseId" }, {} };
		for (int type = 4; type <= 7; type++) {
			// The static jpushType and the intent extra are both set, so the start follows the
			// same path as a push that arrives through the splash screen.
			SplashActivity.jpushType = type;
			start(new Intent().putExtra("jpushType", type).putExtra("json_value", json));
			Intent opened = nextStarted(main);
			assertEquals(screens[type - 4].getName(), opened.getComponent().getClassName());
			for (String k : extras[type - 4])
				assertEquals(k + "-value", opened.getStringExtra(k));
			// Type 5 also passes "type" as "1" to the topic list.
			if (type == 5)
				assertEquals("1", opened.getStringExtra("type"));
			// Each activity is destroyed before the next type starts, and controller is set to
			// null so that tearDown does not destroy the same activity twice.
			controller.pause().stop().destroy();
			controller = null;
		}

		// A push reaching a stale saved password survives signing in again, and only once.
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putBoolean("frist", false).commit();
		MApplication.sharedPreferences.putString("account", "13800000007");
		MApplication.sharedPreferences.putString("password", "oldpassword");
		MApplication.sharedPreferences.commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent().putExtra("jpushType", 5).putExtra("json_value", json)).setup().get();
		// One second covers the splash screen's delay before it moves on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CoachLoginActivity login = Robolectric.buildActivity(CoachLoginActivity.class, nextStarted(splash)).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000007");
		((EditText) login.findViewById(R.id.login_password)).setText("coach7890");
		login.findViewById(R.id.login).performClick();
		// The sign-in screen opens MainActivity, which must then open the topic list that the push
		// asked for.
		Intent opened = nextStarted(start(nextStarted(login)));
		assertEquals(ArticleListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("topicId-value", opened.getStringExtra("topicId"));
		// A second, plain start follows, and it must open nothing, so the push that was handled is
		// not handled again.
		controller.pause().stop().destroy();
		start(new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void refreshBroadcastReloadsAppointmentsAndBringsHomeBack() throws Exception {
		start(new Intent());
		// The test first waits for the count to show 2, so that a later count of 3 can only come
		// from the reload.
		waitForText(R.id.appointment_count, "已预约 2 节课");
		main.findViewById(R.id.tab_find).performClick();
		assertTab(R.id.tab_find, FindFragment.class);
		// The row is added before the broadcast, so the reload that the broadcast starts picks it
		// up.
		addAppointment();
		main.sendBroadcast(new Intent(MainActivity.CONS_BR_REFRESH_APPOINT_MY));
		// The broadcast also switches the activity from the find tab back to home.
		assertTab(R.id.tab_home, CoachTrainFragmentNew.class);
		waitForText(R.id.appointment_count, "已预约 3 节课");
	}

	@Test
	public void findEventBringsHomeBackAndOtherEventsDoNot() throws Exception {
		start(new Intent());
		main.findViewById(R.id.tab_me).performClick();
		// A refreshMsg event must leave the me tab showing, while a find event must bring home
		// back.
		EventBus.getDefault().post(new PushEvent("refreshMsg"));
		assertTab(R.id.tab_me, UserCenterFragment.class);
		EventBus.getDefault().post(new PushEvent("find"));
		assertTab(R.id.tab_home, CoachTrainFragmentNew.class);
	}
}
