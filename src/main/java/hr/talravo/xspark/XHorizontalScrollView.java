package hr.talravo.xspark;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that can bring a child into view.
 */
public class XHorizontalScrollView extends HorizontalScrollView
{
	public XHorizontalScrollView(Context context)
	{
		super(context);
	}
	
	/**
	 * Smooth-scrolls so the child (a direct child of the scrolled content) is centred.
	 */
	public void focusOnView(View child)
	{
		int x = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
		smoothScrollTo(Math.max(0, x), 0);
	}
}
