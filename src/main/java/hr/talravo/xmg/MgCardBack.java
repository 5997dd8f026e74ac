/*
 * A deck's back card, clear card and background colour.
 */
package hr.talravo.xmg;

public class MgCardBack extends MgCardPair {
	public int BgColor;

	public MgCardBack(MgCard card, MgCard clearCard, int bgColor) {

		super(card, clearCard);
		
		this.BgColor = bgColor;
	}
}
