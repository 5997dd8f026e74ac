package hr.talravo.xspark;

import android.view.View;

import java.util.List;

/**
 * A board of columns x rows cells, each showing an IXBoardPiece. After a tap getCol and getRow
 * give the tapped cell.
 */
public interface IXBoardView
{
	interface OnCellClickListener
	{
		void onCellClick(View view, int col, int row, int left, int top, int cellWidth, int cellHeight);
	}
	
	void InitBoard(int columns, int rows, int bgColor, IXBoardPieces pieces, IXBoardPiece card);
	void initCache(List<IXBoardPiece> pieces);
	void setCell(int col, int row, IXBoardPiece piece);
	int getCol();
	int getRow();
	void setOnClickListener(View.OnClickListener listener);
}
