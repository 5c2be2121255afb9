/*
 * Checks PingLunActivity's two comment tabs. m1 has three comments on the first tab and two on
 * tab222. m2 has none on either tab, so each tab must show dongtai_nodata and hide the list.
 * waitRows and texts come from KeChengPingLunActivityTest.
 */
package com.galtenor.coach.msg;

import static com.galtenor.coach.home.KeChengPingLunActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Comments to the coach and the coach's own, as two tabs. */
public class PingLunActivityTest extends AppTestCase {

	@Test
	public void receivedAndOwnComments() throws Exception {
		signIn("m1");
		PingLunActivity a = Robolectric.buildActivity(PingLunActivity.class).setup().get();
		waitRows(a, R.id.item_msg_comment_content, 3);
		assertEquals("[哑铃重量怎么选？, 动作讲解很清楚, 第一天就出了好多汗]", texts(a, R.id.item_msg_comment_content).toString());
		// The second tab loads into the same list, so the row count drops from 3 to 2.
		a.findViewById(R.id.tab222).performClick();
		waitRows(a, R.id.item_msg_comment_content, 2);
		assertEquals("[很适合早上练, 坚持下去，效果会很明显]", texts(a, R.id.item_msg_comment_content).toString());
	}

	@Test
	public void noCommentsShowTheEmptyText() throws Exception {
		signIn("m2");
		final PingLunActivity a = Robolectric.buildActivity(PingLunActivity.class).setup().get();
		// Both tabs are clicked, including the one already open, so each empty reply is checked.
		for (int tab : new int[] { R.id.tab111, R.id.tab222 }) {
			a.findViewById(tab).performClick();
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return a.findViewById(R.id.dongtai_nodata).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
		}
	}
}
