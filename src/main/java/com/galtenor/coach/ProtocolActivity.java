/*
 * Shows the terms and privacy text in a screen with a back arrow, which finishes the activity.
 * initView posts type "1" to the content endpoint under tag 0 and renders the reply's "content"
 * entry as HTML into the content TextView. A loading dialog is created in start and dismissed in
 * end, and error leaves the screen unchanged.
 */
package com.galtenor.coach;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.ImageViewUtil;
import com.galtenor.coach.common.TextViewUtil;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskIHttpCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private TextView textContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		imageUtil = new ImageViewUtil(act);
		textUtil = new TextViewUtil(act);
		initView();
	}

	private void initView() {
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headMiddle).text("使用条款和隐私政策");
		textContext = (TextView) findViewById(R.id.content);
		try {
			JSONObject params = new JSONObject();
			params.put("type", "1");
			HttpUtil.postTaskJson(0, "http://www.fitcoach.example/app/restful/common/baseContent", params, new TypeToken<TaskResult<Map<String,String>>>() { }.getType(), new TaskIHttpCallBack<Map<String, String>>() {

				@Override
				public void success(int tag, TaskResult<Map<String, String>> json) {
					// Expects the body map to hold a "content" entry with HTML markup;
					// Html.fromHtml turns it into styled text.
					textContext.setText(Html.fromHtml(json.body.get("content")));
				}
				
				@Override
				public void start(int tag) {
					DialogView.creatLoadingDialog(ProtocolActivity.this, "", 0);
				}


				@Override
				public void error(int tag, String desc) {
					
				}
				@Override
				public void end(int tag) {
					DialogView.dismiss();
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled; other clicks do nothing.
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		default:
			break;
		}
	}

}
