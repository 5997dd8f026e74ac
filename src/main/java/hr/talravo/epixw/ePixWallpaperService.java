/*
 * Runs a live wallpaper whose engine forwards every lifecycle, offset and touch callback to an
 * ordered list of renderers. Each surface change, offset change and switch to visible redraws the
 * frame: the canvas is cleared to black and each renderer draws in list order, so later renderers
 * paint on top. Settings are loaded in the engine's onCreate, before any renderer's onCreate runs.
 */
package hr.talravo.epixw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public class ePixWallpaperService extends WallpaperService {

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initEngine(EpixEngine engine) {
		engine.add(new EpixRenderer(this, engine));
	}

	/**
	 * The renderer is registered here, before the system delivers onCreate to the new engine, so
	 * it receives every callback.
	 */
	@Override
	public WallpaperService.Engine onCreateEngine() {
		EpixEngine result = new EpixEngine();
		initEngine(result);
		return result;
	}

	// CLASS
	public class EpixEngine extends WallpaperService.Engine {

		private ArrayList<Renderer> renderers = new ArrayList<>();
		/**
		 * Set only while a move gesture is in progress; -1 means no active drag.
		 */
		private float mTouchX = -1.0f;
		private float mTouchY = -1.0f;

		// VARS
		public int mWidth = 100;
		public int mHeight = 100;
		@SuppressWarnings("WeakerAccess")
		public boolean mVisible;
		@SuppressWarnings({"WeakerAccess", "unused"})
		public Handler handler;
		@SuppressWarnings("WeakerAccess")
		public boolean blockDraws = false;
		@SuppressWarnings("WeakerAccess")
		public boolean forcePortrait = false;

		// METHODS
		public void add(Renderer renderer) {
			renderers.add(renderer);
		}

		@SuppressWarnings("unused")
		public void remove(Renderer renderer) {
			renderers.remove(renderer);
		}

		/**
		 * The list index sets draw order: lower indexes draw first and end up underneath.
		 */
		public void insertAt(Renderer renderer, int index) {
			renderers.add(index, renderer);
		}

		public void removeAt(int index) {
			renderers.remove(index);
		}

		public EpixEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			ePixSettings.instance.loadApp();
			for (Renderer item : renderers)
				item.onCreate(surfaceHolder);
			// The handler is created after the renderers' onCreate calls, so it is still null
			// while they run.
			handler = new Handler();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			for (Renderer item : renderers)
				item.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.mVisible = visible;
			for (Renderer item : renderers)
				item.onVisibilityChanged(visible);
			if (visible)
				drawFrame();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder sh, int format, int w, int h) {
			super.onSurfaceChanged(sh, format, w, h);
			this.mWidth = w;
			this.mHeight = h;
			for (Renderer item : renderers)
				item.onSurfaceChanged(sh, format, w, h);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder sh) {
			super.onSurfaceCreated(sh);
			for (Renderer item : renderers)
				item.onSurfaceCreated(sh);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder sh) {
			super.onSurfaceDestroyed(sh);
			for (Renderer item : renderers)
				item.onSurfaceDestroyed(sh);
			// Marked not visible once the surface is gone, so state matches the absence of a
			// surface to draw on.
			this.mVisible = false;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			for (Renderer item : renderers)
				item.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			for (Renderer item : renderers)
				item.onTouchEvent(event);
			super.onTouchEvent(event);
		}

		/**
		 * The canvas is unlocked in the finally block only when it was locked, so a renderer that
		 * throws does not leave the surface locked. A null canvas skips the frame.
		 */
		public void drawFrame() {
			if (!this.blockDraws) {
				final SurfaceHolder holder = getSurfaceHolder();
				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						drawScene(c);
					}
				} finally {
					if (c != null)
						holder.unlockCanvasAndPost(c);
				}
			}
		}

		void drawScene(Canvas c) {
			// Checked again because drawScene can be called directly, not only from drawFrame.
			if (this.blockDraws)
				return;
			// save and restore undo any transform or clip a renderer leaves behind before the
			// canvas is posted.
			c.save();
			c.drawColor(Color.BLACK);
			for (Renderer item : renderers)
				item.drawScene(c);
			c.restore();
		}
	}
}
