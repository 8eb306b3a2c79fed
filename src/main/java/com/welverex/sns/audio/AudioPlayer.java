/*
 * Plays a clip asynchronously. play releases any current player, prepares a new one in the
 * background and starts it once it is prepared, so the call returns before sound begins.
 * mediaPlayer holds the newest player until stop releases it.
 */
package com.welverex.sns.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice clip (a local path or a URL) at a time with MediaPlayer.
 */
public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    public void play(String url, final MediaPlayer.OnCompletionListener listener) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                    // The listener may have started another clip, so only the player that is still
                    // current is released and the newer one keeps playing.
                    if (mediaPlayer == player) {
                        stop();
                    }
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path or URL lands here, and the half-set-up player is released.
            Log.e("AudioPlayer", "play " + url + " failed: " + e.getMessage());
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // isPlaying throws in some states; that is ignored so that release still runs.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException ignore) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
