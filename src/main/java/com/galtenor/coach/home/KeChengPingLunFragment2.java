/*
 * Shows the paged comment list for the item whose id arrives as the host activity's circleId
 * extra, and posts new comments typed into a box below the list. initView hands the shared
 * commentList to both the adapter and the TaskCommonListView. The list's success callback clears
 * commentList on a refresh, appends each page and copies the server's total into the host
 * activity's tab11 label. Sending a comment, or the adapter's huifu callback, reloads the list and
 * raises commentCount by one so the label changes before the reload returns.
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
import com.galtenor.coach.adapter.QuanZiPingLunAdapter2;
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

public class KeChengPingLunFragment2 extends Fragment implements View.OnClickListener{
	private Activity act;
	private View view;
	private AQuery aq;
	private TaskCommonListView<MemberCommentPager> commonListView;
	private QuanZiPingLunAdapter2 adapter;
	private List<MemberComment> commentList = new ArrayList<MemberComment>();
	private String circleId,belongMemberId;
	/**
	 * Total shown in the host's tab11 label; every loaded page overwrites it with dataCount, and
	 * each successful post adds one locally.
	 */
	private int commentCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is recreated; a reused view may still
		// be attached to its old container, so that parent's children are removed before the view
		// is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_quanzi_allpinglun,container, false);
			aq = AQuery.get(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}

		// circleId is the item id used as belongId both when loading comments and when posting
		// one; the memberId extra is sent as belongMemberId when posting.
		circleId = act.getIntent().getStringExtra("circleId");
		belongMemberId = act.getIntent().getStringExtra("memberId");
		initView();
		return view;
	}
	
	private void initView() {
		aq.id(R.id.tv_huifu).clicked(this);
		commonListView = (TaskCommonListView<MemberCommentPager>) view.findViewById(R.id.listView);
		ListView listView = commonListView.getListView();
		adapter = new QuanZiPingLunAdapter2(act, commentList);
		listView.setAdapter(adapter);
		adapter.setIAdapterOnClickListener(new QuanZiPingLunAdapter2.IAdapterOnClickListener() {
			@Override
			public void huifu(int index, View view, ViewGroup parent) {
				// Reloads from page one and bumps the counter by one, for example from 12 to 13,
				// until the reload's dataCount replaces it.
				commonListView.refresh();
				TextView tab11 = (TextView) getActivity().findViewById(R.id.tab11);
				tab11.setText(new StringBuilder(String.valueOf(++commentCount)).toString());
			}
		});

		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<MemberCommentPager>() {
			@Override
			public void success(int ajaxId, MemberCommentPager bean,boolean isRefresh) {
				// A refresh starts from page one, so old rows are dropped before this page is
				// added, while a later page keeps them; if bean or datas is null nothing is added
				// but the adapter is still notified, so an empty refresh shows an empty list.
				if (isRefresh) {
					commentList.clear();
				}
				if (bean != null && bean.datas != null) {
					ArrayList<MemberComment> mlist = bean.datas;
					commentCount = bean.dataCount;
					// The response can arrive after the fragment is detached, when getActivity()
					// returns null and tab11 cannot be reached.
					if (getActivity() != null) {
						TextView tab11 = (TextView) getActivity().findViewById(R.id.tab11);
						tab11.setText(new StringBuilder(String.valueOf(commentCount)).toString());
					}
					commonListView.setPageCount(bean.pageCount);
					if (mlist != null && !mlist.isEmpty()) {
						commentList.addAll(mlist);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Parameters, paging and the parsing type are all set before start() sends the first
		// request; paging starts at page 1 with 10 rows per page.
		commentList.clear();
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("belongType", 1);
			params.put("belongId", circleId);
			commonListView.setPageIndex("pageIndex", 1);
			commonListView.setPageSize("pageSize", 10);
			commonListView.setType(new TypeToken<TaskResult<MemberCommentPager>>(){}.getType());
			commonListView.ajaxPost(0,"http://www.coachapp.example/coachapp/restful/news/commentPager", params);
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 回复
			case R.id.tv_huifu:
				EditText et_huifu = (EditText) view.findViewById(R.id.et_huifu);
				String content = et_huifu.getText().toString();
				// Empty input only shows a toast and sends nothing.
				if(!TextUtils.isEmpty(content)){
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("commentType", 0);
						jsonObject.put("memberCommentId", UserInfo.getUserInfo().getMemberId()); // String 评论会员主键
						jsonObject.put("belongMemberId", belongMemberId);// String
																			// 被评论会员主键
						jsonObject.put("content", content); // String 评论信息
						jsonObject.put("belongType", 1);
						jsonObject.put("belongId", circleId);// String 所属单位主键

						HttpUtil.postTaskJson(4, "http://www.coachapp.example/coachapp/restful/news/memberComment", jsonObject,
								new TypeToken<TaskResult<Map<String, Object>>>() {}.getType(),
								new SKTaskHttpCallback.Build<Map<String, Object>>(act)
								.showDialog()
								.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String, Object>>() {
									@Override
									public void success(int tag, TaskResult<Map<String, Object>> json) {
										// Only a successful result reloads the list, raises the
										// counter and clears the box; on failure the typed text
										// stays so it can be sent again.
										if (json.isSuccess()) {
											commonListView.refresh();
											if(getActivity()!=null){
											TextView tab11 = (TextView) getActivity().findViewById(R.id.tab11);
											tab11.setText(new StringBuilder(String.valueOf(++commentCount)).toString());
											}
											et_huifu.setText("");
										}
									}
								})
								.build());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					ToastTool.showShortMsg(act, "评论内容不能为空");
				}

				break;
		}
	}

}
