/*
 * Tests the action search screen. setUp signs in as m1 without a chat connection, builds the
 * screen, and waits for the prompt grid. search types a name and taps search, rows waits for the
 * list to settle, and tap ticks or unticks a row. pullUp, borrowed from CourseActivityTest, loads
 * the next page. returned checks that the screen finished with code 1000 and lists the chosen
 * action ids.
 */
package com.galtenor.coach.home;

import static com.galtenor.coach.home.CourseActivityTest.pullUp;
import static com.galtenor.coach.home.CourseActivityTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Actionlist;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class ActionChoiceActivity2Test extends AppTestCase {

	private ActionChoiceActivity2 a;
	private PullToRefreshListView ptr;
	private ListView list;
	private GridView prompts;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member("m1"), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		a = Robolectric.buildActivity(ActionChoiceActivity2.class, new Intent()).setup().get();
		ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		list = ptr.getRefreshableView();
		prompts = (GridView) a.findViewById(R.id.gridView);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prompts.getAdapter() != null;
			}
		});
		assertEquals("俯卧撑,深蹲,平板支撑,卷腹,哑铃", texts(prompts, R.id.item_prompt_text));
	}

	private void search(String name) {
		((EditText) a.findViewById(R.id.searchEdit)).setText(name);
		a.findViewById(R.id.search).performClick();
	}

	/** Waits until the list shows this many actions and is no longer refreshing; returns their names. */
	private String rows(final int count) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter counts two rows beyond the actions, so 10 actions show as 12;
				// waiting for refreshing to end avoids reading mid-load.
				return list.getAdapter().getCount() == count + 2 && !ptr.isRefreshing();
			}
		});
		return texts(list, R.id.item_action_name);
	}

	private void noMore() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the action shown in this row (1 for the first: the list's own header comes first). */
	private void tap(int row) {
		// The view argument is null; the position and the id are the same row.
		list.performItemClick(null, row, row);
	}

	@SuppressWarnings("unchecked")
	private String returned() {
		assertTrue(a.isFinishing());
		assertEquals(1000, shadowOf(a).getResultCode());
		StringBuilder s = new StringBuilder();
		// The data extra is a serializable list of actions, and their ids are joined with commas.
		for (Actionlist item : (List<Actionlist>) shadowOf(a).getResultIntent().getSerializableExtra("data"))
			s.append(s.length() > 0 ? "," : "").append(item.actionId);
		return s.toString();
	}

	@Test
	public void pagesAllActionsAndReturnsTheChosen() throws Exception {
		// An empty search lists every action, ten to a page.
		search("");
		assertEquals("俯卧撑,宽距俯卧撑,哑铃卧推,引体向上,哑铃划船,深蹲,杠铃深蹲,箭步蹲,平板支撑,卷腹", rows(10));
		pullUp(ptr);
		// The second page adds the last two actions, and no toast appears yet.
		assertTrue(rows(12).endsWith(",卷腹,开合跳,高抬腿"));
		assertNull(ShadowToast.getTextOfLatestToast());
		pullUp(ptr);
		noMore();

		// Row 1 ticks a1, row 12 ticks the last listed action, and row 3 is ticked then unticked,
		// leaving a1 and a12.
		tap(1);
		tap(12);
		tap(3);
		tap(3);
		TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_action_name);
		// A chosen row draws its name in white.
		assertEquals(a.getResources().getColor(R.color.white), first.getCurrentTextColor());
		a.findViewById(R.id.headRight).performClick();
		assertEquals("a1,a12", returned());
	}

	@Test
	public void shortResultHasNoMoreAndChoicesOutliveAPromptSearch() throws Exception {
		search("俯卧撑");
		assertEquals("俯卧撑,宽距俯卧撑", rows(2));
		pullUp(ptr);
		noMore();
		a.findViewById(R.id.headRight).performClick();
		// With nothing chosen, the toast shows and the screen stays open.
		assertEquals("请选动作", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		tap(1);
		// Prompt 1 is 深蹲; its search leaves the edit text as it was.
		prompts.performItemClick(null, 1, 1);
		assertEquals("深蹲,杠铃深蹲", rows(2));
		assertEquals("俯卧撑", ((EditText) a.findViewById(R.id.searchEdit)).getText().toString());
		// Row 2 ticks 杠铃深蹲.
		tap(2);
		// Ticking and unticking row 1 here leaves the first search's choice alone.
		tap(1);
		tap(1);
		// The same search again shows its chosen action as chosen; unticking it drops it.
		search("俯卧撑");
		assertEquals("俯卧撑,宽距俯卧撑", rows(2));
		TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_action_name);
		assertEquals(a.getResources().getColor(R.color.white), first.getCurrentTextColor());
		tap(1);
		a.findViewById(R.id.headRight).performClick();
		// The first search's 俯卧撑 was unticked just above, so only 杠铃深蹲, a7, remains chosen.
		assertEquals("a7", returned());
	}
}
