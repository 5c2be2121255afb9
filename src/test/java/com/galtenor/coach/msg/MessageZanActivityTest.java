/*
 * Checks MessageZanActivity's list of likes received by m1, who is signed in before each test. One
 * test covers paging: more rows are added after a pull-up. The other covers a timeout, which shows
 * a reload row whose tap fetches the likes again. Rows are read through the waitRows and texts
 * helpers from KeChengPingLunActivityTest.
 */
package com.galtenor.coach.msg;

import static com.galtenor.coach.home.KeChengPingLunActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.server.StubServer;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The likes the signed-in coach m1 received. */
public class MessageZanActivityTest extends AppTestCase {

	@Before
	public void signInM1() {
		signIn("m1");
	}

	@Test
	public void likesArePaged() throws Exception {
		// Ten copies credited to t4 make 13 likes: 10 on the first page, and the original 3 after
		// the pull-up.
		for (int i = 0; i < 10; i++) {
			JsonObject f = StubServer.rows("favours").get(0).deepCopy();
			f.addProperty("memberId", "t4");
			StubServer.db.getAsJsonArray("favours").add(f);
		}
		MessageZanActivity a = Robolectric.buildActivity(MessageZanActivity.class).setup().get();
		waitRows(a, R.id.item_msg_zan_nick, 10);
		assertEquals("小雨", texts(a, R.id.item_msg_zan_nick).get(0));
		pullUp(a);
		waitRows(a, R.id.item_msg_zan_nick, 13);
		assertEquals("[大刘, 小美, 小张]", texts(a, R.id.item_msg_zan_nick).subList(10, 13).toString());
	}

	@Test
	public void timeoutShowsTheReloadRow() throws Exception {
		// The shared client is a static field of HttpUtil, reached by reflection to shorten its
		// timeout to one second.
		Field c = HttpUtil.class.getDeclaredField("client");
		c.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) c.get(null);
		client.setTimeout(1000);
		final MessageZanActivity a;
		try {
			// The stand-in answers one request at a time, under its class lock: while the test
			// holds that, the request gets no answer in time.
			synchronized (StubServer.class) {
				a = Robolectric.buildActivity(MessageZanActivity.class).setup().get();
				idleUntil(new Callable<Boolean>() {
					public Boolean call() {
						return a.findViewById(R.id.reset_ll).getVisibility() == View.VISIBLE;
					}
				});
			}
		} finally {
			// Restored in finally so later tests using the shared client get the longer timeout
			// again.
			client.setTimeout(10000);
		}
		// No rows after the timeout; the reload tap then fetches all three likes and hides the
		// reload row.
		assertEquals(0, texts(a, R.id.item_msg_zan_nick).size());
		a.findViewById(R.id.reset_load).performClick();
		waitRows(a, R.id.item_msg_zan_nick, 3);
		assertEquals(View.GONE, a.findViewById(R.id.reset_ll).getVisibility());
	}
}
