/*
 * Static helpers that scale an image size to cover a wanted area while keeping its aspect ratio,
 * and turn a drawable into a centered, cropped bitmap background for a view. Each of the three
 * sizing methods returns (0,0) when any size is zero or negative.
 */
package hr.talravo.xspark;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class XGraphics 
{
	public static Point CropFitWidth(int actualWidth, int actualHeight, int wantedWidth, int wantedHeight)
	{
		if(actualWidth <= 0 || actualHeight <= 0 || wantedWidth <= 0 || wantedHeight <= 0)
		{
			return new Point(0,0);
		}
		else
		{
			return new Point(wantedWidth, (actualHeight * wantedWidth)/actualWidth);
		}
	}

	public static Point CropFitHeight(int actualWidth, int actualHeight, int wantedWidth, int wantedHeight)
	{
		if(actualWidth <= 0 || actualHeight <= 0 || wantedWidth <= 0 || wantedHeight <= 0)
		{
			return new Point(0,0);
		}
		else
		{
			return new Point((actualWidth * wantedHeight)/actualHeight, wantedHeight);
		}
	}

	/**
	 * Fits the side that makes the result cover the area. For 400x200 into 100x100, the ratio 2.0
	 * beats 1.0, so the height is fitted and the result is 200x100.
	 */
	public static Point CropFit(int actualWidth, int actualHeight, int wantedWidth, int wantedHeight)
	{
		if(actualWidth <= 0 || actualHeight <= 0 || wantedWidth <= 0 || wantedHeight <= 0)
		{
			return new Point(0,0);
		}
		else
		{
			if((float) actualWidth / actualHeight > (float) wantedWidth / wantedHeight)
			{
				return CropFitHeight(actualWidth, actualHeight, wantedWidth, wantedHeight);
			}
			else
			{
				return CropFitWidth(actualWidth, actualHeight, wantedWidth, wantedHeight);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public static void SetViewBackground(View view, Drawable background)
	{
		view.setBackground(background);
	}
	
	public static void ViewFitBackground(View view, Drawable background, int wantedWidth, int wantedHeight)
	{
		// A drawable with no intrinsic size reports -1, which gives empty bounds.
		Point size = CropFit(background.getIntrinsicWidth(), background.getIntrinsicHeight(), wantedWidth, wantedHeight);
		// Negative offsets center the overflow and let the bitmap crop it: a width of 200 in 100
		// gives x = -50.
		int x = (wantedWidth - size.x)/2;		
		int y = (wantedHeight - size.y)/2;
		background.setBounds(x, y, x + size.x, y + size.y);
		// createBitmap throws when a wanted size is zero or negative.
		Bitmap bmp = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
		Canvas cnv = new Canvas(bmp);
		background.draw(cnv);
		SetViewBackground(view, new BitmapDrawable(bmp));
		
	}
	
}
