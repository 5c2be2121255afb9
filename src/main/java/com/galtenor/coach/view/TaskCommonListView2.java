/*
 * Wraps a pull-to-refresh ListView around paged JSON POST requests, with a reload view that is
 * shown when there is nothing to list. Callers chain the build methods to set params, response
 * Type, tag and URL, an Inner, an adapter with its backing list and an optional callback, then
 * call loadData(true). The Inner turns each reply into a page count and items and writes the page
 * index into mParams, and loadData appends the items to the shared list and notifies the adapter.
 * Pulls from the end call loadData(false) for the next page, and tapping the reload text calls
 * loadData(true).
 */
package com.galtenor.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtenor.coach.R;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.ToastTool;

import java.lang.reflect.Type;
import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCommonListView2<T, A> extends FrameLayout implements
        View.OnClickListener {

    /**
     * Adapts a reply of type T: getDatas returns its items (null or empty means none),
     * getPageCount returns the total number of pages, and updatePageIndex writes the page number
     * into the request params before each send.
     */
    public interface Inner<T, A> {

        public ArrayList<A> getDatas(TaskResult<T> result);

        public int getPageCount(TaskResult<T> result);

        public void updatePageIndex(JSONObject object, int pageIndex)
                throws JSONException;
    }

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private Inner<T, A> mInner;
    private Type type;

    /**
     * Holds the buildParams entries for the life of the view; updatePageIndex rewrites the page
     * field in it before every request.
     */
    private JSONObject mParams = new JSONObject();

    private int mPageIndex = 1;// 页索引

    private int mPageCount = 0;// 总页数

    private ArrayList<A> mDatas;

    private int mTag;// HttpUtil的tag 相当于监听的ID

    private String mUrl = "";// 请求的接口的路径

    /**
     * Set only by a successful refresh reply; until then the page-count limit is not checked, so
     * each pull still sends a request.
     */
    private boolean initSuccess = false;// 初始化成功

    /**
     * Once set, pulls return at once with no request and no toast, until the next refresh clears
     * it.
     */
    private boolean isNoMore = false;// 没有更多

    private TaskHttpCallBack<T> mCallback;// 需要外部实现接口回调数据

    private Context mContext;

    private TextView tvLoad;

    private View view, viewLoad;

    public TaskCommonListView2(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TaskCommonListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TaskCommonListView2(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.common_listview_pull_refresh, null);
        // Both views are stacked in the FrameLayout; viewLoad starts hidden, and showDataUI and
        // showNoDataUI switch between it and the list.
        viewLoad = mInflater.inflate(R.layout.view_load, null);
        tvLoad = (TextView) viewLoad.findViewById(R.id.tv_load);
        tvLoad.setOnClickListener(this);
        viewLoad.setVisibility(View.GONE);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadData(false);
                    }
                });
        addView(view);
        addView(viewLoad);
    }

    public TaskCommonListView2<T, A> buildParams(String key, Object value) {
        try {
            // A failed Assert throws an Error, which the JSONException catch does not intercept,
            // so an empty key or a null value stops the chain.
            Assert.assertTrue("the params key can't be null!",
                    !TextUtils.isEmpty(key));
            Assert.assertTrue("the params value can't be null!", value != null);
            mParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public TaskCommonListView2<T, A> buildType(Type type) {
        this.type = type;
        return this;
    }

    public TaskCommonListView2<T, A> buildTagAndURL(int tag, String url) {
        this.mTag = tag;
        this.mUrl = url;
        return this;
    }

    public TaskCommonListView2<T, A> buildCallback(
            TaskHttpCallBack<T> callback) {
        mCallback = callback;
        return this;
    }

    public TaskCommonListView2<T, A> buildInner(Inner<T, A> inner) {
        this.mInner = inner;
        return this;
    }

    public TaskCommonListView2<T, A> buildOnItemClickListener(
            AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
        return this;
    }

    public TaskCommonListView2<T, A> buildMode(PullToRefreshBase.Mode mode) {
        mPullRefreshListView.setMode(mode);
        return this;
    }

    public TaskCommonListView2<T, A> buildAdapter(BaseAdapter adapter,
            ArrayList<A> datas) {
        // These Java assert statements check only when assertions are enabled, yet loadData needs
        // both the adapter and the list, since a refresh clears the list and success adds to it.
        assert adapter != null;
        assert datas != null;
        this.mAdapter = adapter;
        mListView.setAdapter(adapter);
        this.mDatas = datas;
        return this;
    }

    public void loadData(final boolean refresh) {
        try {
            Assert.assertTrue("the Inner can't be null!", mInner != null);
            Assert.assertTrue("the type can't be null!", type != null);
            Assert.assertTrue("the url can't be null!",
                    !TextUtils.isEmpty(mUrl));
            // A refresh resets all paging state, so the next pull asks for page 2 and the
            // page-count check waits for the new first reply.
            if (refresh) {
                // The list is cleared before the request, and the adapter told so.
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                mPageCount = 0;
                mPageIndex = 1;
                initSuccess = false;
                isNoMore = false;
            } else {
                // The index advances before the checks: with mPageCount 3, pulls send pages 2 and
                // 3, and the next pull makes it 4, shows the toast once and sets isNoMore.
                ++mPageIndex;
                if (isNoMore) {
                    onRefreshCompele();
                    return;
                }
                if (initSuccess && mPageIndex > mPageCount) {
                    ToastTool.showShortMsg(mContext, "没有更多了");
                    isNoMore = true;
                    onRefreshCompele();
                    return;
                }
            }

            // Called for every request, refresh included, so mParams always carries the current
            // mPageIndex.
            mInner.updatePageIndex(mParams, mPageIndex);

            SKTaskHttpCallback.Build<T> build = new SKTaskHttpCallback.Build<T>(
                    mContext).callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<T>() {

                @Override
                public void success(int tag, TaskResult<T> json) {
                    boolean hasData = true;
                    // The page count is read only from a successful refresh reply, while getDatas
                    // runs on every reply.
                    if (refresh && json.isSuccess()) {
                        initSuccess = true;
                        // 初始化分页
                        mPageCount = mInner.getPageCount(json);
                    }
                    ArrayList<A> datas = mInner.getDatas(json);
                    hasData = !(datas == null || datas.isEmpty());
                    // An empty first page shows the reload view and skips mCallback, while an
                    // empty later page leaves the list unchanged but still reaches mCallback.
                    if (refresh && !hasData) {
                        showNoDataUI();
                    } else {
                        if (hasData) {
                            showDataUI();
                            mDatas.addAll(datas);
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mCallback != null) {
                            mCallback.success(tag, json);
                        }
                    }
                }

                @Override
                public void error(int tag, String desc) {
                    if (refresh) {
                        showNoDataUI();
                    } else {
                        // A failed next-page request steps the index back, so the next pull asks
                        // for the same page again.
                        --mPageIndex;
                    }
                    // Only the descriptions "01" and "02" raise a toast here; every error is still
                    // passed to mCallback.
                    if ("01".equals(desc)) {
                        ToastTool.showShortMsg(mContext, "网络请求超时");
                    } else if ("02".equals(desc)) {
                        ToastTool.showShortMsg(mContext, "网络连接异常");
                    }
                    if (mCallback != null) {
                        mCallback.error(tag, desc);
                    }
                }

                @Override
                public void end(int tag) {
                    // The pull indicator is completed here, in end, rather than in success or
                    // error.
                    onRefreshCompele();
                    if (mCallback != null) {
                        mCallback.end(tag);
                    }
                }
            });
            // The progress dialog is shown only for a refresh, never for next-page pulls.
            if (refresh) {
                build.showDialog();
            }
            HttpUtil.postTaskJson(mTag, mUrl, mParams, type, build.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRefreshCompele() {
        // Posted to the list view's queue rather than called directly, so it runs after the code
        // that triggered it returns, including loadData's early returns during a pull.
        mPullRefreshListView.post(new Runnable() {

            @Override
            public void run() {
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    private void showDataUI() {
        view.setVisibility(View.VISIBLE);
        viewLoad.setVisibility(View.GONE);
    }

    private void showNoDataUI() {
        view.setVisibility(View.GONE);
        viewLoad.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_load:
                // Tapping the reload text repeats the first-page load from a fresh state.
                loadData(true);
                break;
            default:
                break;
        }
    }
}
