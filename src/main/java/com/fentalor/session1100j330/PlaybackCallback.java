/*
 * Receives playback state reports; handling track completion is optional, with an empty default.
 */
package com.fentalor.session1100j330;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackCallback {
    public abstract void onPlaybackStateChanged(PlaybackStateCompat newState);

    public void onTrackComplete() {
    }
}
