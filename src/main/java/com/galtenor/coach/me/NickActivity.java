/*
 * Edits one text field of the coach's base info. The intent's "str" extra fills an EditText, and
 * the header's right button sends the trimmed text to the static save. That method posts it and,
 * if the server accepts, finishes with a result code and the value under the same key. The title,
 * field key and result code are protected, so a subclass constructor can reset them before
 * onCreate reads them. AreaChoiceActivity calls the static save directly with its own JSON
 * payload, result code and intent.
 */
package com.galtenor.coach.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.jiaolian.JiaoLianBaseMessageFragment;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称: edits the "str" extra, saves it as baseInfo.nick with manageCoach and returns it under
 * "nick" with result JiaoLianBaseMessageFragment.to_NICK. SignatureActivity does the same for the
 * signature.
 */
public class NickActivity extends BaseActivity {
	private EditText et;
	/**
	 * These three are read only in onCreate and in save, both of which run after construction, so
	 * values a subclass sets in its constructor take effect.
	 */
	protected String title = "昵称";
	protected String field = "nick";
	protected int result = JiaoLianBaseMessageFragment.to_NICK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText(title);
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et = new EditText(this);
		et.setText(getIntent().getStringExtra("str"));
		((ViewGroup) findViewById(R.id.plain_content)).addView(et);
		TextView save = (TextView) findViewById(R.id.headRight);
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means leading and trailing spaces are never saved; an all-space entry
				// is posted as an empty string.
				save(et.getText().toString().trim());
			}
		});
	}

	private void save(String value) {
		try {
			// One key names both the JSON entry and the returned extra, so with the defaults the
			// text is posted as baseInfo.nick and returned under "nick".
			save(this, new JSONObject().put(field, value), result, new Intent().putExtra(field, value));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts baseInfo with manageCoach the way JiaoLianBaseMessageFragment posts its own edits; once
	 * it is saved, finishes the screen with result and data.
	 */
	static void save(final Activity screen, JSONObject baseInfo, final int result, final Intent data) {
		try {
			JSONObject coachInfo = new JSONObject();
			// The coach id is the current user's member id taken from UserInfo, so the edit always
			// applies to the signed-in coach.
			coachInfo.put("coachId", UserInfo.getUserInfo().getMemberId());
			coachInfo.put("baseInfo", baseInfo);
			// Request tag 1 is passed back unchanged to the callback. The body is Map-typed, so
			// any fields the server returns are read only as a generic map.
			HttpUtil.postTaskJson(1, "http://api.example/app/restful/member/manageCoach", coachInfo,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(), new TaskHttpCallBack<Map<String, Object>>() {
						@Override
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							// When the code is not "0", the screen stays open and toasts the
							// server's desc. Network errors reach TaskHttpCallBack's empty error,
							// so the screen stays open and nothing is shown.
							if (json.isSuccess()) {
								screen.setResult(result, data);
								screen.finish();
							} else {
								ToastTool.showShortMsg(screen, json.desc);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
