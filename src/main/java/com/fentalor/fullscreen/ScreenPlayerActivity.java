/*
 * Runs the full-screen player screen: it shows the current song's art, title, artist, duration,
 * favourite mark and lyrics, and sends play, pause and skip commands to MusicService through a
 * media controller. Track data comes from MusicLibrary.getCurrentItem() and flows through
 * refreshPlayer; art is read as a byte range from a data file, and lyrics from the ID3 tag of a
 * cached MP3. PlaybackCallback reacts to session metadata and state changes by refreshing the
 * view, starting or stopping the art rotation and reloading lyrics. Popup screens return choices
 * through onActivityResult, which saves them with PrefsHelper. onCreate must find the base
 * activity ready and build the views before the media client starts.
 */
package com.fentalor.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.activity1100j330.MyAlbumListActivity;
import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.activity1100j330.popup.AlbumTypePopupActivity;
import com.fentalor.activity1100j330.popup.PlayTypePopupActivity;
import com.fentalor.activity1100j330.popup.VolumnPopupActivity;
import com.fentalor.database.MusicRepository;
import com.fentalor.layout.LayoutScaler;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MediaServiceClient;
import com.fentalor.session1100j330.MusicLibrary;
import com.fentalor.session1100j330.MusicService;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class ScreenPlayerActivity extends RootActivity implements View.OnClickListener, PlaybackTimeListener {

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only by the same
     * instance.
     */
    public static ScreenPlayerActivity instance = null;
    /**
     * Creation time in milliseconds, used with instance so that destroying an older screen does
     * not clear the handle to a newer one.
     */
    public long lastStartTime = 0;
    private ImageView albumImage = null;
    private ImageView backgroundImage = null;
    private TextView titleText = null;
    private TextView singerText = null;
    private MediaSeekBar seekBar = null;
    private TextView playingTimeText = null;
    private TextView endTimeText = null;
    private ImageButton playPauseButton = null;
    private ImageButton repeatButton = null;
    private ImageButton lyricsButton = null;
    private ImageButton albumButton = null;
    private ImageButton myAlbumButton = null;
    /**
     * Media id whose art and text are on screen; an empty string forces the next refresh to reload
     * them.
     */
    private String currentTrackId = "";
    private Animation rotateAnimation = null;
    private TextView lyricText = null;
    private LinearLayout albumImageLayout = null;
    private LinearLayout lyricLayout = null;
    private ScrollView lyricScroll = null;
    private LinearLayout loadingLayout = null;
    /**
     * True only while the last reported session state was STATE_PLAYING; it picks pause or play in
     * onClick and drives the art rotation.
     */
    private boolean playing;
    private ServiceClient mediaClient;

    /**
     * Shows the checked favourite icon when the repository counts at least one bookmark for this
     * item id, and the plain icon otherwise.
     */
    private void updateFavoriteState(int musicId) {
        MusicRepository repository = new MusicRepository();
        if (repository.countBookmarksOfItem(musicId) > 0)
            myAlbumButton.setImageResource(R.drawable.myalbum_btn_checked);
        else
            myAlbumButton.setImageResource(R.drawable.myalbum_btn);
    }

    /**
     * Maps repeat types 0 to 3 to their icons; any other value leaves the current icon unchanged.
     */
    private void updateRepeatButton(int repeatType) {
        switch (repeatType) {
            case 0:
                repeatButton.setImageResource(R.drawable.play_repeat_btn);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.play_sequence_btn);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.play_repeat_one_btn);
                break;
            case 3:
                repeatButton.setImageResource(R.drawable.play_random_btn);
                break;
        }
    }

    /**
     * Finds views and wires click handlers, then fills the screen. The calls at the end depend on
     * this order: refreshPlayer uses the buttons, seek bar, text views and rotateAnimation found
     * above it, and loadLyrics uses the lyric views.
     */
    private void initViews() {
        ImageButton closeButton = (ImageButton) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        albumImageLayout = (LinearLayout) findViewById(R.id.layout_album_image);
        lyricLayout = (LinearLayout) findViewById(R.id.layout_lyric);
        lyricScroll = (ScrollView) findViewById(R.id.scroll_lyric);
        lyricText = (TextView) findViewById(R.id.lyric_text);

        albumImage = (ImageView) findViewById(R.id.album_image);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        albumImage.setOnClickListener(this);
        lyricText.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.music_title);
        singerText = (TextView) findViewById(R.id.singer);

        repeatButton = (ImageButton) findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);

        titleText.setSelected(true);
        singerText.setSelected(true);

        albumButton = (ImageButton) findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);

        lyricsButton = (ImageButton) findViewById(R.id.btn_lyrics);
        lyricsButton.setOnClickListener(this);

        myAlbumButton = (ImageButton) findViewById(R.id.btn_myalbum);
        myAlbumButton.setOnClickListener(this);

        ImageButton volumnButton = (ImageButton) findViewById(R.id.btn_volumn);
        volumnButton.setOnClickListener(this);

        seekBar = (MediaSeekBar) findViewById(R.id.seekBar_music);

        playingTimeText = (TextView) findViewById(R.id.playing_time);
        endTimeText = (TextView) findViewById(R.id.end_time);

        LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layout_group);
        new ViewGroupScaler(layoutGroup, this, this);

        // Loaded before refreshPlayer, because type 2 of updateAlbumDisplay attaches this
        // animation.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

        refreshPlayer();
        playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);
        ImageView prevButton = (ImageView) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        ImageView nextButton = (ImageView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // When no saved value exists, the repeat icon starts at type 0.
        updateRepeatButton(PrefsHelper.getInt(this, "PLAY_REPEAT_TYPE", 0));

        // Runs after the listeners above are set, and disableLyricView inside it removes the art
        // and lyric click listeners again until lyrics are found.
        loadLyrics();

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    }

    /**
     * Reloads art, title and artist only when the media id changes, while the favourite mark and
     * display shape are refreshed on every call.
     */
    private void updateNowPlaying() {
        Song currentItem = MusicLibrary.getCurrentItem();
        // A null current item leaves the shown art and text unchanged.
        if (currentItem != null && !currentItem.getMediaId().equals(currentTrackId)) {
            currentTrackId = currentItem.getMediaId();

            // The art is a byte range at this offset and length inside a data file.
            // getSourceType picks the file, and 0 or an unknown type keeps the default.
            long offset = currentItem.getJacket600Offset();
            int jacketSize = currentItem.getJacket600Size();
            try {
                byte[] buff = new byte[jacketSize];
                String filePath = AppGlobals.obbDir + "/mangtotsenior_1100_j330_jacket600.dsf";
                switch (currentItem.getSourceType()) {
                    case 0:
                        break;
                    case 1:
                        filePath = AppGlobals.obbDir + "/inapp1_data.dsf";
                        break;
                    case 2:
                        filePath = AppGlobals.obbDir + "/inapp2_data.dsf";
                        break;
                }
                RandomAccessFile raf = new RandomAccessFile(filePath, "r");
                raf.seek(offset);
                raf.read(buff, 0, jacketSize);
                raf.close();

                // The key passed with the bytes is the offset modulo 1024; for example an offset
                // of 5000 gives 904. The result is then decoded as a bitmap.
                buff = new NativeCall().encryptString(buff, (int) (offset % 1024));
                Bitmap album = BitmapFactory.decodeByteArray(buff, 0, jacketSize);
                albumImage.setImageBitmap(album);
                backgroundImage.setImageBitmap(album);
                // ImageView.setAlpha(int) takes 0 to 255, so 50 keeps the background copy faint
                // behind the controls.
                backgroundImage.setAlpha(50);
            } catch (Exception e) {
                e.printStackTrace();
                // No art for this track: the last one's is not kept, and the next refresh tries again.
                albumImage.setImageBitmap(null);
                backgroundImage.setImageBitmap(null);
                currentTrackId = "";
            }

            if (currentItem.getTitle().equals("")) {
                titleText.setText("");
            } else {
                titleText.setText(currentItem.getTitle());
            }
            if (currentItem.getArtist().equals("")) {
                singerText.setText("");
            } else {
                singerText.setText(currentItem.getArtist());
            }
        }
        // Runs even when the track is unchanged, so a bookmark made elsewhere shows after any
        // refresh.
        if (currentItem != null) {
            updateFavoriteState(currentItem.getItemId());
        }
        updateAlbumDisplay();
    }

    /**
     * Sets the seek bar maximum in milliseconds from a duration stored in seconds; 215 seconds
     * gives a maximum of 215000 and an end time of "03:35".
     */
    private void updateDuration() {
        Song currentItem = MusicLibrary.getCurrentItem();
        if (currentItem != null) {
            int duration = currentItem.getDuration() * 1000;
            seekBar.setMax(duration);
            endTimeText.setText(DateUtils.formatElapsedTime(duration / 1000));
        }
    }

    /**
     * Reads lyrics from the cached MP3's tag and normalises line breaks. The lyric view is
     * disabled first and enabled only when non-empty text is found, so a track without lyrics
     * never keeps the previous track's toggle. Any exception while reading or parsing lands in the
     * catch, which blanks the text.
     */
    private void loadLyrics() {
        disableLyricView();

        File f = new File(getCacheDir() + File.separator + "music" + File.separator + "playmusic.mp3");
        try {
            MP3File mp3file = (MP3File) AudioFileIO.read(f);
            Tag tag = mp3file.getTag();
            if (tag != null) {
                String szLyric = "";

                // Latin-1 encoded lyrics are actually EUC-KR bytes
                if (mp3file.getID3v2Tag().getFirstField("USLT").getEncoding().toString().equals("ISO-8859-1")
                        || mp3file.getID3v2TagAsv24().getFirstField("USLT").getEncoding().toString().equals("ISO-8859-1")) {
                    szLyric = new String(tag.getFirst(FieldKey.LYRICS).getBytes("ISO-8859-1"), "EUC-KR");
                } else {
                    szLyric = tag.getFirst(FieldKey.LYRICS);
                }
                // Trimming first means text made only of whitespace counts as no lyrics.
                szLyric = szLyric.trim();
                if (szLyric != null && !szLyric.isEmpty()) {
                    // Collapses every run of carriage returns to one; "a\r\r\rb" becomes "a\rb".
                    while (szLyric.contains("\r\r")) {
                        szLyric = szLyric.replaceAll("\r\r", "\r");
                    }
                    // Each remaining carriage return becomes a CRLF pair, so a line already ending
                    // in CRLF briefly carries "\r\n\n".
                    szLyric = szLyric.replaceAll("\r", "\r\n");
                    // repeat the clean-up until no rule applies anymore
                    while (true) {
                        // Each pass applies only the first rule that matches, and every rule
                        // shortens the text, so the loop ends. Example: "a \r\nb" after the step
                        // above is "a \r\n\nb"; the first rule gives "a \r\nb", then the space
                        // rule gives "a\r\nb".
                        if (szLyric.contains("\r\n\n")) {
                            szLyric = szLyric.replaceAll("\r\n\n", "\r\n");
                        } else if (szLyric.contains("\r\n\r\n\r\n")) {
                            szLyric = szLyric.replaceAll("\r\n\r\n\r\n", "\r\n\r\n");
                        } else if (szLyric.contains("\n\n\n")) {
                            szLyric = szLyric.replaceAll("\n\n\n", "\n\n");
                        } else if (szLyric.contains(" \n")) {
                            szLyric = szLyric.replaceAll(" \n", "\n");
                        } else if (szLyric.contains(" \r")) {
                            szLyric = szLyric.replaceAll(" \r", "\r");
                        } else {
                            break;
                        }
                    }
                    lyricText.setText(szLyric);
                    enableLyricView();
                } else {
                    lyricText.setText("");
                }
                // Resets the scroll to the top whenever a tag was read, so new lyrics are not
                // shown from the old position.
                lyricScroll.scrollTo(0, 0);
            }
        } catch (Exception e) {
            lyricText.setText("");
            e.printStackTrace();
        }
    }

    /**
     * Applies the saved art style: 0 is a rounded-rectangle background, 1 an oval, and 2 an oval
     * that rotates while playing. Each style clips the image to its background outline and sizes
     * it as a square.
     */
    private void updateAlbumDisplay() {
        int displayType = PrefsHelper.getInt(this, "ALBUM_DISPLAY_TYPE", 2);
        if (displayType < 0 || displayType > 2) {
            PrefsHelper.putInt(this, "ALBUM_DISPLAY_TYPE", 2);
            displayType = 0;
        }
        switch (displayType) {
            case 0: {
                albumButton.setImageResource(R.drawable.fs_type_rectangle_btn);
                int s = AppGlobals.screenWidth;
                if (AppGlobals.screenWidth > AppGlobals.screenHeight) {
                    s = AppGlobals.screenHeight;
                }
                // The compound assignment multiplies by roughly five sixths and truncates to int,
                // so the shorter side of a 720x1280 screen gives about 600.
                s *= 0.8333333F;
                // Falls back to 600 when the screen size globals are zero or negative.
                if (s < 1) s = 600;
                LinearLayout.LayoutParams params = LayoutScaler.createLayoutParams(s, s);
                params.gravity = Gravity.CENTER;
                albumImage.setLayoutParams(params);
                GradientDrawable bgShape = (GradientDrawable) getDrawable(R.drawable.background_round_ex);
                albumImage.setBackground(bgShape);
                albumImage.setClipToOutline(true);
                // Clears any rotation left from type 2.
                albumImage.setAnimation(null);
            }
            break;
            case 1: {
                albumButton.setImageResource(R.drawable.fs_type_circle_btn);
                int s = AppGlobals.screenWidth;
                if (AppGlobals.screenWidth > AppGlobals.screenHeight) {
                    s = AppGlobals.screenHeight;
                }
                s *= 0.8333333F;
                if (s < 1) s = 600;
                LinearLayout.LayoutParams params = LayoutScaler.createLayoutParams(s, s);
                params.gravity = Gravity.CENTER;
                albumImage.setLayoutParams(params);
                ShapeDrawable bgShape = new ShapeDrawable(new OvalShape());
                albumImage.setBackground(bgShape);
                albumImage.setClipToOutline(true);
                albumImage.setAnimation(null);
            }
            break;
            case 2: {
                albumButton.setImageResource(R.drawable.fs_type_rotate_btn);
                int s = AppGlobals.screenWidth;
                if (AppGlobals.screenWidth > AppGlobals.screenHeight) {
                    s = AppGlobals.screenHeight;
                }
                s *= 0.8333333F;
                if (s < 1) s = 600;
                LinearLayout.LayoutParams params = LayoutScaler.createLayoutParams(s, s);
                params.gravity = Gravity.CENTER;
                albumImage.setLayoutParams(params);
                ShapeDrawable bgShape = new ShapeDrawable(new OvalShape());
                albumImage.setBackground(bgShape);
                albumImage.setClipToOutline(true);
                // Called again on every play or pause change, so the rotation starts and stops
                // with playback.
                if (playing) albumImage.setAnimation(rotateAnimation);
                else albumImage.clearAnimation();
            }
            break;
        }
    }

    /**
     * Shows the art instead of the lyrics, hides the lyrics button and removes the tap-to-toggle
     * listeners.
     */
    private void disableLyricView() {
        lyricLayout.setVisibility(View.GONE);
        albumImageLayout.setVisibility(View.VISIBLE);
        lyricsButton.setVisibility(View.GONE);
        albumImage.setOnClickListener(null);
        lyricText.setOnClickListener(null);
    }

    /**
     * Restores the toggle listeners and shows the lyrics button, but leaves the art visible until
     * the user switches.
     */
    private void enableLyricView() {
        albumImage.setOnClickListener(this);
        lyricText.setOnClickListener(this);
        lyricsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatePlayingTime(int pos) {
        // Shows the position in whole seconds; 65432 ms displays as "01:05".
        playingTimeText.setText(DateUtils.formatElapsedTime(pos / 1000));
    }

    /**
     * Art and text first, then duration; both read the library's current item.
     */
    public void refreshPlayer() {
        updateNowPlaying();
        updateDuration();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code matches one popup launched in onClick, and only its success result
        // code is handled. Other result codes, such as a cancelled popup, change nothing.
        switch (requestCode) {
            case 6400:
                switch (resultCode) {
                    case 6401:
                        int type = data.getIntExtra("result", 0);
                        // Saves and redraws only when the chosen style differs from the stored
                        // one.
                        if (PrefsHelper.getInt(this, "ALBUM_DISPLAY_TYPE", 2) != type) {
                            PrefsHelper.putInt(this, "ALBUM_DISPLAY_TYPE", type);
                            updateAlbumDisplay();
                        }
                        break;
                }
                break;
            case 6500:
                switch (resultCode) {
                    case 6501:
                        int musicId = data.getIntExtra("result", -1);
                        // When the list asks for the favourites view, the main screen shows it and
                        // this screen closes.
                        if (data.getBooleanExtra("myalbum", false)) {
                            PlayerMainActivity.instance.showMyAlbum();
                            ScreenPlayerActivity.this.finish();
                        } else {
                            // Refreshes the favourite mark only if the returned item is still the
                            // one playing.
                            if (MusicLibrary.getCurrentItem().getItemId() == musicId) {
                                updateFavoriteState(musicId);
                            }
                        }
                        break;
                }
                break;
            case 6700:
                switch (resultCode) {
                    case 6701:
                        // A missing result falls back to 1, and the icon and preference change
                        // only when it differs from the stored type.
                        int playRepeatType = data.getIntExtra("result", 1);
                        if (PrefsHelper.getInt(this, "PLAY_REPEAT_TYPE", 0) != playRepeatType) {
                            updateRepeatButton(playRepeatType);
                            PrefsHelper.putInt(this, "PLAY_REPEAT_TYPE", playRepeatType);
                        }
                        break;
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Popup buttons open their screens with a request code and no transition animation; the
        // transport buttons go straight to the media controller.
        switch (view.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.album_image:
                // Tapping the art shows the lyrics and tapping the lyrics shows the art; both
                // listeners exist only while lyrics are loaded.
                albumImageLayout.setVisibility(View.GONE);
                lyricLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.lyric_text:
                albumImageLayout.setVisibility(View.VISIBLE);
                lyricLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_repeat:
                startActivityForResult(new Intent(this, PlayTypePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 6700);
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_album:
                startActivityForResult(new Intent(this, AlbumTypePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 6400);
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_lyrics:
                if (albumImageLayout.getVisibility() == View.VISIBLE) {
                    albumImageLayout.setVisibility(View.GONE);
                    lyricLayout.setVisibility(View.VISIBLE);
                } else {
                    albumImageLayout.setVisibility(View.VISIBLE);
                    lyricLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_myalbum:
                // Mode 2 is passed to the favourites list; the result returns under request code
                // 6500.
                startActivityForResult(new Intent(this, MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("mode", 2), 6500);
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_volumn:
                // The volume popup is started without a request code, so it returns nothing here.
                startActivity(new Intent(this, VolumnPopupActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_prev:
                mediaClient.getTransportControls().skipToPrevious();
                break;
            case R.id.btn_play_pause:
                // Uses the last reported state, so a tap sends pause only while the session
                // reports STATE_PLAYING.
                if (playing) mediaClient.getTransportControls().pause();
                else mediaClient.getTransportControls().play();
                break;
            case R.id.btn_next:
                mediaClient.getTransportControls().skipToNext();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base activity is not ready, nothing is built and onDestroy sees a null
        // mediaClient.
        if (super.isReady()) {
            setContentView(R.layout.activity_screenplayer);
            initViews();

            instance = this;
            lastStartTime = System.currentTimeMillis();

            // The callback is registered before start, so no session update arriving after the
            // connection is missed.
            mediaClient = new ServiceClient(this);
            mediaClient.registerCallback(new PlaybackCallback());
            mediaClient.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if it still points to the screen created at this start
        // time.
        if (instance != null && instance.lastStartTime == lastStartTime)
            instance = null;
        // The seek bar lets go of the controller before the client stops. Neither is made when the
        // base activity was not ready.
        if (mediaClient != null) {
            seekBar.disconnectController();
            mediaClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the exit transition so the screen closes without animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Turns media session events into screen updates.
     */
    private class PlaybackCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata != null) {
                // Null metadata is ignored; otherwise art, text and duration are reloaded for the
                // current item.
                refreshPlayer();
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            boolean prevPlaying = playing;
            // A null state counts as not playing, but leaves the buttons and art untouched.
            playing = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (state != null) {
                int playState = state.getState();

                if (playing) {
                    playPauseButton.setImageResource(R.drawable.media_pause_btn);
                } else {
                    playPauseButton.setImageResource(R.drawable.media_play_btn);
                }
                // A change between playing and not playing restarts or stops the rotation;
                // becoming playing also hides the loading overlay.
                if (prevPlaying != playing) {
                    updateAlbumDisplay();
                    switch (playState) {
                        case PlaybackStateCompat.STATE_PLAYING:
                            loadingLayout.setVisibility(View.GONE);
                            break;
                    }
                } else if (playState == PlaybackStateCompat.STATE_BUFFERING) {
                    // Buffering with no change in playing reloads the lyrics, since the cached MP3
                    // may now belong to a new track. For example, going from paused to buffering
                    // takes this path.
                    loadLyrics();
                }
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            // Passes straight to the base callback with no extra handling.
            super.onQueueChanged(queue);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }
    }

    /**
     * Connects to MusicService and fills its queue once the media browser returns items.
     */
    private class ServiceClient extends MediaServiceClient {
        private ServiceClient(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            // Hands the controller to the seek bar together with this activity, which implements
            // PlaybackTimeListener.
            seekBar.setMediaController(mediaController, ScreenPlayerActivity.this);
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            // Adds every returned item's description to the session queue in order, then asks the
            // session to prepare playback.
            MediaControllerCompat mediaController = getMediaController();
            for (MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }
            // Prepare is sent even when the children list is empty.
            mediaController.getTransportControls().prepare();
        }
    }

}
