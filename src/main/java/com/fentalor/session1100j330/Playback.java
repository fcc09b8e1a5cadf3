package com.fentalor.session1100j330;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;

/**
 * Base class for players. It wraps audio focus and the headphone-unplug broadcast around the
 * subclass's onPlay, onPause and stop. Call play, pause and fullStop so that focus and the
 * receiver stay in step.
 */
public abstract class Playback {
    // 오디오 출력이 "소음"으로 바뀔 때(eg. headphone 분리) 받는 broadcast 필터
    private static final IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private final Context appContext;
    /**
     * Prevents a second registration and an unregister of an unregistered receiver, which throws
     * IllegalArgumentException.
     */
    private boolean registered = false;

    private final BroadcastReceiver noisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        if (isPlaying()) {
                            // 포커스를 허용할지 여부에 관계없이 "소음"(eg. headphone)이 들어오는 경우 재생을 일시 중지해야 한다.
                            pause();
                        }
                    }
                }
            };

    // Audio focus 포커스
    /**
     * True only after a transient focus loss paused playback. It makes pause keep focus and makes
     * the next gain resume playback.
     */
    private boolean playOnFocusGain = false;
    private final AudioManager audioManager;
    private final AudioFocusHelper audioFocusHelper;

    public Playback(@NonNull Context context) {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioFocusHelper = new AudioFocusHelper();
    }

    public abstract boolean isPlaying();

    protected abstract void onPlay();

    protected abstract void onPause();

    protected abstract void stop();

    public abstract void setMetadata(MediaMetadataCompat metadata);

    public abstract void seekTo(long pos);

    public abstract MediaMetadataCompat getCurrentMetadata();

    public abstract void setVolume(float volume);

    // region Public API

    public final void play() {
        // Nothing plays without focus; a denied request leaves the state unchanged.
        if (audioFocusHelper.requestFocus()) {
            registerNoisyReceiver();

            onPlay();
        }
    }

    public final void pause() {
        // During a transient loss focus is kept, so AUDIOFOCUS_GAIN can arrive and resume
        // playback. A pause asked for while already paused by that loss ends the wait for it.
        if (!playOnFocusGain || !isPlaying()) {
            playOnFocusGain = false;
            audioFocusHelper.abandonFocus();
        }

        unregisterNoisyReceiver();

        onPause();
    }

    public final void fullStop() {
        audioFocusHelper.abandonFocus();

        unregisterNoisyReceiver();

        stop();
    }

    // endregion

    // Noisy Receiver
    private void registerNoisyReceiver() {
        if (!registered) {
            appContext.registerReceiver(noisyReceiver, noisyIntentFilter);

            registered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (registered) {
            appContext.unregisterReceiver(noisyReceiver);

            registered = false;
        }
    }

    private final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        // region Private Methods

        private boolean requestFocus() {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        private void abandonFocus() {
            audioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // focus를 줬을 때
                    if (playOnFocusGain && !isPlaying()) {
                        play();
                    } else if (isPlaying()) {
                        // Restores full volume after a ducking loss.
                        setVolume(1.0f);
                    }

                    playOnFocusGain = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // focus가 사라졌을 때
                    audioManager.abandonAudioFocus(this);
                    // Cleared before fullStop so that a later gain does not restart playback.
                    playOnFocusGain = false;
                    fullStop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 미디어 앱에 오디오 갑자기 끼어들 때 pause(ex.네이게이터 음성안내)
                    if (isPlaying()) {
                        // Set before pause so that pause keeps focus.
                        playOnFocusGain = true;
                        pause();
                    }
                    break;
                // Ducks to 0.2 volume; the next gain restores 1.0.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 미디어 앱에 오디오 끼어들 때 volume down
                    setVolume(0.2f);
                    break;
            }
        }

        // endregion
    }
}
