/*
 * Drives the coach home tab inside MainActivity against the stub server and checks what it shows
 * and which screens its buttons open. Each test first calls home, which signs a member in, builds
 * the activity and idles until both loading indicators are gone. The helpers view, text, rows,
 * opens and popup then all read that same activity. Because tearDown pauses, stops and destroys
 * the controller, every test has to call home, and the photo test swaps in a rebuilt controller so
 * that tearDown closes the live one.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.MainActivity;
import com.galtenor.coach.MainActivityTest;
import com.galtenor.coach.R;
import com.galtenor.coach.crop.TakePhoteActivity;
import com.galtenor.coach.find.search.KechengTypeActivity2;
import com.galtenor.coach.me.CameraPreviewActivity;
import com.galtenor.coach.me.CollectionActivity;
import com.galtenor.coach.me.SendActivity;
import com.galtenor.coach.server.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public class CoachTrainFragmentNewTest extends AppTestCase {

	/**
	 * Set by home and replaced when the photo test rebuilds the activity; tearDown closes
	 * whichever one is current at the end.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// Each test starts from the stub server's seeded data, so changes made by an earlier test
		// do not carry over.
		StubServer.reset();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** Signs in as the member and shows the home tab until both its loads have come back. */
	private void home(String memberId) throws Exception {
		MainActivityTest.signIn(memberId);
		controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = controller.get();
		// Both indicators must be gone, not just one, because the trainee grid and the appointment
		// grid load separately and the assertions read both.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view(R.id.iv_course_loading).getVisibility() == View.GONE
						&& view(R.id.iv_appointment_loading).getVisibility() == View.GONE;
			}
		});
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The texts of one view of each row of the grid, joined by commas. */
	private String rows(int grid, int id) {
		GridView g = (GridView) view(grid);
		StringBuilder s = new StringBuilder();
		// Asks the adapter for a fresh view at each position with no recycled view, so the text
		// comes from the adapter's data even if the grid has not laid those rows out; three rows
		// give a result like a,b,c.
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			s.append(i > 0 ? "," : "").append(((TextView) g.getAdapter().getView(i, null, g).findViewById(id)).getText());
		return s.toString();
	}

	/** Clicks the view and returns the screen it opened. */
	private Intent opens(int id, Class<?> screen) throws Exception {
		view(id).performClick();
		// The class-name check makes a click that opens the wrong screen fail here rather than in
		// the caller.
		Intent i = nextStarted(main);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private View popup() {
		// Popups are found through the application shadow's latest popup window, so this returns
		// the one opened by the most recent click.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void showsTraineesAppointmentsAndAdsAndOpensTheButtons() throws Exception {
		home("m1");
		assertEquals("小张,小美,大刘", rows(R.id.course_manage_grid, R.id.item_student_nick));
		assertEquals("3人在训练", text(R.id.training_count));
		assertEquals(View.VISIBLE, view(R.id.training_count).getVisibility());
		assertEquals(View.GONE, view(R.id.course_no_data).getVisibility());
		assertEquals("小张,小美", rows(R.id.appointment_manage_grid, R.id.item_appoint_name));
		assertEquals("已预约 2 节课", text(R.id.appointment_count));
		// Three index ads: three dots, the one of the current page lit.
		ViewGroup dots = (ViewGroup) view(R.id.hint_points);
		assertEquals(View.VISIBLE, view(R.id.rl_view).getVisibility());
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		((ViewPager) view(R.id.advert_viewpager)).setCurrentItem(31);
		// Item 31 is expected to light the second dot, which is index 1 when 31 is taken modulo
		// the three ads.
		assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled());

		opens(R.id.course_search_img, KechengTypeActivity2.class);
		assertEquals("CourseManageActivity", opens(R.id.add_course_layout, CreateCourseActivity.class)
				.getStringExtra("toPage"));
		opens(R.id.invite_class_layout, BookInvitationActivity.class);
		opens(R.id.appointment_manage_layout, BookingDetialActivity.class);
		Intent collections = opens(R.id.message_layout, CollectionActivity.class);
		assertEquals("m1", collections.getStringExtra("memberId"));
		assertEquals("1", collections.getStringExtra("type"));
		opens(R.id.course_manage_layout, CourseManageActivity.class);
	}

	/** m6's trainees (t2, t4) are not his followers (t4, and the coach m1). */
	@Test
	public void traineeCountIsTheTraineesShown() throws Exception {
		home("m6");
		assertEquals("小美,小雨", rows(R.id.course_manage_grid, R.id.item_student_nick));
		assertEquals("2人在训练", text(R.id.training_count));
	}

	@Test
	public void coachWithoutTraineesOrBookingIsSentToBookingSettings() throws Exception {
		home("m2");
		// With no trainees and no bookings, each grid is hidden, its no-data text is shown and the
		// booking count reads zero.
		assertEquals(View.VISIBLE, view(R.id.course_no_data).getVisibility());
		assertEquals("还没有建立课程", text(R.id.course_no_data));
		assertEquals(View.GONE, view(R.id.course_manage_grid).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.appointment_no_data).getVisibility());
		assertEquals("暂无预约", text(R.id.appointment_no_data));
		assertEquals(View.GONE, view(R.id.appointment_manage_grid).getVisibility());
		assertEquals("已预约 0 节课", text(R.id.appointment_count));
		// Without bookings, both the invite and the appointment buttons lead to
		// BookSettingActivity, and the toPage extra tells it which screen was meant.
		assertEquals("bookInvitation", opens(R.id.invite_class_layout, BookSettingActivity.class)
				.getStringExtra("toPage"));
		assertEquals("bookingDetial", opens(R.id.appointment_manage_layout, BookSettingActivity.class)
				.getStringExtra("toPage"));
	}

	@Test
	public void photoFromCameraOrPickerGoesToSend() throws Exception {
		home("m1");
		view(R.id.course_photo_img).performClick();
		popup().findViewById(R.id.paizhao).performClick();
		Intent camera = nextStarted(main);
		assertEquals(TakePhoteActivity.class.getName(), camera.getComponent().getClassName());
		// The camera screen is given the file path the photo should be written to; the same path
		// must come back through the preview and the send screen.
		String path = camera.getStringExtra("path");
		// The app is ended while the camera is in front; the result reaches the screen made anew.
		int code = shadowOf(main).getNextStartedActivityForResult().requestCode;
		Bundle state = new Bundle();
		controller.pause().stop().saveInstanceState(state).destroy();
		// Clearing the static field means the path can only survive through the saved instance
		// state, which is what this part checks.
		CoachTrainFragmentNew.imgFile = null;
		controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup(state);
		main = controller.get();
		// onActivityResult is called reflectively with a null data intent, so the screen has to
		// rely on the path it saved rather than on the result.
		ReflectionHelpers.callInstanceMethod(main, "onActivityResult", ClassParameter.from(int.class, code),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		Intent preview = nextStarted(main);
		assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(path, preview.getStringExtra("imgPath"));
		// Confirming the preview with the same path leads on to the send screen.
		shadowOf(main).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("imgPath", path));
		assertSend(nextStarted(main), path);

		view(R.id.course_photo_img).performClick();
		popup().findViewById(R.id.xiangce).performClick();
		Intent picker = nextStarted(main);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// The file is never written; only its path is expected to travel from the picker result to
		// the send screen.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertSend(nextStarted(main), picked.getPath());
	}

	private void assertSend(Intent send, String img) {
		assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
		// Both photo routes open the send screen with type 16 and form coachTrainPage, and differ
		// only in the image path.
		assertEquals(16, send.getIntExtra("type", 0));
		assertEquals("coachTrainPage", send.getStringExtra("form"));
		assertEquals(img, send.getStringExtra("img"));
	}

	@Test
	public void inviteCodePopupShowsNameSloganAvatarAndQrCode() throws Exception {
		// Two blank images of different sizes are served as the member's avatar and QR code, so
		// the widths checked below show which image landed in which view.
		StubServer.files.put("head_m1.png", png(30));
		StubServer.files.put("qr_m1.png", png(40));
		// Not the images other tests may have cached under these addresses.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		home("m1");
		view(R.id.invite_student_layout).performClick();
		final View pop = popup();
		assertEquals("李明", ((TextView) pop.findViewById(R.id.user_name)).getText().toString());
		assertEquals("坚持就是胜利", ((TextView) pop.findViewById(R.id.user_sign)).getText().toString());
		// The images load asynchronously, so the test idles until both views hold bitmap drawables
		// instead of asserting at once.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) pop.findViewById(R.id.img_user_img)).getDrawable() instanceof BitmapDrawable
						&& ((ImageView) pop.findViewById(R.id.img_code)).getDrawable() instanceof BitmapDrawable;
			}
		});
		// A width of 30 for the avatar and 40 for the code proves that each view got its own file.
		assertEquals(30, ((BitmapDrawable) ((ImageView) pop.findViewById(R.id.img_user_img)).getDrawable()).getBitmap().getWidth());
		assertEquals(40, ((BitmapDrawable) ((ImageView) pop.findViewById(R.id.img_code)).getDrawable()).getBitmap().getWidth());
	}

	private static byte[] png(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO encodes a size-by-size RGB image with default all-zero pixels as PNG; only the
		// dimensions matter to the test.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
