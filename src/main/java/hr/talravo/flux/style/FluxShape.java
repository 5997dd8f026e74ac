package hr.talravo.flux.style;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import hr.talravo.xsparks.XStreamConverter;

/**
 * A rectangle background: fill colour, optional stroke, corner radius. Colours are hex AARRGGBB
 * (as XStreamConverter writes them), sizes are in dp.
 */
public class FluxShape {
    public String color = "";
    public String strokeColor = "";
    public int strokeWidth = 0;
    public int radius = 0;

    public Drawable generate() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape( GradientDrawable.RECTANGLE );
        drawable.setColor( XStreamConverter.toColor( color, 0 ) );
        drawable.setCornerRadius( dp( radius ) );
        if( strokeWidth > 0 )
            drawable.setStroke( (int) dp( strokeWidth ), XStreamConverter.toColor( strokeColor, 0 ) );

        return drawable;
    }

    private static float dp( int value ) {
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics() );
    }
}
