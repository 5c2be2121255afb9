/*
 * Shows one carousel page. onCreate reads the Advert from the arguments the adapter set.
 * onCreateView then inflates the page once, loads its image and sends clicks, chosen by adType, to
 * the matching screen.
 */
package com.galtenor.coach.find.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenor.coach.R;
import com.galtenor.coach.dongtai.DongTaiActivity;
import com.galtenor.coach.entity.Advert;
import com.galtenor.coach.find.article.ArticleListActivity;
import com.galtenor.coach.find.article.ArticleXiangQingActivity2;
import com.galtenor.coach.home.CourseDetailActivity;
import com.galtenor.coach.me.PromosionActivity;
import com.galtenor.coach.util.AQuery;
import com.galtenor.coach.util.ImageLoaderUtil;

public class SportViewPagerFragment extends Fragment {
	
	/**
	 * Set in onCreate from the arguments, so it is available before onCreateView reads it.
	 */
	private Advert advert;
	private View view;
	private AQuery aq;
	private Activity act;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates only once, and on later calls detaches the kept view from any old parent so it
		// can be attached again.
		if (view == null) {
			// 加载布局文件
			view = inflater.inflate(R.layout.sport_viewpager_item, null);
			aq = AQuery.get(view);
			ImageView image = (ImageView) view.findViewById(R.id.sport_viewpager_image);
			// The first URL argument is advertImage with a suffix appended and the second is the
			// plain advertImage; 0 is passed as the last argument.
			ImageLoaderUtil.displayImageView(image, advert.advertImage+"%3F500", advert.advertImage, 0);
			aq.id(R.id.sport_viewpager_image).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the fields that SportFragment filled per type: 0 opens
					// PromosionActivity with no extras, 1 opens the course, 3 the topic list, 4
					// the article and 5 the member page. Any other adType does nothing.
					switch (advert.adType) {
						case 0:
							Intent intent0 = new Intent(act, PromosionActivity.class);
							startActivity(intent0);
							break;
						case 1:
							Intent intent = new Intent(act, CourseDetailActivity.class);
							intent.putExtra("courseId", advert.id);
							startActivity(intent);
							break;
						case 3:
							Intent intent2 = new Intent(act, ArticleListActivity.class);
							intent2.putExtra("topicId", advert.id);
							intent2.putExtra("topicImage", advert.imgPath);
							intent2.putExtra("topicName", advert.title);
							intent2.putExtra("topicDesc", advert.id2);
							intent2.putExtra("type", "1");
							startActivity(intent2);
							break;
						case 4:
							Intent intent3 = new Intent(act, ArticleXiangQingActivity2.class);
							intent3.putExtra("articleId", advert.id);
							intent3.putExtra("coachId", advert.id2);
							intent3.putExtra("imgPath", advert.imgPath);
							intent3.putExtra("title", advert.title);
							startActivity(intent3);
							break;
						case 5:
							Intent intent4 = new Intent(getActivity(), DongTaiActivity.class);
							intent4.putExtra("memberId", advert.id);
							intent4.putExtra("userType","1");
							startActivity(intent4);
							break;
					}
				}
			});
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key "advert" must match the one used in SportFragmentPagerAdapter.getItem; the
		// activity is cached for the click intents.
		advert = (Advert) getArguments().getSerializable("advert");
		act=getActivity();
	}

}
