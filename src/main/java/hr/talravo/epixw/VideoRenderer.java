/*
 * Plays a video resource as the wallpaper. onCreate builds an XSurfaceVideoPlayer and registers it
 * on the surface holder, visibility changes start or pause its player, and onDestroy releases it
 * and drops the reference. After that, visibility changes do nothing. drawScene leaves the canvas
 * untouched.
 */
package hr.talravo.epixw;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XSurfaceVideoPlayer;

public class VideoRenderer implements Renderer {

	int vidResource;
	final ePixWallpaperService.EpixEngine engine;
	private XSurfaceVideoPlayer video;
	boolean playVideo = false;


	public VideoRenderer( Context ctx, ePixWallpaperService.EpixEngine engine, int vidID ) {
		this.engine = engine;
		this.vidResource = vidID;
	}


	@Override
	public void onCreate( SurfaceHolder holder ) {

		video = new XSurfaceVideoPlayer( XApp.context(), vidResource, true );
		holder.addCallback( video );
		// addCallback reports only later surface events, so the surface that already exists is
		// handed over directly.
		video.surfaceCreated( holder );
	}


	@Override
	public void onDestroy() {
		// Guards against a second destroy, or a destroy before onCreate.
		if( video != null ) {
			video.release();
			video = null;
		}
	}

	@Override
	public void onVisibilityChanged( boolean visible ) {
		if( visible ) {
			if( video != null )
				video.player.start();
		} else {
			if( video != null )
				video.player.pause();
		}
	}

	@Override
	public void onTouchEvent( MotionEvent event ) {
	}



	@Override
	public void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
								  int xPixelOffset, int yPixelOffset ) {
	}



	@Override
	public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
	}



	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
	}



	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
	}



	@Override
	public void drawScene(Canvas canvas) {
	}
}
