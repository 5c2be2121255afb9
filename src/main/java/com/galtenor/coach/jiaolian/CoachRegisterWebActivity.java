package com.galtenor.coach.jiaolian;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 教练认证 web page: registration, identity verification or the waiting notice, loaded from the
 * "url" extra.
 */
public class CoachRegisterWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("教练认证");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = new WebView(this);
		// The pages are a script app, and their links stay inside this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		((ViewGroup) findViewById(R.id.plain_content)).addView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
