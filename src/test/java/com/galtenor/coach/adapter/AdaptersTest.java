/*
 * Robolectric tests of four list adapters. Before each test, setUp builds a bare Activity and a
 * ListView that serves as each getView parent. Rows come from StubServer seed rows or from inline
 * JSON that Gson parses through TypeToken. The tests cover the colours of chosen and free action
 * rows and video playback, reps or timed rows and their bottom line, a booking row's date, time
 * and default head, and the taps that a coach row reports.
 */
package com.galtenor.coach.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.entity.Actionlist;
import com.galtenor.coach.entity.AttentionInfo;
import com.galtenor.coach.entity.BookingInfo;
import com.galtenor.coach.entity.CourseAction;
import com.galtenor.coach.home.PlayerActivity;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdaptersTest extends AppTestCase {
	private Activity act;
	private ListView parent;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new ListView(act);
	}

	/**
	 * The TypeToken carries the generic type, so Gson builds lists of the entity classes rather
	 * than untyped maps.
	 */
	private static <T> T json(String json, TypeToken<T> type) {
		return new Gson().fromJson(json, type.getType());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * This resolves a colour resource to the integer value that views report, so the two can be
	 * compared directly.
	 */
	private int color(int id) {
		return act.getResources().getColor(id);
	}

	@Test
	public void actionRowsMarkTheChosenAndPlayTheirVideo() throws Exception {
		List<Actionlist> actions = new ArrayList<Actionlist>();
		// These are the seed rows from the actions table, so the names and video fields match the
		// server data.
		for (String id : new String[] { "a1", "a6" })
			actions.add(new Gson().fromJson(StubServer.find("actions", "actionId", id), Actionlist.class));
		Map<String, Actionlist> chosen = new HashMap<String, Actionlist>();
		// The chosen map is keyed by action id, and only a6 is in it.
		chosen.put("a6", actions.get(1));
		ActionAdapter adapter = new ActionAdapter(act, actions, chosen, R.layout.item_jiaolian_action);
		// A null convertView makes getView inflate a fresh row each time.
		View free = adapter.getView(0, null, parent), picked = adapter.getView(1, null, parent);
		assertEquals("俯卧撑", text(free, R.id.actionName));
		// A free row has a white background with dark grey text, and the chosen row has the two
		// colours swapped.
		assertEquals(color(R.color.white), ((ColorDrawable) free.getBackground()).getColor());
		assertEquals(color(R.color.font_dark_grey), ((TextView) free.findViewById(R.id.actionName)).getCurrentTextColor());
		assertEquals(color(R.color.font_dark_grey), ((ColorDrawable) picked.getBackground()).getColor());
		assertEquals(color(R.color.white), ((TextView) picked.findViewById(R.id.actionName)).getCurrentTextColor());

		// Tapping the chosen row's icon opens PlayerActivity with that action's video and image
		// urls.
		picked.findViewById(R.id.icon).performClick();
		Intent play = nextStarted(act);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(actions.get(1).actionUrl, play.getStringExtra("videoUrl"));
		assertEquals(actions.get(1).actionImg, play.getStringExtra("imgUrl"));
	}

	@Test
	public void courseActionRowsShowRepsOrTimeAndALineUnderTheLast() {
		// One inner list holds both actions, and the adapter counts the two actions, not the one
		// list.
		List<ArrayList<CourseAction>> day = json("[[{actionName:'俯卧撑',actionType:2,actionTypeNumber:15},"
				+ "{actionName:'平板支撑',actionType:0,actionTypeNumber:90}]]",
				new TypeToken<List<ArrayList<CourseAction>>>() {});
		ActionListAdapter adapter = new ActionListAdapter(act, day);
		assertEquals(2, adapter.getCount());
		View reps = adapter.getView(0, null, parent), timed = adapter.getView(1, null, parent);
		assertEquals("俯卧撑", text(reps, R.id.item_all_action_text));
		// Type 2 shows its number as a count, "15 个".
		assertEquals("15 个", text(reps, R.id.item_all_action_texttime));
		// Type 0 shows its number as minutes and seconds: 90 becomes 1 minute and 30 seconds,
		// "01:30".
		assertEquals("01:30", text(timed, R.id.item_all_action_texttime));
		// Only the last row shows the bottom line.
		assertEquals(View.GONE, reps.findViewById(R.id.item_action_bottom_line).getVisibility());
		assertEquals(View.VISIBLE, timed.findViewById(R.id.item_action_bottom_line).getVisibility());
	}

	@Test
	public void bookingRowShowsDayTimeAndMemberWithTheDefaultHead() {
		// murl is empty, so the row must fall back to the default head drawable.
		List<BookingInfo> bookings = json("[{memberName:'小张',murl:'',beginTime:'2016-03-07 10:00:00',"
				+ "endTime:'2016-03-07 11:00:00'}]", new TypeToken<List<BookingInfo>>() {});
		View row = new AllBookingAdapter(act, bookings).getView(0, null, parent);
		// The date, the weekday and the time range all come from beginTime and endTime.
		assertEquals("03月07日", text(row, R.id.date_text));
		assertEquals("星期一", text(row, R.id.week_text));
		assertEquals("10:00-11:00", text(row, R.id.time));
		assertEquals("小张", text(row, R.id.coach_name));
		ImageView head = (ImageView) row.findViewById(R.id.head_img);
		assertEquals(R.drawable.icon_def_head, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void coachRowReportsTapsOnHeadAndBookButton() {
		List<AttentionInfo> coaches = json("[{memberAttenId:'m1',nick:'李教练',solgan:'坚持就是胜利'},"
				+ "{memberAttenId:'m3',nick:'王教练',solgan:'练就好身材'}]", new TypeToken<List<AttentionInfo>>() {});
		final AppointCoachListAdapter adapter = new AppointCoachListAdapter(act, coaches);
		final List<String> taps = new ArrayList<String>();
		// The listener receives the adapter, the row position and the tapped view, and it records
		// each tap as position:entry name.
		adapter.setOnItemClickListener((a, item, view, position, id) -> {
			assertSame(adapter, a);
			taps.add(position + ":" + act.getResources().getResourceEntryName(view.getId()));
		});
		// The second row is used, so the reported position must be 1 and not a default of 0.
		View row = adapter.getView(1, null, parent);
		assertEquals("王教练", text(row, R.id.tv_username));
		assertEquals("练就好身材", text(row, R.id.tv_desc));
		row.findViewById(R.id.tv_appoint).performClick();
		row.findViewById(R.id.iv_user_icon).performClick();
		// Both taps are reported in order, and each one names the view that was tapped.
		assertEquals(Arrays.asList("1:tv_appoint", "1:iv_user_icon"), taps);
	}
}
