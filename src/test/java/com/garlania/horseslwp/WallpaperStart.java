/*
 * Drives the real wallpaper service and renderer frame by frame on GlSurface instead of a GL
 * thread, so a run can be watched through printed lines. It renders ten frames after start, and
 * for each touch it holds a press for ten frames and then renders forty frames after release.
 * Every fifth frame prints the background path, that frame's count of draw calls and the largest
 * absolute height in the renderer's intp grid.
 */
package com.garlania.horseslwp;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gles.GlSurface;

/**
 * Starts the wallpaper as Android does and runs its frames on the GL surface stand-in; it needs
 * libGDX 0.9.9's natives, which exist for x86 only. Touches come from -Dtouch=x,y[;x,y...], a
 * landscape surface with -Dlandscape=true.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	WallpaperService.Engine engine;
	RipplesRender render;
	GlSurface surface;
	/**
	 * Counts across the whole run rather than per frames() call, so a line prints on every fifth
	 * frame overall.
	 */
	int frame = 0;

	@Test
	public void run() {
		MyLiveWallpaperService service = Robolectric.buildService(MyLiveWallpaperService.class).create().get();
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		render = (RipplesRender) service.getLiveWallpaper().getApplicationListener();

		boolean landscape = Boolean.getBoolean("landscape");
		// Portrait 480 by 800 unless -Dlandscape=true swaps it. Each frame reports 1/30 s as its
		// delta time.
		surface = new GlSurface(render, landscape ? 800 : 480, landscape ? 480 : 800, 1 / 30f);
		surface.start();
		frames(10);
		for (String touch : System.getProperty("touch", "").split(";")) {
			// An unset property splits into one empty entry, which is skipped. An entry without a
			// comma, or with a non-number, throws and ends the run.
			if (touch.trim().isEmpty()) continue;
			String[] xy = touch.split(",");
			float x = Float.parseFloat(xy[0].trim()), y = Float.parseFloat(xy[1].trim());
			System.out.println("touch at " + touch.trim());
			touch(MotionEvent.ACTION_DOWN, x, y);
			frames(10);
			touch(MotionEvent.ACTION_UP, x, y);
			frames(40);
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Event time and down time are both now, on pointer 0, with no meta state.
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Renders n frames and prints a line every fifth. */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Cleared before each frame so the printed draw count covers that frame alone.
			surface.clearCalls();
			surface.frame();
			frame++;
			if (frame % 5 == 0) {
				float highest = 0;
				// Absolute values are used so that troughs count as high waves too, and the value
				// is 0 for a flat grid.
				for (float[] row : render.intp) {
					for (float h : row) highest = Math.max(highest, Math.abs(h));
				}
				System.out.printf("frame %d: background %s, meshes drawn %d, highest wave %.3f%n", frame,
						RipplesRender.background_path, surface.count("glDrawElements") + surface.count("glDrawArrays"), highest);
			}
		}
	}
}
