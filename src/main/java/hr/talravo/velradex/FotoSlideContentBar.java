/*
 * Content bar that shows an HTML title and text in one of two layouts: landscape at start,
 * portrait after setLandscape(false). Each inflation makes links in the text view clickable. The
 * setters render HTML and do nothing when the current layout lacks the view.
 */
package hr.talravo.velradex;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Gallery initial content presentation
 * Has two layouts, portrait & landscape
 */
public class FotoSlideContentBar extends XCustomContentBar {

	/**
	 * Starts true to match the landscape layout that init inflates.
	 */
	private boolean _landscape = true;

	public FotoSlideContentBar( Context context ) {
		super( context );
	}

	public FotoSlideContentBar( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public FotoSlideContentBar( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
	}

	@Override
	protected void init( Context context, AttributeSet attrs, int defStyleAttr ) {
		super.init( context, attrs, defStyleAttr );
		inflateLayout( R.layout.velradex_landscape_content );
	}

    @Override
    protected void inflateLayout(int layoutId) {
        super.inflateLayout(layoutId);
        TextView text = findViewById(R.id.text);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

	/**
	 * Rebuilds only when the orientation actually changes. Old views are removed first, so title
	 * and text must be set again after a switch.
	 */
	public void setLandscape( boolean enable ) {
		if ( _landscape != enable ) {
			_landscape = enable;
			removeAllViews();
			if ( _landscape ) {
				inflateLayout( R.layout.velradex_landscape_content );
			} else {
				inflateLayout( R.layout.velradex_portrait_content );
			}
		}
	}

    public void setTitle(String title) {
        TextView text = findViewById(R.id.title);
        if (text != null) {
            text.setText(Html.fromHtml(title, null, null));
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setText(String data) {
		TextView text = findViewById(R.id.text);
		if ( text != null ) {
			text.setText(Html.fromHtml(data, null, null));
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
	}

}
