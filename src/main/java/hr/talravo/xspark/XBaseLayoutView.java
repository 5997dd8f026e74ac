package hr.talravo.xspark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of views that inflate their own layout: subclasses override init, call super.init first
 * and then inflate into this view. The listener setters do nothing here; subclasses wire them to
 * their children.
 */
public class XBaseLayoutView extends FrameLayout implements XView.Respondable
{
	public XDevice device;
	
	public XBaseLayoutView(Context context)
	{
		super(context);
		init(context, null, 0);
	}
	
	public XBaseLayoutView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	protected void init(Context context, AttributeSet attrs, int defStyle)
	{
		device = XDevice.deviceFromContext(context);
	}
	
	@Override
	public void setScrollListener(XView.OnOffsetChangedListener listener)
	{
	}
	
	@Override
	public void setTouchListener(View.OnTouchListener listener)
	{
	}
	
	@Override
	public void setClickListener(View.OnClickListener listener)
	{
	}
}
