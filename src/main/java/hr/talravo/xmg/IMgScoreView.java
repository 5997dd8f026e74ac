package hr.talravo.xmg;

/**
 * MgActivity creates custom score views by reflection through their public Context constructor.
 */
public interface IMgScoreView {
	static interface OnCloseScoreListener
	{
		public void onCloseScore ();
	}

	/** Set view which will show final message.
	 * @param players All game players.
	 * @param scoreMessage Finale score result.
	 */
	void FinalScore (MgPlayers players, String scoreMessage);
	
	/** Set listener for close score view
	 * @param listener Event listener.
	 */
	void setCloseScoreListener(OnCloseScoreListener listener);
}
