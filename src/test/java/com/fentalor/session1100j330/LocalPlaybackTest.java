/*
 * Tests LocalPlayback on its own, recording every state and action mask it reports through its
 * callback. A track plays by passing its metadata to setMetadata and draining SessionHost, after
 * which its slice of the shared data file must sit as a plain copy in the cache. Cases cover a
 * slice larger than one buffer, a copy overtaken by a newer track, a missing data file, the action
 * masks per state, and reactions to audio focus and unplugged headphones.
 */
package com.fentalor.session1100j330;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;

import com.fentalor.database.MusicRepository;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {
    /**
     * The slice starts 1500 bytes in and is 3000 bytes longer than 524288, so one 512 KiB buffer
     * cannot hold it and the copy must loop.
     */
    private static final int OFFSET = 1500, LENGTH = 524288 + 3000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both lists grow together, one entry per report, so index i of each describes the same
     * report.
     */
    private final List<Integer> states = new ArrayList<>();
    private final List<Long> actions = new ArrayList<>();
    private LocalPlayback playback;

    @Before
    public void setUp() {
        SessionHost.startUp(app);
        playback = new LocalPlayback(app, new PlaybackCallback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
                actions.add(state.getActions());
            }
        });
    }

    private int last() {
        return states.get(states.size() - 1);
    }

    private byte[] cache() throws Exception {
        return Files.readAllBytes(new File(app.getCacheDir(), "music/playmusic.mp3").toPath());
    }

    /** A trot song with a slice longer than the 512 KiB buffer; returns the plain file. */
    private byte[] longSong(Song song) throws Exception {
        // Random(7) gives the same bytes every run, and the 100 bytes after the slice show that
        // the copy stops at its length.
        byte[] plain = new byte[OFFSET + LENGTH + 100];
        new Random(7).nextBytes(plain);
        try (FileOutputStream out = new FileOutputStream(AppGlobals.obbDir + "/main.5.com.fentalor.seniormusic1100j330.obb")) {
            // The data file holds the encrypted form; the plain bytes are returned so the cached
            // copy can be compared against them.
            out.write(new NativeCall().encryptString(plain.clone(), 0));
        }
        // The info string starts with the offset and length, here 1500 and 527288, and the
        // remaining fields stay fixed.
        byte[] info = (OFFSET + "," + LENGTH + ",3,0,0,0,0,0,0,0,1").getBytes("ISO-8859-1");
        song.setDetails("long", "Long", "Singer", "Album", "trot", new NativeCall().encryptString(info, 0), 0);
        return plain;
    }

    private Song catalogSong() {
        Song song = new Song(2001);
        new MusicRepository().fillSong(song);
        return song;
    }

    @Test
    public void aSliceLongerThanTheBufferIsCopiedWhole() throws Exception {
        Song song = new Song();
        byte[] plain = longSong(song);

        playback.setMetadata(MusicLibrary.putMetadata(song));
        SessionHost.idle();

        assertArrayEquals(Arrays.copyOfRange(plain, OFFSET, OFFSET + LENGTH), cache());
        assertEquals(Arrays.asList(STATE_CONNECTING, STATE_BUFFERING, STATE_PLAYING), states);
    }

    @Test
    public void aCopyOvertakenByAnotherTrackIsDropped() throws Exception {
        Song first = new Song();
        longSong(first);
        Song second = catalogSong();
        List<Runnable> held = new ArrayList<>();
        // Holding the AsyncTask runnables lets both setMetadata calls happen before either copy
        // runs, so both copies run with the second track already current.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        playback.setMetadata(MusicLibrary.putMetadata(first));
        playback.setMetadata(MusicLibrary.putMetadata(second));
        held.forEach(Runnable::run);
        SessionHost.idle();

        assertEquals(second.getLength(), cache().length);
        // One CONNECTING per track, but only one BUFFERING and PLAYING, because the first copy's
        // result is dropped.
        assertEquals(Arrays.asList(STATE_CONNECTING, STATE_CONNECTING, STATE_BUFFERING, STATE_PLAYING), states);
    }

    @Test
    public void aTrackWhoseDataFileIsMissingIsNotHandedToThePlayer() throws Exception {
        playback.setMetadata(MusicLibrary.putMetadata(catalogSong()));
        SessionHost.idle();
        Song missing = new Song();
        // This slice starts at 0 with length 3000, but the data file is deleted before it plays.
        missing.setDetails("gone", "Gone", "Singer", "Album", "trot", new NativeCall().encryptString("0,3000,3,0,0,0,0,0,0,0,1".getBytes("ISO-8859-1"), 0), 0);
        new File(AppGlobals.obbDir, "main.5.com.fentalor.seniormusic1100j330.obb").delete();
        // Clearing here keeps the first track's reports out of the check below.
        states.clear();

        playback.setMetadata(MusicLibrary.putMetadata(missing));
        SessionHost.idle();
        // The failed copy never reaches BUFFERING, so CONNECTING is the only report.
        assertEquals(Arrays.asList(STATE_CONNECTING), states);
    }

    @Test
    public void availableActionsFollowTheState() {
        playback.setMetadata(MusicLibrary.putMetadata(catalogSong()));
        SessionHost.idle();
        playback.pause();
        playback.fullStop();

        // always is offered in every state, and loading adds play, pause and stop while connecting
        // or buffering; while PLAYING the mask is always plus seek, pause and stop, and after the
        // full stop it is always plus play and pause.
        long always = ACTION_PLAY_FROM_SEARCH | ACTION_PLAY_FROM_MEDIA_ID | ACTION_SKIP_TO_NEXT | ACTION_SKIP_TO_PREVIOUS;
        long loading = always | ACTION_PLAY | ACTION_PLAY_PAUSE | ACTION_STOP | ACTION_PAUSE;
        assertEquals(Arrays.asList(STATE_CONNECTING, STATE_BUFFERING, STATE_PLAYING, STATE_PAUSED, STATE_STOPPED), states);
        assertEquals(Arrays.asList(loading, loading, always | ACTION_SEEK_TO | ACTION_PAUSE | ACTION_STOP,
                always | ACTION_PLAY | ACTION_STOP, always | ACTION_PLAY | ACTION_PAUSE), actions);
    }

    @Test
    public void audioFocusAndUnpluggedHeadphonesStopPauseAndDuck() {
        playback.setMetadata(MusicLibrary.putMetadata(catalogSong()));
        SessionHost.idle();
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(STATE_PAUSED, last());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(STATE_PLAYING, last());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, SessionHost.player.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, SessionHost.player.getLeftVolume(), 0.001f);

        // The noisy broadcast is delivered through the main looper, hence the idle before checking
        // for PAUSED.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        SessionHost.idle();
        assertEquals(STATE_PAUSED, last());
        playback.play();
        // A permanent focus loss stops playback, where a transient loss only paused it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(STATE_STOPPED, last());
    }
}
