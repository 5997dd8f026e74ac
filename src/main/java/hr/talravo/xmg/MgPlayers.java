/*
 * Keeps the ordered player list and the index of whose turn it is, used by the engine for turns
 * and scoring. NextPlayer cycles the index, Winner finds a sole top scorer, and SortScore orders
 * players by descending score. The list and index are parcelled as the players first, then the
 * index.
 */
package hr.talravo.xmg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Player list implementation
 */
public class MgPlayers implements Parcelable {
	//
	// Internal implementation
	//
	private List<MgPlayer> fPlayers = new ArrayList<>();
	private int fActivePlayer = 0;

	/**
	 * Returns the internal list itself, so changes to it change this object.
	 */
	public List<MgPlayer> getPlayers() {
		return fPlayers;
	}

	public void ClearScore() {
		// Resetting also gives the first turn back to player 0.
		fActivePlayer = 0;
		for (int i = 0; i < fPlayers.size(); i++) {
			fPlayers.get(i).Score = 0;
			fPlayers.get(i).Moves = 0;
		}
	}

	// Return active player
	public MgPlayer Active() {
		// An empty list gets a blank human player, so index 0 stays valid.
		if (fPlayers.size() == 0)
			fPlayers.add(new MgPlayer(""));
		return fPlayers.get(fActivePlayer);
	}

	// Add new player
	public void Add(String aName) {
		fPlayers.add(new MgPlayer(aName));
	}

	// Add AI player
	public void AddAI(String aName, int ai) {
		fPlayers.add(new MgPlayer(aName, ai));
	}

	// Return AI level of AI players, if any
	public int AILevel() {
		// Returns the level of the last AI player in the list, or 0 when all players are human.
		int result = 0;
		for (int i = 0; i < fPlayers.size(); i++)
			if (! fPlayers.get(i).Human())
				result = fPlayers.get(i).AILevel;

		return result;
	}

	public MgPlayer NextPlayer() {
		// Wraps around, e.g. with 2 players index 1 moves to 0.
		fActivePlayer++;
		if (fActivePlayer >= fPlayers.size())
			fActivePlayer = 0;

		return Active();
	}

	/**
	 * Takes the first highest score and counts how many players share it; scores 4 and 4 give two
	 * ties and so null.
	 */
	public MgPlayer Winner() {
		int winner = 0;
		for (int i = 1; i < fPlayers.size(); i++)
			if (fPlayers.get(winner).Score < fPlayers.get(i).Score)
				winner = i;

		int ties = 0;
		for (int i = 0; i < fPlayers.size(); i++)
			if (fPlayers.get(i).Score == fPlayers.get(winner).Score)
				ties++;

		if (ties == 1)
			return fPlayers.get(winner);
		else return null;
	}

	//
	// Parcel
	//
    public MgPlayers() {
	}

    MgPlayers(Parcel in) {
		// Reads players and the active index in the order writeToParcel wrote them.
		in.readTypedList(fPlayers, MgPlayer.CREATOR);
		fActivePlayer = in.readInt();
    }

	public static final Parcelable.Creator<MgPlayers> CREATOR = new Parcelable.Creator<MgPlayers>() {
        public MgPlayers createFromParcel(Parcel in) {
            return new MgPlayers(in);
        }

        public MgPlayers[] newArray(int size) {
            return new MgPlayers[size];
        }
    };

	/**
	 * Reorders the list in place, highest score first, without changing fActivePlayer.
	 */
	public void SortScore() {
		Collections.sort(fPlayers);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(fPlayers);
		out.writeInt(fActivePlayer);
	}
}
