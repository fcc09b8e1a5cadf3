/*
 * Declares the callback through which a playback position, in milliseconds, is reported.
 */
package com.fentalor.fullscreen;

public interface PlaybackTimeListener {
    void updatePlayingTime(int current);
}
