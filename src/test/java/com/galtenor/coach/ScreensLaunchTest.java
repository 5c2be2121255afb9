package com.galtenor.coach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.coach.base.MApplication;
import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.entity.CourseSaveInfo;
import com.galtenor.coach.entity.Member;
import com.galtenor.coach.entity.SeriesLabelList;
import com.galtenor.coach.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Opens every screen of the manifest with the extras its callers give, as the signed-in coach m1. */
public class ScreensLaunchTest extends AppTestCase {
	private static final String FILES = "http://www.coachapp.example/files/";

	@Test
	public void everyScreenOpens() throws Exception {
		StubServer.reset();
		Gson gson = new Gson();
		UserInfo.getUserInfo().dealUser(gson.fromJson(StubServer.member("m1"), Member.class));
		UserInfo.getUserInfo().setLogin(true);
		MApplication.mRongIMClient = RongIMClient.getInstance();
		String img = RuntimeEnvironment.getApplication().getCacheDir() + "/photo.jpg";
		ArrayList<SeriesLabelList> series = gson.fromJson(StubServer.db.get("series"),
				new TypeToken<ArrayList<SeriesLabelList>>() {}.getType());
		ArrayList<CourseSaveInfo> days = gson.fromJson("[{actionList:[{actionId:'a1',courseActionSorts:1,"
				+ "actionTypeNumber:15}]}]", new TypeToken<ArrayList<CourseSaveInfo>>() {}.getType());
		// screen class name (under com.galtenor.coach), then its extras as name, value pairs
		Object[][] screens = {
				{ "FindPasswordActivity" }, { "MainActivity" }, { "ProtocolActivity" }, { "RegisterActivity" },
				{ "RegisterValidateActivity", "mobile", "13800000009" }, { "SplashActivity" },
				{ "chat.BodyDataActivity", "memberId", "t1", "chat", "yes" },
				{ "chat.ChatActivity", "targetId", "t1" },
				{ "chat.CollectionListActvity", "memberId", "m1", "type", "11" },
				{ "chat.SendKechengListActivity" },
				{ "crop.TakePhoteActivity", "path", img, "outPath", "", "type", 1 },
				{ "dongtai.DongTaiActivity", "memberId", "m3", "userType", "1", "attention", "0" },
				{ "dongtai.ImageViewPageActivity", "position", 0, "from", "chat", "datas",
						"[{\"imageUrl\":\"" + FILES + "a1.png\"}]" },
				{ "find.article.ArticleListActivity", "type", "1", "topicId", "tp1", "topicName", "春季减脂挑战",
						"topicDesc", "30天遇见更好的自己", "topicImage", FILES + "tp1.png" },
				{ "find.article.ArticleXiangQingActivity2", "articleId", "ar1", "coachId", "m1", "imgPath",
						FILES + "ar1.png", "title", "减脂期间怎么吃" },
				{ "find.search.KechengTypeActivity2" },
				{ "find.sport.SportActivity", "title", "达人推荐", "type", "2" },
				{ "home.ActionChoiceActivity", "labelId", "s1", "labelName", "力量训练", "seriesList", series },
				{ "home.ActionChoiceActivity2" },
				{ "home.BookInvitationActivity", "memberId", "t1" },
				{ "home.BookSettingActivity", "toPage", "BookInvitationActivity" },
				{ "home.BookingDetialActivity" }, { "home.CourseActivity" },
				{ "home.CourseDetailActivity", "courseId", "c1" }, { "home.CourseManageActivity" },
				{ "home.CourseRecommendActivity" },
				{ "home.CreateCourseActivity", "toPage", "CourseManageActivity" },
				{ "home.InvitationFansActivity", "invitationInfo", "{\"address\":\"\",\"coachid\":\"m1\","
						+ "\"memberid\":\"\",\"flag\":1,\"comment\":\"\"}" },
				{ "home.KeChengPingLunActivity", "circleId", "c1", "memberId", "m1", "commentCount", "3",
						"favourCount", "2" },
				{ "home.KeChengPingLunActivity2", "circleId", "c1", "memberId", "m1", "commentCount", "3",
						"favourCount", "2" },
				{ "home.KechengAddActivity2", "courseDays", days },
				{ "home.PeopleInfoActivity", "edit", 1 },
				{ "home.PlayerActivity", "videoUrl", FILES + "a1.mp4", "imgUrl", FILES + "a1.png" },
				{ "home.SendMenberListActivity", "courseIds", "c1,c2" },
				{ "jiaolian.CoachGuideActivity" }, { "jiaolian.CoachLoginActivity" },
				{ "jiaolian.CoachRegisterInfoActivity", "memberId", "m2" },
				{ "jiaolian.CoachRegisterWebActivity", "url", "http://www.coachapp.example/coachapp/app/index.html#/register" },
				{ "jiaolian.JiaoLianMessageActivity", "memberId", "m1" },
				{ "me.AreaChoiceActivity" },
				{ "me.CameraPreviewActivity", "imgPath", img, "flag", 1 },
				{ "me.CollectionActivity", "memberId", "m1", "type", "1", "share", false },
				{ "me.NickActivity", "str", "李教练" }, { "me.PromosionActivity" },
				{ "me.SendActivity", "type", 16, "form", "coachTrainPage", "img", img },
				{ "me.SignatureActivity", "str", "坚持就是胜利" },
				{ "msg.MessageZanActivity" }, { "msg.PingLunActivity" }, { "msg.ShequActivity" } };
		List<String> failures = new ArrayList<String>();
		for (Object[] s : screens) {
			Class<? extends Activity> cls = Class.forName("com.galtenor.coach." + s[0]).asSubclass(Activity.class);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			for (int i = 1; i < s.length; i += 2) {
				Object v = s[i + 1];
				if (v instanceof Integer)
					intent.putExtra((String) s[i], (Integer) v);
				else if (v instanceof Boolean)
					intent.putExtra((String) s[i], (Boolean) v);
				else if (v instanceof String)
					intent.putExtra((String) s[i], (String) v);
				else
					intent.putExtra((String) s[i], (Serializable) v);
			}
			try {
				Robolectric.buildActivity(cls, intent).setup();
				// Let the screen's first replies arrive.
				for (int i = 0; i < 20; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(20);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				failures.add(s[0] + ": " + e);
			}
		}
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}
}
