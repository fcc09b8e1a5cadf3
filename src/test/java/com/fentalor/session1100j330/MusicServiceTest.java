/*
 * Tests MusicService through a real media controller. SessionHost starts the service, connects a
 * controller and plays songs from the first five of group 0, and each transport call is followed
 * by an idle so the session's work has run. Checks cover the cached slice and play count, pause,
 * play and completion, and the foreground notification and its action intents. They also cover
 * requeueing after a cleared queue and how the stored repeat type steers next, previous and the
 * end of a song.
 */
package com.fentalor.session1100j330;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls controls;
    private List<Song> songs;

    @Before
    public void setUp() {
        SessionHost.startUp(app);
        service = SessionHost.bind(app);
        controller = SessionHost.connect(app);
        controls = controller.getTransportControls();
        // subList(0, 5) fixes the queue at five songs, indices 0 to 4, which the repeat cases rely
        // on for wrapping and for their edges.
        songs = new MusicRepository().getMusicByGubun(0).subList(0, 5);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    private void finishSong() {
        // Advances the looper clock by 3400 ms, the time these tests allow for the playing song to
        // complete.
        ShadowLooper.idleMainLooper(3400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playingASongCopiesItsSliceAndCountsIt() throws Exception {
        Song song = SessionHost.play(controller, songs, 0);

        assertEquals(STATE_PLAYING, state());
        byte[] cache = Files.readAllBytes(new File(app.getCacheDir(), "music/playmusic.mp3").toPath());
        assertEquals(song.getLength(), cache.length);
        // The first three bytes must read ID3, so the cache begins where the song's audio begins.
        assertEquals("ID3", new String(cache, 0, 3, "ISO-8859-1"));
        assertNotNull(MusicLibrary.buildMediaMetadata(app, song.getMediaId()).getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        // the all tab lists the most played first
        assertEquals(song.getItemId(), new MusicRepository().getMusicByCategory(app, R.id.main_all).get(0).getItemId());
    }

    @Test
    public void pausePlayAndCompletionFollowTheSession() {
        SessionHost.play(controller, songs, 0);
        controls.pause();
        SessionHost.idle();
        assertEquals(STATE_PAUSED, state());
        controls.play();
        SessionHost.idle();
        assertEquals(STATE_PLAYING, state());
        finishSong();
        // Completion advances to index 1 and keeps playing.
        assertEquals(songs.get(1).getItemId(), MusicLibrary.getCurrentItem().getItemId());
        assertEquals(STATE_PLAYING, state());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsReachTheSession() throws Exception {
        Song song = SessionHost.play(controller, songs, 0);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(song.getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(song.getArtist(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("NOTIFICATION_TYPE", 0));

        // previous, pause, next, stop
        assertEquals(4, notification.actions.length);
        // actions[2] moves to index 1, actions[1] then pauses and actions[3] stops, each followed
        // by an idle so the session reacts before the check.
        notification.actions[2].actionIntent.send();
        SessionHost.idle();
        assertEquals(1, MusicLibrary.getCurrentIndex());
        notification.actions[1].actionIntent.send();
        SessionHost.idle();
        assertEquals(STATE_PAUSED, state());
        notification.actions[3].actionIntent.send();
        SessionHost.idle();
        assertEquals(STATE_STOPPED, state());

        // without the skip buttons, play/pause and stop are the first two actions
        PlaybackStateCompat bare = new PlaybackStateCompat.Builder().setState(STATE_PAUSED, 0, 1f).build();
        notification = new NotificationHelper(service).buildNotification(MusicLibrary.buildMediaMetadata(app, song.getMediaId()), bare, service.getSessionToken());
        assertEquals(2, notification.actions.length);
        // The compact view lists indices 0 and 1, keeping both remaining actions.
        assertArrayEquals(new int[]{0, 1}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
    }

    @Test
    public void aSongPlayedBeforeIsQueuedAgainAfterTheQueueWasCleared() {
        Song first = SessionHost.play(controller, songs, 0);
        controls.skipToNext();
        SessionHost.idle();
        // Removing with null leaves no queue, yet previous must still find the earlier song and
        // play it.
        controller.removeQueueItem(null);
        controls.skipToPrevious();
        SessionHost.idle();
        assertEquals(STATE_PLAYING, state());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(first.getTitle(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatType() {
        // repeat type, index, step (1 next, -1 previous), index after (-1 stops, -2 any other)
        int[][] cases = {{0, 2, 1, 3}, {0, 4, 1, 0}, {0, 0, -1, 4}, {0, 7, 1, 0}, {1, 2, -1, 1}, {1, 4, 1, -1},
                {1, 0, -1, -1}, {1, 7, 1, -1}, {2, 2, 1, 2}, {2, 2, -1, 2}, {3, 2, 1, -2}, {3, 2, -1, -2}};
        // For example, {0, 4, 1, 0} wraps next from the last song to 0, {1, 4, 1, -1} stops at the
        // last song, and {0, 7, 1, 0} restarts at 0 from an index past the five songs.
        for (int[] c : cases) {
            PrefsHelper.putInt(app, "PLAY_REPEAT_TYPE", c[0]);
            // Each case restarts play at index 2 and then overrides the current index, so it
            // starts from c[1] whatever the case before left behind.
            SessionHost.play(controller, songs, 2);
            MusicLibrary.setCurrentIndex(c[1]);
            if (c[2] > 0) {
                controls.skipToNext();
            } else {
                controls.skipToPrevious();
            }
            SessionHost.idle();
            String which = Arrays.toString(c);
            // Type 3 only promises an index other than 2, so just inequality is checked.
            if (c[3] == -2) {
                assertNotEquals(which, 2, MusicLibrary.getCurrentIndex());
            } else {
                // For -1 the index must be unchanged from c[1]; for 0 or more it must equal c[3].
                assertEquals(which, c[3] < 0 ? c[1] : c[3], MusicLibrary.getCurrentIndex());
            }
            assertEquals(which, c[3] == -1 ? STATE_STOPPED : STATE_PLAYING, state());
        }
    }

    @Test
    public void aFinishedSongRepeatsOrStopsByTheRepeatType() {
        PrefsHelper.putInt(app, "PLAY_REPEAT_TYPE", 2);
        // Repeat type 2 replays the finished song, so the index stays 1 and the player is started
        // again.
        SessionHost.play(controller, songs, 1);
        finishSong();
        assertEquals(1, MusicLibrary.getCurrentIndex());
        assertEquals(ShadowMediaPlayer.State.STARTED, SessionHost.player.getState());

        PrefsHelper.putInt(app, "PLAY_REPEAT_TYPE", 1);
        // With type 1, the last index, 4, stops at the end instead of wrapping.
        SessionHost.play(controller, songs, 4);
        finishSong();
        assertEquals(4, MusicLibrary.getCurrentIndex());
        assertEquals(STATE_STOPPED, state());
    }
}
