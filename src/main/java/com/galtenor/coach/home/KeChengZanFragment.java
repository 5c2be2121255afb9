/*
 * Shows the paged list of favours for the item whose id arrives as the host activity's circleId
 * extra. initView gives favourList to the adapter and registers a success callback that clears the
 * list on a refresh and appends each page. It then configures the list's request and starts it.
 * onClick has no body, so nothing here responds to taps and the fragment only displays data.
 */
package com.galtenor.coach.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.QuanZiZanAdapter;
import com.galtenor.coach.entity.FavourInfo;
import com.galtenor.coach.entity.FavourPager;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.util.AQuery;
import com.galtenor.coach.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeChengZanFragment extends Fragment implements View.OnClickListener{
	private Activity act;
	private View view;
	private AQuery aq;
	private QuanZiZanAdapter adapter;
	private List<FavourInfo> favourList = new ArrayList<FavourInfo>();
	
	private String circleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; a reused view is detached from its previous
		// parent's children before it is returned.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_quanzi_allzan,container, false);
			aq = AQuery.get(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}

		circleId = act.getIntent().getStringExtra("circleId");
		initView();
		return view;
	}

	private void initView() {
		TaskCommonListView<FavourPager> commonListView = (TaskCommonListView<FavourPager>) view.findViewById(R.id.listView);
		ListView listView = commonListView.getListView();
		adapter = new QuanZiZanAdapter(act, favourList);
		listView.setAdapter(adapter);

		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<FavourPager>() {
			@Override
			public void success(int ajaxId, FavourPager bean,boolean isRefresh) {
				// A refresh drops earlier rows before adding page one; if bean or datas is null
				// nothing is added, but the adapter is still notified.
				if (isRefresh) {
					favourList.clear();
				}
				if (bean != null && bean.datas != null) {
					ArrayList<FavourInfo> mlist = bean.datas;
					commonListView.setPageCount(bean.pageCount);
					if (mlist != null && !mlist.isEmpty()) {
						favourList.addAll(mlist);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		// favourType 1 with the item id as favourValue selects which favours load; the parsing
		// type and paging, page 1 with 10 rows, are set before start() sends the request.
		favourList.clear();
		JSONObject params;
		try {
			params = new JSONObject();
			params.put("favourType", 1);
			params.put("favourValue", circleId); // String 所属信息主键
			commonListView.setType(new TypeToken<TaskResult<FavourPager>>(){}.getType());
			commonListView.setPageIndex("pageIndex", 1);
			commonListView.setPageSize("pageSize", 10);
			commonListView.ajaxPost(0,"http://www.coachapp.example/coachapp/restful/news/favourPager", params);
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}

}
