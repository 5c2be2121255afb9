/*
 * Runs the app's main screen: a FragmentTabHost whose own tab widget is hidden, switched by four
 * RadioButtons, plus startup work done once in onCreate. onCreate connects RongIMClient, registers
 * with EventBus and two broadcast receivers, and reports the push ID, push alias and location to
 * the server. It then posts the login task, builds the tabs and opens any pending push target
 * recorded in SplashActivity.jpushType. Every tab change pairs selectTab, which styles the
 * buttons, with setCurrentTabByTag, which swaps the content. A PushEvent whose message is "find"
 * and a CONS_BR_REFRESH_APPOINT_MY broadcast both lead back to the home tab, and onDestroy undoes
 * the registrations made in onCreate.
 */
package com.galtenor.coach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.galtenor.coach.base.BaseFragmentActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.chat.receiver.MRongIMClientOnReceiveMessageListener;
import com.galtenor.coach.chat.receiver.MRongIMConnectionStatusListener;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.LoginTask;
import com.galtenor.coach.entity.PushEvent;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.entity.ZanChatMessage;
import com.galtenor.coach.find.FindFragment;
import com.galtenor.coach.find.article.ArticleListActivity;
import com.galtenor.coach.find.article.ArticleXiangQingActivity2;
import com.galtenor.coach.home.CoachTrainFragmentNew;
import com.galtenor.coach.home.CourseDetailActivity;
import com.galtenor.coach.home.TrainMainFragment;
import com.galtenor.coach.me.PromosionActivity;
import com.galtenor.coach.me.UserCenterFragment;
import com.galtenor.coach.msg.MessageFragment;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import de.greenrobot.event.EventBus;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity{
	
	
	/**
	 * 刷新我的预约的广播Action
	 */
	public static final String CONS_BR_REFRESH_APPOINT_MY="CONS_BR_REFRESH_APPOINT_MY";

	/**
	 * Used only as the content container; the radio buttons replace its tab widget.
	 */
	private FragmentTabHost tabhost;
	
	private RadioButton tab_home,tab_find,tab_msg,tab_me;
	
	private MainBroadcastReceiver mainBroadcastReceiver;
	
	/**
	 * Holds the buttons in the order home, find, msg, me, so an index passed to selectTab must
	 * match the tag used with it.
	 */
	private List<RadioButton> list = new ArrayList<RadioButton>();
	
	/**
	 * Tags of the four tabs; FIND is also the PushEvent message that onEventMainThread reacts to.
	 */
	static class Tab {
		public static final String HOME = "home";
		public static final String FIND = "find";
		public static final String MSG = "msg";
		public static final String ME = "me";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// 初始化定位
		initLocation();

		initImLib();
		
		//注册事件
		EventBus.getDefault().register(this);
		//监听网络
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The network receiver is a static of MApplication, and onDestroy unregisters it, so each
		// register here needs that matching unregister.
		this.registerReceiver(MApplication.mNetworkBroadcastReceiver, mFilter);
		
		IntentFilter mMainFilter = new IntentFilter();
		mMainFilter.addAction(CONS_BR_REFRESH_APPOINT_MY);
		mainBroadcastReceiver = new MainBroadcastReceiver();
		// Unregistered in onDestroy; a receiver registered without that call would outlive the
		// activity.
		this.registerReceiver(mainBroadcastReceiver,mMainFilter);
		//上传极光ID
		uploadRegistrationID();

		// Uses the member ID as the push alias; the callback only logs the result code.
		JPushInterface.setAlias(this, UserInfo.getUserInfo().getMemberId(), new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.i("TAG","code="+code);
			}
		});

		Log.i("TAG","isPushStopped================="+JPushInterface.isPushStopped(getApplicationContext()));
		// Restarts push delivery if it was stopped, so that the alias and registration set above
		// take effect.
		if(JPushInterface.isPushStopped(getApplicationContext())){
			JPushInterface.resumePush(getApplicationContext());
		}

		tabhost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		tab_home = (RadioButton)findViewById(R.id.tab_home);
		tab_find = (RadioButton)findViewById(R.id.tab_find);
		tab_msg = (RadioButton)findViewById(R.id.tab_msg);
		tab_me = (RadioButton)findViewById(R.id.tab_me);
		list.add(tab_home);
		list.add(tab_find);
		list.add(tab_msg);
		list.add(tab_me);
		
		// setup must run before any addTab; the fragments are placed in R.id.fl_main.
		tabhost.setup(this, getSupportFragmentManager(), R.id.fl_main);
		tabhost.getTabWidget().setVisibility(View.GONE);
		tabhost.addTab(tabhost.newTabSpec(Tab.HOME).setIndicator(""),
				CoachTrainFragmentNew.class, null);
		tabhost.addTab(tabhost.newTabSpec(Tab.FIND).setIndicator(""),
				FindFragment.class, null);
		tabhost.addTab(tabhost.newTabSpec(Tab.MSG).setIndicator(""),
				MessageFragment.class, null);
		tabhost.addTab(tabhost.newTabSpec(Tab.ME).setIndicator(""),
				UserCenterFragment.class, null);
		
		// Sets the content and the button styling for the starting state; selectTab(0) paints the
		// first button red and the rest grey.
		tabhost.setCurrentTabByTag(Tab.HOME);
		this.tab_home.setChecked(true);
		selectTab(0);
		
		
		// Each listener styles its button first and then switches content, using the index and tag
		// of the same tab.
		this.tab_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(0);
				tabhost.setCurrentTabByTag(Tab.HOME);
			}
		});
		
		this.tab_find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(1);
				tabhost.setCurrentTabByTag(Tab.FIND);
			}
		});
		
		this.tab_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(2);
				tabhost.setCurrentTabByTag(Tab.MSG);
			}
		});
		
		this.tab_me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(3);
				tabhost.setCurrentTabByTag(Tab.ME);
			}
		});

		doLoginTask(UserInfo.getUserInfo().getMemberId());


		// 友盟更新
		UmengUpdateAgent.setDeltaUpdate(false);
		// Starts the update check; full packages are requested because delta updates were turned
		// off on the line before.
		UmengUpdateAgent.update(act);
		// Runs after the tabs exist, so the pushed screen opens on top of the main screen.
		launcherJPush();

	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


	/*登录积分*/
	protected void doLoginTask ( String umid){
		// Sends tlclass and tltype "0" with the given member ID under request tag 1; a successful
		// reply shows a dialog with the task subject and score, and a failed one shows nothing.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tlclass", "0");
			jsonObject.put("tltype", "0");
			jsonObject.put("umid", umid);
			HttpUtil.postTaskJson(1, "http://www.fitcoach.example/api/task/loginTask", jsonObject, new TypeToken<TaskResult<LoginTask>>() {
			}.getType(), new TaskHttpCallBack<LoginTask>() {
				@Override
				public void success(int tag, TaskResult<LoginTask> json) {
					if (json.isSuccess()) {
						LoginTask loginTask = json.body;
						ToastTool.showTaskDialog(act, loginTask.tosubject, loginTask.toscore);
					}
				}
			});
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 restores the home tab, both its button styling and its content. It is sent with a
	 * 50 ms delay by onEventMainThread and cleared in onDestroy, and other what values are
	 * ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what){
				case 0:
					selectTab(0);
					tab_home.setChecked(true);
					tabhost.setCurrentTabByTag(Tab.HOME);
					break;
			}
			return false;
		}
	});
	
	/**
	 * Resets every button to grey and unchecked, then marks only the one at position red and
	 * checked. position must be 0 to 3; for example, 2 highlights tab_msg.
	 */
	private void selectTab(int position){
		int count = this.list.size();
		RadioButton rb ;
		for (int i = 0; i < count; i++) {
			rb = list.get(i);
			rb.setTextColor(getResources().getColor(R.color.font_dark_grey));
			rb.setChecked(false);
		}
		rb = list.get(position);
		rb.setTextColor(getResources().getColor(R.color.red));
		rb.setChecked(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking needs this onResume call paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops any pending home-tab switch so that it cannot run after the activity is gone.
		handler.removeMessages(0);
		this.unregisterReceiver(MApplication.mNetworkBroadcastReceiver);
		this.unregisterReceiver(mainBroadcastReceiver);
		MApplication.isConnect = true;
	}
	
	/**
	 * EventBus calls this on the main thread for each posted PushEvent. A message equal to "find"
	 * schedules message 0 after 50 ms, and that message switches to the home tab, not the find
	 * tab.
	 */
	public void onEventMainThread(PushEvent event) {
		String msg = event.getMsg();
		if(Tab.FIND.equals(msg)){
			this.handler.sendEmptyMessageDelayed(0, 50);
		}
	}
	
	/**
	 * Reads the last known GPS fix and falls back to the network provider when it is null. When
	 * both are null nothing is sent; otherwise the member ID, longitude and latitude are posted
	 * under tag 2, and success is only logged.
	 */
	private void initLocation() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location != null) {
					
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
						jsonObject.put("longitude", location.getLongitude());
						jsonObject.put("latitude", location.getLatitude());
						HttpUtil.postTaskJson(2, "http://www.fitcoach.example/app/restful/member/memberPosition", jsonObject, new TypeToken<TaskResult<Map<String, Object>>>() {}.getType(), new TaskHttpCallBack<Map<String, Object>>() {

                            @Override
                            public void success(int tag, TaskResult<Map<String, Object>> json) {
                                if (json.isSuccess()) {
                                    Log.i("TAG","GPS");
                                }
                            }
                        });
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	
	/**
	 * Posts the member ID and the registration ID under tag 0. The concatenation with "" turns a
	 * null ID into the text "null" instead of omitting it.
	 */
	private void uploadRegistrationID(){
		String jpushId = JPushInterface.getRegistrationID(this);
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("jpushId", jpushId+"");
			HttpUtil.postTaskJson(0, "http://www.fitcoach.example/app/restful/push/pushRegister", params, new TypeToken<TaskResult<Map<String, String>>>() { }.getType(), new TaskHttpCallBack<Map<String, String>>() {

				@Override
				public void success(int tag, TaskResult<Map<String, String>> json) {
					Log.i("TAG",""+json.body.toString());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * 极光推送跳转
	 */
	private void launcherJPush(){
		// Acts on the static jpushType set elsewhere, reading extras from this intent's
		// "json_value" bundle: 4 opens an article, 5 opens a topic list with type "1", 6 opens a
		// course, and 7 opens the promotion screen. Any other value opens nothing.
		switch (SplashActivity.jpushType){
			case 4:

				Intent i_article = new Intent(act,ArticleXiangQingActivity2.class);
				Bundle bundle_article = getIntent().getBundleExtra("json_value");
				i_article.putExtra("articleId",bundle_article.getString("articleId"));
				i_article.putExtra("coachId",bundle_article.getString("coachId"));
				i_article.putExtra("imgPath", bundle_article.getString("imgPath"));
			    i_article.putExtra("title", bundle_article.getString("title"));
				startActivity(i_article);
				break;
			case 5:

				Intent i_topic = new Intent(act,ArticleListActivity.class);
				Bundle bundle_topic = getIntent().getBundleExtra("json_value");
				i_topic.putExtra("type","1");
				i_topic.putExtra("topicId",bundle_topic.getString("topicId"));
				i_topic.putExtra("topicName", bundle_topic.getString("topicName"));
				i_topic.putExtra("topicDesc", bundle_topic.getString("topicDesc"));
				i_topic.putExtra("topicImage", bundle_topic.getString("topicImage"));
				startActivity(i_topic);
				break;
			case 6:
				Intent i_course = new Intent(act,CourseDetailActivity.class);
				Bundle bundle_course = getIntent().getBundleExtra("json_value");
				i_course.putExtra("courseId",bundle_course.getString("courseId"));
				startActivity(i_course);
				break;
			case 7:
				Intent intentActivity = new Intent(act,PromosionActivity.class);
				startActivity(intentActivity);
				break;
		}
		// Clearing the shared value means a later MainActivity does not repeat the same jump.
		SplashActivity.jpushType = 0;
	}

	/**
	 * 初始化消息模块
	 */
	private void initImLib(){

		// The token is logged only as null or masked.
		String token = UserInfo.getUserInfo().getRongToken();
		Log.i("TAG","token=========="+(token == null ? "null" : "***"));
		try {
			// The client returned by connect is kept in MApplication. ZanChatMessage is registered
			// only inside onSuccess, so a failed or rejected connection leaves it unregistered and
			// is only logged.
			MApplication.mRongIMClient =RongIMClient.connect(token,new RongIMClient.ConnectCallback() {
														 @Override
														 public void onTokenIncorrect() {
															 Log.i("TAG","--connect--onTokenIncorrect-------");
														 }
														 @Override
														 public void onSuccess(String userId) {
															 Log.i("TAG","--connect--onSuccess----userId---"+userId);
															 try {
																 RongIMClient.registerMessageType(ZanChatMessage.class);
															 } catch (AnnotationNotFoundException e) {
																 e.printStackTrace();
															 }

														 }

														 @Override
														 public void onError(RongIMClient.ErrorCode errorCode) {
															 Log.i("TAG","--connect--errorCode-------"+errorCode);

														 }
													 }
			);
			//第一次初始化设置消息接收器
			RongIMClient.setOnReceiveMessageListener(new MRongIMClientOnReceiveMessageListener(act));
			//第一次设置链接状态监听器
			RongIMClient.setConnectionStatusListener(new MRongIMConnectionStatusListener(act));
			
		} catch (Exception e) {
			// Any exception from connect or listener setup is only printed, and startup continues.
			e.printStackTrace();
		} 


	}


	/**
	 * 接收广播刷新页面
	 */
	private class MainBroadcastReceiver extends BroadcastReceiver{

		/**
		 * For the refresh action on the home tab, refreshes the home fragment in place. On another
		 * tab it first switches buttons and content to home and then refreshes. In both cases the
		 * refresh runs only when the fragment under tag "home" is a TrainMainFragment.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(null!=intent){
				if(CONS_BR_REFRESH_APPOINT_MY.equals(intent.getAction())){
					FragmentManager fm = getSupportFragmentManager();
					String curFragTag = tabhost.getCurrentTabTag();
					if(Tab.HOME.equals(curFragTag)){
						Fragment homeFragment = fm.findFragmentByTag(curFragTag);
						if (homeFragment instanceof TrainMainFragment) 
						{
							((TrainMainFragment) homeFragment).refreshAppointMyFragment();
						}
					}else{
								selectTab(0);
								tabhost.setCurrentTabByTag(Tab.HOME);
								Fragment homeFragment = fm.findFragmentByTag(Tab.HOME);
								if(homeFragment instanceof TrainMainFragment){
									((TrainMainFragment) homeFragment).refreshAppointMyFragment();
								}
							}
						}
					}
		}
	}


}
