/*
 * Defines a click callback for an adapter item that also receives the view clicked within it.
 */
package com.galtenor.coach.inte;

import android.view.View;
import android.widget.BaseAdapter;

public interface SKOnItemClickListener {

	public abstract void onItemClick(BaseAdapter parent, View item, View view,
			int position, long id);

}
