/*
 * Exercises TaskCommonListView and TaskCommonListView2 directly in a bare Activity, against the
 * likes endpoint with pages of two. pullUp fakes a drag on pull_refresh_list to request the next
 * page, and settle advances the main looper between steps. Each test follows one load path: pages
 * arriving and then the no-more toast, an error reaching the Handler, rows appended through Inner,
 * and the reload row shown after a failed request.
 */
package com.galtenor.coach.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.entity.FavourInfo;
import com.galtenor.coach.entity.FavourPager;
import com.galtenor.coach.entity.TaskResult;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Paged loading of the likes the coach m1 received (three, newest first), two to a page. */
public class ListViewsTest extends AppTestCase {
	/**
	 * The error tests replace favourPager with a name that has no route.
	 */
	private static final String URL = "http://www.trainerhub.example/api/restful/news/favourPager";
	/**
	 * Gson type used to parse each reply into TaskResult<FavourPager>.
	 */
	private static final Type TYPE = new TypeToken<TaskResult<FavourPager>>() {}.getType();
	private Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void settle() {
		// Advances main-looper time by 500 ms so posted layout and scroll steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Lays the list out, drags it up from its end and lets go. */
	private static void pullUp(View list) {
		settle();
		View ptr = list.findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		// The two small moves start the drag; the jump to y 0 pulls far enough up for the list to
		// ask for its next page.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 370 },
				{ MotionEvent.ACTION_MOVE, 360 }, { MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_UP, 0 } })
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		settle();
	}

	private static JSONObject likesOf(String memberId) throws JSONException {
		// Request body with the same keys that list2 adds through buildParams.
		return new JSONObject().put("memberId", memberId).put("favourType", 1);
	}

	@Test
	public void listLoadsPageByPageThenSaysNoMore() throws Exception {
		final TaskCommonListView<FavourPager> list = new TaskCommonListView<FavourPager>(act);
		final List<String> pages = new ArrayList<String>();
		list.setPageIndex("pageIndex", 1);
		// With page size 2, the three likes come as a page of 2 and then a page of 1.
		list.setPageSize("pageSize", 2);
		list.setType(TYPE);
		list.setListViewDataConstructor((ajaxId, body, isRefresh) -> {
			// Handing pageCount back lets the third pull end in the no-more toast instead of
			// another request.
			list.setPageCount(body.pageCount);
			pages.add(isRefresh + ":" + body.datas.size());
		});
		list.ajaxPost(0, URL, likesOf("m1"));
		act.setContentView(list);
		list.start();
		idleUntil(() -> pages.size() == 1);
		pullUp(list);
		idleUntil(() -> pages.size() == 2);
		// The first load is a refresh with 2 rows; the pull-up is not a refresh and brings the
		// last row.
		assertEquals("[true:2, false:1]", pages.toString());
		pullUp(list);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// No third page was requested.
		assertEquals(2, pages.size());
		list.setListViewMode(Mode.BOTH);
		assertEquals(Mode.BOTH, ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getMode());
	}

	@Test
	public void listErrorGoesToTheHandler() throws Exception {
		TaskCommonListView<FavourPager> list = new TaskCommonListView<FavourPager>(act);
		final List<Object> errors = new ArrayList<Object>();
		// what and obj are joined into one string, so the assertion checks both.
		list.setHandler(new Handler(msg -> errors.add(msg.what + ":" + msg.obj)));
		list.setType(TYPE);
		list.ajaxPost(0, URL.replace("favourPager", "noSuchPager"), likesOf("m1"));
		list.start();
		idleUntil(() -> !errors.isEmpty());
		assertEquals("16:02", errors.get(0));
		// The spinner stops, so the list can be pulled again.
		assertFalse(((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).isRefreshing());
	}

	/** A TaskCommonListView2 over the likes m1 received, adding them to rows. */
	private TaskCommonListView2<FavourPager, FavourInfo> list2(String url, ArrayList<FavourInfo> rows) {
		TaskCommonListView2<FavourPager, FavourInfo> list = new TaskCommonListView2<FavourPager, FavourInfo>(act);
		list.buildTagAndURL(0, url).buildType(TYPE).buildParams("memberId", "m1").buildParams("favourType", 1)
				.buildParams("pageSize", 2)
				.buildAdapter(new ArrayAdapter<FavourInfo>(act, android.R.layout.simple_list_item_1, rows), rows)
				.buildInner(new TaskCommonListView2.Inner<FavourPager, FavourInfo>() {
					public ArrayList<FavourInfo> getDatas(TaskResult<FavourPager> result) {
						// Returns null when the reply has no body.
						return result.body == null ? null : result.body.datas;
					}

					public int getPageCount(TaskResult<FavourPager> result) {
						return result.body.pageCount;
					}

					public void updatePageIndex(JSONObject object, int pageIndex) throws JSONException {
						// The list writes the page it wants into the request body under pageIndex.
						object.put("pageIndex", pageIndex);
					}
				});
		act.setContentView(list);
		return list;
	}

	@Test
	public void list2AppendsPagesThenSaysNoMore() throws Exception {
		final ArrayList<FavourInfo> rows = new ArrayList<FavourInfo>();
		TaskCommonListView2<FavourPager, FavourInfo> list = list2(URL, rows);
		list.loadData(true);
		// The first load fills 2 rows, and the pull-up appends the third.
		idleUntil(() -> rows.size() == 2);
		pullUp(list);
		idleUntil(() -> rows.size() == 3);
		// Row 2 is the oldest like, last in newest-first order.
		assertEquals("小张", rows.get(2).nick);
		pullUp(list);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows.size());
		// Reloading from page 1 lays out the emptied list until the rows come back.
		list.loadData(true);
		ReflectionHelpers.callInstanceMethod(
				((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView(), "layoutChildren");
		// A refresh starts again from page 1 and clears the rows, so the count returns to 2 rather
		// than 5.
		idleUntil(() -> rows.size() == 2);
	}

	@Test
	public void list2ShowsTheReloadRowOnErrorAndReloadsOnTap() throws Exception {
		final ArrayList<FavourInfo> rows = new ArrayList<FavourInfo>();
		TaskCommonListView2<FavourPager, FavourInfo> list = list2(URL.replace("favourPager", "noSuchPager"), rows);
		list.loadData(true);
		// tv_load is the reload row shown in place of the list when a load fails.
		final View reload = list.findViewById(R.id.tv_load);
		idleUntil(() -> reload.isShown());
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
		assertFalse(list.findViewById(R.id.pull_refresh_list).isShown());
		// Pointing the list back at the working endpoint before the tap lets the reload succeed.
		list.buildTagAndURL(0, URL);
		reload.performClick();
		idleUntil(() -> rows.size() == 2);
		assertFalse(reload.isShown());
		assertTrue(list.findViewById(R.id.pull_refresh_list).isShown());
	}
}

