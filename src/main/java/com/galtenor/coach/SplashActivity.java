/*
 * Shows a splash image and, after one second, sends the user on: to the guide screen on first
 * launch, otherwise either straight to the login screen or through an automatic login with the
 * stored account and password. The login posts the mobile number and password as JSON. It then
 * branches on the returned code and the member's isPro flag to open the registration-info screen,
 * the main screen, a web authentication page or the login screen again. The "json_value" bundle
 * from the launching intent is passed on to the login and main screens. Resume and pause events
 * are forwarded to the push and analytics SDKs.
 */
package com.galtenor.coach;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.SuperMember;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.jiaolian.CoachGuideActivity;
import com.galtenor.coach.jiaolian.CoachLoginActivity;
import com.galtenor.coach.jiaolian.CoachRegisterInfoActivity;
import com.galtenor.coach.jiaolian.CoachRegisterWebActivity;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.util.NetworkUtil;
import com.galtenor.coach.util.ToastTool;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 启动页面
 * 
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Overwritten from the launching intent on every onCreate and is 0 when the extra is absent;
	 * being static, it can still be read after this activity finishes.
	 */
	public static int jpushType = 0;
	
	private UserInfo userInfo;
	
	public SplashActivity(){
		// The login callback writes the returned member into this shared UserInfo and reads isPro
		// and memberId back from it.
		userInfo = UserInfo.getUserInfo();
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.activity_splash);
		
		jpushType = getIntent().getIntExtra("jpushType", 0);
		
		ImageView iv_splash = (ImageView)findViewById(R.id.iv_splash);
		iv_splash.setImageResource(R.drawable.coach_splash);
		
		// When the check fails, only a toast is shown and the activity stays on the splash screen
		// with no navigation.
		if(NetworkUtil.checkNetwork(SplashActivity.this)){
			SharedPreferences guide = getSharedPreferences("guide", MODE_PRIVATE);
			// A missing key defaults to true, so a fresh install always goes to the guide first.
			boolean frist = guide.getBoolean("frist", true);
			if(frist){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(act,CoachGuideActivity.class));
						finish();
					}
				}, 1000);
			}else{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// An empty stored account means there is no saved login; any other value
						// triggers a login with the stored password.
						if(!MApplication.sharedPreferences.getString("account", "").equals("")){
							login(MApplication.sharedPreferences.getString("account", ""),MApplication.sharedPreferences.getString("password", ""),MApplication.sharedPreferences.getString("loginType", ""));
						}else{
							Intent intent = new Intent(act,CoachLoginActivity.class);
							// The bundle may be null when the launching intent carried none; it is
							// passed on unchanged.
							intent.putExtra("json_value", getIntent().getBundleExtra("json_value"));
							startActivity(intent);
							finish();
						}
					}
				}, 1000);
			}
		}else{
			ToastTool.showLongMsg(act, "网络连接异常");
		}
	}
	
	private void login(String account, String password,final String loginType) {
		// Network is checked again at call time; when offline, nothing is sent and the splash
		// screen stays open.
		if(NetworkUtil.checkNetwork(act)){
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", account);
				jsonObject.put("password", password);
				// The TypeToken keeps the generic type so the response can be parsed as
				// TaskResult<SuperMember> rather than a raw TaskResult.
				Type t = new TypeToken<TaskResult<SuperMember>>() {}.getType();
				HttpUtil.postTaskJson(
						4,
						"http://www.coachapp.example/coachapp/restful/login/coachLogin",
						jsonObject, 
						t,
						new SKTaskHttpCallback.Build<SuperMember>(this).showDialog().callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<SuperMember>() {

							@Override
							public void success(int tag, TaskResult<SuperMember> json) {
								// The code string is parsed before the success check so the
								// branches below can compare it numerically against 201, 202, 203
								// and 500.
								int result = Integer.parseInt(json.code);
								if (json.isSuccess()){
									//登录成功
									// 保存自定义字段
									userInfo.dealUser(json.body.member);
									userInfo.setLogin(true);
									
									// An isPro of 0 opens the registration-info screen with the
									// member id, 1 opens the main screen, and any other value
									// falls back to the login screen.
									if (userInfo.getIsPro() == 0) {
										Intent intent = new Intent(act,CoachRegisterInfoActivity.class);
										intent.putExtra("memberId", userInfo.getMemberId());
										startActivity(intent);
									} else if (userInfo.getIsPro() == 1) {
										Intent intent = new Intent(act,MainActivity.class);
										Bundle bundle = getIntent().getBundleExtra("json_value");
										if(bundle != null){
											intent.putExtra("json_value", bundle);
										}
										startActivity(intent);
									}else{
										Intent intent = new Intent(act,CoachLoginActivity.class);
										intent.putExtra("json_value", getIntent().getBundleExtra("json_value"));
										startActivity(intent);
									}
									// This one finish() closes the splash for all three isPro
									// branches.
									finish();
									
								} else if (201 == result) {
									//用户已经注册，但是还没有填写认证资料
									Intent intent = new Intent();
									// userInfo is not updated on this path, so the member id
									// appended here is whatever userInfo already held before this
									// response.
									intent.putExtra("url", "http://www.coachapp.example/coachapp//app/index.html#/authentication/" + userInfo.getMemberId());
									intent.setClass(act, CoachRegisterWebActivity.class);
									startActivity(intent);
									finish();
								} else if (202 == result) {
									//已经填写认证资料，但是还未认证通过
									Intent intent = new Intent();
									intent.putExtra("url", "http://www.coachapp.example/coachapp//app/index.html#/wait/1");
									intent.setClass(act, CoachRegisterWebActivity.class);
									startActivity(intent);
									finish();
								} else if(203 == result){
									// For code 203 the user is told the review failed and is then
									// sent to the login screen, like the other failure codes.
									ToastTool.showLongMsg(act, "填写认证资料审核不通过！");
									Intent intent = new Intent(act,CoachLoginActivity.class);
									intent.putExtra("json_value", getIntent().getBundleExtra("json_value"));
									startActivity(intent);
									finish();
								} else if (500 == result) {
									//登录失败
									ToastTool.showLongMsg(act, "该账号无效，请注册后再登录！");
									Intent intent = new Intent(act,CoachLoginActivity.class);
									intent.putExtra("json_value", getIntent().getBundleExtra("json_value"));
									startActivity(intent);
									finish();
								} else {
									//登录失败
									ToastTool.showLongMsg(act, "登录失败,请重新登录");
									// Any code not matched above, for example 400, ends here with
									// the generic failure message.
									Intent intent = new Intent(act,CoachLoginActivity.class);
									intent.putExtra("json_value", getIntent().getBundleExtra("json_value"));
									startActivity(intent);
									finish();
								}
							}
						}).build());
			}catch(Exception e){
				// An exception while building the JSON or sending the request is only printed, so
				// no navigation happens and the splash stays open.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both SDKs get the matching pause call in onPause, so the two calls are kept in pairs.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
}
