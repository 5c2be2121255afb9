/*
 * Drives the course comments screen under Robolectric against StubServer data. open builds the
 * activity with the intent extras it reads and polls until the list shows the expected number of
 * rows. texts renders every row of the wrapped adapter and reads one view's text from each. The
 * static helpers take any Activity so KeChengPingLunActivity2Test can reuse them with the same
 * view ids. The tests cover posting, replying, paging and the likes tab, reading what the screen
 * sent back from StubServer's rows.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.server.StubServer;
import com.galtenor.coach.view.TaskCommonListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Course comments (course c1 of coach m1): the comments tab and the likes tab. */
public class KeChengPingLunActivityTest extends AppTestCase {

	@Before
	public void signIn() {
		// Calls the static overload below with m1; the instance method only serves as the JUnit
		// setup hook.
		signIn("m1");
	}

	public static void signIn(String memberId) {
		// Resets the server rows first, so the member parsed next and every count asserted later
		// start from what reset restores.
		StubServer.reset();
		// Parses the member's JSON into a Member, hands it to the UserInfo singleton and then
		// marks it logged in.
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member(memberId), Member.class));
		UserInfo.getUserInfo().setLogin(true);
	}

	/** Opens the screen with the extras it reads and waits for the first page of comments. */
	static <T extends Activity> T open(Class<T> screen, int rows) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		i.putExtra("circleId", "c1");
		i.putExtra("memberId", "m1");
		// The extra is only a first value: the paging test passes 3 here yet reads 16 on tab11, so
		// the shown count follows the server's reply.
		i.putExtra("commentCount", "3");
		i.putExtra("favourCount", "2");
		// setup() drives create, start and resume and makes the activity visible before the wait
		// begins.
		T a = Robolectric.buildActivity(screen, i).setup().get();
		// Only rows that contain a comment content view are counted, so the wait tracks comment
		// rows.
		waitRows(a, R.id.item_course_comment_content, rows);
		return a;
	}

	/** The list of the screen (of its shown tab). */
	static ListView list(Activity a) {
		// The id names a TaskCommonListView wrapper; its inner ListView carries header views,
		// which is why texts unwraps a HeaderViewListAdapter.
		return ((TaskCommonListView<?>) a.findViewById(R.id.listView)).getListView();
	}

	/** The texts that one view of each row of the list shows. */
	public static List<String> texts(Activity a, int textId) {
		ListView lv = list(a);
		// Reading through the wrapped adapter skips header and footer rows, and getView(i, null,
		// lv) inflates each row afresh, so the texts come from the data rather than from recycled
		// views.
		HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < ad.getWrappedAdapter().getCount(); i++) {
			TextView tv = (TextView) ad.getWrappedAdapter().getView(i, null, lv).findViewById(textId);
			// Rows without that view are skipped, so reading likes rows with a comment id yields
			// fewer entries.
			if (tv != null)
				texts.add(tv.getText().toString());
		}
		return texts;
	}

	/** Lets the app run until the list shows n rows. */
	public static void waitRows(final Activity a, final int textId, final int n) throws Exception {
		// The condition is an exact count, so a list that grows past n never satisfies the wait.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(a, textId).size() == n;
			}
		});
	}

	/** Pulls the list up from its end, as a user asks for the next page (the release calls this). */
	@SuppressWarnings("unchecked")
	public static void pullUp(Activity a) throws Exception {
		// Reads the private mOnRefreshListener by reflection and calls onRefresh directly, which
		// skips the touch handling and runs whatever listener the screen registered on
		// pull_refresh_list.
		PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) a.findViewById(R.id.pull_refresh_list);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(ptr)).onRefresh(ptr);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The newest comment the server stand-in holds. */
	static JsonObject lastComment() {
		List<JsonObject> rows = StubServer.rows("comments");
		// Takes the last element, so this relies on new comments being appended at the end; an
		// empty list would throw here.
		return rows.get(rows.size() - 1);
	}

	/** An empty comment only toasts; a typed one is saved, counted and listed first. */
	static void postComment(Activity a) throws Exception {
		// Tapping send with the box empty must add no row: the comments table still holds the five
		// rows it had after reset, while only three of them are shown for c1.
		a.findViewById(R.id.tv_huifu).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(5, StubServer.rows("comments").size());
		((EditText) a.findViewById(R.id.et_huifu)).setText("讲得很细");
		a.findViewById(R.id.tv_huifu).performClick();
		// After the send the list must reach four rows with the new comment first, the tab count
		// must go from 3 to 4, and the input box must be cleared.
		waitRows(a, R.id.item_course_comment_content, 4);
		assertEquals("讲得很细", texts(a, R.id.item_course_comment_content).get(0));
		assertEquals("4", text(a, R.id.tab11));
		assertEquals("", text(a, R.id.et_huifu));
		// Checks the stored fields in one string: the content, m1 as both commenter and owner,
		// course c1, and commentType 0 (a reply stores 1, as replyThroughTheAdapter shows).
		JsonObject c = lastComment();
		assertEquals("[讲得很细, m1, m1, c1, 0]", "[" + c.get("content").getAsString() + ", "
				+ c.get("memberCommentId").getAsString() + ", " + c.get("belongMemberId").getAsString() + ", "
				+ c.get("belongId").getAsString() + ", " + c.get("commentType").getAsInt() + "]");
	}

	/** Switches to the likes tab: who liked course c1, newest first. */
	static void likesTab(Activity a) throws Exception {
		// tab22 shows the favourCount extra before the tab is opened; tapping tab222 loads the
		// likes, whose rows carry item_course_zan_nick.
		assertEquals("赞 :2", text(a, R.id.tab22));
		a.findViewById(R.id.tab222).performClick();
		waitRows(a, R.id.item_course_zan_nick, 2);
		assertEquals("[小美, 小张]", texts(a, R.id.item_course_zan_nick).toString());
	}

	@Test
	public void commentsPostAndLikes() throws Exception {
		KeChengPingLunActivity a = open(KeChengPingLunActivity.class, 3);
		// The first page lists c1's three comments in the order the server returns them.
		assertEquals("[小美, 李教练, 小张]", texts(a, R.id.item_course_comment_nick).toString());
		assertEquals("3", text(a, R.id.tab11));
		postComment(a);
		likesTab(a);
	}

	@Test
	public void likesTabBeforeTheCommentsArrive() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KeChengPingLunActivity.class);
		i.putExtra("circleId", "c1").putExtra("memberId", "m1").putExtra("commentCount", "0");
		final KeChengPingLunActivity a;
		// Holding the StubServer class lock while building the activity and switching tabs keeps
		// the requests unanswered, so the likes tab is already open when the comments reply
		// arrives.
		synchronized (StubServer.class) {
			a = Robolectric.buildActivity(KeChengPingLunActivity.class, i.putExtra("favourCount", "2")).setup().get();
			a.findViewById(R.id.tab222).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the lock is released both replies land: the likes list fills, and tab11 moves from
		// the passed 0 to the server's 3 even though the comments tab is hidden.
		waitRows(a, R.id.item_course_zan_nick, 2);
		idleUntil(() -> "3".equals(text(a, R.id.tab11)));
	}

	@Test
	public void replyThroughTheAdapter() throws Exception {
		KeChengPingLunActivity a = open(KeChengPingLunActivity.class, 3);
		// Row 0 is rendered on its own and its reply button is clicked, which opens an AlertDialog
		// whose view is the EditText for the reply.
		ListView lv = list(a);
		((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv).findViewById(R.id.item_course_comment_reply).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("谢谢支持");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitRows(a, R.id.item_course_comment_content, 4);
		// A reply to t2's comment, shown as such, and the count goes up.
		assertEquals("回复 小美：谢谢支持", texts(a, R.id.item_course_comment_content).get(0));
		assertEquals("4", text(a, R.id.tab11));
		JsonObject c = lastComment();
		// A reply is stored with commentType 1, with the replied-to comment's author t2 as
		// belongMemberId, and stays on course c1.
		assertEquals(1, c.get("commentType").getAsInt());
		assertEquals("t2", c.get("belongMemberId").getAsString());
		assertEquals("c1", c.get("belongId").getAsString());
	}

	@Test
	public void pullLoadsTheNextPageThenNoMore() throws Exception {
		// Appends 11 copies of the last row and then moves every row onto c1, so 5 + 11 = 16
		// comments belong to the course.
		for (int i = 0; i < 11; i++)
			StubServer.db.getAsJsonArray("comments").add(lastComment().deepCopy());
		for (JsonObject c : StubServer.rows("comments"))
			c.addProperty("belongId", "c1");
		// The first page shows 10 of the 16 rows, so the remaining 6 need exactly one pull.
		KeChengPingLunActivity a = open(KeChengPingLunActivity.class, 10);
		assertEquals("16", text(a, R.id.tab11));
		// One pull loads rows 11 to 16.
		pullUp(a);
		waitRows(a, R.id.item_course_comment_content, 16);
		// A second pull finds nothing more, only shows the no-more toast, and leaves the row count
		// at 16.
		pullUp(a);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(16, texts(a, R.id.item_course_comment_content).size());
	}
}
