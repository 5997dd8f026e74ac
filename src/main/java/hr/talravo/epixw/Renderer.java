package hr.talravo.epixw;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * One layer of the live wallpaper. The engine passes each of its events to every renderer, in list order.
 */
public interface Renderer {
	void onCreate( SurfaceHolder holder );

	void onDestroy();

	void onVisibilityChanged( boolean visible );

	void onTouchEvent( MotionEvent event );

	void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset );

	void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height );

	void onSurfaceCreated( SurfaceHolder holder );

	void onSurfaceDestroyed( SurfaceHolder holder );

	void drawScene( Canvas canvas );
}
