/*
 * Starts a prepared player looping, with both channels muted.
 */
package common;

import android.media.MediaPlayer;

/** Starts the prepared trailer, looping. */
public class VideoListener implements MediaPlayer.OnPreparedListener {

    @Override
    public void onPrepared(MediaPlayer player) {
        player.setLooping(true);
        player.setVolume(0f, 0f);
        player.start();
    }
}
