package com.galtenor.widget.wheel.adapter;

import android.content.Context;

/**
 * What WheelView reads from its items: how many there are and the text of each.
 */
public abstract class WheelViewAdapter {

	protected Context context;

	protected WheelViewAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
