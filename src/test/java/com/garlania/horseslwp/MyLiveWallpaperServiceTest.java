/*
 * Starts the wallpaper service under Robolectric with saved preferences. It checks that
 * RipplesRender's static settings come from those preferences and that a touch given to the engine
 * reaches Gdx.input. The statics are first set to the opposite of the saved values, so each
 * assertion shows that starting the wallpaper wrote it, not a value left by another test.
 */
package com.garlania.horseslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyLiveWallpaperServiceTest {

	@Test
	public void startCreatesRendererWithSavedSettingsAndPassesTouches() {
		// Keeps libGDX from loading its native libraries when its classes initialize on the test
		// JVM.
		GdxNativesLoader.disableNativesLoading = true;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("acc_enable", true).putBoolean("fly_enable", false)
				.putString("ripple_size", "3").putString("fly_count", "7").putString("background_img", "2")
				.commit();
		// Each value here differs from the saved one above, and texture_update starts false, so
		// every later assertion shows the wallpaper's start changed it.
		RipplesRender.acc_enable = false;
		RipplesRender.fly_enable = true;
		RipplesRender.ripple_size = RipplesRender.fly_count = RipplesRender.background_img = 0;
		RipplesRender.texture_update = false;

		MyLiveWallpaperService service = Robolectric.buildService(MyLiveWallpaperService.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// Both engine callbacks are made by hand, as Android makes them when showing a wallpaper,
		// because building the service only runs the service's own onCreate.
		engine.onSurfaceCreated(engine.getSurfaceHolder());

		RipplesRender render = (RipplesRender) service.getLiveWallpaper().getApplicationListener();
		assertNotNull(render);
		assertTrue(RipplesRender.acc_enable);
		assertFalse(RipplesRender.fly_enable);
		// The saved ripple_size "3" is expected back as 6, not as the saved number.
		assertEquals(6, RipplesRender.ripple_size);
		assertEquals(7, RipplesRender.fly_count);
		assertEquals(2, RipplesRender.background_img);
		assertTrue(RipplesRender.texture_update);
		assertNotNull(MyLiveWallpaperService.display);

		// mWindowFlags is WallpaperService.Engine's private field. FLAG_NOT_TOUCHABLE being clear
		// means the engine enabled touch events, which the service's
		// getTouchEventsForLiveWallpaper setting asks for.
		int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		long now = SystemClock.uptimeMillis();
		// The touch uses pointer 0 at (120, 300), and the test expects exactly those coordinates
		// back from Gdx.input.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 300, 0));
		assertTrue(Gdx.input.isTouched(0));
		assertEquals(120, Gdx.input.getX(0));
		assertEquals(300, Gdx.input.getY(0));
	}
}
