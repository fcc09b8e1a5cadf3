/*
 * setMediaController drops any old session, registers controllerCallback and replays the current
 * metadata and state through it, so the bar is right before the first change arrives. Each state
 * change restarts the ticker, which schedules itself again every second only while playing.
 * tracking, set by the drag listener, keeps the ticker from moving the thumb under the finger, and
 * the seek is sent once on release. disconnectController stops the ticker and unregisters from the
 * session.
 */
package com.fentalor.fullscreen;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the full-screen player. It follows the position of the session it is connected to
 * (the state's position plus the time elapsed since while playing, the metadata's duration as the
 * maximum), reports the position to a PlaybackTimeListener, and seeks the session when dragged.
 */
public class MediaSeekBar extends AppCompatSeekBar {
    private MediaControllerCompat mediaController;
    private PlaybackTimeListener timeListener;
    private PlaybackStateCompat playbackState;
    private boolean tracking = false;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            playbackState = state;
            // Removing the pending tick first keeps a single chain; otherwise every state change
            // would add another once-a-second loop.
            removeCallbacks(ticker);
            ticker.run();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata leaves the maximum unchanged.
            if (metadata != null) {
                // The duration is in milliseconds, the same unit as the state's position, so
                // progress and max match.
                setMax((int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
            }
        }
    };

    // Moves the bar once a second while playing; a drag in progress is not overwritten.
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // With no state yet, the bar stays where it is and no tick is scheduled.
            if (playbackState == null) {
                return;
            }
            long position = playbackState.getPosition();
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // Traced: a position of 30,000 ms last updated 2,500 ms ago at speed 1.0 gives
                // 32,500.
                position += (long) ((SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime())
                        * playbackState.getPlaybackSpeed());
                postDelayed(this, 1000);
            }
            if (!tracking) {
                setProgress((int) position);
            }
        }
    };

    private final OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (timeListener != null) {
                // Fires for user drags and for the ticker's setProgress alike, so the time label
                // follows both.
                timeListener.updatePlayingTime(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            if (mediaController != null) {
                // Seeks once, to where the thumb was left.
                mediaController.getTransportControls().seekTo(getProgress());
            }
        }
    };

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(seekListener);
    }

    public void setMediaController(MediaControllerCompat mediaController, PlaybackTimeListener listener) {
        disconnectController();
        this.mediaController = mediaController;
        this.timeListener = listener;
        // A null controller throws here, after the old one was already disconnected.
        mediaController.registerCallback(controllerCallback);
        // Replayed by hand, so the bar shows the current song's length and position at once.
        controllerCallback.onMetadataChanged(mediaController.getMetadata());
        controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
    }

    public void disconnectController() {
        removeCallbacks(ticker);
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        timeListener = null;
        playbackState = null;
    }
}
