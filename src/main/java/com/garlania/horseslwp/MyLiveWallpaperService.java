/*
 * When libGDX's wallpaper service asks for its application, this builds the renderer and stores
 * the default display in a static field for other code to read. It then sets the GL version and
 * wallpaper touch input in the config before initialize hands the listener to libGDX.
 */
package com.garlania.horseslwp;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The wallpaper service: starts RipplesRender with the saved settings.
 */
public class MyLiveWallpaperService extends AndroidLiveWallpaperService {

	/**
	 * Static and overwritten on each onCreateApplication, so it holds the display of the latest
	 * service created, and null before the first.
	 */
	static Display display;

	@Override
	public void onCreateApplication() {
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		RipplesRender listener = new RipplesRender(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The renderer is asked before initialize, because the config must already carry the GL
		// version when libGDX takes the listener.
		config.useGL20 = listener.needsGL20();
		// the touch ripples poll Gdx.input, which gets a wallpaper's touches only with this
		config.getTouchEventsForLiveWallpaper = true;
		initialize(listener, config);
	}
}
