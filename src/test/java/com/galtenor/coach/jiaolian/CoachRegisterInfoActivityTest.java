/*
 * Tests coach profile completion for member m2. open resets the server, clears the static imgFile,
 * starts the screen and waits until seven project tags are shown. avatar walks the photo flow: it
 * taps the avatar and chooses camera or album in the popup. It then answers that request, answers
 * the crop request by writing to its EXTRA_OUTPUT, and waits until the upload reply stores the
 * file's address. commit taps the submit button and returns the newest toast. The tests cover a
 * full completion that opens MainActivity, the camera path, cancellations, the three-project limit
 * and the required fields.
 */
package com.galtenor.coach.jiaolian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.MainActivity;
import com.galtenor.coach.R;
import com.galtenor.coach.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public class CoachRegisterInfoActivityTest extends AppTestCase {

	private CoachRegisterInfoActivity a;

	@Before
	public void open() throws Exception {
		StubServer.reset();
		// imgFile is static, so a value from an earlier test would carry over; clearing it makes
		// each test start alike.
		CoachRegisterInfoActivity.imgFile = null;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CoachRegisterInfoActivity.class);
		i.putExtra("memberId", "m2");
		a = Robolectric.buildActivity(CoachRegisterInfoActivity.class, i).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once exactly seven project tags are laid out.
				return flow().getChildCount() == 7;
			}
		});
	}

	private ViewGroup flow() {
		return (ViewGroup) a.findViewById(R.id.flow_key);
	}

	private TextView project(String name) {
		ViewGroup flow = flow();
		for (int i = 0; i < flow.getChildCount(); i++)
			if (((TextView) flow.getChildAt(i)).getText().toString().equals(name))
				return (TextView) flow.getChildAt(i);
		throw new AssertionError("no project " + name);
	}

	private boolean selected(String name) {
		// A chosen tag is drawn with white text, so the text colour tells whether it is selected.
		return project(name).getCurrentTextColor() == a.getResources().getColor(R.color.white);
	}

	private void pickSex(int id) {
		a.findViewById(R.id.coach_info_sex).performClick();
		// Tapping a choice in the sex dialog sets the label on coach_info_sex.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private String commit() {
		// Reset before the tap, so a refusal's toast is not confused with an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.coath_commit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static byte[] jpeg(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO writes a real JPEG of the given size, so the screen has a decodable image to
		// read.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private static void write(String path, byte[] data) throws Exception {
		Files.write(Paths.get(path), data);
	}

	private static String output(Intent i) {
		// The camera and crop requests name their output file by a Uri in EXTRA_OUTPUT, and the
		// test writes there as the system screens would.
		return ((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	/**
	 * Taps the avatar and the popup's camera or album button, answers the system screens the way
	 * they do (the photo, then the crop written to EXTRA_OUTPUT) and waits for the upload's reply.
	 * Returns the crop intent.
	 */
	private Intent avatar(int button, byte[] photo, byte[] cropped) throws Exception {
		a.findViewById(R.id.coach_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera path writes the photo to EXTRA_OUTPUT and returns no data.
		if (button == R.id.paizhao) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
			write(output(request), photo);
			shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
		} else {
			// The album path returns the picked file's Uri as the result's data.
			assertEquals(Intent.ACTION_PICK, request.getAction());
			File picked = File.createTempFile("picked", ".jpg");
			write(picked.getPath(), photo);
			shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		}
		// Either way a crop request follows, and its output file receives the cropped bytes.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		write(output(crop.intent), cropped);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The screen keeps the uploaded file's address only in this field.
				java.lang.reflect.Field f = CoachRegisterInfoActivity.class.getDeclaredField("imgFileString");
				f.setAccessible(true);
				return f.get(a) != null;
			}
		});
		return crop.intent;
	}

	/** The only uploaded file's name. */
	private static String uploaded() {
		// Fails unless exactly one file was uploaded, so a second upload within a test would show
		// up here.
		assertEquals(1, StubServer.files.size());
		return StubServer.files.keySet().iterator().next();
	}

	@Test
	public void completesProfileAndOpensMain() throws Exception {
		byte[] cropped = jpeg(30);
		// Two projects are chosen, and the stored member holds them as p1 and p3.
		project("减脂").performClick();
		project("瑜伽").performClick();
		((EditText) a.findViewById(R.id.coach_info_nickname)).setText("新教练");
		// This choice is stored as sex 1.
		pickSex(R.id.tv_nan);
		assertEquals("男", ((TextView) a.findViewById(R.id.coach_info_sex)).getText().toString());
		avatar(R.id.xiangce, jpeg(60), cropped);
		// The avatar shows a decoded bitmap, and the uploaded file holds exactly the cropped bytes
		// rather than the 60-pixel photo that was picked.
		assertTrue(((ImageView) a.findViewById(R.id.coach_photo)).getDrawable() instanceof BitmapDrawable);
		assertArrayEquals(cropped, StubServer.files.get(uploaded()));

		// The picker and the crop are still on the started list: drop them.
		while (shadowOf(a).getNextStartedActivity() != null);
		a.findViewById(R.id.coath_commit).performClick();
		// With the list emptied, nextStarted returns MainActivity rather than the picker.
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		JsonObject m = StubServer.member("m2");
		assertEquals("新教练", m.get("nick").getAsString());
		assertEquals(1, m.get("sex").getAsInt());
		assertEquals(1, m.get("isPro").getAsInt());
		// head is the files address followed by the uploaded file name.
		assertEquals("http://api.example/files/" + uploaded(), m.get("head").getAsString());
		// Sent in the map's order.
		assertEquals(2, m.getAsJsonArray("projectIds").size());
		assertTrue(m.getAsJsonArray("projectIds").toString().matches(".*p1.*p3.*|.*p3.*p1.*"));
	}

	@Test
	public void cameraPhotoIsCroppedAndUploaded() throws Exception {
		byte[] cropped = jpeg(20);
		// For the camera, the crop works on imgFile, the file the capture request wrote to.
		Intent crop = avatar(R.id.paizhao, jpeg(80), cropped);
		assertEquals(CoachRegisterInfoActivity.imgFile.getPath(), crop.getData().getPath());
		assertArrayEquals(cropped, StubServer.files.get(uploaded()));
	}

	@Test
	public void cancelledCameraOrCropChangesNothing() throws Exception {
		// The camera result is cancelled and the album result accepted; both carry a picked file
		// as data, so only the result code decides.
		for (int button : new int[] { R.id.paizhao, R.id.xiangce }) {
			a.findViewById(R.id.coach_photo).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(button).performClick();
			Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
			File picked = File.createTempFile("picked", ".jpg");
			write(picked.getPath(), jpeg(40));
			shadowOf(a).receiveResult(request, button == R.id.paizhao ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picked)));
		}
		// No crop for the cancelled photo; the picked one's crop is cancelled in turn.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// Only one crop request was made, for the album pick.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// Cancelling the crop leaves the same drawable object in place.
		Object shown = ((ImageView) a.findViewById(R.id.coach_photo)).getDrawable();
		shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertSame(shown, ((ImageView) a.findViewById(R.id.coach_photo)).getDrawable());
	}

	@Test
	public void selectsAtMostThreeProjects() throws Exception {
		project("减脂").performClick();
		project("增肌").performClick();
		project("瑜伽").performClick();
		ShadowToast.reset();
		// A fourth tag is refused with a toast and stays unselected.
		project("拳击").performClick();
		assertEquals("最多选择3个", ShadowToast.getTextOfLatestToast());
		assertFalse(selected("拳击"));

		// Tapping a chosen one frees its place.
		project("增肌").performClick();
		assertFalse(selected("增肌"));
		project("拳击").performClick();
		assertTrue(selected("拳击") && selected("减脂") && selected("瑜伽"));
	}

	@Test
	public void refusesMissingNicknameSexOrAvatar() throws Exception {
		// The checks run in the order nickname, sex, avatar, and each commit stops at the first
		// missing field.
		assertEquals("昵称不能为空", commit());
		((EditText) a.findViewById(R.id.coach_info_nickname)).setText("新教练");
		assertEquals("性别不能为空", commit());
		pickSex(R.id.tv_nv);
		assertEquals("头像不能为空", commit());
		// Nothing starts, and m2 keeps isPro 0.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, StubServer.member("m2").get("isPro").getAsInt());
	}
}
