/*
 * A frame that, when enabled, holds a full-size surface and plays the packaged trailer resource on
 * it. startPlayback builds a player, points it at the last known surface, prepares it
 * synchronously and hands it to the VideoListener to start. The surface callbacks keep the
 * player's display in step as the surface is created and destroyed, so playback may begin before
 * the surface exists. stopPlayback releases the player and nulls the field, which the tests read
 * to tell whether a trailer is playing.
 */
package common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** The left card: plays the bundled trailer in a loop behind what it holds. */
public class TrailerPlayer extends FrameLayout implements SurfaceHolder.Callback {

    public boolean paused;
    public MediaPlayer player;
    /**
     * Stays null when the frame is built disabled.
     */
    public Uri source;
    private VideoListener listener;
    private SurfaceHolder surface;

    public TrailerPlayer(Context context, boolean enabled) {
        super(context);
        if (enabled) {
            // The resource URI form resolves the raw trailer through this app's package name.
            source = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.solsarex.storm4conn.R.raw.trailer);
            SurfaceView video = new SurfaceView(context);
            video.getHolder().addCallback(this);
            addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public final void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public final void startPlayback() {
        player = new MediaPlayer();
        // Any exception during setup is logged and the half-built player is released, leaving
        // player null.
        try {
            player.setDataSource(getContext(), source);
            // surface may still be null here; surfaceCreated attaches it once it exists.
            player.setDisplay(surface);
            player.prepare();
            listener.onPrepared(player);
        } catch (Exception cannotPlay) {
            Log.w("naruto", "trailer: " + cannotPlay);
            stopPlayback();
        }
    }

    public final void stopPlayback() {
        if (player != null) {
            player.release();
            // Nulled after release, so repeated calls do nothing.
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        // Attaches a player that was created before the surface.
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        // Detaches the player so it does not keep a surface that is gone.
        if (player != null) player.setDisplay(null);
    }
}
