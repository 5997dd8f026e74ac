/*
 * Toggles the visibility of a content view on each click and swaps its top drawable between an
 * expanded and a collapsed image. The content id, the start state and both drawables come from XML
 * attributes, or from zero defaults when none are given. init sets the drawable for the start
 * state but does not touch the content's visibility; only setExpanded does that.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class XExpanderButton extends XButton
{
	protected boolean expanded = true;
	public int expandableId = 0;
	
	public int drawableExpanded = 0;
	public int drawableCollapsed = 0;
	
	public XExpanderButton(Context context)
	{
		super(context);
		init(context, null, 0);
	}
	
	public XExpanderButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XExpanderButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	protected void init(Context context, AttributeSet attrs, int defStyle) 
	{
		setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
            	setExpanded(!expanded);
            }
        });
		
		// Code-built buttons get 0 for the content id, which means setExpanded only records the
		// flag. A missing XML attribute gives -1 instead.
		if(attrs == null)
		{
			expanded = true;
			expandableId = 0;
			drawableExpanded = 0;
			drawableCollapsed = 0;
		}
		else
		{
			final TypedArray a = context.obtainStyledAttributes(
					attrs, hr.talravo.xspark.R.styleable.XExpanderButton);
	        try
	        {
	        	 expanded = a.getBoolean(R.styleable.XExpanderButton_contentExpanded, true);
	        	 expandableId = a.getResourceId(R.styleable.XExpanderButton_content, -1);
	        	 drawableExpanded = a.getResourceId(R.styleable.XExpanderButton_drawableExpanded, 0);
	        	 drawableCollapsed = a.getResourceId(R.styleable.XExpanderButton_drawableCollapsed, 0);
	        } 
	        finally 
	        {
	    		a.recycle();
	        }
		}

		if(expanded)
		{
			setCompoundDrawablesWithIntrinsicBounds(
		   			0, drawableExpanded, 0, 0);
		}
		else
		{
			setCompoundDrawablesWithIntrinsicBounds(
		   			0, drawableCollapsed, 0, 0);
		}
	}
	
	public void setExpanded(boolean e)
	{
		expanded = e;
		// Each ancestor's subtree is searched from the nearest one outward, so the closest
		// matching id wins. The drawables change only when a view is found, while the expanded
		// flag changes regardless.
		if(expandableId != 0)
		{
			View view = null; 
			ViewParent vp = null; 
			vp = this.getParent(); 
			// Walk up the parents until the expandable content is found
			while(vp != null && view == null)
			{
				if(vp instanceof View)
				{
					view = ((View)vp).findViewById(expandableId);
				}
				vp = vp.getParent();
			}
			if(view != null)
			{
				if(expanded)
				{
					view.setVisibility(View.VISIBLE);
					setCompoundDrawablesWithIntrinsicBounds(
			    			0, drawableExpanded, 0, 0);
				}
				else
				{
					view.setVisibility(View.GONE);
					setCompoundDrawablesWithIntrinsicBounds(
				   			0, drawableCollapsed, 0, 0);
				}
			}
		}
	}
	
	public boolean getExpanded()
	{
		return expanded;
	}
	
}
