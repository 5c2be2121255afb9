/*
 * Binds a list of action entries to rows inflated from a layout id given by the caller. Each row
 * loads the action image and shows its name, and tapping its icon opens PlayerActivity with the
 * action's video and image URLs. Rows whose actionId is a key in choicedMap are drawn highlighted
 * with white text on dark grey, while all rows are plain when the map is null or empty. The
 * adapter keeps the caller's list and map references.
 */
package com.galtenor.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.Actionlist;
import com.galtenor.coach.home.PlayerActivity;
import com.galtenor.coach.util.ImageLoaderUtil;

import java.util.List;
import java.util.Map;

/**
 * 动作的Adapter
 */
public class ActionAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	/** 模版ID */
	protected int itemTemplateId;
	protected Context context;
	private List<Actionlist> actionsList;
	private Map<String, Actionlist> choicedMap;
	private String attrId = "";
	public ActionAdapter(Context context, List<Actionlist> actionsList, Map<String, Actionlist> choicedMap, int itemTemplateId) {
		this.itemTemplateId = itemTemplateId;
		this.context = context;
		this.actionsList = actionsList;
		this.mInflater=LayoutInflater.from(context);
		this.choicedMap = choicedMap;
		
	}

	@Override
	public int getCount() {
		return actionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return actionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is rebound in full below, including its listener and colours, so it does
		// not keep the previous row's state.
		if (convertView == null)
			convertView = mInflater.inflate(itemTemplateId, null);
		
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		ImageLoaderUtil.displaySrcImageView(img, actionsList.get(position).actionImg,R.drawable.icon_def_head);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		// A new listener replaces the old one on every bind, so it always uses the position of the
		// row now shown.
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PlayerActivity.class);
				intent.putExtra("videoUrl", actionsList.get(position).actionUrl);
				intent.putExtra("imgUrl", actionsList.get(position).actionImg);
				context.startActivity(intent);
			}
		});
		TextView actionName = (TextView) convertView.findViewById(R.id.actionName);
		actionName.setText(actionsList.get(position).actionName);
		
		// Both the text and background colours are set in every branch; setting only one would let
		// a recycled row keep a stale highlight.
		if(choicedMap == null || choicedMap.size() == 0){
			actionName.setTextColor(context.getResources().getColor(R.color.font_dark_grey));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			if(choicedMap.containsKey(actionsList.get(position).actionId)){
				actionName.setTextColor(context.getResources().getColor(R.color.white));
				convertView.setBackgroundColor(context.getResources().getColor(R.color.font_dark_grey));
			} else {
				actionName.setTextColor(context.getResources().getColor(R.color.font_dark_grey));
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
		return convertView;
	}
}
