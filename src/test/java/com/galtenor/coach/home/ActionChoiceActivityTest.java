/*
 * Tests the two-level action chooser. setUp opens it on label s11 with the series list parsed from
 * the stub database. shows polls until the action list reads as expected and returns the part
 * names from the grid. chooser taps a level button and returns the list of the dialog it opens.
 * returned reads the action ids from the result, which only exist after headRight has finished the
 * screen.
 */
package com.galtenor.coach.home;

import static com.galtenor.coach.home.CourseActivityTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Actionlist;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.SeriesLabelList;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ActionChoiceActivityTest extends AppTestCase {

	private ActionChoiceActivity a;
	private ListView actions;
	private GridView parts;

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		// A loading dialog left open elsewhere would keep the choosers shut.
		DialogView.dismiss();
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member("m1"), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		// The TypeToken supplies the generic list type that Gson needs to build SeriesLabelList
		// items.
		ArrayList<SeriesLabelList> series = new Gson().fromJson(StubServer.db.get("series"),
				new TypeToken<ArrayList<SeriesLabelList>>() {
				}.getType());
		Intent intent = new Intent().putExtra("labelId", "s11").putExtra("labelName", "上肢力量")
				.putExtra("seriesList", series);
		a = Robolectric.buildActivity(ActionChoiceActivity.class, intent).setup().get();
		actions = (ListView) a.findViewById(R.id.commonListView);
		parts = (GridView) a.findViewById(R.id.grid);
	}

	/** Waits until the action list shows these names and returns the part names. */
	private String shows(final String names) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(actions, R.id.actionName).equals(names);
			}
		});
		return texts(parts, R.id.item_part_text);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a chooser and returns its list. */
	private ListView chooser(int id) {
		a.findViewById(id).performClick();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
	}

	@SuppressWarnings("unchecked")
	private String returned() {
		assertTrue(a.isFinishing());
		StringBuilder s = new StringBuilder();
		List<Actionlist> data = (List<Actionlist>) shadowOf(a).getResultIntent().getSerializableExtra("data");
		for (Actionlist item : data)
			s.append(s.length() > 0 ? "," : "").append(item.actionId);
		return s.toString();
	}

	@Test
	public void choosesActionsAcrossPartsAndAttributes() throws Exception {
		assertEquals("上肢力量", text(R.id.first_level_text));
		assertEquals("胸部,背部", shows("俯卧撑,宽距俯卧撑,哑铃卧推"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.second_level_choice).getVisibility());
		assertEquals("全部", text(R.id.second_level_text));
		// Ticks the first action, a1.
		actions.performItemClick(null, 0, 0);

		// Measuring and laying out the window at 720 by 1280 gives the grid child views to click
		// and to read colours from.
		a.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		a.getWindow().getDecorView().layout(0, 0, 720, 1280);
		// Selecting part 1 turns its text red and the other part's text gray, and the actions
		// narrow to that part.
		parts.performItemClick(parts.getChildAt(1), 1, 1);
		assertEquals(Color.RED, ((TextView) parts.getChildAt(1).findViewById(R.id.item_part_text)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) parts.getChildAt(0).findViewById(R.id.item_part_text)).getCurrentTextColor());
		shows("引体向上,哑铃划船");

		ListView attrs = chooser(R.id.second_level_choice);
		assertEquals("全部,自重,负重", texts(attrs, R.id.item_series_text));
		// Item 2, 负重, filters the list to a single action.
		attrs.performItemClick(null, 2, 2);
		assertEquals("负重", text(R.id.second_level_text));
		shows("哑铃划船");
		// Ticks 哑铃划船, a5, then item 0, 全部, restores the full list.
		actions.performItemClick(null, 0, 0);
		chooser(R.id.second_level_choice).performItemClick(null, 0, 0);
		shows("引体向上,哑铃划船");

		a.findViewById(R.id.headRight).performClick();
		// The result code is RESULT_CANCELED even though the intent carries data.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		String chosen = returned();
		// The chosen ids may come back in either order.
		assertTrue(chosen, chosen.equals("a1,a5") || chosen.equals("a5,a1"));
	}

	@Test
	public void anotherSeriesDropsChoicesAndNoneChosenShowsToast() throws Exception {
		shows("俯卧撑,宽距俯卧撑,哑铃卧推");
		// Ticks row 1 and ticks then unticks row 2, leaving one choice.
		actions.performItemClick(null, 1, 1);
		actions.performItemClick(null, 2, 2);
		actions.performItemClick(null, 2, 2);

		ListView series = chooser(R.id.first_level_choice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("力量训练,上肢力量,下肢力量,有氧训练,燃脂有氧", texts(series, R.id.item_series_text));
		// Item 3 keeps the dialog open, while item 4 closes it and switches the series.
		series.performItemClick(null, 3, 3);
		assertTrue(dialog.isShowing());
		series.performItemClick(null, 4, 4);
		assertFalse(dialog.isShowing());
		assertEquals("燃脂有氧", text(R.id.first_level_text));
		assertEquals("全身", shows("开合跳,高抬腿"));
		// This series hides the second-level chooser.
		assertEquals(View.GONE, a.findViewById(R.id.second_level_choice).getVisibility());

		a.findViewById(R.id.headRight).performClick();
		// The earlier choice was dropped with the series change, so confirming shows the toast.
		assertEquals("请选动作", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void passesOnTheSearchScreensChoice() throws Exception {
		a.findViewById(R.id.hImg).performClick();
		Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ActionChoiceActivity2.class.getName(), search.getComponent().getClassName());

		// A canceled result leaves the screen open.
		shadowOf(a).receiveResult(search, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		ArrayList<Actionlist> data = new ArrayList<Actionlist>();
		data.add(new Gson().fromJson(StubServer.find("actions", "actionId", "a6"), Actionlist.class));
		// A 1000 result's list is returned unchanged, so a6 comes back.
		shadowOf(a).receiveResult(search, 1000, new Intent().putExtra("data", data));
		assertEquals("a6", returned());
	}
}
