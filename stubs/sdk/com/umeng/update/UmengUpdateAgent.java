// Stand-in for the app-update SDK, which can't be had here: never finds an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void update(Context context) {
	}
}
