/*
 * Shows one image, chosen by the "id" and "trait" extras, enlarged inside a scrollable layout. A
 * double tap or the zoom click closes the activity. The bitmap comes from the shared slides'
 * resolver and is scaled so both sides reach at least ZOOM_SCALE times the device's real size.
 * After a short delay the layout scrolls to the middle of the image.
 */
package hr.talravo.velradex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xfoto.FotoSlides;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XScrollLayout;

public class FotoActivity extends XActivity {

	private static final float ZOOM_SCALE = 2;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_velradex_foto );
		final XScrollLayout layout = findViewById( R.id.root );
		// dismiss self on double tap
		layout.setOnDoubleTapListener( view -> finish() );
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null ) {
			final String id = bundle.getString( "id", "" );
			final String trait = bundle.getString( "trait", "" );
			// valid case - just display image using it's id
			if ( !"".equals( id ) ) {
				final ImageView image = findViewById( R.id.image );

				final FotoSlides slides = FotoSlidesHolder.slides();
				final FotoSlide slide = slides.activeItem();

				Bitmap original = slides.resolver.getBitmap( id, "", trait, 0, 0, 1, null );
				final int img_w = original.getWidth();
				final int img_h = original.getHeight();

				// compute scale to cover device with ZOOM_SCALE ratio
				float scale = 1;
				float sca_w = 1;
				float sca_h = 1;

				if ( device.realWidth * ZOOM_SCALE < img_w && device.realHeight * ZOOM_SCALE < img_h ) {
					// image already exceeds the zoomed device area, keep its size
				}
				else {
					sca_w = device.realWidth * ZOOM_SCALE / img_w;
					sca_h = device.realHeight * ZOOM_SCALE / img_h;
					// The larger ratio makes both sides cover the zoomed area: a 1000x1000 image
					// on a 1080x1920 device gives 2.16 and 3.84, so scale 3.84 and a 3840x3840
					// bitmap.
					scale = sca_w > sca_h ? sca_w : sca_h;
				}

				final int x = (int) ( scale * img_w );
				final int y = (int) ( scale * img_h );

				Bitmap scaled = Bitmap.createScaledBitmap( original, x, y, true );

				image.setImageBitmap( scaled );

				// center the scaled image
				new Handler().postDelayed( new Runnable() {
					public void run() {
						// Offsets are half the bitmap's overflow past the device size, e.g.
						// (3840-1080)/2 = 1380 across.
						int left = ( x - device.width ) / 2;
						int top = ( y - device.height ) / 2;
						layout.scroll( left, top );
					}
				}, 100 );

			}
		}
	}

	public void onZoomClick( View view ) {
		finish();
	}
}
