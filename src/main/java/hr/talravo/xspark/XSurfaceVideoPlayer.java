/*
 * Plays a raw video resource, muted, on a SurfaceHolder's surface and follows the surface
 * lifecycle through SurfaceHolder.Callback. The player is created in the constructor. Whenever the
 * surface is created or changed, the current surface is attached and playback starts; while the
 * surface is not yet valid, the attach is retried every 200 ms. When the surface is destroyed,
 * playback pauses and the display is detached.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

public class XSurfaceVideoPlayer implements SurfaceHolder.Callback {
    public final MediaPlayer player;
    Runnable timerRunnable;
    Handler handler;

    public XSurfaceVideoPlayer(Context context, int resourceId, boolean repeat) {
        // MediaPlayer.create prepares the player synchronously and returns null if the resource
        // cannot be opened.
        player = MediaPlayer.create(context, resourceId);
        player.setScreenOnWhilePlaying(false);
        player.setLooping(repeat);
        player.setVolume(0, 0);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        handler = new Handler();
    }

    public void release() {
        player.release();
    }

    public void updateVideoSize(SurfaceHolder holder, int w, int h) {
        int videoWidth = 0, videoHeight = 0;
        if (player != null) {
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
        }
        updateVideoDisplay(holder);
    }

    public void updateVideoDisplay(final SurfaceHolder holder) {
        if ((player != null) && (holder.getSurface().isValid())) {
            // Clearing the surface first makes the player bind again even when the same surface is
            // passed.
            player.setSurface(null);
            player.setSurface(holder.getSurface());
            player.start();
            if (!player.isPlaying()) player.start();
        } else {
            // Each run checks again and reposts itself, so the attach is retried every 200 ms
            // until the surface becomes valid.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVideoDisplay(holder);
                }
            }, 200);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        updateVideoDisplay(holder);
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateVideoSize(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pausing keeps the playback position, so surfaceCreated resumes from that point.
        if (player.isPlaying()) {
            player.pause();
        }
        player.setDisplay(null);
    }

}
