/*
 * Holds one player's name, score, move count and AI level, where level 0 means human. It can be
 * written to and restored from an Android Parcel.
 */
package hr.talravo.xmg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Memory Game Player
 */
public class MgPlayer implements Parcelable, Comparable<MgPlayer> {
    public String Name = "";
    public int Score = 0;
    public int Moves = 0;
    public int AILevel = 0;
    public boolean Human() { return AILevel == 0; }

    public MgPlayer(String name) {
        Name = name;
        AILevel = 0;
    }
    public MgPlayer(String name, int ai) {
        Name = name;
        AILevel = ai;
    }

    @Override
    public int compareTo(MgPlayer other) {
        // Orders by descending score, e.g. scores 5 and 3 give a negative result for the 5 player,
        // so it sorts first.
        return other.Score - Score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor's read order.
        out.writeString(Name);
        out.writeInt(Score);
        out.writeInt(Moves);
        out.writeInt(AILevel);
    }

    MgPlayer(Parcel in) {
        Name = in.readString();
        Score = in.readInt();
        Moves = in.readInt();
        AILevel = in.readInt();
    }

    public static final Parcelable.Creator<MgPlayer> CREATOR = new Parcelable.Creator<MgPlayer>() {
        public MgPlayer createFromParcel(Parcel in) {
            return new MgPlayer(in);
        }

        public MgPlayer[] newArray(int size) {
            return new MgPlayer[size];
        }
    };
}
