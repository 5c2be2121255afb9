/*
 * Runs the shared comment-posting and likes checks from KeChengPingLunActivityTest against
 * KeChengPingLunActivity2, after signing in m1 through the same static helper.
 */
package com.galtenor.coach.home;

import static com.galtenor.coach.home.KeChengPingLunActivityTest.*;
import static org.junit.Assert.*;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;

import org.junit.Before;
import org.junit.Test;

/** The second course comments screen (KeChengPingLunFragment2 in its comments tab). */
public class KeChengPingLunActivity2Test extends AppTestCase {

	@Before
	public void signInM1() {
		signIn("m1");
	}

	@Test
	public void commentsPostAndLikes() throws Exception {
		// Waits for the first page of comments to show three rows before checking the comment
		// count on tab11.
		KeChengPingLunActivity2 a = open(KeChengPingLunActivity2.class, 3);
		assertEquals("3", text(a, R.id.tab11));
		postComment(a);
		likesTab(a);
	}
}
