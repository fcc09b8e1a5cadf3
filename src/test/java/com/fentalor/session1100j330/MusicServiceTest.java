package com.fentalor.session1100j330;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.database.MusicRepository;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionHost.class)
public class MusicServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;
    private MediaControllerCompat controller;
    private List<Song> songs;

    @Before
    public void setUp() {
        SessionHost.startUp(app);
        service = SessionHost.bind(app);
        controller = SessionHost.connect(app);
        songs = new MusicRepository().getMusicByGubun(0).subList(0, 5);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    @Test
    public void playingASongCopiesItsSliceAndCountsIt() throws Exception {
        Song song = SessionHost.play(controller, songs, 0);

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        byte[] cache = Files.readAllBytes(new File(app.getCacheDir(), "music/playmusic.mp3").toPath());
        assertEquals(song.getLength(), cache.length);
        assertEquals("ID3", new String(cache, 0, 3, "ISO-8859-1"));
        // The all tab lists the most played first.
        assertEquals(song.getItemId(), new MusicRepository().getMusicByCategory(app, R.id.main_all).get(0).getItemId());
    }

    @Test
    public void controlsAndCompletionMoveThroughThePlayList() {
        SessionHost.play(controller, songs, 0);
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();

        controls.pause();
        SessionHost.idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        controls.play();
        SessionHost.idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        controls.skipToNext();
        SessionHost.idle();
        assertEquals(songs.get(1).getItemId(), MusicLibrary.getCurrentItem().getItemId());
        controls.skipToPrevious();
        SessionHost.idle();
        assertEquals(0, MusicLibrary.getCurrentIndex());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(1, MusicLibrary.getCurrentIndex());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsReachTheSession() throws Exception {
        Song song = SessionHost.play(controller, songs, 0);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(song.getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(song.getArtist(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(200, notification.getLargeIcon().getBitmap().getWidth());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("NOTIFICATION_TYPE", 0));

        // previous, pause, next, stop
        assertEquals(4, notification.actions.length);
        notification.actions[2].actionIntent.send();
        SessionHost.idle();
        assertEquals(1, MusicLibrary.getCurrentIndex());
        notification.actions[1].actionIntent.send();
        SessionHost.idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        notification.actions[3].actionIntent.send();
        SessionHost.idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    /** Repeat type, start index, step (1 next, -1 previous), index after it (-1: playback stops). */
    @Test
    public void nextAndPreviousFollowTheRepeatType() {
        int[][] cases = {
                {0, 2, 1, 3}, {0, 4, 1, 0}, {0, 0, -1, 4}, {0, 7, 1, 0},
                {1, 2, -1, 1}, {1, 4, 1, -1}, {1, 0, -1, -1}, {1, 7, 1, -1},
                {2, 2, 1, 2}, {2, 2, -1, 2}};
        for (int[] c : cases) {
            PrefsHelper.putInt(app, "PLAY_REPEAT_TYPE", c[0]);
            SessionHost.play(controller, songs, 2);
            MusicLibrary.setCurrentIndex(c[1]);
            if (c[2] > 0) {
                controller.getTransportControls().skipToNext();
            } else {
                controller.getTransportControls().skipToPrevious();
            }
            SessionHost.idle();
            String which = Arrays.toString(c);
            assertEquals(which, c[3] < 0 ? c[1] : c[3], MusicLibrary.getCurrentIndex());
            assertEquals(which, c[3] < 0 ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PLAYING, state());
        }
        PrefsHelper.putInt(app, "PLAY_REPEAT_TYPE", 3);
        for (int step = 0; step < 6; step++) {
            int before = MusicLibrary.getCurrentIndex();
            controller.getTransportControls().skipToNext();
            SessionHost.idle();
            assertNotEquals(before, MusicLibrary.getCurrentIndex());
        }
    }

    @Test
    public void aFinishedSongRepeatsOrStopsByTheRepeatType() {
        PrefsHelper.putInt(app, "PLAY_REPEAT_TYPE", 2);
        SessionHost.play(controller, songs, 1);
        ShadowLooper.idleMainLooper(3400, TimeUnit.MILLISECONDS);
        assertEquals(1, MusicLibrary.getCurrentIndex());
        assertEquals(ShadowMediaPlayer.State.STARTED, SessionHost.player.getState());

        PrefsHelper.putInt(app, "PLAY_REPEAT_TYPE", 1);
        SessionHost.play(controller, songs, 4);
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(4, MusicLibrary.getCurrentIndex());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }
}
