/*
 * Shows one picture at a time as the wallpaper. It inflates a layout that is never attached to a
 * window, puts the active card's bitmap into its image view, and draws that view as a bitmap on
 * each frame. The wallpaper id in ePixTemporalSettings is the shared state: updateImage resolves
 * it to an active card and writes back that card's id, or an empty id. updateId moves it to the
 * next active card. When the wallpaper is hidden outside preview, a delayed task moves to the next
 * image if it is still hidden, and changes are saved under "apptmp".
 */
package hr.talravo.epixw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import hr.talravo.xspark.XAppPreferences;
import hr.talravo.xspark.XBitmap;

public class EpixRenderer implements Renderer {

	final ePixWallpaperService.EpixEngine engine;

	View root;
	ImageView imageView;



	public EpixRenderer( Context ctx, ePixWallpaperService.EpixEngine engine ) {
		this.engine = engine;

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated with no parent, so the root belongs to no window and is only ever drawn by hand
		// in drawScene.
		root = inflater.inflate( R.layout.epix_wallpaper_content, null );
		imageView = root.findViewById( R.id.background_image );
	}



	@Override
	public void onCreate( SurfaceHolder holder ) {
		updateImage();
	}



	@Override
	public void onDestroy() {
	}



	@Override
	public void onVisibilityChanged( boolean visible ) {
		// Previews never move to another image; only a real wallpaper that goes hidden does.
		if( !visible && !engine.isPreview() ) {

			Runnable run = new Runnable() {
				@Override
				public void run() {

					// Checked again after 500 ms, so a hide that is quickly followed by a show
					// keeps the current image.
					if( !engine.mVisible ) {
						updateId();
						updateImage();
					}
				}
			};
			engine.handler.postDelayed( run, 500  );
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
		updateImage();
	}



	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
	}



	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
	}



	@Override
	public void drawScene(Canvas canvas) {
		Bitmap bmp = XBitmap.loadBitmapFromView( root, engine.mWidth, engine.mHeight );
		canvas.drawBitmap(bmp, 0, 0, null);
	}



	boolean updateId() {

		ePixTemporalSettings.instance.wallpaperId = ePixModule.instance.data.nextActive( ePixTemporalSettings.instance.wallpaperId );
		XAppPreferences.save( "apptmp" );
		return true;
	}



	void updateImage() {

		// Kept so that preferences are written only when resolving the card changed the stored id.
		String old = ePixTemporalSettings.instance.wallpaperId;


		ePixCard.Base card = ePixModule.instance.data.getActive( ePixTemporalSettings.instance.wallpaperId );

		if( card == null ) {
			// With no active card, the id is cleared and the view shows nothing.
			ePixTemporalSettings.instance.wallpaperId = "";
			imageView.setImageBitmap( null );

		} else {
			ePixTemporalSettings.instance.wallpaperId = card.id;

			if( card.resolver != null ) {
				try {
					// Asks for "l" when the surface is wider than tall and "p" otherwise; for
					// example, 1920x1080 gives "l".
					Bitmap bmp = card.resolver.getBitmap( card.imgId, "", engine.mWidth > engine.mHeight? "l": "p", engine.mWidth, engine.mHeight, 0.8f, null );

					// With portrait forced on a landscape surface, the bitmap is turned 270
					// degrees with its width and height swapped.
					if( engine.forcePortrait && engine.mWidth > engine.mHeight ) {
						bmp = XBitmap.rotate( bmp, bmp.getHeight(), bmp.getWidth(), 270 );
						imageView.setImageBitmap( bmp );

					} else
						imageView.setImageBitmap( bmp );
				} catch (Exception e) {
					// The failed card shows no image, as when its bitmap is missing.
					imageView.setImageBitmap( null );
					Log.w( "APP", "EpixRenderer updateImage", e );
				}
			}
		}

		if( old.equals( ePixTemporalSettings.instance.wallpaperId ) == false )
			XAppPreferences.save( "apptmp" );
	}
}
