/*
 * Gives subclasses empty resume and dispose, so each renderer implements only create, resize,
 * render, pause and needsGL20.
 */
package com.garlania.horseslwp;

import com.badlogic.gdx.ApplicationListener;

/**
 * Base of the wallpaper's renderers: the libGDX listener, which says whether it needs OpenGL ES 2.0.
 */
public abstract class GdxTemplate implements ApplicationListener {

	public abstract boolean needsGL20();

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
