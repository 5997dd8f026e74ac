package hr.talravo.xspark;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers.
 */
public class XDrawable
{
	/**
	 * A copy of the drawable res tinted with argb; the resource's other users keep their colour.
	 */
	public static Drawable tintResourceColor(Context context, int argb, @DrawableRes int res)
	{
		Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, res)).mutate();
		DrawableCompat.setTint(drawable, argb);
		return drawable;
	}
}
