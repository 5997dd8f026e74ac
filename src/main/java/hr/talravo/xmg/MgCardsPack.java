/*
 * Supplies cards to the board: Cards holds the matching pairs, and DeckCards holds back and clear
 * designs, of which fActiveDeck selects one. BgColor, BackCard and ClearCard read the active deck,
 * so DeckCards needs at least one entry. NextDeck cycles through the decks, RandomDeck picks one,
 * and Init sizes every card in both lists.
 */
package hr.talravo.xmg;

import android.content.Context;

import hr.talravo.xspark.IXBoardPieces;

import java.util.ArrayList;
import java.util.List;

public class MgCardsPack implements IXBoardPieces {
	protected int fCardWidth;
	protected int fCardHeight;
	
	protected int fActiveDeck = 0;

	public List<MgCardBack> DeckCards = new ArrayList<MgCardBack>(1);
	public List<MgCardPair> Cards = new ArrayList<MgCardPair>(16);

	public int Count() {
		
		return Cards.size();
	}

	@Override
	public int Width() {
		
		return fCardWidth;
	}

	@Override
	public int Height() {
		
		return fCardHeight;
	}

	@Override
	public void Init(Context context, int width, int height) {
		
		for (MgCardPair card : DeckCards)
			card.Init(context, width, height);
		
		for (MgCardPair card : Cards)
			card.Init(context, width, height);
	}
	
	public int BgColor ()
	{
		// Card1 of the active deck is its back, and Card2 is its clear card.
		return DeckCards.get(fActiveDeck).BgColor;
	}
	
	public MgCard BackCard ()
	{
		return DeckCards.get(fActiveDeck).Card1;
	}
	
	public MgCard ClearCard ()
	{
		return DeckCards.get(fActiveDeck).Card2;
	}
	
	public void NextDeck ()
	{
		// Wraps around: with 3 decks, index 2 goes back to 0.
		++fActiveDeck;
		if (fActiveDeck >= DeckCards.size())
			fActiveDeck = 0;
	}
	
	public void RandomDeck ()
	{
		// Gives an index in [0, size). For example, with 3 decks a random value of 0.7 gives
		// floor(2.1) = 2. With a single deck the result is always 0.
		int deck = (int)Math.floor(Math.random() * DeckCards.size());

		// One retry to make repeating the same deck less likely
		if (deck == fActiveDeck)
			deck = (int)Math.floor(Math.random() * DeckCards.size());

		fActiveDeck = deck;
	}
	
}
