// Stand-in for the AppBrain ad SDK, which cannot be had here: it serves no ad.
package com.appbrain;

public class AdId {

	public static final AdId DEFAULT = new AdId();
}
