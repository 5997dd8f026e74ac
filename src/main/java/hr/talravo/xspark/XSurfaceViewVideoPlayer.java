/*
 * Plays a raw video resource, muted, inside a SurfaceView that sits in an AbsoluteLayout. The
 * video is scaled to cover the device's real screen size while keeping its aspect ratio, then
 * centered. setSurfaceView must be called before any size or display update, because those read
 * surfaceView and device. updateVideoSize resizes and positions the view and then calls
 * updateVideoDisplay. updateVideoDisplay attaches the holder and starts playback, or retries every
 * 500 ms through the shared timerRunnable while the surface is invalid or the view is not visible.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

public class XSurfaceViewVideoPlayer implements SurfaceHolder.Callback {
    public final MediaPlayer player;
    Runnable timerRunnable;
    Handler handler;
    SurfaceView surfaceView;
    XDevice device;

    public XSurfaceViewVideoPlayer(Context context, int resourceId, boolean repeat, MediaPlayer.OnErrorListener onErrorListener) {
        player = MediaPlayer.create(context, resourceId);
        player.setLooping(repeat);
        player.setVolume(0, 0);
        player.setOnErrorListener(onErrorListener);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
                updateVideoSize();
            }
        });
        handler = new Handler();
        // One shared Runnable lets release cancel every pending retry with a single
        // removeCallbacks call.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                updateVideoDisplay();
            }
        };
    }

    public void release() {
        // Hides the view before the player is released, and stops the retries and surface
        // callbacks that would reach the released player.
        handler.removeCallbacks(timerRunnable);
        surfaceView.getHolder().removeCallback(this);
        surfaceView.setVisibility(View.GONE);
        player.release();
    }

    public void setSurfaceView(SurfaceView surfaceView, XDevice device) {
        this.device = device;
        this.surfaceView = surfaceView;
        // Registers for surface callbacks before sizing, so surfaceCreated can attach the display
        // once the surface exists.
        this.surfaceView.getHolder().addCallback(this);
        updateVideoSize();
        this.surfaceView.setVisibility(View.VISIBLE);
    }

    public void updateVideoSize() {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // These are the sizes used when there is no player.
        float newWidth = device.realWidth, newHeight = device.realHeight;
        float fScaleX = 1, fScaleY = 1;
        if (player != null) {
            newWidth = player.getVideoWidth();
            newHeight = player.getVideoHeight();
            // Compares aspect ratios to choose the scale that makes the video cover the screen.
            // For example, a 1080×1920 real screen (ratio 1.78) and a 1920×1080 video (0.5625)
            // take the else branch: the scale is 1920/1080 ≈ 1.78, giving about 3413×1920, which
            // is wider than the screen.
            if (((float) device.realHeight / device.realWidth) < (newHeight / newWidth))
                fScaleX = device.realWidth / newWidth;
            else
                fScaleX = device.realHeight / newHeight;
            fScaleY = fScaleX;
            newWidth *= fScaleX;
            newHeight *= fScaleY;
        }
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.height = (int) newHeight;
        lp.width = (int) newWidth;
        // Centers the view within device.width × device.height; an oversized video gets a negative
        // offset, e.g. width 3413 on 1080 gives x = -1166, so it overhangs equally on both sides.
        lp.x = (device.width - lp.width) / 2;
        lp.y = (device.height - lp.height) / 2;
        surfaceView.setLayoutParams(lp);
        // Sets the surface buffer to the same size as the view.
        holder.setFixedSize((int) newWidth, (int) newHeight);
        // Asking the parent for a layout makes the AbsoluteLayout apply the new size and position.
        surfaceView.getParent().requestLayout();
        updateVideoDisplay();
    }

    public void updateVideoDisplay() {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Any of these conditions defers the attach by 500 ms through timerRunnable, which calls
        // this method again.
        if ((player == null) || (!holder.getSurface().isValid()) || (surfaceView.getVisibility() != View.VISIBLE)) {
            handler.postDelayed(timerRunnable, 500);
        } else {
            // Detaching first makes the player bind again even when the holder is the same.
            player.setDisplay(null);
            player.setDisplay(holder);
            player.start();
            if (!player.isPlaying()) player.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        updateVideoDisplay();
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateVideoDisplay();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pausing before detaching keeps the playback position for when the surface comes back.
        if (player.isPlaying()) player.pause();
        player.setDisplay(null);
    }

}
