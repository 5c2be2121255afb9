/*
 * Builds each listed screen once with its extras and collects every failure rather than stopping
 * at the first. A screen counts as failed if anything it throws escapes setup(), and the test
 * asserts that the collected list is empty, with the failures joined one per line as the assertion
 * message.
 */
package com.galtenor.coach;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Opens the screens of the manifest that no other test opens, with the extras they read. */
public class ScreensLaunchTest extends AppTestCase {

	@Test
	public void everyOtherScreenOpens() throws Exception {
		// An image path under the app's cache directory, which the image screens get as their
		// extra.
		String img = RuntimeEnvironment.getApplication().getCacheDir() + "/photo.jpg";
		// screen class name (under com.galtenor.coach), then its extras as name, value pairs
		String[][] screens = {
				{ "FindPasswordActivity" }, { "RegisterValidateActivity" }, { "chat.BodyDataActivity" },
				{ "chat.CollectionListActvity" }, { "chat.SendKechengListActivity" },
				{ "crop.TakePhoteActivity", "path", img }, { "dongtai.DongTaiActivity" },
				{ "dongtai.ImageViewPageActivity" }, { "find.article.ArticleListActivity" },
				{ "find.article.ArticleXiangQingActivity2" }, { "find.search.KechengTypeActivity2" },
				{ "find.sport.SportActivity", "title", "达人推荐" }, { "home.BookSettingActivity" },
				{ "home.BookingDetialActivity" }, { "home.CourseDetailActivity" }, { "home.SendMenberListActivity" },
				{ "jiaolian.CoachRegisterWebActivity", "url", "http://www.coachapp.example/coachapp/app/index.html#/register" },
				{ "me.CameraPreviewActivity", "imgPath", img }, { "me.CollectionActivity" },
				{ "me.PromosionActivity" }, { "me.SendActivity" }, { "msg.ShequActivity" } };
		List<String> failures = new ArrayList<String>();
		for (String[] s : screens) {
			// Each short name is prefixed with the app package, and asSubclass throws if the class
			// is not an Activity.
			Class<? extends Activity> cls = Class.forName("com.galtenor.coach." + s[0]).asSubclass(Activity.class);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			// The name and value pairs start at index 1, so { "crop.TakePhoteActivity", "path",
			// img } adds the single extra path = img.
			for (int i = 1; i < s.length; i += 2)
				intent.putExtra(s[i], s[i + 1]);
			try {
				Robolectric.buildActivity(cls, intent).setup();
			} catch (Throwable e) {
				e.printStackTrace();
				failures.add(s[0] + ": " + e);
			}
		}
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}
}
