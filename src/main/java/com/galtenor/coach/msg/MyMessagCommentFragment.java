/*
 * Shows a paged list of comments for the signed-in member, requested from the memberCommentPager
 * endpoint with apiType 1. onCreateView inflates the layout once, keeps it, and calls initView.
 * initView builds the adapter over cList, sets the callback that merges each page into cList, and
 * starts the request through TaskCommonListView. The handler shows the reset row on "01" and logs
 * both status descriptions. The reset button then runs initView again.
 */
package com.galtenor.coach.msg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.MessageCommentAdapter;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CommentInfo;
import com.galtenor.coach.entity.CommentPager;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessagCommentFragment extends Fragment {

	private Activity act;
	private View view;
	private MessageCommentAdapter adapter;
	/**
	 * The adapter and the success callback share this list, so it is changed in place and never
	 * replaced.
	 */
	private List<CommentInfo> cList = new ArrayList<CommentInfo>();
	private LinearLayout reset_ll;
	private TextView dongtai_nodata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is kept for the adapter and the loading dialog.
		act = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once. When it is returned again, every child of its old parent
		// is removed so it can be attached to the new container.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_dongtai, container,
					false);
			reset_ll = (LinearLayout) view.findViewById(R.id.reset_ll);
			view.findViewById(R.id.reset_load).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							// Retrying repeats the full setup: a new adapter, a new callback and a
							// new request from page 1.
							initView();
						}
					});
			initView();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
		}
		return view;
	}

	private void initView() {
		dongtai_nodata = (TextView) view.findViewById(R.id.dongtai_nodata);
		final TaskCommonListView<CommentPager> commonListView = (TaskCommonListView<CommentPager>) view
				.findViewById(R.id.listView);
		final ListView listView = commonListView.getListView();
		// Requests start at page 1 with 10 rows, sent under the keys "pageIndex" and "pageSize".
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);

		adapter = new MessageCommentAdapter(act, cList);
		adapter.setIAdapterOnClickListener(new MessageCommentAdapter.IAdapterOnClickListener() {

			public void huifu() {
				// When the adapter calls huifu, the list view reloads its data.
				commonListView.refresh();
			}
		});
		listView.setAdapter(adapter);

		commonListView
				.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<CommentPager>() {

					public void success(int ajaxId, CommentPager data,
							boolean isRefresh) {
						reset_ll.setVisibility(View.GONE);
						if (isRefresh) {
							// A refresh drops the old rows, so the returned page replaces them.
							// Other pages are appended.
							cList.clear();
						}
						// A reply without a page or its rows counts as no comments.
						if (data != null && data.datas != null) {
							commonListView.setPageCount(data.pageCount);
							cList.addAll(data.datas);
						}
						// Example: the first page had 10 rows and the next page comes back with no
						// rows. The list still holds 10, so it stays visible and the empty text
						// stays hidden.
						if (cList.size() > 0) {
							dongtai_nodata.setVisibility(View.GONE);
							commonListView.setVisibility(View.VISIBLE);
						} else {
							commonListView.setVisibility(View.GONE);
							dongtai_nodata.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						// Closes the loading dialog opened at the end of initView.
						DialogView.dismiss();
					}
				});

		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			// apiType 1 selects this fragment's set. MessagCommentFragment sends 0 to the same
			// endpoint.
			params.put("apiType", 1);

			commonListView
					.setType(new TypeToken<TaskResult<CommentPager>>() {
					}.getType());
			commonListView
					.ajaxPost(
							0,
							"http://www.trainerhub.example/api/restful/news/memberCommentPager",
							params);
			commonListView.setHandler(handler);
			commonListView.start();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog is opened after the try block, so it appears even when building the
		// parameters throws.
		DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			// Only messages whose what is 16 are handled. "01" shows the reset row and logs, "02"
			// only logs, and any other value is ignored.
			if (msg.what == 16) {
				String desc = (String) msg.obj;
				if ("01".equals(desc)) {// 连接超时
					reset_ll.setVisibility(View.VISIBLE);
					Log.i("TAG", "连接超时");
				} else if ("02".equals(desc)) {// 网络异常
					Log.i("TAG", "网络异常");
				}
			}
			// Returning false lets the Handler pass the message on to its own handleMessage as
			// well.
			return false;
		}
	});

}
