package hr.talravo.velradex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A bar whose content is a whole inflated layout; subclasses choose the layout in init.
 */
public class XCustomContentBar extends LinearLayout {

	public XCustomContentBar( Context context ) {
		super( context );
		init( context, null, 0 );
	}

	public XCustomContentBar( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context, attrs, 0 );
	}

	public XCustomContentBar( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		init( context, attrs, defStyleAttr );
	}

	protected void init( Context context, AttributeSet attrs, int defStyleAttr ) {
		setOrientation( VERTICAL );
	}

	/**
	 * Inflates the layout into this bar, so its views are found right after.
	 */
	protected void inflateLayout( int layoutId ) {
		LayoutInflater.from( getContext() ).inflate( layoutId, this, true );
	}
}
