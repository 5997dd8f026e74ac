package hr.talravo.xmg;

import hr.talravo.xspark.IXBoardView;

/**
 * Sizes come from the board view and stay zero until layout completes.
 */
public interface IMgView {

	/** Get available width for board and cards.
	 * @return Available width.
	 */
	int AvailableWidth ();
	
	/** Get available height for board and cards.
	 * @return Available height.
	 */
	int AvailableHeight ();
	
	/** Get board view.
	 * @return Board view.
	 */
	IXBoardView BoardView ();
	
	/** Get player view.
	 * @return Player view.
	 */
	IMgPlayerView PlayerView ();
}
