// Stand-in for the AppBrain ad SDK, which cannot be had here: it serves no ad.
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

	public static InterstitialBuilder create() {
		return new InterstitialBuilder();
	}

	public InterstitialBuilder setAdId(AdId adId) {
		return this;
	}

	public InterstitialBuilder preload(Context context) {
		return this;
	}

	/** Returns whether an ad was shown: never, here. */
	public boolean show(Context context) {
		return false;
	}
}
