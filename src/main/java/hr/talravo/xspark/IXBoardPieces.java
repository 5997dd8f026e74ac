package hr.talravo.xspark;

import android.content.Context;

/**
 * The set of pieces of a board; Width and Height give a piece's size after Init.
 */
public interface IXBoardPieces
{
	int Width();
	int Height();
	void Init(Context context, int contentWidth, int contentHeight);
}
