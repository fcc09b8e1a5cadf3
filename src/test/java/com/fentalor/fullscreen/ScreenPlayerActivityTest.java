package com.fentalor.fullscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import com.fentalor.lib.NativeCall;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionHost.class)
public class ScreenPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaControllerCompat controller;
    private List<Song> songs;
    private ScreenPlayerActivity screen;
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        SessionHost.startUp(app);
        SessionHost.bind(app);
        controller = SessionHost.connect(app);
        songs = new MusicRepository().getMusicByGubun(0);
    }

    private void open() {
        screen = Robolectric.buildActivity(ScreenPlayerActivity.class).setup().get();
        SessionHost.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Starts the popup that the tapped button asked for, created. */
    private <T extends Activity> T popup(int button, Class<T> type, int requestCode) {
        screen.findViewById(button).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the popup's result back to the player screen. */
    private void answer(Activity popup) {
        shadowOf(screen).receiveResult(request.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    @Test
    public void showsTheSongAndItsLyricsAndFollowsThePlayer() {
        Song song = SessionHost.play(controller, songs, 0);
        open();

        assertEquals(song.getTitle(), text(R.id.music_title));
        assertEquals(song.getArtist(), text(R.id.singer));
        assertEquals(600, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.album_image)).getDrawable()).getBitmap().getWidth());
        // EUC-KR bytes in a Latin-1 frame; the run of blank lines is cut to one
        assertEquals("샘플 가사 1\r\nmain.5.com.fentalor.seniormusic1100j330.obb\r\n\r\n둘째 마디 노랫말", text(R.id.lyric_text));
        screen.findViewById(R.id.album_image).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lyric).getVisibility());
        screen.findViewById(R.id.lyric_text).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_album_image).getVisibility());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", text(R.id.playing_time));
        assertEquals("00:03", text(R.id.end_time));
        MediaSeekBar bar = screen.findViewById(R.id.seekBar_music);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onStopTrackingTouch(bar);
        SessionHost.idle();
        assertEquals(500, controller.getPlaybackState().getPosition());

        screen.findViewById(R.id.btn_play_pause).performClick();
        SessionHost.idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertEquals(R.drawable.media_play_btn, icon(R.id.btn_play_pause));
        screen.findViewById(R.id.btn_next).performClick();
        SessionHost.idle();
        assertEquals(1, MusicLibrary.getCurrentIndex());
        screen.findViewById(R.id.btn_prev).performClick();
        SessionHost.idle();
        assertEquals(0, MusicLibrary.getCurrentIndex());
    }

    @Test
    public void popupsSetRepeatArtVolumeAndMyAlbum() {
        Song song = SessionHost.play(controller, songs, 0);
        open();

        PlayTypePopupActivity playType = popup(R.id.btn_repeat, PlayTypePopupActivity.class, 6700);
        ListView types = playType.findViewById(R.id.playtype_list);
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
        assertEquals(6701, shadowOf(playType).getResultCode());
        answer(playType);
        assertEquals(3, PrefsHelper.getInt2(app, "PLAY_REPEAT_TYPE", 0));
        assertEquals(R.drawable.play_random_btn, icon(R.id.btn_repeat));

        AlbumTypePopupActivity albumType = popup(R.id.btn_album, AlbumTypePopupActivity.class, 6400);
        ListView shapes = albumType.findViewById(R.id.album_list);
        shapes.performItemClick(shapes.getAdapter().getView(0, null, shapes), 0, 0);
        answer(albumType);
        assertEquals(0, PrefsHelper.getInt2(app, "ALBUM_DISPLAY_TYPE", 2));
        assertEquals(R.drawable.fs_type_rectangle_btn, icon(R.id.btn_album));

        VolumnPopupActivity volume = popup(R.id.btn_volumn, VolumnPopupActivity.class, -1);
        ((SeekBar) volume.findViewById(R.id.seekBar_volumn)).setProgress(4);
        assertEquals(4, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        new MusicRepository().insertWordbook(1, "즐겨 듣는 노래");
        MyAlbumListActivity albums = popup(R.id.btn_myalbum, MyAlbumListActivity.class, 6500);
        assertEquals(2, albums.getIntent().getIntExtra("mode", 0));
        ListView list = albums.findViewById(R.id.myalbum_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        answer(albums);
        assertEquals(1, new MusicRepository().countBookmarksOfItem(song.getItemId()));
        assertEquals(R.drawable.myalbum_btn_checked, icon(R.id.btn_myalbum));
    }

    @Test
    public void lyricsAreCleanedUpAndMissingLyricsHideTheToggle() throws Exception {
        Song song = songs.get(0);
        new MusicRepository().fillSong(song);
        byte[] slice = new byte[song.getLength()];
        try (RandomAccessFile data = new RandomAccessFile(AppGlobals.obbDir + "/main.5.com.fentalor.seniormusic1100j330.obb", "r")) {
            data.seek(song.getStartOffset());
            data.readFully(slice);
        }
        File cache = new File(app.getCacheDir(), "music/playmusic.mp3");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new NativeCall().encryptString(slice, (int) (song.getStartOffset() % 1024)));
        MP3File mp3 = (MP3File) AudioFileIO.read(cache);
        mp3.getID3v2Tag().setField(FieldKey.LYRICS, "  A\r\r\rB \r\nC\n\n\n\nD \rE\r\n\r\n\r\n\r\nF  ");
        mp3.commit();
        open();
        assertEquals("A\r\nB\r\nC\n\nD\r\nE\r\n\r\nF", text(R.id.lyric_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_lyrics).getVisibility());

        mp3 = (MP3File) AudioFileIO.read(cache);
        mp3.getID3v2Tag().setField(FieldKey.LYRICS, " \r\n ");
        mp3.commit();
        open();
        assertEquals("", text(R.id.lyric_text));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_lyrics).getVisibility());
        screen.findViewById(R.id.album_image).performClick();
        assertTrue(screen.findViewById(R.id.layout_lyric).getVisibility() != View.VISIBLE);
    }
}
