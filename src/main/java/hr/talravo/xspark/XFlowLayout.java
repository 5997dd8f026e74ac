/*
 * Sizes and places children in wrapping rows. onMeasure sums each row's width, margins included,
 * and stacks the tallest child of each row to get its own size. onLayout then replays the same
 * wrapping test on the measured sizes to place each child. Both loops skip GONE children and must
 * keep the same break test, or children would land in rows other than the ones measured.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, wrapping to a new row when the next child does not fit or has
 * layout_breakLine. flowStyle left_right_top_bottom fills rows from the left, top row first;
 * right_left_bottom_top fills them from the right, bottom row first.
 */
public class XFlowLayout extends ViewGroup
{
	public static final int LEFT_RIGHT_TOP_BOTTOM = 0;
	public static final int RIGHT_LEFT_BOTTOM_TOP = 1;
	
	/**
	 * Set only from the flowStyle attribute, so a view built in code keeps the default order.
	 */
	private int flowStyle = LEFT_RIGHT_TOP_BOTTOM;
	
	public XFlowLayout(Context context)
	{
		super(context);
	}
	
	public XFlowLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public XFlowLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if(attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XFlowLayout, defStyle, 0);
			try
			{
				flowStyle = a.getInt(R.styleable.XFlowLayout_flowStyle, LEFT_RIGHT_TOP_BOTTOM);
			}
			finally
			{
				// The TypedArray is recycled even when reading it throws.
				a.recycle();
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An unspecified width gives no limit, so only breakLine starts a new row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		
		int rowWidth = 0;
		int rowHeight = 0;
		int width = 0;
		int height = 0;
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility() == GONE)
			{
				continue;
			}
			// Each child is measured against the whole width, not against the space left in its
			// row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The first child of a row never wraps, so a child wider than maxWidth gets a row of
			// its own. With maxWidth 100 and children 60 and 50 wide, 60 + 50 > 100 breaks the
			// row: width becomes 60 and height becomes the first row's height.
			if(rowWidth > 0 && (lp.breakLine || rowWidth + w > maxWidth))
			{
				width = Math.max(width, rowWidth);
				height += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// The last row is never closed inside the loop, so it is added here along with the
		// padding.
		width = Math.max(width, rowWidth) + getPaddingLeft() + getPaddingRight();
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		
		setMeasuredDimension(
				resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		boolean reversed = flowStyle == RIGHT_LEFT_BOTTOM_TOP;
		
		// Positions are worked out left to right and top down, then mirrored for the reversed style.
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility() == GONE)
			{
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int w = cw + lp.leftMargin + lp.rightMargin;
			// Same break test as in onMeasure, with x playing the part of rowWidth.
			if(x > 0 && (lp.breakLine || x + w > maxWidth))
			{
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			if(reversed)
			{
				// Mirrors the child within the content box. With maxWidth 200, left 10 and cw 50,
				// the child starts at 140 and ends 10 from the right edge; the first row goes to
				// the bottom the same way.
				left = maxWidth - left - cw;
				top = (b - t - getPaddingTop() - getPaddingBottom()) - top - ch;
			}
			child.layout(getPaddingLeft() + left, getPaddingTop() + top, getPaddingLeft() + left + cw, getPaddingTop() + top + ch);
			x += w;
			rowHeight = Math.max(rowHeight, ch + lp.topMargin + lp.bottomMargin);
		}
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		// Margins of the source are kept; breakLine starts false for any converted params.
		if(p instanceof MarginLayoutParams)
		{
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}
	
	public static class LayoutParams extends MarginLayoutParams
	{
		/**
		 * Starts a new row with this child.
		 */
		public boolean breakLine = false;
		
		public LayoutParams(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XFlowLayout_LayoutParams);
			try
			{
				breakLine = a.getBoolean(R.styleable.XFlowLayout_LayoutParams_layout_breakLine, false);
			}
			finally
			{
				a.recycle();
			}
		}
		
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
		
		public LayoutParams(MarginLayoutParams source)
		{
			super(source);
		}
		
		public LayoutParams(ViewGroup.LayoutParams source)
		{
			super(source);
		}
	}
}
