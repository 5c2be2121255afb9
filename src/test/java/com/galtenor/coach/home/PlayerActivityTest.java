/*
 * Tests the video player screen. open starts PlayerActivity with a video URL and a picture URL
 * under the files address, and StubServer.files holds what those URLs return. reset fills a1.png
 * from a drawable. While the video downloads, the picture and the progress view stay visible. Once
 * the file is saved, the VideoView is given its path and starts, and taps on the video toggle
 * between pause and play.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class PlayerActivityTest extends AppTestCase {

	private static final String FILES = "http://www.coachapp.example/files/";
	private ActivityController<PlayerActivity> controller;
	private PlayerActivity a;

	@Before
	public void reset() throws Exception {
		StubServer.reset();
		// A real PNG is needed so the picture decodes and the ImageView gets a drawable.
		StubServer.files.put("a1.png", Files.readAllBytes(new File("src/main/res/drawable-nodpi/figure_men01.png").toPath()));
	}

	/** Opens the player as the action list does, for that video of the seed's first action. */
	private void open(String video) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra("videoUrl", FILES + video);
		intent.putExtra("imgUrl", FILES + "a1.png");
		// The controller is kept so the test can pause, stop, restart and resume the activity.
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		a = controller.get();
	}

	private ShadowVideoView video() {
		return shadowOf((VideoView) a.findViewById(R.id.video));
	}

	private void tap() {
		// Only an ACTION_DOWN is sent; the test expects the screen to toggle on that event alone.
		a.findViewById(R.id.video).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void showsPictureThenPlaysDownloadedVideoAndTapPauses() throws Exception {
		final byte[] bytes = "mp4 video bytes".getBytes();
		StubServer.files.put("a1.mp4", bytes);
		// Holding the server's lock keeps the download waiting while the screen opens.
		synchronized (StubServer.class) {
			open("a1.mp4");
			assertEquals(View.VISIBLE, a.findViewById(R.id.img).getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(R.id.pg).getVisibility());
			// There is no video path yet, because the download cannot be answered while the lock
			// is held.
			assertNull(video().getVideoPath());
			// Away for a moment while it downloads.
			controller.pause().stop();
		}
		// After the lock is released the screen comes back, and the download started before the
		// stop must still reach the VideoView.
		controller.restart().resume();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return video().getVideoPath() != null
						&& ((ImageView) a.findViewById(R.id.img)).getDrawable() != null;
			}
		});
		// The path given to the VideoView points at a local file holding exactly the served bytes.
		assertArrayEquals(bytes, Files.readAllBytes(new File(video().getVideoPath()).toPath()));
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertEquals(View.GONE, a.findViewById(R.id.img).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.pg).getVisibility());

		tap();
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		tap();
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

		// The dark band above the video closes the player.
		a.findViewById(R.id.tNul).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutTheVideoThePictureStays() throws Exception {
		open("missing.mp4");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.findViewById(R.id.img)).getDrawable() != null;
			}
		});
		// The download fails at once (404); nothing replaces the picture.
		Thread.sleep(500);
		// The fixed wait followed by an idle gives the failed reply time to arrive, so the views
		// are checked after it rather than before.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(video().getVideoPath());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pg).getVisibility());
	}
}
