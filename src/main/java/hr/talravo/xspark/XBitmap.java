package hr.talravo.xspark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, rendering and rotation helpers.
 */
public class XBitmap
{
	/**
	 * Decodes the stream from offset, sampled down by a power of 2 as far as the image stays at
	 * least width x height x quality. Quality 0 or less counts as 1; width or height 0 or less
	 * decodes at full size. The stream is read whole first, since it need not support mark.
	 */
	public static Bitmap resampleBitmapFromStream(InputStream in, int offset, int width, int height, float quality) throws IOException
	{
		byte[] bytes = readAll(in);
		int length = bytes.length - offset;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		if(width > 0 && height > 0)
		{
			if(quality <= 0)
			{
				quality = 1;
			}
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, offset, length, options);
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, (int)(width * quality), (int)(height * quality));
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(bytes, offset, length, options);
	}
	
	/**
	 * Decodes the content at uri, sampled down by a power of 2 as far as it stays at least reqWidth
	 * wide.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try(InputStream in = context.getContentResolver().openInputStream(uri))
		{
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inSampleSize = sampleSize(options.outWidth, 0, reqWidth, 0);
		options.inJustDecodeBounds = false;
		try(InputStream in = context.getContentResolver().openInputStream(uri))
		{
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
	
	/**
	 * Measures v at exactly width x height, lays it out at the origin and draws it into a new
	 * bitmap.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height)
	{
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Returns a newWidth x newHeight bitmap holding src rotated by degrees around its centre, e.g.
	 * a portrait frame turned by 270 into a landscape one.
	 */
	public static Bitmap rotate(Bitmap src, int newWidth, int newHeight, int degrees)
	{
		Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		matrix.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
		matrix.postRotate(degrees);
		matrix.postTranslate(newWidth / 2f, newHeight / 2f);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, matrix, null);
		return bitmap;
	}
	
	/**
	 * The largest power of 2 that keeps width x height at least reqWidth x reqHeight; a required
	 * size of 0 or less leaves that side out.
	 */
	private static int sampleSize(int width, int height, int reqWidth, int reqHeight)
	{
		int sample = 1;
		while((reqWidth <= 0 || width / (sample * 2) >= reqWidth)
				&& (reqHeight <= 0 || height / (sample * 2) >= reqHeight)
				&& (reqWidth > 0 || reqHeight > 0))
		{
			sample *= 2;
		}
		return sample;
	}
	
	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int read;
		while((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
