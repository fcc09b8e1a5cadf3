/*
 * Plays tracks whose bytes sit as ranges inside larger files, one track at a time through a single
 * MediaPlayer. setMetadata passes a track to updateTrack, which either resumes the current player
 * or releases it, builds a new one, records the id in currentMediaId, reports CONNECTING and calls
 * prepareTrack. prepareTrack copies the track's range on a background thread, chunk by chunk
 * through NativeCall.encryptString, into one shared cache file. Back on the main thread it points
 * the player at that file and starts playback once the player is prepared. The copy loop rereads
 * currentMediaId after each full chunk, so a newer track makes an older copy give up. Every
 * assignment to playbackState happens in updatePlaybackState, which adds a position and the
 * allowed actions before calling the callback.
 */
package com.fentalor.session1100j330;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.fentalor.database.MusicRepository;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class LocalPlayback extends Playback {
    /**
     * Null until createMediaPlayerIfNeeded runs, and null again after releaseMediaPlayer; the
     * public methods check for null before touching it.
     */
    private MediaPlayer mediaPlayer;
    private PlaybackCallback callback;
    private MediaMetadataCompat currentMetadata;
    /**
     * Id of the track being prepared. The background copy compares against it after each full
     * chunk, so changing it in updateTrack stops an older copy.
     */
    private String currentMediaId;
    /**
     * Last state passed to updatePlaybackState; getAvailableActions derives the action mask from
     * it, and seekTo republishes it.
     */
    private int playbackState;
    /**
     * Set when STOPPED is reported and consumed by updateTrack, which then reloads even an
     * unchanged id.
     */
    private boolean wasStopped;

    /**
     * -1 means no pending seek. A seek made while not playing is stored here and reported as the
     * position until a PLAYING state clears it.
     */
    private int pendingSeekPosition = -1;
    private final Context appContext;

    public LocalPlayback(Context context, PlaybackCallback playbackCallback) {
        super(context);
        appContext = context.getApplicationContext();
        this.callback = playbackCallback;
    }

    /**
     * Does nothing unless mediaId is still the current id. doInBackground writes the cache file
     * and returns "success" or "failure"; onPostExecute runs on the main thread and only acts on
     * "success".
     */
    private synchronized void prepareTrack(final String mediaId) {
        if (mediaId.equals(currentMediaId)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {

                    // The track is the byte range [offset, offset + length) of one larger file;
                    // MusicLibrary returns 0 for both when the id is unknown.
                    long offset = MusicLibrary.getStartOffset(mediaId);
                    int length = MusicLibrary.getLength(mediaId);

                    String result = "success";

                    try {
                        // 지정된 음악 데이터를 캐시 파일로 변환
                        String tempCacheDirectoryPath = appContext.getCacheDir() + File.separator + "music";

                        String tempPath = tempCacheDirectoryPath + File.separator + "playmusic.mp3";

                        // If the directory can't be made, opening the output stream throws and the
                        // catch turns that into "failure".
                        if (!new File(tempCacheDirectoryPath).exists()) {

                            new File(tempCacheDirectoryPath).mkdirs();

                        }

                        String musicPath = "";

                        String genre = MusicLibrary.getGenre(mediaId);

                        // Source types 1 and 2 each have their own file. Any other type, including
                        // the 0 returned for unknown ids, picks a file by genre. A genre matching
                        // none of the three branches leaves no file to open, so the input stream
                        // throws and the task fails.
                        switch (MusicLibrary.getSourceType(mediaId)) {
                            case 1:
                                musicPath = AppGlobals.obbDir + "/inapp1_data.dsf";
                                break;
                            case 2:
                                musicPath = AppGlobals.obbDir + "/inapp2_data.dsf";
                                break;
                            default:

                                if (genre.equals("trot")) {
                                    musicPath = AppGlobals.obbDir + "/main.5.com.fentalor.seniormusic1100j330.obb";
                                } else if (genre.equals("70~80")) {
                                    musicPath = AppGlobals.obbDir + "/mangotsenior_music_1100_j330_7080.dsf";
                                } else if (genre.equals("medley")) {
                                    musicPath = AppGlobals.obbDir + "/mangotsenior_music_1100_j330_medley.dsf";
                                }

                                break;
                        }

                        // 데이터 입,출력 객체 생성
                        FileInputStream fis = new FileInputStream(new File(musicPath));
                        FileOutputStream fos = new FileOutputStream(tempPath);

                        // 입출력 채널 생성
                        FileChannel inFc = fis.getChannel();
                        FileChannel outFc = fos.getChannel();

                        // 버퍼 생성
                        ByteBuffer buffer = ByteBuffer.allocate(524288);

                        // end is exclusive. Example: offset 1,000,000 and length 1,200,000 give
                        // end 2,200,000. Two full chunks move offset to 2,048,576, and the
                        // remaining 151,424 bytes go through the else branch.
                        long end = offset + length;

                        // 버퍼를 이용해 스트림에서 읽고 처리
                        while (offset < end) {
                            if ((offset + buffer.capacity()) <= end) { // 읽어들일 데이터의 길이가 버퍼 용량과 같거나 큰 경우
                                // A positional read leaves the channel's own position unchanged,
                                // so offset alone tracks progress.
                                int size = inFc.read(buffer, offset); // 입력 스트림에서 데이터를 읽은 길이를 얻음

                                // The second argument is the chunk's absolute file position modulo
                                // 1024. Because 524288 is a multiple of 1024, reads that fill the
                                // buffer keep that value fixed: a start at 1,000,000 gives 576 for
                                // every chunk.
                                byte[] dataEncrypted = (new NativeCall()).encryptString(buffer.array(), (int) (offset % 1024));

                                outFc.write(ByteBuffer.wrap(dataEncrypted)); // 출력 스트림으로 dataEncrypted(바이트 배열)을 씀

                                // 버퍼 비움
                                buffer.clear();

                                // offset advances by the bytes actually read, not by the buffer
                                // size.
                                offset += size;

                                // 재생하는 음악이 변경되었나?
                                if (!mediaId.equals(currentMediaId)) {
                                    result = "failure";
                                    break;
                                }
                            } else { // 읽어들일 데이터의 길이가 버퍼 용량보다 작은 경우
                                // 데이터를 읽을 임시 버퍼 생성
                                ByteBuffer tempBuffer = ByteBuffer.allocate((int) (end - offset));
                                // The tail buffer is sized exactly end - offset, so the output
                                // holds no bytes past the track's range.
                                int size = inFc.read(tempBuffer, offset); // 입력 스트림에서 데이터를 읽은 길이를 얻음

                                byte[] dataEncrypted = (new NativeCall()).encryptString(tempBuffer.array(), (int) (offset % 1024));

                                outFc.write(ByteBuffer.wrap(dataEncrypted)); // 출력 스트림으로 dataEncrypted(바이트 배열)을 씀

                                // 임시 버펴 비움
                                tempBuffer.clear();

                                offset += size;
                                // The tail is always the last chunk, so the loop ends here without
                                // a further track-change check.
                                break;
                            }

                        }

                        // 채널 제거
                        outFc.close();
                        inFc.close();

                        // 출력 스트림 닫음
                        fos.close();

                        // 입력 스트림 닫음
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The cache file holds no whole copy of this track, so the player gets none.
                        result = "failure";
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Only a finished copy reaches the player; on "failure" nothing further is
                    // reported and the state stays CONNECTING.
                    if (result.equals("success")) {
                        // Reported with position 0 while the player is prepared.
                        updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);

                        // 재생 횟수 증가
                        MusicRepository dbRep = new MusicRepository();

                        // The play count rises once per successful copy, before the player is
                        // prepared.
                        dbRep.incrementPlayCount(currentMediaId);

                        try {
                            // Rebuilt from the same parts as tempPath in doInBackground, so it
                            // names the file just written.
                            mediaPlayer.setDataSource(appContext.getCacheDir() + File.separator + "music" + File.separator + "playmusic.mp3");

                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {

                                    // Playback.play requests audio focus and registers the noisy
                                    // receiver before onPlay starts the player and reports
                                    // PLAYING.
                                    play();

                                }
                            });

                            // 준비 함.
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            // A failure here is only logged, and the state stays BUFFERING.
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Position is 0 while connecting or buffering, otherwise the pending seek if there is one,
     * otherwise the player's current position, or 0 with no player. The state is stamped with
     * speed 1.0 and elapsedRealtime.
     */
    private void updatePlaybackState(int state) {
        playbackState = state;

        if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
            // Lets the next setMetadata reload the track even when its id has not changed.
            wasStopped = true;
        }
        long position = 0;

        if (playbackState == PlaybackStateCompat.STATE_CONNECTING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
            position = 0;
        } else if (pendingSeekPosition >= 0) {
            position = pendingSeekPosition;

            // pending seek is cleared only when we reach the playing state
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                pendingSeekPosition = -1;
            }
        } else if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }

        PlaybackStateCompat.Builder psCompat = new PlaybackStateCompat.Builder();

        psCompat.setActions(getAvailableActions());
        // With speed 1.0 and this timestamp, a reader of the state can extrapolate the position
        // while playing.
        psCompat.setState(playbackState, position, 1.0f, SystemClock.elapsedRealtime());

        callback.onPlaybackStateChanged(psCompat.build());
    }

    /**
     * Null metadata or a null description leaves everything unchanged.
     */
    private void updateTrack(MediaMetadataCompat metadata) {
        if (metadata == null || metadata.getDescription() == null) {
            return;
        }

        boolean shouldChange = true;

        // With no current id, as on first use, the track is always loaded.
        if (currentMediaId != null) {
            shouldChange = !metadata.getDescription().getMediaId().equals(currentMediaId);
        }

        // After a stop the track is always loaded again, even if it is the same one
        if (wasStopped) {
            shouldChange = true;
            wasStopped = false;
        }

        // An unchanged, unstopped track only resumes: play() is called when it isn't already
        // playing, and the cache file is not rebuilt.
        if (!shouldChange) {
            if (!isPlaying()) {
                play();
            }

            return;
        }

        // The release must come first: createMediaPlayerIfNeeded only builds a player when the
        // field is null, so this order yields a fresh player for the new track.
        releaseMediaPlayer();
        createMediaPlayerIfNeeded();

        // Set before prepareTrack, which proceeds only when its argument equals this field.
        currentMediaId = metadata.getDescription().getMediaId();

        updatePlaybackState(PlaybackStateCompat.STATE_CONNECTING);

        prepareTrack(currentMediaId);
    }

    private void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running while the player plays.
            mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    int duration = mp.getDuration();

                    // Durations of 0 or at least 9000001 ms end in STOPPED instead of advancing;
                    // for example, 180000 ms calls onTrackComplete.
                    if (duration == 0 || duration >= 9000001) {
                        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                    } else {
                        callback.onTrackComplete();
                    }
                }
            });
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // Nulling the field after release lets the later null checks see that no player
            // exists.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private long getAvailableActions() {
        // These four actions are offered in every state; the switch adds the rest.
        long actions =
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        // Every other state, including buffering and connecting, gets the full set.
        switch (playbackState) {
            // Stopped offers PLAY and PAUSE but not STOP.
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                // Playing example: the mask is the base four plus SEEK_TO, PAUSE and STOP, with no
                // PLAY.
                actions |= PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
        }

        return actions;
    }

    // region Override function

    @Override
    public MediaMetadataCompat getCurrentMetadata() {
        // Null until setMetadata receives non-null metadata.
        return currentMetadata;
    }

    @Override
    public void setVolume(float volume) {
        // Playback calls this with 0.2 on a duckable focus loss and 1.0 on regaining focus;
        // without a player the call does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public boolean isPlaying() {
        // False whenever no player exists.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void setMetadata(MediaMetadataCompat metadata) {
        // Null leaves both the stored metadata and the player unchanged.
        if (metadata == null) {
            return;
        }

        currentMetadata = metadata;

        // currentMetadata is already updated when updateTrack runs, and any exception from it is
        // only logged.
        try {
            updateTrack(metadata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPlay() {
        // Reached through Playback.play after focus is granted; without a player, or while already
        // playing, nothing is reported.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();

            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    protected void onPause() {
        // Reports PAUSED only when the player was actually playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        // The state is reported before the release, so updatePlaybackState can still read the
        // player's position.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);

        releaseMediaPlayer();
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                // Remembered only when not playing, so a paused or stopped state reports the
                // target until playback resumes.
                pendingSeekPosition = (int) position;
            }

            mediaPlayer.seekTo((int) position);

            // Republishes the unchanged state with the new position.
            updatePlaybackState(playbackState);
        }
    }

    // endregion
}
