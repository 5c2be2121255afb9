/*
 * Runs the first step of sign-up. Tapping registerone validates the phone number with ValidTool
 * and rejects passwords shorter than 8 characters. It then stores both values in the static user
 * object and requests a verification code. On success it opens RegisterValidateActivity with the
 * number and finishes. The eye icon toggles password masking, and the protocol text opens
 * ProtocolActivity.
 */
package com.galtenor.coach;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.ImageViewUtil;
import com.galtenor.coach.common.TextViewUtil;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.util.ValidTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	private EditText register_password, register_phone;
    private String mobile;
    /**
     * Static, so the entered number and password stay available after this activity finishes.
     */
    public static JSONObject user = new JSONObject();
    /**
     * Tracks the eye toggle: 1 after masking, 2 after revealing. It starts at 2, so the first tap
     * masks the password and shows the gray icon.
     */
    private  int inType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		initview();
	}

	private void initview() {
		register_password = (EditText) findViewById(R.id.register_password);
		register_phone=(EditText) findViewById(R.id.register_phone);
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headMiddle).text("注册赞");
        imageUtil.id(R.id.registerone).clicked(this);
        textUtil.id(R.id.text_protocol).clicked(this);
        imageUtil.id(R.id.seed).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
            //注册第一步，输入手机号和密码，发送验证码后跳入验证页面
		case R.id.registerone:
			// Saved in a field because the success callback later puts it into the next screen's
			// intent.
			mobile = register_phone.getText().toString();
			if (!ValidTool.validMoble(mobile)) {
				ToastTool.showLongMsg(act, "电话号码必须是11位，且必须全是数字");
				return;
			}
			String password = register_password.getText().toString();
			// Only length is checked; for example, a 7-character password shows the toast and
			// returns before any request.
			if (password.length() < 8) {
				ToastTool.showLongMsg(act, "密码由字母和数字组成，且长度不能少于8位！");
				return;
			}
			try {
				// Stored before the code request, so the values remain in user even if sending
				// fails.
				user.put("mobile", mobile);
				user.put("password", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			//注册步骤中的发验证码
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", mobile);
				// Sends the number under tag 4; the SKTaskHttpCallback builder is set to show a
				// dialog while the request runs.
				HttpUtil.postTaskJson(4, "http://www.fitcoach.example/app/restful/login/sendCode", jsonObject, new TypeToken<TaskResult<Map<String, Object>>>() {
				}.getType(), new SKTaskHttpCallback.Build<>(this).showDialog().callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						// On failure the server's desc is shown; the concatenation with ""
						// displays "null" when desc is missing.
						if (json.isSuccess()) {
							ToastTool.showLongMsg(act, "验证码已发送");

							Intent intent = new Intent(act,RegisterValidateActivity.class);
							intent.putExtra("mobile", mobile);
							startActivity(intent);
							finish();
						} else {
							ToastTool.showLongMsg(act, json.desc + "");
						}
					}
				}).build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			//用户看/不看密码
		case R.id.seed:
            // Switches between visible and masked input types, and the icon and inType change with
            // it.
            if (inType == 1) {
                imageUtil.id(R.id.seed).image(R.drawable.eye_green_icon);
                register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                inType = 2;
            } else {
                imageUtil.id(R.id.seed).image(R.drawable.eye_gray_icon);
                register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                inType = 1;
            }
			break;
		case R.id.text_protocol:
            startActivity(new Intent(act, ProtocolActivity.class));
			break;
		default:
			break;
		}
	}

}
