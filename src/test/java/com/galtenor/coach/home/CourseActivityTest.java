/*
 * Checks the course list screen: paging by pulling up, the no-more toast, filtering by equipment
 * type, and recovery after a failed load. setUp signs in as m1 from the stub server's member
 * record and builds CourseActivity. rows then idles until the list holds the wanted number of
 * courses and reads their names through texts. pullUp triggers a load the way a released upward
 * pull would, by marking the view refreshing and calling its listener directly.
 */
package com.galtenor.coach.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

public class CourseActivityTest extends AppTestCase {

	private CourseActivity a;
	private PullToRefreshListView ptr;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		// The signed-in member is built from the stub server's own m1 record, so the app and the
		// server agree on who is logged in.
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member("m1"), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		a = Robolectric.buildActivity(CourseActivity.class, new Intent()).setup().get();
		ptr = (PullToRefreshListView) a.findViewById(R.id.listView);
	}

	/** The texts of the views with this id in the rows of a list (its header rows have none). */
	static String texts(AbsListView list, int id) {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty string instead of failing, and rows without the view,
		// such as headers, are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(id) != null)
				s.append(s.length() > 0 ? "," : "").append(((TextView) row.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Pulls the list up: marks it refreshing and calls its listener, as releasing a pull does. */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshListView view) {
		// The listener is read by reflection from mOnRefreshListener so the test can call it
		// directly instead of simulating the touch gesture.
		view.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener<ListView>) ReflectionHelpers.getField(view, "mOnRefreshListener"))
				.onRefresh(view);
	}

	/** Waits until the course list shows this many rows (and the loading dialog and spinner are done). */
	private String rows(final int count) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes two header rows, so rows(10) waits for 12; it also
				// waits until popView, the filter popup, exists.
				return ptr.getRefreshableView().getAdapter().getCount() == count + 2 && !ptr.isRefreshing()
						&& a.popView != null;
			}
		});
		return texts(ptr.getRefreshableView(), R.id.item_card_name);
	}

	private static final String PAGE1 = "胸背力量训练,新手燃脂7天,HIIT燃脂,办公室拉伸,引体向上进阶,拳击体能,哑铃全身训练,杠铃入门,臀腿塑形,核心稳定";

	@Test
	public void pagesByPullingUpUntilNoMoreAndOpensCourse() throws Exception {
		assertEquals(PAGE1, rows(10));
		// The second page adds a single course, and a pull that still finds data shows no toast.
		pullUp(ptr);
		assertEquals(PAGE1 + ",晨间瑜伽", rows(11));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Past the last page the list stays at 11 rows, and the no-more toast is shown exactly
		// once, even on a further pull.
		pullUp(ptr);
		rows(11);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		pullUp(ptr);
		rows(11);
		assertEquals(1, ShadowToast.shownToastCount());

		ptr.getRefreshableView().performItemClick(null, 11, 11);
		Intent open = nextStarted(a);
		assertEquals(CourseDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("c4", open.getStringExtra("courseId"));
	}

	@Test
	public void pullAfterAFailedReloadStartsAtTheFirstPage() throws Exception {
		rows(10);
		// Removing the table makes the next load fail; it is put back afterwards so that later
		// loads succeed.
		JsonElement courses = StubServer.db.remove("courses");
		a.findViewById(R.id.chois1).performClick();
		((ListView) a.popView.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		idleUntil(() -> a.getString(R.string.tips_load_error).equals(ShadowToast.getTextOfLatestToast()));
		StubServer.db.add("courses", courses);
		// This first pull after the failed load fetches page one again, so only the second pull
		// brings the eleventh course.
		pullUp(ptr);
		idleUntil(() -> !ptr.isRefreshing());
		pullUp(ptr);
		assertEquals(PAGE1 + ",晨间瑜伽", rows(11));
	}

	@Test
	public void filtersByMachineTypeWithAllTypesFirst() throws Exception {
		rows(10);
		a.findViewById(R.id.chois1).performClick();
		ListView types = (ListView) a.popView.findViewById(R.id.listView);
		assertEquals("全部类型,徒手,哑铃,杠铃,综合器械", texts(types, R.id.item_qixie2_text));

		// Position 2 of the type list is the dumbbell type, because the first row is all types.
		types.performItemClick(null, 2, 2);
		assertEquals("哑铃", ((TextView) a.findViewById(R.id.qixie1)).getText().toString());
		assertEquals("胸背力量训练,哑铃全身训练", rows(2));
		pullUp(ptr);
		// A filtered result shorter than a page means the very next pull already gets the no-more
		// toast.
		rows(2);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.chois1).performClick();
		((ListView) a.popView.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		assertEquals("全部类型", ((TextView) a.findViewById(R.id.qixie1)).getText().toString());
		// Choosing all types again restores the full first page.
		assertEquals(PAGE1, rows(10));
	}
}
