/*
 * Simulates water ripples over a background image and draws small textured objects drifting across
 * it, as a libGDX live wallpaper renderer. A 51 by 51 height grid is stepped at a fixed rate from
 * accumulated frame time. Touches and accelerometer shakes push cells down and nudge the objects,
 * and each cell's local slope shifts the background mesh's texture coordinates. Each frame, render
 * runs the pending ticks, blends the two newest grid states, uploads vertices, draws the
 * background, then places each object with GL10 matrix calls. The constructor reads preferences
 * into static fields, and create must run before render because it builds the camera, buffers,
 * meshes and textures.
 */
package com.garlania.horseslwp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class RipplesRender extends GdxTemplate implements InputProcessor {
	/**
	 * Fixed simulation step in seconds; render consumes accumulated frame time in slices of this
	 * size, so the waves advance at the same rate whatever the frame rate.
	 */
	static final float TICK = 0.033f;

	/**
	 * Each cell is multiplied by this every tick, so an undisturbed height falls to about 0.9^10 ≈
	 * 0.35 of its value after ten ticks.
	 */
	static final float DAMPING = 0.9f;
	/**
	 * Depth a touch pushes a cell down to at its centre; touchWater also clamps every height to
	 * the range -10 to 10 with it.
	 */
	static final float DISPLACEMENT = -10;
	/**
	 * Grid cells per side; the mesh has WIDTH + 1 by HEIGHT + 1 vertices, one per height sample.
	 */
	static final short WIDTH = 50;
	static final short HEIGHT = 50;
	/**
	 * Equals 1 / WIDTH, mapping grid x from 0 to 50 onto texture u from 0 to 1.
	 */
	static final float INV_WIDTH = 0.02f;
	static final float INV_HEIGHT = 0.02f;
	/**
	 * Object grids are 3 by 3 vertices, so (1,1) is the only inner point that gets a slope offset.
	 */
	static final short FLY_WIDTH = 2;
	static final short FLY_HEIGHT = 2;
	static final int RADIUS = 1;

	/**
	 * Two height buffers that render swaps after every tick; intp holds the blend of them that is
	 * actually drawn.
	 */
	float[][] curr;
	float[][] last;
	float[][] intp;

	float[][][] curr_object_1; // Every object keeps water disturbance
	float[][][] last_object_1; // Every object keeps water disturbance
	float[][][] intp_object_1; // Every object keeps water disturbance

	Mesh mesh;
	Mesh mesh_object_1; // Model composed from triangles for every object
	/**
	 * Five floats per vertex: x, y, z, then u, v.
	 */
	float[] vertices;
	float[] fly_vertices;

	PerspectiveCamera camera;
	SpriteBatch batch;

	float accel = 0;
	float accel_x = 0;
	float accel_y = 0;
	float accel_z = 0;

	/**
	 * Frame time not yet consumed by whole ticks; always below TICK after render's loop.
	 */
	float accum;
	boolean initialized = false;
	boolean updated_object = false;
	boolean updated_back = false;

	Texture texture = null;
	Texture texture_object_1 = null;
	/**
	 * The z = 0 plane, spanned by the x and y axes, that pick rays hit to turn screen pixels into
	 * grid coordinates.
	 */
	Plane plane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
	Vector3 point = new Vector3();

	Bitmap bmpBackground = null;
	Bitmap bmpFrame = null;
	Pixmap pxm = null;
	Pixmap pxm_rot = null;
	Rect rect1 = new Rect(85, 80, 272, 376);
	Rect rect2 = new Rect(49, 45, 414, 309);

	public static boolean audio_enable = false;
	public static boolean acc_enable=false;
	public static boolean fly_enable=true;
	public static int ripple_size = 2;
	public static int background_img=1;
	public static int fly_count = 5;
	public static boolean portrait = true;
	public static String photo_path = "";
	public static String background_path = "";
	public static String frame_name = "";
	public static String frame_size = "";

	static TextureData backupdata = null;

	int prev_drop = 0;
	int prev_splash = 0;
	long prev_splash_time = 0;
	final long prev_splash_time_limit = 500;

	long touch_motion_length = 0;
	int touch_start_x = 0;
	int touch_start_y = 0;
	long second = 0;

	/**
	 * Added to the position each frame; z is used as the object's rotation angle in degrees.
	 */
	Vector3 [] pos_object_1 = new Vector3 [MAX_COUNT]; // Position of every object
	/**
	 * Added to pos_object_1 each frame, so it acts as the object's velocity; touchWater nudges it
	 * and it decays by 1% per frame.
	 */
	Vector3 [] acc_object_1 = new Vector3 [MAX_COUNT]; // Acceleration of every object
	/**
	 * Added to acc_object_1 each frame, so it acts as a constant drift force.
	 */
	Vector3 [] speed_object = new Vector3 [MAX_COUNT]; // Speed of every object
	float [] size = new float [MAX_COUNT]; // Size of every object
	float [] rotate = new float [MAX_COUNT]; // Rotation step of every object
	Random	rnd = new Random();
	long lastTick = TimeUtils.nanoTime();
	/**
	 * Object arrays are sized by this, so fly_count from preferences must not exceed it.
	 */
	static final int MAX_COUNT = 10;
	static int debug_tmp = 0;

	public RipplesRender(Context context) {
		loadPreferences(context);
	}
	
	private void loadPreferences(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    // These instance-style assignments write the static fields shared by all instances.
	    this.acc_enable = sharedPref.getBoolean("acc_enable", false);        
	    this.fly_enable = sharedPref.getBoolean("fly_enable", true);        
	    // Non-numeric stored strings make parseInt throw NumberFormatException; the stored size is
	    // doubled, so a stored "2" gives a touch radius of 4 cells.
	    this.ripple_size = Integer.parseInt(sharedPref.getString("ripple_size", "2")); 
	    this.ripple_size *=2;
	    this.fly_count = Integer.parseInt(sharedPref.getString("fly_count", "5")); 
	    this.setBackground(Integer.parseInt(sharedPref.getString("background_img", "1")));        
	}

	@SuppressLint({ "DefaultLocale", "NewApi" })
	@Override
	public void create() {
	    
		// The vectors must exist before generate writes into them.
		for (int i = 0; i < MAX_COUNT; i++) { 
			pos_object_1[i] = new Vector3();
			acc_object_1[i] = new Vector3();
			speed_object[i] = new Vector3();
		}

		generate();

		Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);

		// Recording the size here stops the first resize call with the same size from regenerating
		// the objects.
		prev_width = Gdx.graphics.getWidth();
		prev_height = Gdx.graphics.getHeight();
		
		// Viewport is width by width, so the aspect ratio is 1; from height 25 above the grid
		// centre, the 90 degree view covers 25 units each side, exactly 0 to 50.
		camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getWidth());
		camera.position.set(25, 25, 25);
		camera.near = 0.1f;
		camera.far = 1000;

		// user touchable area
		last = new float[WIDTH + 1][HEIGHT + 1];
		curr = new float[WIDTH + 1][HEIGHT + 1];
		intp = new float[WIDTH + 1][HEIGHT + 1];

		// water disturbance of every object
		last_object_1 = new float[MAX_COUNT][FLY_WIDTH+1][FLY_HEIGHT+1];
		curr_object_1 = new float[MAX_COUNT][FLY_WIDTH+1][FLY_HEIGHT+1];
		intp_object_1 = new float[MAX_COUNT][FLY_WIDTH+1][FLY_HEIGHT+1];

		// WIDTH * HEIGHT water with position X,Y,Z and texture coordinates U,V
		vertices = new float[(WIDTH + 1) * (HEIGHT + 1) * 3 + (WIDTH + 1) * (HEIGHT + 1) * 2];
		fly_vertices = new float[(FLY_WIDTH + 1) * (FLY_HEIGHT + 1) * 3 + (FLY_WIDTH + 1) * (FLY_HEIGHT + 1) * 2];

		mesh = new Mesh(false, (WIDTH + 1) * (HEIGHT + 1), // vertices
			(WIDTH) * (HEIGHT) * 6, // indices
			new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_Position"), // coords
			new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords")); // texture

		Display display = MyLiveWallpaperService.display;

		// Sets orientation before composeTexture picks the "p" or "l" asset prefix.
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			portrait = false;
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			portrait = true;
			break;
		}

		composeTexture();

		mesh_object_1 = new Mesh(false, (FLY_WIDTH+1) * (FLY_HEIGHT+1), // vertices
				(FLY_WIDTH) * (FLY_HEIGHT) * 6, // indices
				new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_Position"), // coords
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords")); // texture

		// Both meshes must exist first, since index data goes into each.
		createIndices();
		updateVertices(curr, 0);
		// After the first call sets updated_object, the later iterations leave the shared object
		// mesh unchanged.
		for (int i = 0; i<this.fly_count; i++) {
			updateVertices(intp_object_1[i], 4);
		}

		initialized = true;
		batch = new SpriteBatch();

	}

	/**
	 * Positions land in 0 to 49, x drift in 0.0002 to 0.0004, y drift in 0.0001 to 0.00022, scale
	 * in 1 to 1.95 and spin in 0.2 to 1.1 degrees per frame.
	 */
	private void generate() {
		int	width = WIDTH;
		int height = HEIGHT;

		for (int i = 0; i < MAX_COUNT; i++) { 
			pos_object_1[i].x = width * 0.0f + Math.abs( rnd.nextInt() ) % (width);
			pos_object_1[i].y = height * 0.0f + Math.abs( rnd.nextInt() ) % (height);
			speed_object[i].x = 0.0002f + 0.00005f * ( Math.abs(rnd.nextInt()) % 5);
			speed_object[i].y = 0.0001f + 0.00003f * ( Math.abs(rnd.nextInt()) % 5);
			size[i] = 1f + 0.05f * ( Math.abs(rnd.nextInt()) % 20 );
			rotate[i] = 0.2f + 0.1f * ( Math.abs(rnd.nextInt()) % 10 );
		}
	}

	int prev_width = 0;
	int prev_height = 0;
	@Override
	public void resize(int width, int height) {
		// Objects are rescattered only when the surface size really changes.
		if ((width != prev_width) || (height != prev_height)) {
			prev_width = width;
			prev_height = height;
			generate();
		}
	}

	public static void setBackground(int img) {
	    background_img = img;
		// Static flag, so the next render call reloads the background even when set from outside
		// the render thread.
		texture_update = true;
	}
	
	private void createIndices() {
		// Six indices per cell, two triangles, giving 15000 for the 50 by 50 grid; vertex indices
		// are y * (WIDTH + 1) + x and must fit in a short.
		short[] indices = new short[WIDTH * HEIGHT * 6];

		int idx = 0;
		for (short y = 0; y < HEIGHT; y++) {
			short yc = (short) (y * (WIDTH + 1));
			for (short x = 0; x < WIDTH; x++) {
				indices[idx++] = (short) (yc + x + 0);
				indices[idx++] = (short) (yc + x + 1);
				indices[idx++] = (short) (yc + (WIDTH + 1) + x + 1);

				indices[idx++] = (short) (yc + x + 1);
				indices[idx++] = (short) (yc + (WIDTH + 1) + x + 2);
				indices[idx++] = (short) (yc + (WIDTH + 1) + x + 1);
			}
		}
		mesh.setIndices(indices);
	
		
		indices = new short[(FLY_WIDTH) * (FLY_HEIGHT) * 6];

		idx = 0;
		for (short y = 0; y < FLY_HEIGHT; y++) {
			short yc = (short) (y * (FLY_WIDTH + 1));
			for (short x = 0; x < FLY_WIDTH; x++) {
				indices[idx++] = (short) (yc + x + 0);
				indices[idx++] = (short) (yc + x + 1);
				indices[idx++] = (short) (yc + (FLY_WIDTH + 1) + x + 1);

				indices[idx++] = (short) (yc + x + 1);
				indices[idx++] = (short) (yc + (FLY_WIDTH + 1) + x + 2);
				indices[idx++] = (short) (yc + (FLY_WIDTH + 1) + x + 1);
			}
		}
		mesh_object_1.setIndices(indices);
	}

	/**
	 * The parameter shadows the field, so callers choose which height grid is read.
	 */
	private void updateVertices(float[][] curr, int face_no) {
		int idx = 0;
		switch (face_no) {
		case 0:
			for (int y = 0; y <= HEIGHT; y++) {
				for (int x = 0; x <= WIDTH; x++) {
					// texture offset only for inner points, edges stay flat
					float sx = 0, sy = 0;
					// Slope is the central difference of neighbours; e.g. heights -4 on the left
					// and 0 on the right give sx = -4, so at x = 25 u becomes 21 * 0.02 = 0.42
					// instead of 0.5.
					if((x>0)&&(x<WIDTH)&&(y>0)&&(y<HEIGHT)) {
						sx = (curr[x-1][y]-curr[x+1][y]);
						sy = (curr[x][y-1]-curr[x][y+1]);
					}
					vertices[idx++] = x;
					vertices[idx++] = y;
					vertices[idx++] = 0;
					
					vertices[idx++] = (x + sx) * INV_WIDTH;
					vertices[idx++] = (y + sy) * INV_HEIGHT;
					
				}
			}
			mesh.setVertices(vertices);
			// Render draws the background only once this is set, so it never binds an empty mesh.
			updated_back = true;
			break;
		case 4:
			// Runs only until updated_object is set; after that this case returns without touching
			// the mesh.
			if (!updated_object) {
				for (int y = 0; y <= FLY_HEIGHT; y++) {
					for (int x = 0; x <= FLY_WIDTH; x++) {
						float sx = 0, sy = 0;
						if((x>0)&&(x<FLY_WIDTH)&&(y>0)&&(y<FLY_HEIGHT)) {
							sx = (curr[x-1][y]-curr[x+1][y]);
							sy = (curr[x][y-1]-curr[x][y+1]);
						}
						// Shifting by one centres the 3 by 3 grid on the origin, so glTranslatef
						// and glRotatef move and spin it about its middle.
						fly_vertices[idx++] = x - 1;
						fly_vertices[idx++] = y - 1;
						fly_vertices[idx++] = 0;
						// Reduces to (x + sx) / 2, so u spans 0 to 1 across the three columns.
						fly_vertices[idx++] = (x + sx) * INV_WIDTH * WIDTH / (FLY_WIDTH);
						fly_vertices[idx++] = (y + sy) * INV_HEIGHT * HEIGHT / (FLY_HEIGHT);

					}
				}
				mesh_object_1.setVertices(fly_vertices);
				updated_object = true;
			}
			
			break;
		}
		

	}

	/**
	 * Two-buffer wave step: each inner cell becomes the mean of its four neighbours in last minus
	 * its own older value in curr, e.g. neighbours 4, 0, 0, 0 over an old 0 give 1, then damping
	 * gives 0.9.
	 */
	private void updateWater() {
		int x, y, i;
		for (y = 0; y < HEIGHT + 1; y++) {
			for (x = 0; x < WIDTH + 1; x++) {
				if((x>0)&&(x<WIDTH)&&(y>0)&&(y<HEIGHT)) {
					curr[x][y] = (last[x - 1][y] + last[x + 1][y] + last[x][y + 1] + last[x][y - 1]) / 4 - curr[x][y];					
				}
				// Border cells are never recomputed, only damped, so they settle towards zero.
				curr[x][y] *= DAMPING;
			}
		}
		
		for (i = 0; i < this.fly_count; i++) {
			for (y = 0; y < FLY_HEIGHT + 1; y++) {
				for (x = 0; x < FLY_WIDTH + 1; x++) {
					if((x>0)&&(x<FLY_WIDTH)&&(y>0)&&(y<FLY_HEIGHT)) {
						curr_object_1[i][x][y] = (last_object_1[i][x - 1][y] + last_object_1[i][x + 1][y] + last_object_1[i][x][y + 1] + last_object_1[i][x][y - 1]) / 4 - curr_object_1[i][x][y];					
					}
					curr_object_1[i][x][y] *= DAMPING;
				}
			}
		}
	
	}

	/**
	 * Interpolate waves
	 */
	private void interpolateWater(float alpha) {
		// Render swaps before calling this, so last holds the newest state and alpha weights it;
		// the loops stop before index WIDTH and HEIGHT, leaving that last row and column of intp
		// untouched.
		int	y;
		for (y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				intp[x][y] = last[x][y] * alpha + (1 - alpha) * curr[x][y];
			}
		}
		
		for (int i = 0; i < this.fly_count; i++) {
			for (y = 0; y < FLY_HEIGHT; y++) {
				for (int x = 0; x < FLY_WIDTH; x++) {
					intp_object_1[i][x][y] = last_object_1[i][x][y] * alpha + (1 - alpha) * curr_object_1[i][x][y];
				}
			}
		}
	
	}

	/**
	 * Every object is nudged even when rad is zero or negative; in that case the grid loops run
	 * zero times.
	 */
	private void touchWater(Vector3 point, int rad) {
		
		for (int i = 0; i < this.fly_count; i++) {			
			acc_object_1[i].z = (float)Math.random()*0.5f;
			// Nudge is 0.25 / (1 + object x + 5 - touch x); e.g. object at 10 and touch at 20
			// gives -0.0625 before clamping to ±0.05, and a zero denominator gives infinity, which
			// the clamp turns into 0.05.
			acc_object_1[i].x += 0.25f /(1f + (pos_object_1[i].x + 5 - (point.x)));
			acc_object_1[i].y += 0.25f /(1f + (pos_object_1[i].y + 2 - (point.y)));		
			if(acc_object_1[i].x>0.05) acc_object_1[i].x = 0.05f;
			if(acc_object_1[i].y>0.05) acc_object_1[i].y = 0.05f;
			if(acc_object_1[i].x<-0.05) acc_object_1[i].x = -0.05f;
			if(acc_object_1[i].y<-0.05) acc_object_1[i].y = -0.05f;
		}
		
		for (int y = Math.max(0, (int) point.y - rad); y < Math.min(WIDTH, (int) point.y + rad); y++) {
			for (int x = Math.max(0, (int) point.x - rad); x < Math.min(WIDTH, (int) point.x + rad); x++) {

				// Depth falls off as a cosine of distance; with rad 4, a cell 2 away gets -10 *
				// cos(π/4) ≈ -7.07 added, and a cell rad away gets nothing.
				float val = curr[x][y] + DISPLACEMENT
						* Math.max(0f, (float) Math.cos(0.5f * Math.PI * Math.sqrt(point.dst2(x, y, 0)) / (rad)));
				if (val < DISPLACEMENT)
					val = DISPLACEMENT;
				else if (val > -DISPLACEMENT) {
					val = -DISPLACEMENT;
				}
				curr[x][y] = val;
			}
		}
		
	}

	int rot = 0;
	static boolean texture_update = true;
	@SuppressLint("NewApi")
	@Override
	public void render() {
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		camera.update();
		// GL10 fixed-function path: the camera's combined matrix becomes the projection, and
		// modelview starts as identity for the background.
		Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
		Gdx.gl10.glLoadMatrixf(camera.combined.val, 0);
		Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
		Gdx.gl10.glLoadIdentity();

		Gdx.gl.glEnable(GL10.GL_BLEND);
		Gdx.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		Gdx.gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
		int	tx, ty;
		accum += Gdx.graphics.getDeltaTime();
		// E.g. accum 0 and a 0.1 s frame runs three ticks and leaves 0.001 s, giving alpha ≈ 0.03.
		while (accum > TICK) {
			// Polls up to five pointers each tick, so a held finger keeps splashing every tick.
			for(int i =0; i<5; i++) {
			if (Gdx.input.isTouched(i)) {
				tx = Gdx.input.getX(i);
				ty = Gdx.input.getY(i);
				Ray ray = camera.getPickRay(tx, ty);
				Intersector.intersectRayPlane(ray, plane, point);
				touchWater(point, ripple_size);

			}
			}

			if (Gdx.input.isTouched() && audio_enable) {
				// A stored start of 0,0 means no previous position, so the first touched tick only
				// records one; after that touch_motion_length is the squared pixel distance moved
				// since the last tick.
				if((touch_start_x==0)&&(touch_start_y==0)) {
					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				} else {
					touch_motion_length = ((Gdx.input.getX(0)-touch_start_x) * (Gdx.input.getX(0)-touch_start_x) + 
										(Gdx.input.getY(0) - touch_start_y)*(Gdx.input.getY(0) - touch_start_y));
					touch_start_x = Gdx.input.getX(0);
					touch_start_y = Gdx.input.getY(0);
				}
			} else {
				touch_start_x = touch_start_y = 0;
			}

			if(RipplesRender.acc_enable) {
				// Squared change of the accelerometer since the last tick; e.g. 3.5 gives three
				// random splashes of radius (10 - 3) * 4 / 3 = 9 with ripple_size 4, and values of
				// 10 or more give a radius at or below zero, which leaves the grid unchanged.
				accel =(Gdx.input.getAccelerometerX()-accel_x)*(Gdx.input.getAccelerometerX()-accel_x)+
						(Gdx.input.getAccelerometerY()-accel_y)*(Gdx.input.getAccelerometerY()-accel_y)+
						(Gdx.input.getAccelerometerZ()-accel_z)*(Gdx.input.getAccelerometerZ()-accel_z);
				accel_x = Gdx.input.getAccelerometerX();
				accel_y = Gdx.input.getAccelerometerY();
				accel_z = Gdx.input.getAccelerometerZ();
				for(int rr =1; rr<accel; rr++) {
					Ray ray = camera.getPickRay((int) (Math.random()*Gdx.graphics.getWidth()), (int) (Math.random()*Gdx.graphics.getHeight()));
					Intersector.intersectRayPlane(ray, plane, point);
					touchWater(point, (10 - (int)accel) * ripple_size / 3);

				}

			}

			updateWater();
			// The step just written into curr becomes last, and the older grid becomes curr for
			// the next tick to overwrite.
			float[][] tmp = curr;
			curr = last;
			last = tmp;

			for (int i = 0; i < this.fly_count; i++) {
				float[][] tmp_object_1 = curr_object_1[i];
				curr_object_1[i] = last_object_1[i];
				last_object_1[i] = tmp_object_1;
			}

			accum -= TICK;
		}

		// Fraction of a tick left over, between 0 and 1, used to blend the two newest states.
		float alpha = accum / TICK;
		interpolateWater(alpha);

		updateVertices(intp, 0);

		if(updated_back)
		{
			Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
			// Width greater than height counts as landscape; a change of orientation reloads the
			// matching background asset.
			if(Gdx.graphics.getWidth()>Gdx.graphics.getHeight()) {
				if(portrait) {
					portrait = false;
					composeTexture();					
				}
			}
			else
			{
				if(!portrait) {
					portrait = true;
					composeTexture();					
				}
			}
			
			// Rebuilds the background from the saved texture data when the texture is null.
			if((texture==null)&&(backupdata!=null)) {
				texture = new Texture(backupdata);
				texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
			if(texture_update) {
				composeTexture();
			}
			
			texture.bind();
			mesh.render(GL10.GL_TRIANGLES);
		}
		
	

		if (fly_enable) {
			// Objects move once per frame, not per tick, so their drift speed follows the frame
			// rate.
			for (int i = 0; i < this.fly_count; i++) {
				// Update sprite position
				pos_object_1[i].z += this.rotate[i];
				pos_object_1[i].x += this.acc_object_1[i].x;
				pos_object_1[i].y += this.acc_object_1[i].y;
				acc_object_1[i].x *= 0.99f;
				acc_object_1[i].y *= 0.99f;
				acc_object_1[i].z *= 0.99f;
								
				acc_object_1[i].x += this.speed_object[i].x;
				acc_object_1[i].y += this.speed_object[i].y;
								
				// Respawns objects that leave past the right or top edge or fall below the bottom,
				// at y = 0 with a random x between 1 and 48.
				if( (pos_object_1[i].x - size[i] > WIDTH) || 
					(pos_object_1[i].y - size[i] > HEIGHT) || 
					(pos_object_1[i].y + size[i] < 0 ) ) {
					
					pos_object_1[i].x = randInt(1,WIDTH-2);
					pos_object_1[i].y = 0;
					speed_object[i].x = randInt(-1,1) * 0.0001f + 0.00001f * ( Math.abs( rnd.nextInt() ) % 5);
					speed_object[i].y = 0.0001f + 0.00003f * ( Math.abs( rnd.nextInt() ) % 5);
									
					size[i] = 1f + 0.05f * ( Math.abs( rnd.nextInt() ) % 20 );
					rotate[i] = 0.2f + 0.1f * ( Math.abs( rnd.nextInt() ) % 10 );
				}
	
				// Update sprite geometry				
				updateVertices(intp_object_1[i], 4);
				Gdx.gl10.glLoadIdentity();
				Gdx.gl10.glTranslatef(pos_object_1[i].x, pos_object_1[i].y, 0);
				// Camera aspect is 1 but the viewport is not square, so a grid unit covers
				// different pixel counts in x and y; scaling by the screen ratio keeps each
				// object's proportions.
				if(Gdx.graphics.getWidth()>Gdx.graphics.getHeight()) {
					// landscape
					Gdx.gl10.glScalef(size[i], size[i] * Gdx.graphics.getWidth() / Gdx.graphics.getHeight(), 1);
				} else {
					// portrait
					Gdx.gl10.glScalef(size[i] * Gdx.graphics.getHeight() / Gdx.graphics.getWidth(), size[i], 1); 
				}
				// Applied last in code, so the rotation acts first on the unit grid, before
				// scaling and translation.
				Gdx.gl10.glRotatef(pos_object_1[i].z, 0, 0, 1);
	
				// render object
				texture_object_1.bind();
	
				// draw faces with texture
				mesh_object_1.render(GL10.GL_TRIANGLES);
			}
		}
		
		batch.begin();
		batch.end();

	}

	/**
	 * Both bounds are inclusive, e.g. randInt(-1, 1) yields -1, 0 or 1.
	 */
	public static int randInt(int min, int max) {

	    Random rand = new Random();

	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}

	/**
	 * Every input callback returns false, so no event is consumed; touches are polled inside
	 * render instead.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	// only when dragged
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean needsGL20() {
		// Returning false keeps the GL10 fixed-function API that render relies on through
		// Gdx.gl10.
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
	
	/**
	 * Round-trips through PNG bytes, where Android ignores the quality argument; returns null when
	 * compression fails.
	 */
	public static Pixmap bitmapToPixmap(Bitmap bitmap) {
		Pixmap pixmap = null;
 
		ByteArrayOutputStream os = new ByteArrayOutputStream();
 
		if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, os)) {
			byte[] ba = os.toByteArray();
			pixmap = new Pixmap(ba, 0, ba.length);
		}
 
		return pixmap;
	}

	public void updateTexture() {
		// Sets the static flag that makes the next render reload the background.
		this.texture_update = true;
	}

	static String current_path = "";
	private void composeTexture()  {
		
		try {
			if(portrait) {
				// E.g. portrait with background 3 loads the internal asset "p3.jpg".
				background_path = "p" + RipplesRender.background_img + ".jpg";
			} else {
				background_path = "l" + RipplesRender.background_img + ".jpg";
			}
			Texture previous = texture;
			// Created before the old texture is disposed; if loading throws, the old texture stays
			// and texture_update stays true, so render retries every frame.
			texture = new Texture(Gdx.files.internal(RipplesRender.background_path));
			if(previous!=null) {
				previous.dispose();
			}
			// linear filtering
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

			// Frees the pixmap held by the previous background's data before it is replaced.
			if(backupdata!=null) {
				backupdata.disposePixmap();
			}

			backupdata = texture.getTextureData();

			texture_update = false;
			// load mesh texture
			if (texture_object_1 == null) {
				// The format string has no placeholders, so the name is always "object.png"; the
				// object texture loads only once and is then kept.
				texture_object_1 = new Texture(Gdx.files.internal(String.format("object.png", second)));
				// linear filtering
				texture_object_1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pause() {
	}
	
}
