/*
 * A board piece that draws itself by asking its DataResolver for a bitmap under its resource key
 * at the requested size. Its id marks which cards match, because the resource-key MgCardPair
 * constructor gives both cards the same id. Init does nothing.
 */
package hr.talravo.xmg;

import android.content.Context;
import android.graphics.Bitmap;

import hr.talravo.xspark.IXBoardPiece;
import hr.talravo.xspark.provider.DataResolver;

public class MgCard implements IXBoardPiece {
	public final int id;
	protected final String resKey;

	final DataResolver resolver;
	
	public MgCard (int id, String resKey, DataResolver resolver)
	{
		this.resolver = resolver;
		this.id = id;
		this.resKey = resKey;
	}

	@Override
	public Bitmap getBitmap(Context context, int width, int height) {
		
		return resolver.getBitmap(resKey, "", "", width, height, 0f, null);
	}

	@Override
	public void Init(Context context, int width, int height) {
	}
}
