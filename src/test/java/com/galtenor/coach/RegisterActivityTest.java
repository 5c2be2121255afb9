/*
 * Robolectric tests of RegisterActivity that run against StubServer. Before each test, open()
 * resets the server data and builds a fresh screen. submit fills the phone and password fields and
 * taps the button, and codeSentTo checks the server's codes table for a row with that mobile. The
 * tests cover a code that was sent and the screen that follows, three kinds of refusal, and the
 * password eye toggle and the protocol link.
 */
package com.galtenor.coach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import com.galtenor.coach.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class RegisterActivityTest extends AppTestCase {

	private RegisterActivity a;

	@Before
	public void open() {
		StubServer.reset();
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/** Fills the form and taps "get the code". */
	private void submit(String mobile, String password) {
		// The last toast is cleared, so a toast read afterwards can only come from this submit.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.register_phone)).setText(mobile);
		((EditText) a.findViewById(R.id.register_password)).setText(password);
		a.findViewById(R.id.registerone).performClick();
	}

	private static boolean codeSentTo(String mobile) {
		// A null result means that no code row exists for that mobile.
		return StubServer.find("codes", "mobile", mobile) != null;
	}

	@Test
	public void sendsCodeAndOpensValidation() throws Exception {
		submit("13700000009", "abcd1234");
		Intent i = nextStarted(a);
		assertEquals(RegisterValidateActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("13700000009", i.getStringExtra("mobile"));
		// The toast is read only after nextStarted has idled the looper, so the success toast has
		// already been posted.
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(codeSentTo("13700000009"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusesBadMobileShortPasswordOrRegisteredMobile() throws Exception {
		// A 10-digit mobile is refused on the device with a toast.
		submit("1370000000", "abcd1234");
		assertEquals("电话号码必须是11位，且必须全是数字", ShadowToast.getTextOfLatestToast());
		// A 7-character password is refused next, one character under the 8-character minimum.
		submit("13700000009", "abcd123");
		assertEquals("密码由字母和数字组成，且长度不能少于8位！", ShadowToast.getTextOfLatestToast());
		// Neither refusal on the device reached the server, so no code was stored.
		assertFalse(codeSentTo("13700000009"));

		// The server refuses a registered mobile.
		submit("13800000001", "abcd1234");
		// The server's refusal arrives asynchronously, so the test waits until some toast appears
		// before reading it.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		// After the refusal no screen is opened and the activity stays open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void eyeTogglesPasswordAndProtocolOpens() throws Exception {
		EditText password = (EditText) a.findViewById(R.id.register_password);
		ImageView eye = (ImageView) a.findViewById(R.id.seed);
		// Masking with TYPE_MASK_VARIATION isolates the variation bits; the field starts visible.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
		// The first tap hides the text and shows the gray eye, and the second tap shows the text
		// again with the green eye.
		eye.performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertEquals(R.drawable.eye_gray_icon, shadowOf(eye.getDrawable()).getCreatedFromResId());
		eye.performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertEquals(R.drawable.eye_green_icon, shadowOf(eye.getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.text_protocol).performClick();
		assertEquals(ProtocolActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
