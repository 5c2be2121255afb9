/*
 * Shows two server-fed lists, recommended courses and recommended members, and lets the user
 * follow or unfollow a member from a row. Each list is backed by a field ArrayList that the
 * network callbacks clear and refill before telling their adapter. Tapping a course opens its
 * detail screen, and tapping a member opens DongTaiActivity. The follow button on a member row
 * reaches onItemClick through the adapter's SKOnItemClickListener, then attention(SuperMember,
 * View), which picks the confirmed unfollow path or the direct follow path. On server success it
 * flips isAttention locally and redraws the list.
 */
package com.galtenor.coach.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.InitRecUserAdapter;
import com.galtenor.coach.adapter.KeChengAdapter3;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.dongtai.DongTaiActivity;
import com.galtenor.coach.entity.CourseInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.SearchRecommend;
import com.galtenor.coach.entity.SuperMember;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.inte.SKOnItemClickListener;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.AQuery;
import com.galtenor.coach.util.ToastTool;
import com.galtenor.coach.view.DialogConfirm;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseRecommendActivity extends BaseActivity implements View.OnClickListener,SKOnItemClickListener {
	
	/**
	 * Created in onCreate before init() runs, because init() uses it to bind the header and
	 * refresh views.
	 */
	private AQuery aq;
	/**
	 * This same list instance is given to mAdapter1, so course clicks index it by the adapter
	 * position and must see the same order.
	 */
	private ArrayList<CourseInfo> mData1 = new ArrayList<CourseInfo>();;
	private KeChengAdapter3 mAdapter1;
    private InitRecUserAdapter mAdapter2;
	private ListView mListView1;
	private ListView mListView2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_recommend);
		aq = AQuery.get(act);
		init();
		initData();
	}
	@Override
	public void onItemClick(BaseAdapter adapter, View rootView, View view,int position, long id) {
		// Only clicks from the member adapter are handled, and only the follow button's id acts;
		// other child views fall through.
		if(adapter != null && adapter instanceof InitRecUserAdapter){
			SuperMember item = (SuperMember)adapter.getItem(position);
			switch (view.getId()) {
			case R.id.btAttention:
				attention(item, view);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Field initializers run before onCreate, so this list already exists when init() hands it to
	 * InitRecUserAdapter.
	 */
	private ArrayList<SuperMember> mData2 = new ArrayList<SuperMember>();
	
	private void init(){
		aq.id(R.id.headMiddle).text("训练推荐");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.headRight).text("编辑资料").visible().clicked(this);
		aq.id(R.id.tv_course_refresh).clicked(this);
		aq.id(R.id.tv_course_refresh_img).clicked(this);
		aq.id(R.id.tv_user_refresh_img).clicked(this);
		aq.id(R.id.tv_user_refresh).clicked(this);
		
		mListView1 = (ListView)findViewById(R.id.lv_rec_course);
		mAdapter1 = new KeChengAdapter3(this, mData1);
		mListView1.setAdapter(mAdapter1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CourseRecommendActivity.this.act,CourseDetailActivity.class);
				intent.putExtra("courseId", mData1.get(position).courseId);
				startActivity(intent);
			}
		});
		mListView2 = (ListView)findViewById(R.id.lv_rec_user);
		mAdapter2 = new InitRecUserAdapter(this,mData2);
		// Routes clicks on child views inside a row back to this activity's
		// onItemClick(BaseAdapter, ...), separate from the whole-row listener below.
		mAdapter2.setOnItemClickListener(this);
		mListView2.setAdapter(mAdapter2);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuperMember item = mData2.get(position);
				Member member = item.member;
				Intent intent = new Intent(act, DongTaiActivity.class);
				intent.putExtra("memberId", member.memberId);
				// userType and isAttention are appended to an empty string, so the receiving
				// screen gets them as String extras rather than ints.
				intent.putExtra("userType",member.userType+"");
				intent.putExtra("attention", item.isAttention+"");
				act.startActivity(intent);
			}
		});
		initData();
	}
	
	/**
	 * The two requests run independently, and each callback replaces only its own list.
	 */
	private void initData(){
		loadRecCourse(false);
		loadRecUser(false);
	}
	
	public void loadRecCourse(boolean loadMore){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			// The response is parsed through the TypeToken into TaskResult<SearchRecommend>, and
			// only its courseList is used here.
			HttpUtil.postTaskJson(4, "http://www.fitcoach.example/app/restful/look/searchRecommend", jsonObject, 
					new TypeToken<TaskResult<SearchRecommend>>(){}.getType(), 
					new SKTaskHttpCallback.Build<SearchRecommend>(this).showDialog()
					.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<SearchRecommend>() {
						@Override
						public void success(int tag,
								TaskResult<SearchRecommend> json) {
							// On a failed result or a missing body the previous list is kept
							// unchanged.
							if (json.isSuccess() && json.body !=null) {
								mData1.clear();
								mData1.addAll(json.body.courseList);
								mAdapter1.nofity(mData1);
							}
						}
					}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void loadRecUser(boolean loadMore){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			// Sends the same memberId body to a different endpoint and parses the same
			// SearchRecommend type, but reads memberList instead.
			HttpUtil.postTaskJson(4, "http://www.fitcoach.example/app/restful/look/fuzzySearch", jsonObject, 
					new TypeToken<TaskResult<SearchRecommend>>(){}.getType(), 
					new SKTaskHttpCallback.Build<SearchRecommend>(this).showDialog()
					.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<SearchRecommend>() {
						@Override
						public void success(int tag,
								TaskResult<SearchRecommend> json) {
							if (json.isSuccess() && json.body !=null) {
								mData2.clear();
								mData2.addAll(json.body.memberList);
								mAdapter2.nofity(mData2);
							}
						}
					}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each section has an image and a text refresh view, and both ids share one case, so
		// either one reloads and replaces that section's list.
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.tv_course_refresh_img:
		case R.id.tv_course_refresh:
			loadRecCourse(true);
			break;
		case R.id.tv_user_refresh_img:
		case R.id.tv_user_refresh:
			loadRecUser(true);
			break;
		case R.id.headRight:
			Intent intent = new Intent(act, PeopleInfoActivity.class);
			// The extra "edit" set to 1 is read by PeopleInfoActivity.
			intent.putExtra("edit", 1);
			startActivity(intent);
			break;
		}
	}
	
	public void attention(final SuperMember sMember,final View view) {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", sMember.member.memberId);
			// The request type mirrors the current state. isAttention 1 sends type 1 and takes the
			// unfollow branch; any other value, such as 0, sends type 0 and follows.
			obj.put("type", sMember.isAttention != 1?0:1);
			obj.put("desc", "");
			if(sMember.isAttention == 1){
				unAttention(CourseRecommendActivity.this, view, obj,new TaskHttpCallBack<Map<String, Object>>() {
					@Override
					public void success(int tag,TaskResult<Map<String, Object>> json) {
						if(json.isSuccess()){
							// The local flag changes only after the server reports success, and
							// notifyDataSetChanged redraws the row from it.
							sMember.isAttention = 0;
							mAdapter2.notifyDataSetChanged();
						}
					}
				});
			}else{
				attention(CourseRecommendActivity.this, view, obj,new TaskHttpCallBack<Map<String, Object>>() {
					@Override
					public void success(int tag,TaskResult<Map<String, Object>> json) {
						if(json.isSuccess()){
							sMember.isAttention = 1;
							mAdapter2.notifyDataSetChanged();
						}
					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The button is disabled before the dialog opens, so repeated taps cannot stack requests.
	 * Choosing left() or finishing the request in end() re-enables it.
	 */
	public void unAttention(final Context context, final View view, final JSONObject jobj,final TaskHttpCallBack<Map<String,Object>> callBack) {
		view.setClickable(false);
		DialogConfirm.create(context).showDialog().resetTvValue("取消确定", "是否取消关注?", "取消", "确定").setOnClickListener(new DialogConfirm.DialogOnClickListener() {
			
			@Override
			public void right() {
				// The network call is made only when the confirm side of the dialog is chosen; it
				// uses tag 0 and the body built in attention(SuperMember, View).
				HttpUtil.postTaskJson(0, "http://www.fitcoach.example/app/restful/member/attention", jobj,
						new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
						new SKTaskHttpCallback.Build<Map<String, Object>>(context).showDialog()
						.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String,Object>>() {
							@Override
							public void success(int tag, TaskResult<Map<String, Object>> json) {
								if(json.isSuccess()){
									view.setBackgroundResource(R.drawable.focus_small_icon);//取消关注成功改变button的背景色
								}
								// The caller's callback runs after this method has updated the
								// button, so the caller can rely on the background already being
								// changed.
								if(callBack != null)callBack.success(tag, json);
							}
							@Override
							public void end(int tag) {
								if(callBack != null)callBack.end(tag);
								// Re-enabling happens in end rather than success, so the button
								// becomes usable again even when the result is not a success.
								view.setClickable(true);
							}
						}).build());
			}
			@Override
			public void left() {
				view.setClickable(true);
			}
		});
		
	}
	
	/**
	 * Posts to the same endpoint as unAttention with no confirmation dialog; the server tells the
	 * two apart only by the "type" field in jobj.
	 */
	public void attention(final Context context, final View view, final JSONObject jobj, final TaskHttpCallBack<Map<String, Object>> callBack) {
		view.setClickable(false);
		HttpUtil.postTaskJson(0, "http://www.fitcoach.example/app/restful/member/attention", jobj,
				new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
				new SKTaskHttpCallback.Build<Map<String, Object>>(context).errorTip(R.string.tips_load_error).showDialog()
				.callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<Map<String,Object>>() {
					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if(json.isSuccess()){
							view.setBackgroundResource(R.drawable.focused_small_icon);//关注成功改变button的背景色
						} else {
							// A server-side refusal shows the server's desc text as a toast, and
							// the caller's callback still runs afterward.
							ToastTool.showShortMsg(context, json.desc);
						}
						if(callBack != null)callBack.success(tag, json);
					}
					@Override
					public void end(int tag) {
						// The base end() runs first here, then the caller's end(), and finally the
						// button is re-enabled.
						super.end(tag);
						if(callBack != null)callBack.end(tag);
						view.setClickable(true);
					}
				}).build());
	}
}
