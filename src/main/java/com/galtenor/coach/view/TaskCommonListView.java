/*
 * Wraps a pull-to-refresh ListView that pages through a JSON POST endpoint. The caller sets the
 * response Type, a ListViewDataConstructor, the page parameter names and sizes, the page count,
 * and the id, URL and body through ajaxPost or ajaxPostWithNoPage, then calls start or
 * startWithNoPage. refresh requests page 1, and each pull increments mPageIndex and requests the
 * next page until it passes mPageCount. Every reply goes to the shared callback, which ends the
 * pull indicator and hands a successful body to the constructor or an error to the optional
 * Handler.
 */
package com.galtenor.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.coach.R;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCommonListView<T> extends FrameLayout {
	private ListViewDataConstructor<T> listViewDataConstructor;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private Type type;
	private Handler handler;
	/**
	 * ajaxId, mUrl and object are stored by the ajax methods and reused by every later page
	 * request.
	 */
	private int ajaxId = 0;
	/**
	 * Set to true by refresh and refreshWithNoPage and to false by a pull; it is passed to the
	 * constructor along with each body.
	 */
	private boolean isRefresh = false;
	private String mUrl = "";
	private int mPageIndex = 1;
	private String mPageIndexName = "";
	private int mPageSize = 10;
	private String mPageSizeName = "";
	JSONObject object = new JSONObject();
	/**
	 * Stays true until the first pull past the last page, so the no-more toast appears once.
	 */
	private boolean isMore = true;
	/**
	 * Defaults to 0, so until setPageCount is called every pull takes the no-more branch instead
	 * of requesting a page.
	 */
	private int mPageCount;
	private Context context;

	public TaskCommonListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TaskCommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TaskCommonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_listview_pull_refresh, null);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		addView(view);
	}

	public void setListViewMode(Mode mode) {
		mPullRefreshListView.setMode(mode);
	}

	public void start() {
		// 设置刷新事件
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = false;
						// For example, with mPageCount 3 after refresh, two pulls request pages 2
						// and 3, and the third pull makes mPageIndex 4 and sends nothing.
						++mPageIndex;
						if (mPageIndex <= mPageCount) {
							dopost(ajaxId, mUrl);
						} else {
							// 如果下拉刷新，没有更多数据则刷新不加载
							Handler handler = new Handler();
							handler.post(new Runnable() {

								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
									// 如果没提示过没有更多
									if (isMore) {
										isMore = false;
										ToastTool
												.showShortMsg(context, "没有更多了");
									}
								}
							});
						}
					}
				});
		// 设置上拉加载可用
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		// 自动下拉刷新
		Handler handler = new Handler();
		// Posted so that setRefreshing runs after start returns, on the calling thread's looper;
		// the check avoids restarting an indicator that is already running.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.setRefreshing(true);
				}
			}
		});
		// Loads page 1 after posting the indicator, so a quick reply's onRefreshComplete always
		// comes after it and never leaves the list refreshing.
		refresh();
	}

	/**
	 * Works like start, but requests go through dopostWithNoPage, which sends object without page
	 * fields; mPageIndex and mPageCount still decide whether a pull sends anything, and the first
	 * load is sent before the mode and indicator are set.
	 */
	public void startWithNoPage() {
		// 设置刷新事件
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = false;
						++mPageIndex;
						if (mPageIndex <= mPageCount) {
							dopostWithNoPage(ajaxId, mUrl);
						} else {
							// 如果下拉刷新，没有更多数据则刷新不加载
							Handler handler = new Handler();
							handler.post(new Runnable() {

								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
									// 如果没提示过没有更多
									if (isMore) {
										isMore = false;
										ToastTool
												.showShortMsg(context, "没有更多了");
									}
								}
							});
						}
					}
				});
		refreshWithNoPage();
		// 设置上拉加载可用
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		// 自动下拉刷新
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.setRefreshing(true);
				}
			}
		});
	}

	public void refreshWithNoPage() {
		mPageIndex = 1;
		isRefresh = true;
		dopostWithNoPage(ajaxId, mUrl);
	}

	public void refresh() {
		mPageIndex = 1;
		isRefresh = true;
		dopost(ajaxId, mUrl);
	}

	public ListView getListView() {
		return listView;

	}

	public void setPageIndex(String pageIndexName, int pageIndex) {
		mPageIndexName = pageIndexName;
		mPageIndex = pageIndex;
	}

	public void setPageSize(String pageSizeName, int pageSize) {
		mPageSizeName = pageSizeName;
		mPageSize = pageSize;
	}

	public void setPageCount(int mPageCount) {
		this.mPageCount = mPageCount;
	}

	/**
	 * true allows pulling only from the end; false allows pulling from both ends, and both
	 * directions reach the same listener set by start.
	 */
	public void setIsPage(boolean isPage) {
		if (isPage) {
			mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		} else {
			mPullRefreshListView.setMode(Mode.BOTH);
		}
	}

	public interface ListViewDataConstructor<T> {
		void success(int ajaxId, T body, boolean isRefresh);
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setListViewDataConstructor(
			ListViewDataConstructor<T> listViewDataConstructor) {
		this.listViewDataConstructor = listViewDataConstructor;
	}

	/**
	 * Sends at once with an empty JSON body; object, mPageIndex and the page names are not used
	 * here.
	 */
	public void ajaxGet(int ajaxId, String url) {
		this.ajaxId = ajaxId;
		this.mUrl = url;
		HttpUtil.postTaskJson(ajaxId, url, new JSONObject(), type, callback);
	}

	/**
	 * Only stores the id, URL and body; nothing is sent until start or refresh calls dopost, which
	 * adds the page fields to this same object.
	 */
	public void ajaxPost(int ajaxId, String url, JSONObject json) {
		this.ajaxId = ajaxId;
		this.mUrl = url;
		this.object = json;
	}

	public void ajaxPostWithNoPage(int ajaxId, String url, JSONObject json) {
		this.ajaxId = ajaxId;
		this.mUrl = url;
		this.object = json;
	}

	public void dopostWithNoPage(int ajaxId, String url) {
		HttpUtil.postTaskJson(ajaxId, url, object, type, callback);
	}

	private void dopost(int ajaxId, String url) {
		try {
			// The page fields are written into the shared object, overwriting the previous
			// request's values; the size is sent as a string and the index as a number.
			object.put(mPageIndexName, mPageIndex);
			object.put(mPageSizeName, mPageSize + "");
			HttpUtil.postTaskJson(ajaxId, url, object, type, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private TaskHttpCallBack<T> callback = new TaskHttpCallBack<T>() {

		@Override
		public void error(int tag, String desc) {
			super.error(tag, desc);
			// The indicator is completed, so the list can be pulled again.
			mPullRefreshListView.onRefreshComplete();
			Message msg = new Message();
			// The description is forwarded with what 16 only if a Handler was set through
			// setHandler.
			msg.what = 16;
			msg.obj = desc;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}

		@Override
		public void success(int tag, TaskResult<T> json) {
			mPullRefreshListView.onRefreshComplete();
			// A reply that is null or unsuccessful ends the indicator but delivers nothing;
			// listViewDataConstructor must be set before a successful reply arrives.
			if (json != null && json.isSuccess()) {
				listViewDataConstructor
						.success(ajaxId, json.body, isRefresh);
			}
		};
	};
}
