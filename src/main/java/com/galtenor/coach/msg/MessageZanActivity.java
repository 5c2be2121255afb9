/*
 * Shows a paged list of the likes for the signed-in member, requested from the favourPager
 * endpoint with favourType 1 and 10 rows per page. onCreate sets the layout, routes the reset
 * button to onClick, and runs initView. initView sets the header, builds the adapter over fList
 * and the callback that merges each page into it, and then starts the request. The handler shows
 * the reset row when the list view reports "01", so the user can run initView again.
 */
package com.galtenor.coach.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.MessageZanAdapter;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.ImageViewUtil;
import com.galtenor.coach.common.TextViewUtil;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.FavourInfo;
import com.galtenor.coach.entity.FavourPager;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageZanActivity extends BaseActivity implements View.OnClickListener {

	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	private List<FavourInfo> fList = new ArrayList<FavourInfo>();
	private MessageZanAdapter adapter;
	private LinearLayout reset_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_zan);
		// act is not declared here; it comes from BaseActivity.
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		reset_ll = (LinearLayout) this.findViewById(R.id.reset_ll);
		this.findViewById(R.id.reset_load).setOnClickListener(this);
		initView();
	}

	private void initView() {
		textUtil.id(R.id.headMiddle).text("赞");
		// The back arrow is routed to onClick, which finishes the activity.
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);

		final TaskCommonListView<FavourPager> commonListView = (TaskCommonListView<FavourPager>) this
				.findViewById(R.id.listView);
		final ListView listView = commonListView.getListView();
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		adapter = new MessageZanAdapter(act, fList);
		listView.setAdapter(adapter);

		commonListView
				.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<FavourPager>() {

					public void success(int ajaxId, FavourPager data,
							boolean isRefresh) {
						// Any successful reply hides the reset row.
						reset_ll.setVisibility(View.GONE);
						if (isRefresh) {
							// On a refresh the old rows are dropped. Other pages are appended.
							fList.clear();
						}
						if (data != null && data.datas != null) {
							commonListView.setPageCount(data.pageCount);
							fList.addAll(data.datas);
							// The adapter is notified only when the reply carries rows.
							adapter.notifyDataSetChanged();
						}
						DialogView.dismiss();
					}
				});

		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("favourType", 1);

			commonListView.setType(new TypeToken<TaskResult<FavourPager>>() {
			}.getType());
			commonListView.setPageIndex("pageIndex", 1);
			commonListView.setPageSize("pageSize", 10);
			commonListView.ajaxPost(0, "http://www.trainerhub.example/api/restful/news/favourPager", params);
			// The list is made visible before the request starts. Unlike the comment fragments, no
			// empty-state view is toggled here.
			commonListView.setVisibility(View.VISIBLE);
			commonListView.setHandler(handler);
			commonListView.start();
			// The loading dialog opens only after the request is set up, and the success callback
			// closes it.
			DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.reset_load:
			// Retrying runs initView again, which rebuilds the header, the adapter and the request
			// from page 1.
			initView();
		default:
			break;
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			// Only messages whose what is 16 are read. "01" shows the reset row, and no other
			// description changes the screen.
			if (msg.what == 16) {
				String desc = (String) msg.obj;
				if ("01".equals(desc)) {// 连接超时
					reset_ll.setVisibility(View.VISIBLE);
				} else if ("02".equals(desc)) {// 网络异常
				}
			}
			return false;
		}
	});

}
