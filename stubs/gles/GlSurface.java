// Stand-in for the OpenGL ES 1.x device and its surface, which cannot be had here (under Robolectric
// libGDX's GL thread dies at EGL). It draws nothing: Gdx.gl and Gdx.gl10 get a GL10 that counts the
// calls it gets and hands out texture ids, Gdx.graphics the surface's size and frame time, and the
// listener is called as the GL thread would call it.
package gles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL10;

public class GlSurface implements InvocationHandler {

	/** How often each GL call was made since the last {@link #clearCalls()}. */
	public final Map<String, Integer> calls = new HashMap<String, Integer>();
	private final ApplicationListener listener;
	private final GL10 gl;
	private final int width;
	private final int height;
	private final float frameTime;
	private int lastTexture = 0;

	public GlSurface(ApplicationListener listener, int width, int height, float frameTime) {
		this.listener = listener;
		this.width = width;
		this.height = height;
		this.frameTime = frameTime;
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
		Gdx.gl = gl;
		Gdx.gl10 = gl;
		Gdx.gl11 = null;
		Gdx.gl20 = null;
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
				new Class<?>[] { Graphics.class }, this);
	}

	/** As the GL thread does once the surface exists. */
	public void start() {
		listener.create();
		listener.resize(width, height);
	}

	public void frame() {
		listener.render();
	}

	public int count(String call) {
		Integer n = calls.get(call);
		return n == null ? 0 : n;
	}

	public void clearCalls() {
		calls.clear();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? hashCode() : "GlSurface";
		}
		if (method.getDeclaringClass() != Graphics.class) {
			calls.put(name, count(name) + 1);
			if (name.equals("glGenTextures")) {
				for (int i = 0; i < (Integer) args[0]; i++) {
					// Ids are numbered 1, 2, 3 and so on across all calls and are never reused,
					// because glDeleteTextures is only counted here, whereas real GL frees the
					// names.
					if (args[1] instanceof IntBuffer) ((IntBuffer) args[1]).put(i, ++lastTexture);
					else ((int[]) args[1])[(Integer) args[2] + i] = ++lastTexture;
				}
			}
		} else if (name.equals("getWidth")) {
			return width;
		} else if (name.equals("getHeight")) {
			return height;
		} else if (name.equals("getDeltaTime") || name.equals("getRawDeltaTime")) {
			return frameTime;
		} else if (name.equals("getGL10") || name.equals("getGLCommon")) {
			return gl;
		}
		// Any other call, such as a Graphics query like getDensity or a GL query like glGetError,
		// gets false, zero or null. Buffers passed to glGet calls stay untouched, whereas libGDX
		// on a device reports real values.
		Class<?> type = method.getReturnType();
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		return null;
	}
}
