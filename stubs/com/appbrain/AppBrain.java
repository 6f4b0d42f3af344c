// Stand-in for the AppBrain ad SDK, which cannot be had here: it serves no ad.
package com.appbrain;

import android.content.Context;

public class AppBrain {

	public static void init(Context context) {
	}
}
