package hr.talravo.xspark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A vertical scroll view that reports its scroll position and can bring a child into view.
 */
public class XScrollView extends NestedScrollView
{
	private XView.OnOffsetChangedListener scrollPositionListener;
	
	public XScrollView(Context context)
	{
		super(context);
	}
	
	public XScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setOnScrollPositionListener(XView.OnOffsetChangedListener listener)
	{
		scrollPositionListener = listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollPositionListener != null)
		{
			scrollPositionListener.onOffsetChanged(this, l, t);
		}
	}
	
	/**
	 * Smooth-scrolls so the child (a direct child of the scrolled content) is centred.
	 */
	public void focusOnView(View child)
	{
		int y = child.getTop() + child.getHeight() / 2 - getHeight() / 2;
		smoothScrollTo(0, Math.max(0, y));
	}
}
