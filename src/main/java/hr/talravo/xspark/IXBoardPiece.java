package hr.talravo.xspark;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One piece shown in a cell of an IXBoardView.
 */
public interface IXBoardPiece
{
	Bitmap getBitmap(Context context, int width, int height);
	void Init(Context context, int width, int height);
}
