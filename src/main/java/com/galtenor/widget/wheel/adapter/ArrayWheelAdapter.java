/*
 * Serves the elements of an array to a wheel as text, one item per element, and gives null for any
 * index outside the array.
 */
package com.galtenor.widget.wheel.adapter;

import android.content.Context;

/**
 * The items of an array, shown with toString.
 */
public class ArrayWheelAdapter<T> extends WheelViewAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length)
			return null;
		T item = items[index];
		// CharSequence items are returned as they are and keep any styling; any other item is
		// turned into text with toString.
		if (item instanceof CharSequence)
			return (CharSequence) item;
		return item.toString();
	}
}
