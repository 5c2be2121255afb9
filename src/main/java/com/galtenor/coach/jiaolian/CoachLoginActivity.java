/*
 * Collects a phone number and password, posts them as JSON to the coach login service and routes
 * the user by the returned code. A one-second debounce in onClick guards all three buttons. The
 * login button reads the trimmed fields and calls login, whose success callback runs after the
 * request. On code 0 the member is loaded into userInfo, the credentials and member id are saved
 * to MApplication.sharedPreferences, and the next screen depends on getIsPro. Codes 201 to 203
 * open web pages for verification, and other codes show the server's desc text.
 */
package com.galtenor.coach.jiaolian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.FindPasswordActivity;
import com.galtenor.coach.MainActivity;
import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.SuperMember;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.util.ToastTool;

import org.json.JSONObject;

//登录界面
public class CoachLoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read once per activity instance and used both before and inside the network callback.
	 */
	private UserInfo userInfo = UserInfo.getUserInfo();

	private EditText login_phone, login_password;
	/**
	 * Overwritten on every login click; login gets them as final parameters because the anonymous
	 * callback captures them.
	 */
	private String account, password;

	/**
	 * Holds the time of the last accepted click in milliseconds; it starts at 0, so the first
	 * click always passes.
	 */
	private long clickStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_login);
		initView();

	}

	private void initView() {
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);

		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_pwdretrieve).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		// 判断是否在其他设备上登录
		if (getIntent().getIntExtra("logout", 0) == 1) {
			ToastTool.showLongMsg(this, "该账号已在其他设备登录");
		}

	}

	@Override
	public void onClick(View v) {
		// Drops clicks that come too close together: after an accepted click at 5000 ms, one at
		// 5600 is ignored (600 < 1000) and one at 6100 passes. Ignored clicks do not reset the
		// timer.
		if (System.currentTimeMillis() - clickStartTime < 1000) {
			return;
		}
		clickStartTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.login_register:
			Intent intent = new Intent();
			intent.putExtra("url", "http://www.coachapp.example/coachapp/app/index.html#/register");
			intent.setClass(act, CoachRegisterWebActivity.class);
			startActivity(intent);
			break;
		// 点击登录
		case R.id.login:
			// Empty fields are still sent; only storing them in userInfo is skipped when either
			// one is empty.
			account = login_phone.getText().toString().trim();
			password = login_password.getText().toString().trim();
			login(account, password);
			break;
		// 点击找回密码
		case R.id.login_pwdretrieve:
			Intent intent2 = new Intent(this, FindPasswordActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取登录信息
	 * 
	 * @param account
	 * @param password
	 */
	private void login(final String account, final String password) {
		// JSONObject.put throws the checked JSONException, and any exception here is only printed,
		// so nothing is sent and no message is shown.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", account);
			jsonObject.put("password", password);

			// The TypeToken carries the generic type TaskResult<SuperMember> so the response can
			// be parsed into it; showDialog is set on the callback builder before the callback
			// itself.
			HttpUtil.postTaskJson(
					4,
					"http://www.coachapp.example/coachapp/restful/login/coachLogin",
					jsonObject,
					new TypeToken<TaskResult<SuperMember>>() {
					}.getType(),
					new SKTaskHttpCallback.Build<CoachLoginActivity>(this)
							.showDialog()
							.callback(
									new SKTaskHttpCallback.AbsTaskHttpCallBack<SuperMember>() {
										@Override
										public void success(
												int id,
												TaskResult<SuperMember> json) {
											// 帐号密码不为空的情况下才保存信息
											if (!account.equals("")
													&& !password.equals("")) {
												userInfo.setMobile(account);
												userInfo.setPassword(password);
											}
											// 登录时清空用户信息
											userInfo.clear();
											String code = json.code;
											SuperMember superMember = json.body;
											// Both stay null when the body or its member is
											// missing, and the later branches use them as they
											// are.
											String memberId = null;
											Member member = null;
											if (superMember != null
													&& superMember.member != null) {
												member = superMember.member;
												memberId = member.memberId;
											}
											// Only this branch sets the login state and writes
											// preferences. getIsPro 0 opens the profile form with
											// memberId and 1 opens MainActivity. Any other value
											// starts nothing, but the branch still saves and
											// finishes.
											if (code.equals("0")) {
												userInfo.dealUser(member);
												userInfo.setLogin(true);
												// 判断是否完善信息
												// 如果未认证,填写认证信息
												if (userInfo.getIsPro() == 0) {
													Intent intent = new Intent(
															act,
															CoachRegisterInfoActivity.class);
													intent.putExtra("memberId",
															memberId);
													startActivity(intent);
												} else if (userInfo.getIsPro() == 1) {
													Intent intent = new Intent(
															act,
															MainActivity.class);
													// 获取首次进入应用时传值
													Bundle args = getIntent()
															.getBundleExtra(
																	"json_value");
													// The bundle given to this activity is forwarded
													// only when present, so otherwise MainActivity gets
													// no json_value extra.
													if (args != null)
														intent.putExtra(
																"json_value",
																args);
													startActivity(intent);

												}
												MApplication.sharedPreferences
														.putString("account",
																account);
												MApplication.sharedPreferences
														.putString("password",
																password);
												MApplication.sharedPreferences
														.putString(
																"loginType",
																"1");// 标记登录类型1教练登录
												MApplication.sharedPreferences
														.putString("memberId",
																userInfo.getMemberId());
												// This commit writes the four values above together.
												MApplication.sharedPreferences
														.commit();
												// finish runs whatever getIsPro returned, so
												// pressing back does not return to the login form.
												finish();
											} else if (code.equals("201")) {
												// 如果未完善信息跳转完善信息页面
												Intent toCompleteVerify = new Intent();
												// Codes 201 and 203 lead to the same authentication
												// page, with memberId appended to the URL path.
												toCompleteVerify
														.putExtra(
																"url",
																"http://www.coachapp.example/coachapp//app/index.html#/authentication/"
																		+ memberId);
												toCompleteVerify
														.setClass(
																act,
																CoachRegisterWebActivity.class);
												startActivity(toCompleteVerify);
												finish();
											} else if (code.equals("202")) {
												// 如果已认证,待审核
												Intent toVerify = new Intent();
												toVerify.putExtra("url",
														"http://www.coachapp.example/coachapp//app/index.html#/wait/1");
												toVerify.setClass(act,
														CoachRegisterWebActivity.class);
												startActivity(toVerify);
												finish();
											} else if (code.equals("203")) {
												// 认证未通过
												Intent toCompleteVerify = new Intent();
												toCompleteVerify
														.putExtra(
																"url",
																"http://www.coachapp.example/coachapp//app/index.html#/authentication/"
																		+ memberId);
												toCompleteVerify
														.setClass(
																act,
																CoachRegisterWebActivity.class);
												startActivity(toCompleteVerify);
												finish();
											} else if (code.equals("500")) {
												// For 500 and any unlisted code, the login screen
												// stays open and only json.desc is shown.
												ToastTool.showLongMsg(act,
														json.desc);
											} else {
												ToastTool.showLongMsg(act,
														json.desc);
											}
										}

									}).build());
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
