/*
 * Robolectric tests drive the chat screen against the stub server and the chat client. Each test
 * signs in as m1 through signIn, opens a conversation with open, and then works the screen's
 * buttons. Results are checked in two places: held reads what the chat service stores, and rows
 * reads what the list renders. Asynchronous work is awaited by polling with idleUntil, and the
 * main looper clock is advanced by set amounts where the screen uses delays. signIn and held are
 * public and static so that other test classes can reuse them.
 */
package com.galtenor.coach.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.AppTestCase;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.ChatMsgAdapter;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.chat.receiver.MRongIMClientOnReceiveMessageListener;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.ZanChatMessage;
import com.galtenor.coach.home.BookInvitationActivity;
import com.galtenor.coach.me.CameraPreviewActivity;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ChatActivityTest extends AppTestCase {

	/**
	 * Short alias for the conversation type passed to every client call in this class.
	 */
	public static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
	/**
	 * Holds whichever activity is current so tearDown can end it; a test that rebuilds the
	 * activity replaces it, and it stays null if setUp fails before open.
	 */
	private ActivityController<ChatActivity> controller;
	private ChatActivity chat;
	private ListView list;

	/**
	 * Signs in as the seed member and connects the chat client the way MainActivity does, with no
	 * conversations left from earlier tests.
	 */
	public static void signIn(String memberId) throws Exception {
		// The member is parsed from the stub server's seed JSON, so the token and ids used below
		// come from the seed for that member id.
		UserInfo.getUserInfo().dealUser(new Gson().fromJson(StubServer.member(memberId), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		// Both callbacks add to this list, so the wait at the end returns once the connect or any
		// clearMessages call has succeeded.
		final List<Object> done = new ArrayList<Object>();
		RongIMClient.ResultCallback<Object> answer = new RongIMClient.ResultCallback<Object>() {
			public void onSuccess(Object result) {
				done.add(result);
			}

			public void onError(RongIMClient.ErrorCode code) {
			}
		};
		MApplication.mRongIMClient = RongIMClient.connect(UserInfo.getUserInfo().getRongToken(),
				new RongIMClient.ConnectCallback() {
					public void onTokenIncorrect() {
					}

					public void onSuccess(String userId) {
						done.add(userId);
					}

					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
		// The app's listener is registered before anything is sent, so replies injected later with
		// receiveMessage reach the app.
		RongIMClient.setOnReceiveMessageListener(new MRongIMClientOnReceiveMessageListener(RuntimeEnvironment.getApplication()));
		// Every stored private conversation is emptied so earlier tests leave no messages behind;
		// the raw cast lets the Object callback stand in for the generic parameter. With no
		// conversations, only the connect success ends the wait.
		for (Conversation c : RongIMClient.getInstance().getConversationList())
			RongIMClient.getInstance().clearMessages(PRIVATE, c.getTargetId(), (RongIMClient.ResultCallback) answer);
		idleUntil(() -> !done.isEmpty());
	}

	/** The messages the chat service holds with the target, oldest first, as "type:content". */
	public static List<String> held(String targetId) throws Exception {
		// Each message is inserted at the front, so the client's order is reversed; messages
		// delivered as A, B, C come out as C, B, A.
		final List<String> out = new ArrayList<String>();
		// A one-element array gives the anonymous callback a flag it can set.
		final boolean[] done = new boolean[1];
		RongIMClient.getInstance().getLatestMessages(PRIVATE, targetId, 50,
				new RongIMClient.ResultCallback<List<Message>>() {
					public void onSuccess(List<Message> msgs) {
						for (Message m : msgs) {
							// The cast assumes every stored content is a ZanChatMessage; a text
							// message becomes "0:明天练腿".
							ZanChatMessage z = (ZanChatMessage) m.getContent();
							out.add(0, z.getDialogType() + ":" + z.getContent());
						}
						done[0] = true;
					}

					public void onError(RongIMClient.ErrorCode code) {
					}
				});
		idleUntil(() -> done[0]);
		return out;
	}

	/**
	 * Re-queries the service on each poll until exactly count messages are held, then reads them
	 * once more for the caller.
	 */
	private static List<String> held(final String targetId, final int count) throws Exception {
		idleUntil(() -> held(targetId).size() == count);
		return held(targetId);
	}

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
		signIn("m1");
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Opens the chat as the message list does and waits for its list. */
	private void open(String targetId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		// setup runs the activity through create, start and resume; the targetId extra names the
		// conversation partner.
		controller = Robolectric.buildActivity(ChatActivity.class, intent.putExtra("targetId", targetId)).setup();
		chat = controller.get();
		list = (ListView) chat.findViewById(R.id.listView);
		// The list gets its adapter once both heads have loaded; it reads the messages 500 ms later.
		idleUntil(() -> {
			// Each poll moves the main looper clock on by 100 ms so the delayed loading can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getAdapter() != null;
		});
		// 600 ms passes the 500 ms delay, so the list has read its messages when open returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The rows as the list renders them, once there are count. */
	private List<View> rows(final int count) throws Exception {
		// A null convertView makes getView build a fresh row, so each row is rendered on its own,
		// whether or not the list has laid out.
		idleUntil(() -> list.getAdapter().getCount() == count);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < count; i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void waitText(final View parent, final int id, final String text) throws Exception {
		idleUntil(() -> text.equals(text(parent, id)));
	}

	/**
	 * Clicks the button, asserts that the next started activity is the given screen, and returns
	 * its intent so the test can feed a result back.
	 */
	private Intent started(int button, Class<?> screen) throws Exception {
		chat.findViewById(button).performClick();
		Intent intent = nextStarted(chat);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Bytes use the default charset, matching the new String(file) comparison in the upload test.
	 */
	private static File write(File file, String data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.getBytes());
		}
		return file;
	}

	@Test
	public void sendsTextAndListsTheConversation() throws Exception {
		open("t1");
		waitText(chat.getWindow().getDecorView(), R.id.headMiddle, "小张");
		View send = chat.findViewById(R.id.send), jia = chat.findViewById(R.id.jia);
		EditText edit = (EditText) chat.findViewById(R.id.dtietext);
		// Two spaces are enough to swap jia for the send button, but the held check below shows
		// that the blank text is not sent.
		edit.setText("  ");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, jia.getVisibility());
		send.performClick();
		edit.setText("明天练腿");
		send.performClick();
		assertEquals(View.VISIBLE, jia.getVisibility());
		// The blank text was not sent.
		assertEquals("[0:明天练腿]", held("t1", 1).toString());

		// The reply is delivered through the client's receive path as if partner t1 had sent it,
		// which reaches the listener set in signIn.
		ZanChatMessage reply = new ZanChatMessage();
		reply.setMemberId("t1");
		reply.setDialogType("0");
		reply.setContent("好的");
		RongIMClient.receiveMessage(PRIVATE, "t1", reply);
		List<View> rows = rows(2);
		assertEquals("明天练腿", text(rows.get(0), R.id.content));
		assertEquals("好的", text(rows.get(1), R.id.content));
	}

	@Test
	public void uploadsPickedAndTakenImagesAndVoiceBeforeSendingThem() throws Exception {
		open("t1");
		chat.findViewById(R.id.choice1).performClick();
		// choice1 opens the gallery picker; its result carries the picked file's uri.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png"), "picked");
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		held("t1", 1);

		chat.findViewById(R.id.choice2).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the output path; the test writes the photo there itself, in
		// place of the camera.
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "taken");
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// A camera result does not send anything on its own: it opens the preview, and the
		// preview's OK result with imgPath triggers the upload.
		Intent preview = nextStarted(chat);
		assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
		shadowOf(chat).receiveResult(preview, Activity.RESULT_OK,
				new Intent().putExtra("imgPath", preview.getStringExtra("imgPath")));
		held("t1", 2);

		// Voice: hold the speak button over a second; the recorder writes sound.amr.
		chat.findViewById(R.id.yuyin).performClick();
		View speak = chat.findViewById(R.id.speak);
		// The arguments are down time, event time, action, x, y and meta state.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		write(new File(Environment.getExternalStorageDirectory(), "sound.amr"), "voice");
		// 2100 ms of real time passes between down and up, and the row later shows 2''.
		Thread.sleep(2100);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		// Each message holds the url of its uploaded file.
		List<String> held = held("t1", 3);
		String[] sent = { "1:picked", "1:taken", "2:voice" };
		for (int i = 0; i < 3; i++) {
			// Dropping the two-character type prefix leaves the url; its part after the last slash
			// is the key under which the stub server stored the upload.
			String url = held.get(i).substring(2);
			byte[] file = StubServer.files.get(url.substring(url.lastIndexOf('/') + 1));
			// The type prefix plus the stored bytes must equal the entry in sent, proving that
			// each upload stored exactly the bytes written.
			assertEquals(sent[i], held.get(i).substring(0, 2) + new String(file));
		}
		List<View> rows = rows(3);
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.img).getVisibility());
		assertEquals("2''", text(rows.get(2), R.id.voice_length));
	}

	@Test
	public void sendsCourseArticleBodyDataAndInvitationAndShowsTheirDetails() throws Exception {
		open("t1");
		Intent courses = started(R.id.choice5, SendKechengListActivity.class);
		// "c1,c2" produces one type-3 message per course, so two messages are held.
		shadowOf(chat).receiveResult(courses, ChatActivity.from_SEND, new Intent().putExtra("courseId", "c1,c2"));
		held("t1", 2);
		Intent collection = started(R.id.choice6, CollectionListActvity.class);
		shadowOf(chat).receiveResult(collection, ChatActivity.from_COLLECTION, new Intent().putExtra("articleId", "ar1"));
		Intent body = started(R.id.choice3, BodyDataActivity.class);
		// Result code 1 sends the body data as a type-5 message carrying m1, the signed-in
		// member's own id.
		shadowOf(chat).receiveResult(body, 1, new Intent());
		// The partner t1 is a trainee: the invitation screen opens for t1 and returns the uuid.
		Intent book = started(R.id.choice7, BookInvitationActivity.class);
		assertEquals("t1", book.getStringExtra("memberId"));
		// Result code 2 turns the returned uuid into a type-6 invitation message.
		shadowOf(chat).receiveResult(book, 2, new Intent().putExtra("content", "ap2"));

		assertEquals("[3:c1, 3:c2, 4:ar1, 5:m1, 6:ap2]", held("t1", 5).toString());
		List<View> rows = rows(5);
		// Course, article and body titles load after the row exists, so each one is polled.
		waitText(rows.get(0), R.id.rel_course_text, "新手燃脂7天");
		waitText(rows.get(1), R.id.rel_course_text, "胸背力量训练");
		waitText(rows.get(2), R.id.kecheng_text, "减脂期间怎么吃");
		waitText(rows.get(3), R.id.body_text, "李教练的身体数据信息");
		waitText(rows.get(4), R.id.tv_textview1, "李教练的上课邀请");
		assertEquals("未接受", text(rows.get(4), R.id.tv_textview2));
	}

	@Test
	public void partnerWhoseDetailsFailStillChats() throws Exception {
		// x9 is no member: its head's lookup fails, the list still comes.
		open("x9");
		EditText edit = (EditText) chat.findViewById(R.id.dtietext);
		edit.setText("你好");
		chat.findViewById(R.id.send).performClick();
		assertEquals("你好", text(rows(1).get(0), R.id.content));
		// Two quick reloads list each message once, and the list lays out in between.
		ChatMsgAdapter adapter = (ChatMsgAdapter) list.getAdapter();
		adapter.refresh();
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		adapter.refresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void voiceMessagesFreeTheirPlayerWhenDoneOrFailed() throws Exception {
		String good = "http://www.coachapp.example/files/v1.amr", bad = "http://www.coachapp.example/files/v2.amr";
		// The good url reports a 1000 ms duration with no preparation delay; setting the bad url
		// throws the IOException.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreachable"));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Shadows are recorded in creation order, so index 0 is the first message's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		open("t1");
		for (String url : new String[] { good, bad }) {
			ZanChatMessage voice = new ZanChatMessage();
			voice.setMemberId("t1");
			voice.setDialogType("2");
			voice.setContent(url);
			RongIMClient.receiveMessage(PRIVATE, "t1", voice);
		}
		List<View> rows = rows(2);
		rows.get(0).findViewById(R.id.voice_ll).performClick();
		// Two seconds cover the one-second clip, so completion has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		rows.get(1).findViewById(R.id.voice_ll).performClick();
		// The failed player is checked right after the click, with no idling.
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void takenPhotoSurvivesTheAppBeingEndedWhileTheCameraIsOpen() throws Exception {
		open("t1");
		chat.findViewById(R.id.choice2).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Bundle state = new Bundle();
		// The state is saved into the bundle before the activity is destroyed, as when the process
		// is ended while the camera is open.
		controller.pause().stop().saveInstanceState(state).destroy();
		// Clearing the static field leaves the saved bundle as the only source of the photo path.
		ReflectionHelpers.setStaticField(ChatActivity.class, "imgFile", null);
		controller = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup(state);
		chat = controller.get();
		// The result is delivered directly to the rebuilt activity, using the request code of the
		// original camera launch.
		ReflectionHelpers.callInstanceMethod(chat, "onActivityResult", ClassParameter.from(int.class, camera.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		assertEquals(photo, nextStarted(chat).getStringExtra("imgPath"));
	}

	@Test
	public void booksOnlyTrainees() throws Exception {
		// m3 is a coach without a head picture.
		open("m3");
		// Partner m3 is a coach, so tapping the invitation button shows the toast and starts
		// nothing.
		chat.findViewById(R.id.choice7).performClick();
		idleUntil(() -> "只能预约学员".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(chat).getNextStartedActivity());
	}
}
