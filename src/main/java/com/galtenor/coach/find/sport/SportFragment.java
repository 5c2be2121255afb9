/*
 * Builds the sport tab from three requests started once, when the view is first inflated. The
 * first fills ll_weight with up to four recommended members. The second fills the fixed course and
 * topic cards. The third turns advert records into Advert objects in sports. When the adverts
 * arrive, the callback sends a message to handler, which builds the endless carousel ViewPager and
 * one indicator dot per advert. The pager starts at length * 10, and every page position is
 * reduced modulo length, both to pick the advert and to pick the dot. onPageSelected therefore
 * depends on initViewPager having already set length and filled hintPointsLayout.
 */
package com.galtenor.coach.find.sport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.coach.R;
import com.galtenor.coach.adapter.KeChengAdapter3;
import com.galtenor.coach.base.BaseFragment;
import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.dongtai.DongTaiActivity;
import com.galtenor.coach.entity.Advert;
import com.galtenor.coach.entity.BaseAdvertVOList;
import com.galtenor.coach.entity.CourseInfo;
import com.galtenor.coach.entity.MemberSpecial;
import com.galtenor.coach.entity.MemberSpecialPager;
import com.galtenor.coach.entity.NewArticleInfo;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.find.article.ArticleListActivity;
import com.galtenor.coach.home.CourseDetailActivity;
import com.galtenor.coach.network.HttpUtil;
import com.galtenor.coach.network.SKTaskHttpCallback;
import com.galtenor.coach.network.TaskHttpCallBack;
import com.galtenor.coach.util.AQuery;
import com.galtenor.coach.util.DateTool;
import com.galtenor.coach.util.ImageLoaderUt;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the section titles and as the carousel's page-change
 * listener, so the dot indicator follows swipes.
 */
public class SportFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The root view is inflated once and kept, so later onCreateView calls return the same tree
     * instead of inflating and loading it again.
     */
    private View view;
    private AQuery aq;

    //定义ViewPager对象
    private ViewPager mSportViewPager;

    //定义SportViewPager适配器
    private SportFragmentPagerAdapter adapter;

    // 运动广告页面数据集合
    private List<Advert> sports = new ArrayList<Advert>();

    private ArrayList<CourseInfo> mListJson = new ArrayList<CourseInfo>();

    //正方形
    private int w_4;

    // 显示图片索引
    private LinearLayout hintPointsLayout;
    /**
     * Holds only the most recent dot made in initDatas, because each loop pass replaces it; the
     * dots themselves live in hintPointsLayout.
     */
    private View view_sport;

    //当前页面索引
    private int previousSelectPosition;
    //轮播图片长度
    private int length;

    /**
     * Receives the member items added by loadData; its child count decides whether a click on
     * weightTitle opens the full list.
     */
    private LinearLayout ll_weight;

    public static final int CODE_Advert = 1000;

    public static final int CODE_Topic = 1001;

    public static final int CODE_Recommend = 1002;

    private KeChengAdapter3 adapterCourse;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, and initViewPager runs there. The message code is never checked, so any
     * message rebuilds the pager.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            initViewPager();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width of each member item and the side of its square avatar, so four items fill one
        // row. For example, a 1080 px wide screen gives 270.
        w_4 = MApplication.screenInfo.getWidth() / 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TAG", "ReadFragment_onCreateView");
        // On the first call the layout is inflated and the loads are started. On later calls the
        // kept view is detached from its old parent first, because a view cannot be added to a
        // second parent. Note that removeAllViewsInLayout clears every child of that parent, not
        // only this view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sport, container, false);
            aq = AQuery.get(view);
            // Runs only alongside the first inflation, so reusing the view never repeats the
            // network requests.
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
        aq.id(R.id.nearTitle).clicked(this);
        aq.id(R.id.weightTitle).clicked(this);

        ll_weight = (LinearLayout) view.findViewById(R.id.ll_weight);

        // Asks for specialType "2" and fills ll_weight; onClick later passes the same type "2" to
        // SportActivity.
        loadData(2, ll_weight, "2");
        // Started together with the member and advert requests; each one fills a separate part of
        // the layout.
        initRecommend();

        try {
            JSONObject json = new JSONObject();
            json.put("versionType", "1");
            // Request tag 4 with a dialog shown during the load. The TypeToken tells the parser to
            // read the body as a list of BaseAdvertVOList.
            HttpUtil.postTaskJson(4, "http://www.coachapp.example/coachapp/restful/look/advertList2", json,
                    new TypeToken<TaskResult<List<BaseAdvertVOList>>>() {
                    }.getType(),
                    new SKTaskHttpCallback.Build<List<BaseAdvertVOList>>(act)
                            .showDialog()
                            .callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<List<BaseAdvertVOList>>() {

                                @Override
                                public void success(int tag, TaskResult<List<BaseAdvertVOList>> json) {
                                    // The carousel is built only when the call succeeds and
                                    // returns a non-null, non-empty body; any other result leaves
                                    // the pager without an adapter.
                                    if (json.isSuccess()) {
                                        if (json.body != null) {
                                            // This cast relies on the parsed List being an
                                            // ArrayList, which is what Gson produces for a List
                                            // type.
                                            ArrayList<BaseAdvertVOList> js = (ArrayList<BaseAdvertVOList>) json.body;
                                            if(js!=null&&!js.isEmpty()){
                                                for (int i = 0; i< js.size(); i++) {
                                                    BaseAdvertVOList advert = js.get(i);
                                                    Advert ad = new Advert();

                                                    ad.adType = advert.advertType;
                                                    // Copies the fields that SportViewPagerFragment
                                                    // reads for each adType. Type 0 keeps advertValue as
                                                    // imgPath, 1 keeps the course id, 3 keeps the topic
                                                    // fields, 4 keeps the article fields and 5 keeps the
                                                    // member id. Any other type carries only its
                                                    // advertImage.
                                                    switch (ad.adType) {
                                                        case 0:
                                                            ad.imgPath = advert.advertValue;
                                                            break;
                                                        case 1:
                                                            ad.id = advert.course.courseId;
                                                            break;
                                                        case 3:
                                                            NewArticleInfo channel = advert.topic;
                                                            ad.id = channel.readId;
                                                            ad.imgPath = channel.readImage;
                                                            ad.title = channel.readName;
                                                            // id2 is overloaded: it holds the subtitle for
                                                            // topics and the coach id for articles, matching the
                                                            // extras each case sends on click.
                                                            ad.id2 = channel.readSubTitle;
                                                            break;
                                                        case 4:
                                                            NewArticleInfo article = advert.article;
                                                            ad.id = article.readId;
                                                            ad.id2 = article.coachId;
                                                            ad.imgPath = article.readImage;
                                                            ad.title = article.readName;
                                                            break;
                                                        case 5:
                                                            ad.id = advert.member.memberId;
                                                            break;
                                                    }
                                                    ad.advertImage=advert.advertImage;
                                                    // sports is the same list object that initViewPager
                                                    // hands to the adapter, so it must be complete
                                                    // before the message below is sent.
                                                    sports.add(ad);
                                                }
                                                // Sent once per successful response, after every
                                                // advert has been appended, so length and the dot
                                                // count match the list.
                                                handler.sendEmptyMessage(0);
                                            }
                                        }
                                    }
                                }
                            }).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the pager and dot container, attaches the adapter over sports, then records length
     * before initDatas, which needs it.
     */
    private void initViewPager() {

        //获取ViewPager提示的点
        hintPointsLayout = (LinearLayout) view.findViewById(R.id.hint_points);
        //加载ViewPager
        mSportViewPager = (ViewPager) view.findViewById(R.id.sport_viewpager);
        //适配器
        adapter = new SportFragmentPagerAdapter(getChildFragmentManager(), sports);
        // The adapter reports Integer.MAX_VALUE pages, so positions far past the list size are
        // normal and are wrapped by modulo.
        mSportViewPager.setAdapter(adapter);
        //页面切换时更新提示点
        mSportViewPager.setOnPageChangeListener(this);
        //获取图片的长度
        length = sports.size();
        //初始化点
        initDatas();
    }


    /**
     * Only weightTitle has a case here. Its list screen opens only after loadData has added at
     * least one item, so an empty or failed load keeps the title inert.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.weightTitle:
                if (ll_weight.getChildCount() > 0) {
                    Intent intent = new Intent(act, SportActivity.class);
                    intent.putExtra("title", "达人推荐");
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
                break;

        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Positions are large because the pager starts at length * 10, so the modulo maps them back to
     * a dot. For example, with length 3, position 31 selects dot 1. previousSelectPosition starts
     * at 0, matching the dot that initDatas enables.
     */
    @Override
    public void onPageSelected(int position) {
        //取消上一个点，选中当前的点

        hintPointsLayout.getChildAt(previousSelectPosition).setEnabled(false);
        // length is at least 1 here, because the handler message is sent only for a non-empty
        // advert list.
        hintPointsLayout.getChildAt(position % length).setEnabled(true);
        previousSelectPosition = position % length;
    }


    /**
     * Adds one 20 by 20 px dot per advert, each with a 5 px left margin. A disabled dot shows the
     * unselected state of point_background.
     */
    public void initDatas() {
        for (int i = 0; i < length; i++) {
            view_sport = new View(act);
            view_sport.setBackground(getResources().getDrawable(R.drawable.point_background));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.leftMargin = 5;
            view_sport.setLayoutParams(lp);
            view_sport.setEnabled(false);
            hintPointsLayout.addView(view_sport);
        }
        // Enables dot 0 to match the start item length * 10, whose remainder modulo length is 0.
        // Starting in the middle leaves pages available to the left as well as to the right.
        hintPointsLayout.getChildAt(0).setEnabled(true);
        //设置开始轮播时的图片,设置中间值,在图片中间开始轮播,这样可以实现实现图片的左滑轮播
        mSportViewPager.setCurrentItem(length * 10);

    }

    /**
     * Requests page 1 with a page size of 5, then inflates at most four items into views; flag is
     * not read. Each item is w_4 wide and holds an avatar, a nickname and a slogan.
     */
    private void loadData(int flag, final LinearLayout views, final String type) {
        try {
            JSONObject params = new JSONObject();
            // Sends the logged-in member's id along with the requested specialType.
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            params.put("specialType", type);
            params.put("pageIndex", 1);
            params.put("pageSize", 5);
            params.put("versionType", "1");

            // Uses a plain TaskHttpCallBack, so unlike the advert request no dialog is shown.
            HttpUtil.postTaskJson(0, "http://www.coachapp.example/coachapp/restful/look/specialPager", params,
                    new TypeToken<TaskResult<MemberSpecialPager>>() {
                    }.getType(),
                    new TaskHttpCallBack<MemberSpecialPager>() {
                        @Override
                        public void success(int tag, TaskResult<MemberSpecialPager> json) {
                            if (json.isSuccess()) {
                                if (json.body != null) {
                                    List<MemberSpecial> js = json.body.datas;
                                    if(js!=null&&!js.isEmpty()){
                                        int size=js.size();
                                        // Caps the count at four, so a full page of five shows
                                        // only the first four members.
                                        if(size>4){
                                            size=4;
                                        }
                                        for (int i = 0; i < size; i++) {

                                            final MemberSpecial obj = js.get(i);
                                            LinearLayout sport_recommend_item = (LinearLayout) LayoutInflater
                                                    .from(act).inflate(R.layout.item_sport, null);
                                            // Each item gets a fixed width of w_4 and a wrapping
                                            // height; the avatar below is square at w_4 by w_4.
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w_4, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            sport_recommend_item.setLayoutParams(params);

                                            final String urlHead = obj.head;
                                            ImageView ivHead = (ImageView) sport_recommend_item.findViewById(R.id.image_sport_icon);
                                            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(w_4, w_4);
                                            ivHead.setLayoutParams(para);
                                            // Passes the head URL in both URL slots, with
                                            // icon_def_head as the placeholder image.
                                            ImageLoaderUt.displayImage(true, ivHead, urlHead, urlHead, R.drawable.icon_def_head);

                                            final TextView nick = (TextView) sport_recommend_item.findViewById(R.id.text_sport_name);
                                            nick.setText(obj.nick);

                                            final TextView solgan = (TextView) sport_recommend_item.findViewById(R.id.text_sport_slogan);
                                            solgan.setText(obj.solgan);


                                            views.addView(sport_recommend_item);
                                            // obj is final and captured per loop pass, so each
                                            // item opens DongTaiActivity for its own member, with
                                            // userType "1".
                                            sport_recommend_item.setOnClickListener(
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(act, DongTaiActivity.class);
                                                            intent.putExtra("memberId",obj.memberId);
                                                            intent.putExtra("userType","1");
                                                            startActivity(intent);

                                                        }
                                                    });
                                        }
                                    }

                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the feature list and writes type-1 entries into the course card and type-3 entries
     * into the topic card; all other types are ignored. The cards use fixed view ids, so if
     * several entries share a type, the last one wins.
     */
    private void initRecommend() {
        try {
            JSONObject json = new JSONObject();
            json.put("versionType", "1");
            HttpUtil.postTaskJson(5, "http://www.coachapp.example/coachapp/restful/look/featureList2", json,
                    new TypeToken<TaskResult<List<BaseAdvertVOList>>>() {
                    }.getType(),
                    new SKTaskHttpCallback.Build<List<BaseAdvertVOList>>(act)
                            .callback(new SKTaskHttpCallback.AbsTaskHttpCallBack<List<BaseAdvertVOList>>() {

                                @Override
                                public void success(int tag, TaskResult<List<BaseAdvertVOList>> json) {
                                    if (json.isSuccess()) {
                                        if (json.body != null) {
                                            ArrayList<BaseAdvertVOList> js = (ArrayList<BaseAdvertVOList>) json.body;
                                            if(js!=null&&!js.isEmpty()){
                                                for (int i = 0; i< js.size(); i++) {

                                                    BaseAdvertVOList advert = js.get(i);
                                                    Advert ad = new Advert();
                                                    ad.adType = advert.advertType;
                                                    switch (ad.adType){
                                                        case 1:
                                                            final  CourseInfo info =advert.course;
                                                            // Shows "single session" text when courseDays is 1,
                                                            // otherwise the day count; for example, 7 days
                                                            // becomes 共7天.
                                                            if(info.courseDays==1){
                                                                aq.id(R.id.number).text("单次训练");
                                                            }else{
                                                                aq.id(R.id.number).text("共"+ info.courseDays+"天");
                                                            }
                                                            aq.id(R.id.title).text(info.courseName);
                                                            aq.id(R.id.label).text(info.courseDesc);
                                                            // Divides courseLong by 1000 and passes the result
                                                            // as seconds; for example, 90000 becomes 90.
                                                            aq.id(R.id.time).text(DateTool.second2StandardTime(info.courseLong/1000));
                                                            aq.id(R.id.read).text(info.courseTrain+ "人在练");
                                                            ImageView ivImage = (ImageView) view.findViewById(R.id.img);
                                                            ImageView ivHead = (ImageView) view.findViewById(R.id.head);

                                                            int width = MApplication.screenInfo.getWidth();
                                                            // Sets the course image to full width with a 60:23
                                                            // ratio; on a 1080 px screen the height is 1080 * 23
                                                            // / 60 = 414.
                                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 23 / 60);
                                                            ivImage.setLayoutParams(params);
                                                            ImageLoaderUtil.displaySrcImageView(ivHead, info.head, R.drawable.icon_def_head);
                                                            ImageLoaderUt.displayImage(true, ivImage, info.courseImage, "", R.drawable.bg_def_course);
                                                            // The listener captures info, so a click opens
                                                            // CourseDetailActivity for the course currently
                                                            // shown.
                                                            ivImage.setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    Intent intent = new Intent(act, CourseDetailActivity.class);
                                                                    intent.putExtra("courseId", info.courseId);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                            break;
                                                        case 3:
                                                            final NewArticleInfo channel=advert.topic;
                                                            aq.id(R.id.title2).text(channel.readName);
                                                            aq.id(R.id.titleDesc).text(channel.readSubTitle);
                                                            ImageView iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
                                                            int width3 = MApplication.screenInfo.getWidth();
                                                            // Sets the topic image to full width with a 54:25
                                                            // ratio; on a 1080 px screen the height is 1080 * 25
                                                            // / 54 = 500.
                                                            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(width3, width3 * 25 / 54);
                                                            iv_zhuanti.setLayoutParams(rparams);
                                                            ImageLoaderUt.displayImage(true, iv_zhuanti, channel.readImage, "", R.drawable.bg_def_course);
                                                            // Sends the same topic extras, with type "1", as a
                                                            // type-3 carousel advert does in
                                                            // SportViewPagerFragment.
                                                            iv_zhuanti.setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    Intent intent = new Intent(act, ArticleListActivity.class);
                                                                    intent.putExtra("topicId", channel.readId);
                                                                    intent.putExtra("topicImage", channel.readImage);
                                                                    intent.putExtra("topicName", channel.readName);
                                                                    intent.putExtra("topicDesc", channel.readSubTitle);
                                                                    intent.putExtra("type", "1");
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
