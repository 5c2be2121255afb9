/*
 * Drives JiaoLianMessageActivity under Robolectric against StubServer's member records, with m1
 * signed in before each test. open builds the activity with a memberId extra and waits for the
 * details to arrive. edit taps a row, keeps the launched Intent in started and builds the launched
 * activity from it. back waits for that activity to finish and feeds its result to a, so each back
 * must follow its own edit. Assertions read both the screen and m1's JSON, so each check shows
 * that an edit reached StubServer as well as the row.
 */
package com.galtenor.coach.jiaolian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.home.KeChengPingLunActivityTest;
import com.galtenor.coach.server.StubServer;
import com.galtenor.widget.wheel.WheelView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** A member's details; the signed-in coach m1 edits each row of his own. */
public class JiaoLianMessageActivityTest extends AppTestCase {
	/**
	 * Set by open; every other helper reads it, so each test calls open before anything else.
	 */
	private JiaoLianMessageActivity a;

	@Before
	public void signInM1() {
		// The signed-in member decides which details are editable: m1 may edit its own rows, while
		// opening t1 must give read-only rows.
		KeChengPingLunActivityTest.signIn("m1");
	}

	/** Opens the details of memberId and waits until they show. */
	private void open(String memberId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JiaoLianMessageActivity.class);
		i.putExtra("memberId", memberId);
		a = Robolectric.buildActivity(JiaoLianMessageActivity.class, i).setup().get();
		// The details arrive from a request after setup, so the test waits until u2 has text;
		// without this wait, later text() calls could read empty views.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.u2).length() > 0;
			}
		});
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Tests read this object after an edit to see what was saved, and one test removes birthday
	 * from it before opening the screen.
	 */
	private static JsonObject m1() {
		return StubServer.member("m1");
	}

	private static View popup() {
		// Looked up again on each call, so once a newer popup opens, this returns that popup's
		// content.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the row and runs the screen it opens for a result. */
	private Activity edit(int row) throws Exception {
		a.findViewById(row).performClick();
		// Stored so back can hand the same Intent to receiveResult, matching the request a made.
		started = nextStarted(a);
		// The class comes from the started Intent, so the helper works for whatever activity the
		// row launches.
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				started).setup().get();
	}

	/**
	 * Written by edit and read by back; a second edit before back would replace it.
	 */
	private Intent started;

	/** Waits for the edit screen to finish and hands its result back. */
	private void back(final Activity e) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return e.isFinishing();
			}
		});
		// Without this hand-back, a never gets the edit screen's result and the row keeps its old
		// text.
		shadowOf(a).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/** Types text in the row's edit screen and saves it. */
	private void type(int row, String text) throws Exception {
		Activity e = edit(row);
		((EditText) ((ViewGroup) e.findViewById(R.id.plain_content)).getChildAt(0)).setText(text);
		// headRight saves; back then waits for the edit screen to finish itself.
		e.findViewById(R.id.headRight).performClick();
		back(e);
	}

	@Test
	public void showsTheDetailsAndTheIdentityTab() throws Exception {
		open("m1");
		// The age is the current year minus the birth year 1988, so the expected value is computed
		// at run time rather than fixed.
		assertEquals(Arrays.asList("李教练", "李明", "1988-03-15", "" + (Calendar.getInstance().get(Calendar.YEAR) - 1988),
				"男", "广东省 深圳市", "坚持就是胜利", "减脂", "增肌"), Arrays.asList(text(R.id.u2), text(R.id.tv_realname_val),
				text(R.id.u3), text(R.id.u4), text(R.id.u5), text(R.id.u6), text(R.id.u8), text(R.id.tv_sc1), text(R.id.tv_sc2)));
		// m1 has two projects, so only two tag slots are filled and the third slot's container is
		// hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_sc3).getVisibility());
		a.findViewById(R.id.tab2).performClick();
		// Running the main looper applies the pending fragment switch before the tab is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment's view, in the frame the support library wraps it in: one row per identity entry.
		ViewGroup tab = (ViewGroup) ((ViewGroup) a.findViewById(R.id.fragment_tab)).getChildAt(0);
		assertEquals(1, ((ListView) tab.getChildAt(0)).getAdapter().getCount());
		// Back on the details tab, its kept view shows again.
		a.findViewById(R.id.tab1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李教练", text(R.id.u2));
		// isShown also checks the parents, so this fails if the details container stays hidden
		// after switching back.
		assertTrue(a.findViewById(R.id.u2).isShown());
	}

	@Test
	public void noBirthdayShowsNoAgeAndLeavingBeforeTheReplyIsSafe() throws Exception {
		// With no birthday in the reply, the age field u4 must stay empty rather than show a
		// number.
		m1().remove("birthday");
		open("m1");
		assertEquals("", text(R.id.u4));
		// Left while the details are on their way: the reply finds no view to fill.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JiaoLianMessageActivity.class);
		// While the test holds StubServer's class lock the request gets no answer, so the activity
		// is destroyed before its reply arrives.
		synchronized (StubServer.class) {
			Robolectric.buildActivity(JiaoLianMessageActivity.class, i.putExtra("memberId", "m1")).setup()
					.pause().stop().destroy();
		}
		// Once the lock is released the reply comes back; waiting for DialogView.isShowing to
		// clear keeps the test running until that late reply has been handled.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !DialogView.isShowing;
			}
		});
	}

	@Test
	public void anotherMembersRowsDoNotEdit() throws Exception {
		open("t1");
		assertEquals("小张", text(R.id.u2));
		// Kept to show that tapping the rows opens no new dialog, such as the sex picker used in
		// ageSexAndProjectsAreSaved.
		Dialog loading = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.layout_nick).performClick();
		a.findViewById(R.id.layout_sex).performClick();
		// No edit screen starts for another member's nick row.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void nickSignatureAndAreaComeBackToTheRows() throws Exception {
		open("m1");
		type(R.id.layout_nick, "李明教练");
		assertEquals("李明教练", text(R.id.u2));
		// type saves through StubServer, so the stored nick is checked as well as the row.
		assertEquals("李明教练", m1().get("nick").getAsString());
		type(R.id.layout_signature, "每天进步一点");
		assertEquals("每天进步一点", text(R.id.u8));
		// The signature is stored under the key solgan.
		assertEquals("每天进步一点", m1().get("solgan").getAsString());
		// The area screen is a list; clicking position 6 picks the entry the row then shows.
		Activity area = edit(R.id.layout_area);
		((ListView) ((ViewGroup) area.findViewById(R.id.plain_content)).getChildAt(0)).performItemClick(null, 6, 6);
		back(area);
		assertEquals("浙江 杭州", text(R.id.u6));
		// A fresh activity reloads from StubServer, so this shows the area was saved and not only
		// displayed.
		open("m1");
		assertEquals("浙江 杭州", text(R.id.u6));
	}

	@Test
	public void ageSexAndProjectsAreSaved() throws Exception {
		open("m1");
		a.findViewById(R.id.layout_age).performClick();
		((WheelView) popup().findViewById(R.id.wv_height)).setCurrentItem(29);
		popup().findViewById(R.id.tv_pop_ok).performClick();
		assertEquals("30", text(R.id.u4));
		a.findViewById(R.id.layout_sex).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.tv_nv).performClick();
		assertEquals("女", text(R.id.u5));
		// Saving is asynchronous: the chosen age is stored as a birthday whose year is the current
		// year minus 30, and the tv_nv choice stores sex 2.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return m1().get("sex").getAsInt() == 2 && m1().get("birthday").getAsString()
						.equals((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-06-01");
			}
		});

		// A fourth tap keeps three: the chosen one furthest down the list makes way.
		a.findViewById(R.id.layout_project).performClick();
		// The projects popup is shown only after its own load, so the test waits for the popup
		// with its tag layout.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return p.isShowing() && p.getContentView().findViewById(R.id.fl_coach_projects) != null;
			}
		});
		ViewGroup tags = (ViewGroup) popup().findViewById(R.id.fl_coach_projects);
		// Four taps go one past the three tags the row can hold, as the assertions below show.
		for (int i = 0; i < 4; i++)
			tags.getChildAt(i).performClick();
		popup().findViewById(R.id.tv_complete).performClick();
		// The third tag fills only after the save reply comes back, hence the wait on tv_sc3.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.tv_sc3).length() > 0;
			}
		});
		assertEquals(Arrays.asList("减脂", "增肌", "普拉提", ""),
				Arrays.asList(text(R.id.tv_sc1), text(R.id.tv_sc2), text(R.id.tv_sc3), text(R.id.tv_sc4)));
		// The server keeps project ids, while the rows show project names.
		assertEquals("[\"p1\",\"p2\",\"p4\"]", m1().get("projectIds").toString());
	}

	@Test
	public void avatarIsCroppedUploadedAndSaved() throws Exception {
		open("m1");
		a.findViewById(R.id.layout_head).performClick();
		popup().findViewById(R.id.xiangce).performClick();
		// Kept so that both results below are delivered against the same album request.
		Intent pick = nextStarted(a);
		// A cancelled pick goes no further.
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// Nothing started after the cancel: no crop is requested.
		assertNull(shadowOf(a).getNextStartedActivity());
		File photo = File.createTempFile("photo", ".jpg");
		// These bytes only make the picked file exist; the upload check uses the crop output
		// instead.
		write(photo.getPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result is read from MApplication.outFile, so distinct bytes there show which
		// file was uploaded.
		write(MApplication.outFile, new byte[] { 4, 5, 6 });
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The upload and the profile save both run asynchronously; head takes a /files/
				// path once both are done.
				return m1().get("head").getAsString().contains("/files/f");
			}
		});
		String head = m1().get("head").getAsString();
		// The last path segment is the key in StubServer.files; bytes 4, 5, 6 prove the cropped
		// file was uploaded, not the picked photo.
		assertArrayEquals(new byte[] { 4, 5, 6 }, StubServer.files.get(head.substring(head.lastIndexOf('/') + 1)));
	}

	private static void write(String path, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}
}
