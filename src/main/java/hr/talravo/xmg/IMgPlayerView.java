package hr.talravo.xmg;

/**
 * Implemented by MgActivity, which shows an initializing message when players is null.
 */
public interface IMgPlayerView {

	/** Update view with new player state.
	 * @param players All game players.
	 * @param player Active player.
	 */
	void UpdatePlayer (MgPlayers players, MgPlayer player);
}
