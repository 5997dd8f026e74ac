/*
 * Holds the two cards that count as a match. The resource-key constructor builds two cards sharing
 * one id, while the single-card constructor puts the same object in both slots. Init forwards the
 * card size to both slots, so a shared card is initialized twice.
 */
package hr.talravo.xmg;

import android.content.Context;

import hr.talravo.xspark.provider.DataResolver;

public class MgCardPair {
	public MgCard Card1;
	public MgCard Card2;
	
	public MgCardPair (MgCard card1, MgCard card2)
	{
		this.Card1 = card1;
		this.Card2 = card2;
	}
	
	public MgCardPair (int id, String resKey1, String resKey2, DataResolver resolver)
	{
		Card1 = new MgCard (id, resKey1, resolver);
		Card2 = new MgCard (id, resKey2, resolver);
	}
	
	public MgCardPair (MgCard card)
	{
		Card1 = card;
		Card2 = card;
	}
	
	public void Init (Context context, int width, int height)
	{
		Card1.Init(context, width, height);
		Card2.Init(context, width, height);
	}
}
