/*
 * Shows a paged list of comments on one course and lets the user post a new one. The course id
 * comes from the host activity's "circleId" extra and the course author's id from its "memberId"
 * extra. The comment count shown in the host's tab11 is kept in commentCount. That field is set
 * from the server's dataCount when a page loads and is bumped locally after the user replies or
 * posts a comment. Both the adapter's reply hook and the post callback refresh the list so that
 * new comments appear.
 */
package com.galtenor.coach.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.QuanZiPingLunAdapter;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.MemberComment;
import com.galtenor.coach.entity.MemberCommentPager;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.util.AQuery;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部评论
 */
public class KeChengPingLunFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Activity act;
	private AQuery aq;
	private TaskCommonListView<MemberCommentPager> commonListView;
	private QuanZiPingLunAdapter adapter;
	private List<MemberComment> listJSONObject = new ArrayList<MemberComment>();
	private String circleId;
	/**
	 * The course author's id, sent as belongMemberId when a new comment is posted.
	 */
	private String belongMemberId;
	// 评论数量
	private int commentCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept, because the host re-adds this same fragment
		// instance. On reuse, the kept view is taken out of its old parent before being returned.
		// Note that removeAllViewsInLayout clears every child of that parent, not just this view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_quanzi_allpinglun, container, false);
			aq = AQuery.get(view);
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
		}
		// Re-read on every onCreateView, so a returning fragment picks up the host's current
		// extras.
		circleId = act.getIntent().getStringExtra("circleId");
		belongMemberId = act.getIntent().getStringExtra("memberId");
		initView();
		return view;
	}

	private void initView() {
		aq.id(R.id.tv_huifu).clicked(this);
		commonListView = (TaskCommonListView<MemberCommentPager>) view.findViewById(R.id.listView);
		ListView listView = commonListView.getListView();
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		adapter = new QuanZiPingLunAdapter(act, listJSONObject, "1");
		listView.setAdapter(adapter);
		adapter.setIAdapterOnClickListener(new QuanZiPingLunAdapter.IAdapterOnClickListener() {

			@Override
			public void huifu(int position, View convertView, ViewGroup parent) {
				// After a reply made through the adapter, the list reloads and the tab count goes
				// up by one at once. For example, 5 becomes 6 before the server's count arrives.
				commonListView.refresh();
				TextView tab11 = ((TextView) getActivity().findViewById(R.id.tab11));
				tab11.setText((new StringBuilder(String.valueOf(++commentCount))).toString());
			}
		});

		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<MemberCommentPager>() {

			@Override
			public void success(int ajaxId, MemberCommentPager data, boolean isRefresh) {
				// A refresh clears the old rows so the reloaded first page replaces them rather
				// than adding to them.
				if (isRefresh)
					listJSONObject.clear();
				if (data != null && data.datas != null) {
					ArrayList<MemberComment> list = data.datas;
					// The server's dataCount is the count shown in the host's tab11, so the host
					// layout must contain tab11. act is kept, as this tab may be away when it comes.
					commentCount = data.dataCount;
					((TextView) act.findViewById(R.id.tab11)).setText((new StringBuilder(String
							.valueOf(commentCount))).toString());
					// The page count comes from each reply, so the list view knows when to stop
					// loading more pages.
					commonListView.setPageCount(data.pageCount);
					if (list != null && !list.isEmpty()) {
						listJSONObject.addAll(list);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Starts the first load with an empty list, since the same list instance survives when the
		// view is reused.
		listJSONObject.clear();
		try {
			JSONObject params = new JSONObject();
			params.put("belongType", 1); // 1 课程 2 群组
			params.put("belongId", circleId); // 圈子id
			// Set before start() so that the reply is decoded as TaskResult<MemberCommentPager>.
			commonListView.setType(new TypeToken<TaskResult<MemberCommentPager>>() {
			}.getType());
			commonListView.ajaxPost(0, "http://api.example/app/restful/news/commentPager", params);
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_huifu:
			final EditText et_huifu = (EditText) view.findViewById(R.id.et_huifu);
			String str = et_huifu.getText().toString();
			// Only non-empty text is posted. Empty input shows a toast and sends nothing.
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject jsonObject = new JSONObject();
					// Posts as a top-level comment on the course, with belongType and belongId
					// matching the list request.
					jsonObject.put("commentType", 0); // 0：评论课程 1：回复课程评论 2：回复课程评论中的回复
					jsonObject.put("memberCommentId", UserInfo.getUserInfo().getMemberId()); // 评论人id
					jsonObject.put("belongMemberId", belongMemberId); // 被评论人id，课程作者ID
					jsonObject.put("content", str); // 评论内容
					jsonObject.put("belongType", 1); // 1：课程 Integer
					jsonObject.put("belongId", circleId); // 被评论的id
					HttpUtil.postTaskJson(4, "http://api.example/app/restful/news/memberComment", jsonObject,
							new TypeToken<TaskResult<Map<String, Object>>>() {
							}.getType(), new SKTaskHttpCallback.Build<Map<String, Object>>(act).showDialog()
							.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String, Object>>() {

								@Override
								public void success(int tag, TaskResult<Map<String, Object>> json) {
									if (json.isSuccess()) {
										// On success the list reloads, the local count goes up by
										// one, and the input box is cleared. When the reloaded
										// page arrives, success resets commentCount to dataCount.
										commonListView.refresh();
										TextView tab11 = ((TextView) act.findViewById(R.id.tab11));
										tab11.setText((new StringBuilder(String.valueOf(++commentCount))).toString());
										et_huifu.setText("");
									}
								}
							}).build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastTool.showShortMsg(act, "评论内容不能为空");
			}
			break;
		default:
			break;
		}
	}
}
