/*
 * Opens ProtocolActivity and checks its title. It then polls until the terms text has been filled
 * in, and checks that the text holds the expected sentence and contains no literal <p> tag.
 */
package com.galtenor.coach;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class ProtocolActivityTest extends AppTestCase {

	@Test
	public void showsTheTerms() throws Exception {
		ProtocolActivity a = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		assertEquals("使用条款和隐私政策", ((TextView) a.findViewById(R.id.headMiddle)).getText().toString());
		final TextView content = (TextView) a.findViewById(R.id.content);
		// The content arrives after startup, so the test polls for it rather than reading it at
		// once.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return content.getText().length() > 0;
			}
		});
		String text = content.getText().toString();
		assertTrue(text, text.contains("欢迎使用本应用。注册即表示您同意遵守本条款。"));
		assertFalse(text, text.contains("<p>"));
	}
}
