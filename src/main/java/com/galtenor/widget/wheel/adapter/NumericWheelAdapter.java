/*
 * Serves a run of whole numbers to a wheel as text, where item index i shows minValue + i.
 */
package com.galtenor.widget.wheel.adapter;

import android.content.Context;

/**
 * The integers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends WheelViewAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted, so minValue 5 and maxValue 9 give 5 items, and index 2 reads "7".
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		return String.valueOf(minValue + index);
	}
}
