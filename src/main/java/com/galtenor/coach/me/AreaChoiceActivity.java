/*
 * Lists the area strings from a resource array. A tap splits the chosen entry at spaces into two
 * area name parts and passes them to NickActivity.save, which posts them. Once the server accepts,
 * the screen finishes with result 3001 and the full entry under "area". The back control finishes
 * without setting a result.
 */
package com.galtenor.coach.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区: lists R.array.areas, saves the tapped one with manageCoach and returns it under "area"
 * with result 3001.
 */
public class AreaChoiceActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("地区");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Declared final so the click listener can index the same array by position.
		final String[] areas = getResources().getStringArray(R.array.areas);
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areas));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved as baseInfo areaName1 and areaName2; JiaoLianBaseMessageFragment reads result
				// 3001 as the area.
				String[] words = areas[position].split(" ");
				try {
					// Each entry must contain a space, because words[1] is read. For example, "A B
					// C" posts areaName1 "A" and areaName2 "B", drops "C", and still returns the
					// whole "A B C" under "area".
					NickActivity.save(act, new JSONObject().put("areaName1", words[0]).put("areaName2", words[1]),
							3001, new Intent().putExtra("area", areas[position]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		((ViewGroup) findViewById(R.id.plain_content)).addView(lv);
	}
}
