/*
 * Draws a grid of board pieces scaled to fit the view and reports which cell a touch lands on.
 * Pieces are held in a map keyed by "col_row" strings, and each piece's bitmap is rendered once at
 * the current cell size and kept in an LruCache keyed by the piece. InitBoard sets the grid and
 * card dimensions, runs CalculateSize to get the cell size and centring offsets, then fills every
 * cell. onDraw and onTouchEvent both rely on the offsets and cell sizes that CalculateSize leaves
 * in the fields. Touches update fCol and fRow, which setActiveCell then writes to.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XBoardView extends View implements IXBoardView {

    private XDevice device;

    /**
     * When true, onMeasure ignores the layout specs and sizes the view from the card size times
     * the grid dimensions.
     */
    private boolean fAutoSize = false;
    public int fBgColor = Color.BLACK;
    public int fGridColor = Color.DKGRAY;
    public boolean PaintGrid = false;

    private Paint fBgPaint;
    private Paint fGridPaint;

    private int fRows;
    private int fColumns;
    private int fPaddingLeft;
    private int fPaddingTop;
    private int fPaddingRight;
    private int fPaddingBottom;
    private int fContentWidth;
    private int fContentHeight;
    private int fGridWidth;
    private int fGridHeight;
    private int fCardWidth;
    private int fCardHeight;
    private int fCellWidth;
    private int fCellHeight;
    private int fLeftOfs;
    private int fTopOfs;

    /**
     * Cell of the last touch, or -1 when the touch fell outside the grid; setActiveCell writes to
     * this cell.
     */
    private int fCol;
    private int fRow;

    /**
     * Holds bitmaps rendered at the cell size in force when they were created; only InitBoard
     * clears it.
     */
    private LruCache<IXBoardPiece, Drawable> cardCache;
    private Map<String, IXBoardPiece> fCells;

    private OnCellClickListener fOnCellClickListener;

    public void setAutoSize(boolean AutoSize) {
        fAutoSize = AutoSize;
    }

    public int getColumns() {
        return fColumns;
    }

    public void setColumns(int columns) {
        fColumns = columns;
        CalculateSize();
        invalidate();
    }

    public int getRows() {
        return fRows;
    }

    public void setRows(int rows) {
        fRows = rows;
        CalculateSize();
        invalidate();
    }

    public int getCol() {
        return fCol;
    }

    public int getRow() {
        return fRow;
    }

    /**
     * Keys round-trip through CellCol and CellRow: CellKey(3, 12) gives "3_12", which splits back
     * to 3 and 12.
     */
    private String CellKey(int col, int row) {
        return Integer.toString(col) + "_" + Integer.toString(row);
    }

    private int CellCol(String key) {
        return Integer.parseInt(key.split("_")[0]);
    }

    private int CellRow(String key) {
        return Integer.parseInt(key.split("_")[1]);
    }

    public void setCell(int col, int row, IXBoardPiece card) {
        fCells.put(CellKey(col, row), card);
        invalidate();
    }

    public void setActiveCell(IXBoardPiece card) {
        fCells.put(CellKey(fCol, fRow), card);
        invalidate();
    }

    /**
     * Puts the same piece in every cell of the current fColumns by fRows grid and sets the
     * background colour; a null piece leaves the cells blank, since onDraw skips null entries.
     */
    public void setCells(int bgColor, IXBoardPiece card) {
        fBgColor = bgColor;
        fBgPaint.setColor(fBgColor);

        for (int col = 0; col < fColumns; col++)
            for (int row = 0; row < fRows; row++) {
                fCells.put(CellKey(col, row), card);
            }

        invalidate();
    }

    public void setBgColor(int bgColor) {
        fBgColor = bgColor;
        fBgPaint.setColor(fBgColor);
        invalidate();
    }

    public void setGridColor(int gridColor) {
        fGridColor = gridColor;
        fGridPaint.setColor(fGridColor);
        invalidate();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        fOnCellClickListener = listener;
    }

    public void InitBoard(int columns, int rows, int bgColor, IXBoardPieces boardPieces, IXBoardPiece card) {
        // Evicting first keeps bitmaps sized for an earlier board from being drawn at the new cell
        // size.
        cardCache.evictAll();

        fColumns = columns;
        fRows = rows;
        fCol = 0;
        fRow = 0;

        fCardWidth = boardPieces.Width();
        fCardHeight = boardPieces.Height();

        // Runs after the card size is set, because CalculateSize needs a nonzero card width and
        // height to compute cells.
        CalculateSize();

        boardPieces.Init(getContext(), fContentWidth, fContentHeight);

        setCells(bgColor, card);
    }

    /**
     * Prerenders the given pieces at the current cell size so that onDraw finds them in the cache;
     * pieces already cached are left as they are.
     */
    public void initCache(List<IXBoardPiece> boardPieces) {
        Context context = getContext();
        Resources res = context.getResources();

        BitmapDrawable drawable;
        Bitmap bitmap;
        for (IXBoardPiece card : boardPieces)
        {
            // The cast holds because every value put into the cache, here and in onDraw, is a
            // BitmapDrawable.
            drawable = (BitmapDrawable) cardCache.get(card);

            if (drawable == null) {
                bitmap = card.getBitmap(context, fCellWidth, fCellHeight);
                drawable = new BitmapDrawable(res, bitmap);
                cardCache.put(card, drawable);
            }
        }

        Log.d("APP", String.valueOf(cardCache.evictionCount()));
    }

    /**
     * Fits cells to the content area while keeping the card aspect ratio: it tries the width first
     * and falls back to the height if the result is too tall. Example: content 1000x600, 10
     * columns, 5 rows and card 100x150 give a 100x150 cell; 5 rows need 750 > 600, so the cell
     * becomes 120 high and 80 wide, and the 800x600 grid is centred with fLeftOfs 100 plus left
     * padding.
     */
    public void CalculateSize() {
        fPaddingLeft = getPaddingLeft();
        fPaddingTop = getPaddingTop();
        fPaddingRight = getPaddingRight();
        fPaddingBottom = getPaddingBottom();

        fContentWidth = getWidth() - fPaddingLeft - fPaddingRight;
        fContentHeight = getHeight() - fPaddingTop - fPaddingBottom;

        fGridWidth = 0;
        fGridHeight = 0;

        // With no grid or card size, the cell size and offsets keep their earlier values and the
        // grid extent stays zero, so no touch matches a cell.
        if ((fColumns > 0) && (fRows > 0) && (fCardWidth > 0) && (fCardHeight > 0)) {
            fCellWidth = fContentWidth / fColumns;
            // Integer division truncates, so the grid can come out a few pixels smaller than the
            // content area; the centring below splits the leftover.
            fCellHeight = fCellWidth * fCardHeight / fCardWidth;

            // je li previsoka?
            if (fCellHeight * fRows > fContentHeight) {
                fCellHeight = (fContentHeight / fRows);
                fCellWidth = fCellHeight * fCardWidth / fCardHeight;
            }
            fLeftOfs = (fContentWidth - fCellWidth * fColumns) / 2 + fPaddingLeft;
            fTopOfs = (fContentHeight - fCellHeight * fRows) / 2 + fPaddingTop;

            fGridWidth = fCellWidth * fColumns;
            fGridHeight = fCellHeight * fRows;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputed here because getWidth and getHeight are only known once layout has sized the
        // view.
        CalculateSize();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The card size times the grid count, passed through device.dpix, becomes the measured
        // size whatever the parent allows.
        if (fAutoSize) {
            int w = device.dpix(fCardWidth * fColumns);
            int h = device.dpix(fCardHeight * fRows);
            setMeasuredDimension(w, h);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the whole view, padding included, before the pieces are drawn over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), fBgPaint);

        if ((fColumns > 0) && (fRows > 0)) {
            if (PaintGrid) {
                for (int r = 0; r < fRows; r++) {
                    canvas.drawLine(fLeftOfs, fTopOfs + fCellHeight * r, fLeftOfs + fContentWidth, fTopOfs + fCellHeight * r, fGridPaint);
                }

                for (int c = 0; c < fColumns; c++) {
                    canvas.drawLine(fLeftOfs + fCellWidth * c, fTopOfs, fLeftOfs + fCellWidth * c, fTopOfs + fContentHeight, fGridPaint);
                }
            }
            Context context = getContext();
            Resources res = context.getResources();

            int col, row;
            Bitmap bitmap;
            Drawable drawable;

            // Cells are drawn in map order; each key is parsed back into its column and row to
            // place the piece.
            for (Map.Entry<String, IXBoardPiece> entry : fCells.entrySet()) {
                String key = entry.getKey();
                IXBoardPiece piece = entry.getValue();

                if (piece != null) {
                    col = CellCol(key);
                    row = CellRow(key);

                    drawable = cardCache.get(piece);

                    // On a cache miss the bitmap is rendered at the current cell size and cached
                    // for later draws.
                    if (drawable == null) {
                        bitmap = piece.getBitmap(context, fCellWidth, fCellHeight);
                        drawable = new BitmapDrawable(res, bitmap);

                        cardCache.put(piece, drawable);
                    }

                    // Bounds are set on every draw because one cached drawable is shared by all
                    // cells that hold the same piece.
                    drawable.setBounds(fLeftOfs + col * fCellWidth, fTopOfs + row * fCellHeight, fLeftOfs + (col + 1) * fCellWidth, fTopOfs + (row + 1) * fCellHeight);
                    drawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Maps the touch to a cell by subtracting the grid origin and counting whole cell widths and
     * heights. Example: fLeftOfs 100, fCellWidth 80 and x 270 leave 170, which passes 80 twice, so
     * fCol is 2. A point exactly on a cell edge counts as the cell before it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((fColumns > 0) && (fRows > 0)) {
            float x = ev.getX();
            float y = ev.getY();

            fCol = -1;
            fRow = -1;
            if ((x > fLeftOfs) && (x < fLeftOfs + fGridWidth) && (y > fTopOfs) && (y < fTopOfs + fGridHeight)) {

                x = x - fLeftOfs;
                y = y - fTopOfs;

                fCol = 0;
                while (x > fCellWidth) {
                    x = x - fCellWidth;
                    fCol++;
                }

                fRow = 0;
                while (y > fCellHeight) {
                    y = y - fCellHeight;
                    fRow++;
                }
            }
        }

        // The listener runs for every touch event the view gets, not only a completed tap, and
        // also when the touch missed the grid; in that case it gets col and row -1 and a rectangle
        // one cell up and left of the grid origin.
        performClick();

        if (fOnCellClickListener != null) {
            fOnCellClickListener.onCellClick(this, fCol, fRow, fLeftOfs + fCol * fCellWidth, fTopOfs + fRow * fCellHeight, fCellWidth, fCellHeight);
        }

        // Returning true keeps the following move and up events coming to this view.
        return true;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        device = XDevice.deviceFromContext(context);

        // sizeOf is not overridden, so this limit counts entries rather than bytes.
        cardCache = new LruCache<>(4096 * 1024);
        fCells = new HashMap<>(16);

        fBgPaint = new Paint();
        fBgPaint.setColor(fBgColor);
        fBgPaint.setStrokeWidth(1);

        fGridPaint = new Paint();
        fGridPaint.setColor(fGridColor);
    }

    public XBoardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public XBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
