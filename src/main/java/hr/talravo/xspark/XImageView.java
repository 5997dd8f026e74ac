/*
 * Draws an optional rectangular border over the image, inset by a padding, in a solid color or a
 * top-to-bottom gradient. Width and padding are given in dp and scaled by screen density, and a
 * negative width hides the border. The gradient spans the view height, so it is rebuilt whenever a
 * color changes and whenever the size changes.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XImageView extends ImageView {

	private float density;
	/**
	 * A negative value means no border; onDraw draws only when the width is 0 or more.
	 */
	private float borderWidth = -1; // dp
	private float borderPadding = 0; // dp
	private float pxBorderPadding = 0; // px
	private int borderStartColor = 0xFFCCCCCC; // light gray
	private int borderEndColor = 0xFF444444; // dark gray

	private Paint borderPaint;

	public XImageView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public XImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		density = context.getResources().getDisplayMetrics().density;

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderStartColor);

		setBorderWidth(borderWidth);
	}

	public void setBorderWidth(float value) {
		borderWidth = value;
		// A negative width leaves the paint's previous stroke width in place; only the check in
		// onDraw hides the border.
		if (borderWidth >= 0)
			borderPaint.setStrokeWidth(borderWidth * density);
		invalidate();
	}

	public void setBorderPadding(float value) {
		borderPadding = value;
		pxBorderPadding = borderPadding * density;
		invalidate();
	}

	public void setBorderStartColor(int value) {
		borderStartColor = value;
		// Before the first layout getHeight() returns 0, so onSizeChanged rebuilds the gradient
		// with the real height.
		setBorderShader(getHeight());
		invalidate();
	}

	public void setBorderEndColor(int value) {
		borderEndColor = value;
		setBorderShader(getHeight());
		invalidate();
	}

	private void setBorderShader(int h) {
		borderPaint.setColor(borderStartColor);
		// Equal colors draw a plain stroke. Otherwise the gradient runs from the start color at
		// y=0 to the end color at y=h, mirrored beyond that.
		if (borderStartColor == borderEndColor)
			borderPaint.setShader(null);
		else {
			borderPaint.setShader(new LinearGradient(0, 0, 0, h,
					borderStartColor, borderEndColor,
					Shader.TileMode.MIRROR));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setBorderShader(h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (borderWidth >= 0)
			canvas.drawRect(pxBorderPadding, pxBorderPadding, getWidth()-pxBorderPadding, getHeight()-pxBorderPadding, borderPaint);
	}
}
