/*
 * Exercises the full-screen player against a live media session: SessionHost starts the service,
 * binds it and hands back a controller, MusicRepository supplies the song list, and each test
 * plays a song before building ScreenPlayerActivity. Helpers click a button, check which activity
 * was started for a result and with which request code, build that popup, tap one of its rows and
 * deliver its result back to the player. Time passes only when the main looper is idled, which
 * drives both the playback clock and the screen's posted updates.
 */
package com.fentalor.fullscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentalor.activity1100j330.MyAlbumListActivity;
import com.fentalor.activity1100j330.popup.AlbumTypePopupActivity;
import com.fentalor.activity1100j330.popup.PlayTypePopupActivity;
import com.fentalor.activity1100j330.popup.VolumnPopupActivity;
import com.fentalor.database.MusicRepository;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MusicLibrary;
import com.fentalor.session1100j330.SessionHost;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaControllerCompat controller;
    private List<Song> songs;
    private ScreenPlayerActivity screen;
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        // the rotating art asks for frames for ever: frames come only with time let pass
        ShadowChoreographer.setPaused(true);
        // Order matters: the service is started and bound before connect returns a controller for
        // it; getMusicByGubun(0) gives the song set every test plays from.
        SessionHost.startUp(app);
        SessionHost.bind(app);
        controller = SessionHost.connect(app);
        songs = new MusicRepository().getMusicByGubun(0);
    }

    private void open() {
        screen = Robolectric.buildActivity(ScreenPlayerActivity.class).setup().get();
        // 100 ms of looper time lets the screen load the current song, art and lyrics before
        // anything is asserted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A display frame: messages queued behind the layout run. */
    private void frame() {
        // Assertions made without this read the screen before the posted update has run.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Identifies an icon by the resource id Robolectric recorded when the drawable was
        // created, so it compares directly with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private <T extends Activity> T popup(int button, Class<T> type, int requestCode) {
        screen.findViewById(button).performClick();
        // The request is kept so pick can return the popup's result with the same intent.
        request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Taps a row of the popup's list; its result goes back to the player screen. */
    private void pick(Activity popup, int list, int position) {
        ListView rows = popup.findViewById(list);
        // The position doubles as the row id passed to the click listener.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Hands the popup's result code and data to the player as onActivityResult would receive
        // them on a device.
        shadowOf(screen).receiveResult(request.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    @Test
    public void showsTheSongAndItsLyricsAndFollowsThePlayer() {
        Song song = SessionHost.play(controller, songs, 0);
        open();

        assertEquals(song.getTitle(), text(R.id.music_title));
        assertEquals(song.getArtist(), text(R.id.singer));
        // The album art is expected as a bitmap 600 pixels wide.
        assertEquals(600, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.album_image)).getDrawable()).getBitmap().getWidth());
        // EUC-KR bytes in a Latin-1 frame, blank lines cut to one
        assertEquals("샘플 가사 1\r\nmain.5.com.fentalor.seniormusic1100j330.obb\r\n\r\n둘째 마디 노랫말", text(R.id.lyric_text));
        screen.findViewById(R.id.album_image).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lyric).getVisibility());
        screen.findViewById(R.id.lyric_text).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_album_image).getVisibility());

        // Two seconds of looper time advance playback to 00:02; the end time shows the song's
        // length of three seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", text(R.id.playing_time));
        assertEquals("00:03", text(R.id.end_time));
        MediaSeekBar bar = screen.findViewById(R.id.seekBar_music);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress is a position in milliseconds: after the drag ends the player sits at 500 ms,
        // within 20 ms.
        bar.setProgress(500);
        drag.onStopTrackingTouch(bar);
        frame();
        assertEquals(500, SessionHost.player.getCurrentPositionRaw(), 20);

        // Play/pause moves the session to paused and swaps the button to the play icon.
        screen.findViewById(R.id.btn_play_pause).performClick();
        frame();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertEquals(R.drawable.media_play_btn, icon(R.id.btn_play_pause));
        // Next moves the library index to 1 and the title and singer follow the new song; prev
        // brings the index back to 0.
        screen.findViewById(R.id.btn_next).performClick();
        frame();
        assertEquals(1, MusicLibrary.getCurrentIndex());
        assertEquals(songs.get(1).getTitle(), text(R.id.music_title));
        assertEquals(songs.get(1).getArtist(), text(R.id.singer));
        screen.findViewById(R.id.btn_prev).performClick();
        frame();
        assertEquals(0, MusicLibrary.getCurrentIndex());
    }

    @Test
    public void popupsSetRepeatArtVolumeAndMyAlbum() {
        Song song = SessionHost.play(controller, songs, 0);
        open();

        // Row 1 of the play-type popup stores PLAY_REPEAT_TYPE 1 and the repeat button shows the
        // sequence icon; 6700, 6400 and 6500 are the request codes the player uses for its popups.
        pick(popup(R.id.btn_repeat, PlayTypePopupActivity.class, 6700), R.id.playtype_list, 1);
        assertEquals(1, PrefsHelper.getInt(app, "PLAY_REPEAT_TYPE", 0));
        assertEquals(R.drawable.play_sequence_btn, icon(R.id.btn_repeat));

        pick(popup(R.id.btn_album, AlbumTypePopupActivity.class, 6400), R.id.album_list, 0);
        assertEquals(0, PrefsHelper.getInt(app, "ALBUM_DISPLAY_TYPE", 2));
        assertEquals(R.drawable.fs_type_rectangle_btn, icon(R.id.btn_album));

        // The volume popup is started without a result (request code -1); its seek bar sets the
        // music stream volume directly.
        VolumnPopupActivity volume = popup(R.id.btn_volumn, VolumnPopupActivity.class, -1);
        ((SeekBar) volume.findViewById(R.id.seekBar_volumn)).setProgress(4);
        assertEquals(4, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // An album must exist before the list opens; picking its row bookmarks the current song
        // once and shows the checked my-album icon.
        new MusicRepository().insertWordbook(1, "즐겨 듣는 노래");
        MyAlbumListActivity albums = popup(R.id.btn_myalbum, MyAlbumListActivity.class, 6500);
        // The list is opened with the mode extra set to 2.
        assertEquals(2, albums.getIntent().getIntExtra("mode", 0));
        pick(albums, R.id.myalbum_list, 0);
        assertEquals(1, new MusicRepository().countBookmarksOfItem(song.getItemId()));
        assertEquals(R.drawable.myalbum_btn_checked, icon(R.id.btn_myalbum));
    }

    @Test
    public void lyricsAreCleanedUpAndMissingLyricsHideTheToggle() throws Exception {
        SessionHost.play(controller, songs, 0);
        // The expected text shows the rules: spaces trimmed at both ends and before breaks, a run
        // of lone CRs becomes one CRLF, a lone CR after a space becomes CRLF, four LFs shrink to
        // two, and four CRLFs shrink to two.
        lyrics("  A\r\r\rB \r\nC\n\n\n\nD \rE\r\n\r\n\r\n\r\nF  ");
        open();
        assertEquals("A\r\nB\r\nC\n\nD\r\nE\r\n\r\nF", text(R.id.lyric_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_lyrics).getVisibility());

        // Lyrics of whitespace alone count as none: the text is empty, the lyrics button is gone
        // and tapping the art no longer shows the lyric layout.
        lyrics(" \r\n ");
        open();
        assertEquals("", text(R.id.lyric_text));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_lyrics).getVisibility());
        screen.findViewById(R.id.album_image).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_lyric).getVisibility());
    }

    @Test
    public void aScreenStartedWithoutTheStartupStateClosesCleanly() {
        // With displayMetrics cleared, as when app startup has not run, setup and destroy must
        // complete without throwing.
        AppGlobals.displayMetrics = null;
        Robolectric.buildActivity(ScreenPlayerActivity.class).setup().destroy();
    }

    /** Puts these lyrics into the cached song's USLT frame. */
    private void lyrics(String text) throws Exception {
        // Edits the cached file on disk; commit writes the tag back, so the next open reads the
        // new lyrics.
        MP3File mp3 = (MP3File) AudioFileIO.read(new File(app.getCacheDir(), "music/playmusic.mp3"));
        mp3.getID3v2Tag().setField(FieldKey.LYRICS, text);
        mp3.commit();
    }
}
