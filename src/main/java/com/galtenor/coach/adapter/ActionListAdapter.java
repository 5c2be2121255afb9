/*
 * Lists the actions of the first inner list only, inflating a new row for each position. Each row
 * shows the action name, an amount formatted by action type, and a rounded image that is cropped
 * once it loads. The row count is fixed in the constructor from the first inner list.
 */
package com.galtenor.coach.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.entity.CourseAction;
import com.galtenor.coach.util.DateTool;
import com.galtenor.coach.util.ImageLoaderUt;
import com.galtenor.coach.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ArrayList<CourseAction>> list;
	private int size;

	public ActionListAdapter(Context context, List<ArrayList<CourseAction>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The count is taken once here from the first inner list, so an empty outer list throws at
		// construction, and later size changes are not picked up.
		size = list.get(0).size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// This returns the outer list's element at that position, not the CourseAction drawn in
		// the row.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call.
		convertView = inflater.inflate(R.layout.item_kecheng_action_child, null);
		try {
			TextView textView_type = (TextView) convertView.findViewById(R.id.item_all_action_texttime);
			TextView textview = (TextView) convertView.findViewById(R.id.item_all_action_text);
			TextView item_action_bottom_line = (TextView) convertView.findViewById(R.id.item_action_bottom_line);
			ImageView imageview = (ImageView) convertView.findViewById(R.id.item_all_action_img);
			
			
			int num = list.get(0).get(position).actionTypeNumber;
			int type = list.get(0).get(position).actionType;
			// Type 2 shows a count, for example num 12 gives "12 个"; type 0 shows num as seconds
			// formatted by DateTool; any other type leaves the inflated text as it is.
			if (2 == type) {
				textView_type.setText(new StringBuilder().append(num).append(" 个").toString().trim());
			} else {
				if (type == 0) {
					textView_type.setText(DateTool.second2StandardTime(Integer.valueOf(num)));
				}
			}
			textview.setText(list.get(0).get(position).actionName);
			// 除最后一项外，隐藏底部的线
			if (position != size - 1) {
				item_action_bottom_line.setVisibility(View.GONE);
			}

			String imgName = list.get(0).get(position).actionImg;
			boolean useRound = true;
			ImageLoaderUt.displayImage(useRound, imageview, imgName, "", -1, new ImageLoaderUt.Process() {
				
				@Override
				public void process(String imageUri, View view, Bitmap loadedImage) {
					// When the bitmap failed to load, the view is left as displayImage set it.
					if(loadedImage != null){
						ImageView imageview_ = (ImageView) view;
						imageview_.setImageBitmap(ImageTool.ImageCrop(loadedImage));
					}
				}
			});
		} catch (Exception e) {
			// Any exception during binding is only printed, and the row is returned partly filled.
			e.printStackTrace();
		}
		return convertView;
	}
}
