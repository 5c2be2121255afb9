/*
 * Runs a one-to-one chat screen with the user whose id arrives as the "targetId" extra, and sends
 * every message through MApplication.mRongIMClient. The user can send text, photos, gallery
 * images, voice clips, course ids, article ids, their own id and booking invitations; files are
 * uploaded first, and the uploaded path is then sent as a message. The screen builds the list
 * adapter only after two avatar requests have each reported back through the handler field. Fields
 * such as path, courseId and voice_length are written by upload or result callbacks and read later
 * by send, so the order of those calls matters.
 */
package com.galtenor.coach.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.ChatMsgAdapter;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.ImageViewUtil;
import com.galtenor.coach.common.TextViewUtil;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.dongtai.DongTaiActivity;
import com.galtenor.coach.entity.LoginTask;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.PushEvent;
import com.galtenor.coach.entity.SuperMember;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.entity.ZanChatMessage;
import com.galtenor.coach.home.BookInvitationActivity;
import com.galtenor.coach.me.CameraPreviewActivity;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.FileTool;
import com.galtenor.coach.util.ImageTool;
import com.galtenor.coach.util.IntentTool;
import com.galtenor.coach.util.MediaRecorderUtil;
import com.galtenor.coach.util.ToastTool;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code that a child screen returns to the to_SEND request to ask for a type 5 message
     * (the user's own id); like the other custom result codes, it differs from RESULT_OK (-1), so
     * onActivityResult handles it in its non-OK branch.
     */
    public static final int BODY_DATA = 1;
    /**
     * Request code for the photo preview screen; its RESULT_OK answer carries the final "imgPath"
     * to upload.
     */
    public static final int CAMERA_PREVIEW = 2;
    /**
     * Result code for a booking invitation under the to_SEND request; it shares the value 2 with
     * CAMERA_PREVIEW without conflict, because CAMERA_PREVIEW is matched as a request code inside
     * the RESULT_OK branch and this one as a result code under to_SEND.
     */
    public static final int INVITATION_DATA = 2;
    /**
     * Result code from the course list screen; its data holds a "courseId" string that send(3)
     * splits on commas.
     */
    public static final int from_SEND = 1110;
    /**
     * Static flag that is true from onCreate until onDestroy, readable elsewhere as "a chat screen
     * is open".
     */
    public static boolean isChat = false;
    private EditText mEditTextContent;
    /**
     * Id of the other party in the conversation; every RongIMClient call and member lookup in this
     * screen uses it.
     */
    private String mTargetID = "";
    private TextView send;
    private ImageView jia;
    private ListView listView;
    private ChatMsgAdapter adapter;
    /**
     * Request codes for startActivityForResult, and to_VIOCE as the upload kind that makes ajax
     * send a voice message; from_COLLECTION is a result code under to_SEND.
     */
    public static final int TO_CAMERA = 1000, to_XIANGCE = 1001,
        to_VIDEO = 1002, to_SEND = 1003, from_COLLECTION = 1004,
        to_VIOCE = 1007;
    private RelativeLayout more;
    /**
     * True while the extra-options panel "more" is hidden; every place that hides the panel also
     * resets this so the jia button toggles correctly.
     */
    private boolean moreHidden = true;// false 表示显示more
    private ImageViewUtil imageUtil;
    private TextViewUtil textUtil;
    private TextView speak;
    private LinearLayout rcChat_popup;
    private LinearLayout voice_rcd_hint_rcding;
    private LinearLayout voice_rcd_hint_loading;
    private ImageView yuyin;
    private LinearLayout linear;
    private LinearLayout voice_rcd_hint_tooshort;
    private ImageView volume;
    /**
     * Voice recording state: 1 means idle and 2 means recording; touch events act only when the
     * state matches, so a stray ACTION_UP without a prior ACTION_DOWN is ignored.
     */
    private int recordState = 1;
    /**
     * Main-thread handler for the recording timers (hint swap and volume animation); stop removes
     * its pending runnables.
     */
    private Handler mHandler = new Handler();

    /**
     * Static, and saved in onSaveInstanceState, because the camera app writes to this file while
     * the screen may be recreated, and the TO_CAMERA result needs the same path.
     */
    private static File imgFile;
    private MediaRecorderUtil mRecorderUtil;
    /**
     * Wall-clock times of press and release on the speak button; their difference in whole seconds
     * becomes voice_length.
     */
    private long startVoiceT, endVoiceT;
    private String voiceName;
    private boolean isShosrt = false;
    private boolean btn_vocie = false;
    /**
     * Counter for the volume animation only; it grows by 1 every poll, and it is not a measured
     * recording level.
     */
    private double amp;
    private File file;
    /**
     * Server path of the last uploaded file, set in ajax's success callback and read by send(1)
     * and send(2) as the message content; path is also the prefix of the user type string
     * (userType).
     */
    private String path, userType;
    private String memberId;
    /**
     * One course id or several joined by commas; it comes from the "courseIds" extra or a
     * from_SEND result, and send(3) splits it into one message per id.
     */
    private String courseId , articleId; // 课程id，以逗号分隔
    /**
     * Number of message results received for a multi-course send; the list refreshes once this
     * reaches courseCount.
     */
    private int courseIndex; // 课程下表，用于控制刷新
    /**
     * Length of the last recording in whole seconds; send attaches it to every message type, not
     * only to voice messages.
     */
    private int voice_length;
    private String content;
    /**
     * Avatars of the current user and of the other party, handed to ChatMsgAdapter; either stays
     * null if loading fails.
     */
    private Bitmap headMember, headTarget;
    private boolean completeTask = false;
    /**
     * Fixed file the recorder always writes to and the voice upload reads from, so each new
     * recording replaces the previous one.
     */
    private String soundPath = Environment.getExternalStorageDirectory()
        + "/sound.amr";
    /**
     * Counts messages received by handler; the two avatar requests each send one when they finish,
     * and the adapter is built on the second.
     */
    private int headCount = 0;
    /**
     * While true, every message result refreshes the list; send(3) sets it to false for
     * multi-course sends so that the refresh waits for the last result.
     */
    private boolean isRefresh = true;
    /**
     * Number of comma-separated ids in the last course send, the target for courseIndex.
     */
    private int courseCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taren_duihua);
        // Set before the targetId check, so isChat is true even when the screen finishes at once.
        isChat = true;
        textUtil = new TextViewUtil(act);
        imageUtil = new ImageViewUtil(act);

        mTargetID = getIntent().getStringExtra("targetId");
        Log.i("TAG", "onCreate_mTargetID=" + mTargetID);
        // Without a target id there is no conversation to show: a login-error toast appears and
        // the screen closes before EventBus registration and view setup.
        if (mTargetID == null) {
            ToastTool.showShortMsg(act, "账号登陆异常，请重新登陆");
            finish();
            return;
        }
        // Subscribes onEvent so that "refresh" PushEvents from elsewhere reload the message list.
        EventBus.getDefault().register(this);
        // Marks this private conversation as read on entry; both results are ignored.
        MApplication.mRongIMClient.clearMessagesUnreadStatus(
            Conversation.ConversationType.PRIVATE, mTargetID,
            new RongIMClient.ResultCallback<Boolean>() {

                @Override
                public void onError(RongIMClient.ErrorCode arg0) {
                }

                @Override
                public void onSuccess(Boolean arg0) {
                }
            });

        // 课程id
        courseId = getIntent().getStringExtra("courseIds");

        // 用户id
        memberId = UserInfo.getUserInfo().getMemberId();
        // courseId must be read before initView, because the avatar handler decides on it whether
        // to send courses as soon as the adapter exists.
        Log.i("TAG", "courseId=" + courseId);
        // Starts the three member lookups and wires all views; the adapter does not exist until
        // both avatar callbacks report back.
        initView();
        // The course and invitation options are made visible here, after initView has found the
        // panel.
        findViewById(R.id.choice5).setVisibility(View.VISIBLE);
        findViewById(R.id.choice7).setVisibility(View.VISIBLE);
        // The int extra is turned into a string, because onClick passes it on that way to
        // DongTaiActivity; it is "0" when the extra is missing.
        userType = getIntent().getIntExtra("userType", 0)+"";
        // Restores the camera target file after recreation, so a pending TO_CAMERA result still
        // finds it.
        if (savedInstanceState != null) {
            imgFile = (File) savedInstanceState.getSerializable("imgFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this process: keep the file it writes to.
        outState.putSerializable("imgFile", imgFile);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent; values already read in onCreate (targetId,
        // courseIds, userType) are not read again here.
        setIntent(intent);
    }

    /**
     * Reports a chat task for the two ids given; on a successful result it sets completeTask and
     * shows the task dialog with the returned subject and score.
     */
    private void doChatTask(String cumid, String umid) {
        try {
            JSONObject json = new JSONObject();
            json.put("cumid", cumid);
            json.put("umid", umid);
            HttpUtil.postTaskJson(
                1,
                "http://api.example/api/task/chatTask",
                json,
                new TypeToken<TaskResult<LoginTask>>() {
                }.getType(),
                new TaskHttpCallBack<LoginTask>() {

                    @Override
                    public void success(int tag, TaskResult<LoginTask> result) {
                        if (result.isSuccess()) {
                            completeTask = true;
                            LoginTask loginTask = result.body;
                            ToastTool.showTaskDialog(act, loginTask.tosubject,
                                loginTask.toscore);
                        }
                    }

                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the partner's nickname for the title and both avatars, then wires the header, the
     * option buttons, the voice and text input, and the list.
     */
    private void initView() {
        try {
            JSONObject jb_mem = new JSONObject();
            jb_mem.put("memberId", mTargetID);
            // First of three memberBasic requests; this one only fills the header title with the
            // partner's nickname, and failures leave the title unchanged.
            HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/memberBasic", jb_mem,
                new TypeToken<TaskResult<Member>>() {
                }.getType(), new TaskHttpCallBack<Member>() {
                    @Override
                    public void success(int tag, TaskResult<Member> result) {
                        if (result.isSuccess()) {
                            Member member = result.body;
                            if (member != null) {
                                textUtil.id(R.id.headMiddle).text(
                                    member.nick);
                            }
                        }
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Back arrow finishes the screen; the right header image opens the partner's profile feed
        // through onClick.
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
            .clicked(this);
        imageUtil.id(R.id.right1).background(R.drawable.user_head_default)
            .visible().clicked(this);
        findViewById(R.id.choice1).setOnClickListener(this);
        findViewById(R.id.choice2).setOnClickListener(this);
        findViewById(R.id.choice3).setOnClickListener(this);
        findViewById(R.id.choice5).setOnClickListener(this);
        findViewById(R.id.choice6).setOnClickListener(this);
        findViewById(R.id.choice7).setOnClickListener(this);
        more = (RelativeLayout) findViewById(R.id.more);
        rcChat_popup = (LinearLayout) findViewById(R.id.rcChat_popup);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        yuyin = (ImageView) findViewById(R.id.yuyin);
        speak = (TextView) findViewById(R.id.speak);
        linear = (LinearLayout) findViewById(R.id.linear);
        volume = (ImageView) findViewById(R.id.volume);
        mRecorderUtil = new MediaRecorderUtil();
        // Switches between text mode (input row shown) and voice mode (speak button shown);
        // btn_vocie records which one is active, and the speak touch handler acts only in voice
        // mode.
        yuyin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (btn_vocie) {
                    speak.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);
                    yuyin.setImageResource(R.drawable.taren_duiua18);
                    btn_vocie = false;

                } else {
                    speak.setVisibility(View.VISIBLE);
                    linear.setVisibility(View.GONE);
                    yuyin.setImageResource(R.drawable.z02);
                    btn_vocie = true;
                    // Entering voice mode also folds the options panel and hides the keyboard, so
                    // only the speak button remains.
                    if (moreHidden == false) {
                        more.setVisibility(View.GONE);
                        moreHidden = true;
                    }
                    closeInputMethod();

                }
            }
        });

        // Press-and-hold voice recording: press starts, release finishes and uploads, and a large
        // vertical drag cancels.
        speak.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("TAG", "onTouch");
                boolean handled = false;

                // Without external storage no recording can be stored; the event is reported as
                // not handled.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    ToastTool.showShortMsg(act, "没有SDCard");
                } else {
                    if (btn_vocie) {
                        int[] location = new int[2];
                        speak.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                        // While recording, a finger that moves more than 250 px up or down from
                        // where it pressed stops the recording and hides the popup without
                        // uploading; a move of 260 px cancels, a move of 200 px does not.
                        if (event.getAction() == MotionEvent.ACTION_MOVE
                            && recordState == 2) {
                            // 滑动距离过大时取消录音
                            if (Math.abs(event.getY() - oldY) > 250) {
                                oldY = 0;
                                voice_rcd_hint_rcding.setVisibility(View.GONE);
                                stop();
                                recordState = 1;
                                rcChat_popup.setVisibility(View.GONE);

                            }
                        }
                        // Press while idle: shows the popup with the loading hint, records the
                        // press height for the cancel check, and starts recording into soundPath.
                        if (event.getAction() == MotionEvent.ACTION_DOWN
                            && recordState == 1) {
                            if (!Environment.getExternalStorageDirectory()
                                .exists()) {
                                ToastTool.showShortMsg(act, "没有SDCard");
                                return handled;
                            } else {
                                oldY = event.getY();
                                rcChat_popup.setVisibility(View.VISIBLE);
                                voice_rcd_hint_loading
                                    .setVisibility(View.VISIBLE);
                                voice_rcd_hint_rcding.setVisibility(View.GONE);
                                voice_rcd_hint_tooshort
                                    .setVisibility(View.GONE);
                                // After 300 ms the loading hint is replaced by the recording hint,
                                // unless isShosrt is set.
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (!isShosrt) {
                                            voice_rcd_hint_loading
                                                .setVisibility(View.GONE);
                                            voice_rcd_hint_rcding
                                                .setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 300);
                                // voiceName is built from the press time, but start records into
                                // the fixed soundPath.
                                startVoiceT = System.currentTimeMillis();
                                voiceName = startVoiceT + ".mp3";
                                start(voiceName);
                                recordState = 2;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                            && recordState == 2) { // 松开手势时执行录制完成
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            stop();
                            endVoiceT = System.currentTimeMillis();
                            recordState = 1;

                            // 语音时间大于 1 秒
                            voice_length = (int) ((endVoiceT - startVoiceT) / 1000);
                            // Integer division drops the fraction, so a hold of 1999 ms gives 1
                            // and is not sent, while 2000 ms gives 2 and is uploaded as fileType
                            // "3" and then sent as a voice message.
                            if (voice_length > 1) {
                                ajax("3", new File(soundPath), to_VIOCE);
                            }

                            rcChat_popup.setVisibility(View.GONE);

                        }
                    }
                    // Any event reaching this point counts as handled, even in text mode, so the
                    // speak button gets no normal click handling.
                    handled = true;
                }
                return handled;
            }
        });
        jia = (ImageView) findViewById(R.id.jia);
        jia.setOnClickListener(this);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.dtietext);
        // Shows the send button while the input has any text and the jia (more) button while it is
        // empty; the two are never visible together.
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
                if (!TextUtils.isEmpty(s)) {
                    jia.setVisibility(View.GONE);
                    send.setVisibility(View.VISIBLE);
                } else {
                    jia.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Focuses the text input on open; the listView and option handlers hide the keyboard again
        // through closeInputMethod.
        mEditTextContent.setFocusable(true);
        mEditTextContent.requestFocus();
        mEditTextContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                more.setVisibility(View.GONE);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // Touching the message list folds the options panel and hides the keyboard; returning
        // false lets the list still scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (moreHidden == false) {
                    more.setVisibility(View.GONE);
                    moreHidden = true;
                }
                closeInputMethod();
                return false;
            }
        });

        // 对方用户头像
        try {
            // Partner avatar request: every ending (image loaded, image failed, no member, request
            // error) sends exactly one message to handler, so the adapter is built even without an
            // avatar.
            JSONObject json = new JSONObject();
            json.put("memberId", mTargetID);
            HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/memberBasic", json,
                new TypeToken<TaskResult<Member>>() {
                }.getType(), new TaskHttpCallBack<Member>() {
                    @Override
                    public void success(int tag, TaskResult<Member> result) {
                        if (result.isSuccess()) {
                            Member member = result.body;
                            if (member != null) {
                                String url = member.head;
                                ImageLoader.getInstance().loadImage(url,
                                    new SimpleImageLoadingListener() {

                                        @Override
                                        public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                headTarget = loadedImage;
                                            }
                                            handler.sendEmptyMessage(0);
                                        }

                                        @Override
                                        public void onLoadingFailed(
                                            String imageUri, View view,
                                            FailReason failReason) {
                                            handler.sendEmptyMessage(0);
                                        }

                                    });
                                // Returns here so the fallback message below is not sent as well;
                                // the image listener sends this path's single message.
                                return;
                            }
                        }
                        // Reached when the result is not successful or has no member body; the
                        // count must still advance, or the list would never appear.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void error(int tag, String desc) {
                        handler.sendEmptyMessage(0);
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 本人用户头像
        try {
            // Own-avatar request, built like the partner request but with memberId; it stores
            // headMember and also sends one message per ending.
            JSONObject json = new JSONObject();
            json.put("memberId", memberId);
            HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/memberBasic", json,
                new TypeToken<TaskResult<Member>>() {
                }.getType(), new TaskHttpCallBack<Member>() {
                    @Override
                    public void success(int tag, TaskResult<Member> result) {
                        if (result.isSuccess()) {
                            Member member = result.body;
                            if (member != null) {
                                String url = member.head;
                                ImageLoader.getInstance().loadImage(url,
                                    new SimpleImageLoadingListener() {

                                        @Override
                                        public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                headMember = loadedImage;
                                            }
                                            handler.sendEmptyMessage(0);
                                        }

                                        @Override
                                        public void onLoadingFailed(
                                            String imageUri, View view,
                                            FailReason failReason) {
                                            // 头像获取失败，通过此方法来刷新
                                            handler.sendEmptyMessage(0);
                                        }

                                    });
                                return;
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void error(int tag, String desc) {
                        handler.sendEmptyMessage(0);
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 两个头像都处理完后再创建列表适配器
    private Handler handler = new Handler(new Handler.Callback() {

        // Runs once for each avatar request that finishes; the adapter is created on the second
        // message, and again on any later one.
        @Override
        public boolean handleMessage(Message msg) {

            // headCount is never reset, so both avatar requests share this one count.
            headCount++;
            if (headCount >= 2) {
                Log.i("TAG", "handleMessage================headMember="
                    + headMember + " ,headTarget=" + headTarget);
                // With no preset courses, the whole conversation is loaded 500 ms after the
                // adapter is attached.
                if (courseId == null || courseId.equals("")) {
                    adapter = new ChatMsgAdapter(act,
                        memberId, mTargetID,
                        listView, headMember, headTarget);
                    listView.setAdapter(adapter);
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            adapter.refresh();
                        }
                    }, 500);
                } else {
                    adapter = new ChatMsgAdapter(act,
                        memberId, mTargetID,
                        listView, headMember, headTarget);
                    listView.setAdapter(adapter);
                    // With courses from the intent, they are sent right away; the list refresh
                    // then comes from sendMessage's result callback, which needs the adapter that
                    // now exists.
                    send(3);
                }
            }
            return false;
        }
    });

    /**
     * Starts the recorder on soundPath and the volume animation loop; the name argument is not
     * used for the file.
     */
    private void start(String name) {
        mRecorderUtil.start(soundPath);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Cancels both pending runnables before stopping the recorder, so no animation frame runs
     * after a stop, and resets the volume image to its lowest level.
     */
    private void stop() {

        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mRecorderUtil.stop();
        volume.setImageResource(R.drawable.amp1);
    }

    /**
     * Runnable that only calls stop; only stop cancels it.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reposts itself every POLL_INTERVAL ms until stop removes it; amp % 13 runs from 0 to 12, so
     * the image cycles through all seven levels every 3.9 s.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            amp += 1;
            updateDisplay(amp % 13);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };
    private float oldY = 0;
    private static final int POLL_INTERVAL = 300;

    /**
     * Maps the value in pairs to amp1 to amp6 (0–1 gives amp1, 10–11 gives amp6), and 12 or any
     * higher value gives amp7.
     */
    private void updateDisplay(double signalEMA) {
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            default:
                volume.setImageResource(R.drawable.amp7);
                break;
        }
    }

    /**
     * Central click handler for the header, send, jia and option views; the list, voice and input
     * views have their own listeners in initView.
     */
    @Override
    public void onClick(View v1) {
        Intent intent = null;
        switch (v1.getId()) {
            case R.id.left1:
                finish();
                break;
            case R.id.right1:
                intent = new Intent(act, DongTaiActivity.class);
                intent.putExtra("memberId", mTargetID);
                intent.putExtra("userType", userType);
                startActivity(intent);
                break;
            // The input is cleared after send(0), even when send returned early for
            // whitespace-only text.
            case R.id.send:
                send(0);
                mEditTextContent.setText("");
                break;
            // Toggles the options panel and keeps moreHidden in step with its visibility.
            case R.id.jia:
                if (moreHidden) {
                    more.setVisibility(View.VISIBLE);
                    moreHidden = false;
                } else {
                    more.setVisibility(View.GONE);
                    moreHidden = true;

                }
                closeInputMethod();
                break;
            case R.id.choice1:// 本地图片
                IntentTool.localImage(act, to_XIANGCE);
                break;
            case R.id.choice2:// 拍照
                // The photo goes into a new temp file in the directory returned by FileTool, named
                // "image_" plus a yyyyMMdd_HHmmss stamp; if that fails, no camera is started.
                File file2 = FileTool.createFile("xingan", "image");
                try {
                    imgFile = File.createTempFile("image_" + getFileName(),
                        ".png", file2);
                    IntentTool.camera(act, imgFile.toString(), "", 1,
                        TO_CAMERA);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            // This option and the next two start child screens with request code to_SEND;
            // onActivityResult then tells them apart only by the result code each one returns.
            case R.id.choice6:// 收藏与赞
                intent = new Intent(this, CollectionListActvity.class);
                intent.putExtra("memberId", memberId);
                intent.putExtra("type", "11");
                startActivityForResult(intent, to_SEND);
                break;
            case R.id.choice3:// 体型数据
                intent = new Intent(this, BodyDataActivity.class);
                intent.putExtra("memberId", memberId);
                startActivityForResult(intent, to_SEND);
                break;
            case R.id.choice5:// 课程
                intent = new Intent(this, SendKechengListActivity.class);
                startActivityForResult(intent, to_SEND);
                break;
            case R.id.choice7:// 预约邀请
                // The invitation screen opens only after a server check of the partner's user
                // type.
                checkUserType(mTargetID);
                break;
        }
    }

    /**
     * Asks memberDetail about the partner as seen by the current user; only a partner with
     * userType 0 gets the BookInvitationActivity, and any other type gets a short message instead.
     */
    private void checkUserType(final String targetId) {
        try {
            JSONObject js = new JSONObject();
            js.put("memberId", UserInfo.getUserInfo().getMemberId());
            js.put("otherId", targetId);
            HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/memberDetail", js,
                new TypeToken<TaskResult<SuperMember>>() {
                }.getType(), new TaskHttpCallBack<SuperMember>() {

                    @Override
                    public void success(int tag, TaskResult<SuperMember> result) {
                        if (result.body != null && result.isSuccess()) {
                            SuperMember sMember = result.body;
                            Member member = sMember.member;
                            // sMember.member is used without a null check once the body itself is
                            // non-null.
                            if (member.userType == 0) {
                                Intent intent = new Intent(ChatActivity.this,
                                    BookInvitationActivity.class);
                                intent.putExtra("memberId", targetId);
                                startActivityForResult(intent, to_SEND);
                            } else {
                                ToastTool.showShortMsg(ChatActivity.this,
                                    "只能预约学员");
                            }
                        }

                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles two families of results: RESULT_OK answers for the camera, preview and gallery
     * requests, and custom result codes under to_SEND for courses, articles, body data and
     * invitations.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PREVIEW: // 照相后的回调
                    String str = data.getStringExtra("imgPath");
                    if (str != null && !"".equals(str)) {
                        file = new File(str);
                        ajax("1", file, TO_CAMERA);
                    }
                    break;
                // First step of the photo flow: the camera has written imgFile, so the preview
                // screen opens on it with flag 1; only its CAMERA_PREVIEW result uploads the
                // image.
                case TO_CAMERA:// 照相后跳到照相显示界面
                    moreHidden = true;
                    more.setVisibility(View.GONE);
                    closeInputMethod();
                    // This local path shadows the path field, so the uploaded server path in the
                    // field is not touched here.
                    String path = imgFile.toString();
                    file = new File(path);
                    Intent intent = new Intent(act, CameraPreviewActivity.class);
                    intent.putExtra("imgPath", imgFile.toString());
                    intent.putExtra("flag", 1);
                    startActivityForResult(intent, CAMERA_PREVIEW);
                    break;
                // Gallery pick: ImageTool resolves the returned data to a file path, which is
                // stored in the path field and uploaded as fileType "1"; the field is overwritten
                // again once the upload succeeds.
                case to_XIANGCE:// 本地图片
                    if (data != null) {
                        Log.i("TAG", "data=" + data);
                        String uriStr = ImageTool.getLocalImageUrl(act, data);
                        path = new File(uriStr).toString();
                        file = new File(path);
                        ajax("1", file, to_XIANGCE);
                    }
                    break;
            }
        } else if (requestCode == to_SEND) { // 资讯、课程、健康数据的回调
            // Replaces any preset courseId with the one just chosen, which send(3) then splits on
            // commas.
            if (resultCode == from_SEND) { // 发送课程
                courseId = data.getStringExtra("courseId");

                send(3);

            } else if (resultCode == from_COLLECTION) { // 发送资讯
                articleId = data.getStringExtra("articleId");
                send(4);

            } else if (resultCode == BODY_DATA) {
                // Sends the current user's own memberId as a type 5 message.
                send(5);
            }else if (resultCode == INVITATION_DATA) { // 发送预约邀请
                // The invitation text comes back in the result's "content" extra.
                sendInvitation(data);
            } 
        }
    }

    // 上传文件，成功后按类型发送消息
    private void ajax(String fileType, File file, final int type) {
        // Builds a multipart request: a "data" part with memberId, fileType and moduleType 3 as a
        // JSON string, and the file as binary; if the file is missing, the exception is only
        // logged and the request is still posted.
        JSONObject jb_file = new JSONObject();
        RequestParams params = new RequestParams();
        try {
            jb_file.put("memberId", memberId);
            jb_file.put("fileType", fileType);
            jb_file.put("moduleType", 3);
            params.put("data", jb_file.toString());
            params.put("file", file, "application/octet-stream");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Reply format expected: a JSON object with "code" and a "body" array whose first entry is
        // the stored file path; "0" means success.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.example/app/restful/file/upload", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
                try {
                    JSONObject jb_file = new JSONObject(new String(responseBody));
                    String code = jb_file.getString("code");
                    JSONArray array = jb_file.getJSONArray("body");
                    // path is updated before the code check, so even a failed upload with a
                    // non-empty body replaces the previous path.
                    path = array != null && array.length() > 0 ? array.get(0)
                        .toString() : "";
                    // Only on code "0" is a message sent: an image (type 1) for camera and gallery
                    // uploads, a voice clip (type 2) for recordings; the message content is the
                    // path set just above.
                    if (code.equals("0")) {
                        switch (type) {
                            case TO_CAMERA:
                                // 拍照完成，直接发送消息
                                send(1);
                                break;
                            case to_XIANGCE:
                                // 选择图片完成，直接发送消息
                                send(1);
                                break;
                            case to_VIOCE:
                                // 录制完成，直接发送录音消息
                                send(2);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
                ToastTool.showShortMsg(act, "上传失败,请重新发送");
            }
        });
    }
    
    /**
     * 发送预约邀请
     * data
     */
    private void sendInvitation(Intent data){
        // Sends the invitation as dialogType "6" with the text chosen in the invitation screen,
        // and folds the panel and keyboard like send does.
        more.setVisibility(View.GONE);
        closeInputMethod();
        ZanChatMessage zm = new ZanChatMessage();
        zm.setContent(data.getStringExtra("content"));
        zm.setMemberId(UserInfo.getUserInfo().getMemberId());
        zm.setMemberDialogId(mTargetID);
        zm.setDialogType("6");
        sendMessage(zm);
        
    }
    
    /**
     * dialogType
     * 0文本 1图文 2语音 3课程 4资讯分享 5 本人id
     */
    private void send(int dialogType) {
        // Every send first folds the options panel and keyboard, and also resets moreHidden.
        moreHidden = true;
        more.setVisibility(View.GONE);
        closeInputMethod();
        ZanChatMessage zm = new ZanChatMessage();
        if (dialogType == 0) {
            content = mEditTextContent.getText().toString();
            // Whitespace-only text is dropped without sending anything.
            if (content.trim().equals("")) {
                return;
            }
        } else if (dialogType == 1) {
            content = path;
        } else if (dialogType == 2) {
            content = path;
        } else if (dialogType == 3) {
            content = courseId;
            // A single id such as "12" splits into one item and goes through the common path
            // below; "5,8,9" gives courseCount 3 and three separate sends.
            String[] args = content.split(",");
            courseCount = args.length;
            // For several courses, the same message object is reused with a new content each time,
            // and sendMessage is called once per id; the list refresh waits until courseIndex
            // reaches courseCount.
            if (courseCount > 1) {
                isRefresh = false;
                zm.setMemberId(memberId);
                zm.setMemberDialogId(mTargetID);
                zm.setDialogType(dialogType + "");
                for (int i = 0; i < courseCount; i++) {
                    zm.setContent(args[i]);
                    sendMessage(zm);
                }
                return;
            }
        } else if (dialogType == 4) {
            content = articleId;
        } else if (dialogType == 5) {
            content = memberId;
        }

        zm.setContent(content);
        zm.setMemberId(memberId);
        zm.setMemberDialogId(mTargetID);
        zm.setDialogType(dialogType + "");
        // voice_length is the last recorded length, attached even to text or course messages.
        zm.setVoice_length(voice_length + "");
        sendMessage(zm);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes from EventBus and clears isChat, so nothing outside treats this screen as
        // open after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        isChat = false;
        // Marks the conversation read again on exit; on success it posts "refreshMsg" so the
        // conversation list can update.
        MApplication.mRongIMClient.clearMessagesUnreadStatus(
            Conversation.ConversationType.PRIVATE, mTargetID,
            new RongIMClient.ResultCallback<Boolean>() {

                @Override
                public void onError(RongIMClient.ErrorCode arg0) {
                }

                @Override
                public void onSuccess(Boolean arg0) {
                    // 通知刷新会话列表
                    EventBus.getDefault().post(new PushEvent("refreshMsg"));
                }
            });
        // Frees the avatar bitmaps that were loaded for this screen's adapter.
        if (headMember != null && !headMember.isRecycled()) {
            headMember.recycle();
            headMember = null;
        }
        if (headTarget != null && !headTarget.isRecycled()) {
            headTarget.recycle();
        }
    }

    // EventBus 回调，收到刷新通知时更新列表
    public void onEvent(PushEvent event) {
        // Only the "refresh" event reloads the list, and only once the adapter exists.
        if ("refresh".equals(event.getMsg()) && adapter != null) {
            adapter.refresh();
        }

    }

    /**
     * Local-time stamp such as yyyyMMdd_HHmmss, used only in camera file names.
     */
    private String getFileName() {
        Date date = new Date(System.currentTimeMillis()); // 系统当前时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }

    private void closeInputMethod() {
        // Hides the soft keyboard of whichever view has focus; with no focused view, nothing
        // happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 发送信息
    private void sendMessage(MessageContent msgContent) {
        // Without a connected client, the message is not sent and a long toast asks the user to
        // connect first.
        if (MApplication.mRongIMClient != null) {
            MApplication.mRongIMClient.sendMessage(
                Conversation.ConversationType.PRIVATE, mTargetID, msgContent,
                "", "", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId,
                        RongIMClient.ErrorCode e) {
                        Log.d("sendMessage",
                            "----发发发发发--发送消息失败----ErrorCode----"
                                + e.getValue());
                    }

                    @Override
                    public void onSuccess(Integer arg0) {
                        Log.d("sendMessage",
                            "RongIMClient.SendMessageCallback------onSuccess");
                    }

                }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

                    @Override
                    public void onError(RongIMClient.ErrorCode arg0) {
                        Log.d("sendMessage",
                            "RongIMClient.ResultCallback------ErrorCode");
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message msg) {
                        Log.d("sendMessage",
                            "RongIMClient.ResultCallback------" + msg);
                        // Messages sent before both avatars are in, such as courses sent during
                        // setup, only reach the list once the adapter loads the conversation.
                        if (adapter == null) {
                            return; // made once both heads are in, it then lists the whole chat
                        }
                        // A normal send refreshes the list on each result; in multi-course mode,
                        // only the result that brings courseIndex up to courseCount refreshes it.
                        if (msg != null && isRefresh) {
                            adapter.refresh();
                        } else if (msg != null) {
                            courseIndex++;
                            if (courseIndex >= courseCount) {
                                adapter.refresh();
                            }
                        }
                    }
                });
        } else {
            Toast.makeText(ChatActivity.this, "请先连接。。。", Toast.LENGTH_LONG)
                .show();
        }
    }

}
