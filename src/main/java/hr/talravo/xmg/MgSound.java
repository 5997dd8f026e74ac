package hr.talravo.xmg;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Sound object to play Good/Bad sounds
 */
public class MgSound {
	private SoundPool fSound;

	public boolean PlaySound;
	private int SoundBad;
	private int SoundGood;

	private int badId;
	private int goodId;

	/**
	 * Bad and Good are sound resource ids, loaded into the pool by resume.
	 */
	public MgSound(Context ctx, int Bad, int Good) {
		this.badId = Bad;
		this.goodId = Good;
		resume(ctx);
	}

	private boolean active = false;
	/**
	 * Does nothing while already active. After pause has released the pool, this builds a new one
	 * and reloads both sounds.
	 */
	public void resume(Context ctx) {
		if (active)
			return;
		// Two streams, one for each sound.
		fSound = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		SoundBad = fSound.load(ctx, badId, 1);
		SoundGood = fSound.load(ctx, goodId, 1);
		active = true;
	}

	public void pause() {
		active = false;
		if (fSound != null) {
			fSound.release();
			fSound = null;
		}
	}

	public void PlayGood() {
		// Do we play sounds
		if (PlaySound && active)
			// play(id, left-volume, right-volume, priority, loop, rate)
			fSound.play(SoundGood, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void PlayBad() {
		// Do we play sounds
		if (PlaySound && active)
			// play(id, left-volume, right-volume, priority, loop, rate)
			fSound.play(SoundBad, 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
