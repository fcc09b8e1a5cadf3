/*
 * Runs music playback as a media browser service: it offers one flat list of media items to
 * browsing clients, owns a MediaSessionCompat whose MediaCallback turns transport commands into
 * calls on a LocalPlayback, and keeps the service's started and foreground state in step with
 * playback. Song choice comes from MusicLibrary's play list and current index, while MediaCallback
 * keeps the session queue of items already prepared; playAt queues a song if needed and then plays
 * it by media id. Playback reports back through PlaybackListener, which publishes each state to
 * the session, updates the notification, and on track completion asks MediaCallback for the next
 * index according to the PLAY_REPEAT_TYPE preference.
 */
package com.fentalor.session1100j330;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.fentalor.database.MusicRepository;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicService extends MediaBrowserServiceCompat {

    private static final String LOG_TAG = MusicService.class.getSimpleName();

    private MediaSessionCompat mediaSession;
    private MediaCallback mediaCallback;
    private NotificationHelper notificationHelper;
    private Playback playback;
    /**
     * Set when the first PLAYING state starts the service and cleared on STOPPED, so the start
     * intent is sent only once per playing run.
     */
    private boolean isForeground;


    public MusicService() {
    }

    /**
     * Every client gets the same root whatever its package or uid, with null extras.
     */
    @Override
    public BrowserRoot onGetRoot(
            @NonNull String clientPackageName,
            int clientUid,
            Bundle rootHints) {
        return new BrowserRoot(MusicLibrary.getRootId(), null);
    }

    @Override
    public void onLoadChildren(
            @NonNull final String parentMediaId,
            @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result
    ) {
        // The parent id is ignored: any node asked for gets the full item list from MusicLibrary,
        // sent at once, so the tree is one level deep.
        result.sendResult(MusicLibrary.getAllMediaItems());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaCallback = new MediaCallback();
        mediaSession.setCallback(mediaCallback);
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Publishing the token is what lets browser clients connect to this session, so it needs
        // the session created just above.
        setSessionToken(mediaSession.getSessionToken());

        notificationHelper = new NotificationHelper(this);
        // The listener writes to mediaSession and reads notificationHelper, so both exist before
        // playback is created.
        playback = new LocalPlayback(this, new PlaybackListener());

        Log.d(LOG_TAG, "onCreate: MusicService creating MediaSession, and NotificationHelper");
    }

    @Override
    public void onDestroy() {
        notificationHelper.release();
        // Playback is stopped before the session is released, so any state reported while stopping
        // still reaches a live session.
        playback.fullStop();
        mediaSession.release();

        Log.d(LOG_TAG, "onDestroy: playback stopped, and MediaSession released");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stop the service when the UI is quit.
        stopSelf();
    }

    public class PlaybackListener extends PlaybackCallback {

        private final MusicService.PlaybackListener.StateHandler stateHandler = new MusicService.PlaybackListener.StateHandler();

        PlaybackListener() {
        }

        @Override
        public void onTrackComplete() {
            // A finished track goes to the session callback, which picks the next index by repeat
            // mode.
            mediaCallback.handleCompletion();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Report the state to the MediaSession.
            mediaSession.setPlaybackState(state);

            // Manage the started state of this service.
            switch (state.getState()) {
                // States other than these three only reach the session; notification and service
                // state stay as they are.
                case PlaybackStateCompat.STATE_PLAYING:
                    stateHandler.startForegroundNotification(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    stateHandler.updateNotification(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    stateHandler.stopForegroundService(state);
                    break;
            }
        }

        class StateHandler {

            private void startForegroundNotification(PlaybackStateCompat state) {

                Notification notification = notificationHelper.buildNotification(
                        playback.getCurrentMetadata(), state, getSessionToken());

                if (!isForeground) {
                    // Starting the service, not only binding it, keeps it running when browser
                    // clients unbind; the flag keeps this intent to once until STOPPED resets it.
                    ContextCompat.startForegroundService(MusicService.this,
                            new Intent(MusicService.this, MusicService.class));

                    isForeground = true;
                }

                // Runs on every PLAYING state, so the same notification id is replaced with fresh
                // metadata and the pause button.
                MusicService.this.startForeground(NotificationHelper.NOTIFY_ID, notification);
            }

            private void updateNotification(PlaybackStateCompat state) {
                // Leave the foreground state but keep the notification showing.
                stopForeground(false);

                Notification notification = notificationHelper.buildNotification(
                        playback.getCurrentMetadata(), state, getSessionToken());
                // Same NOTIFY_ID as the foreground notification, so this replaces it in place and
                // shows the play button.
                notificationHelper.getNotificationManager().notify(NotificationHelper.NOTIFY_ID, notification);
            }

            private void stopForegroundService(PlaybackStateCompat state) {
                // true removes the notification together with the foreground state.
                stopForeground(true);
                // Stop the service.
                MusicService.this.stopSelf();

                // Reset so the next PLAYING state starts the service again.
                isForeground = false;
            }

        }
    }

    /**
     * The session's callback: it keeps the queue and turns transport controls into playback calls.
     */
    public class MediaCallback extends MediaSessionCompat.Callback {

        /**
         * Filled by onAddQueueItem; queueIndex points into it and is -1 exactly while it is empty.
         */
        private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

        private int queueIndex = -1;
        /**
         * Metadata of the item at queueIndex once onPrepare built it; null forces a rebuild on the
         * next onPlay.
         */
        private MediaMetadataCompat currentMetadata;

        /**
         * 再生のための前処理 [現在再生しているキューからセットする]
         */
        @Override
        public void onPrepare() {
            if (queueIndex < 0 && queue.isEmpty()) {
                //キューがないから・・・
                return;
            }

            // The media id of the current queue item is looked up in MusicLibrary to build the
            // metadata the session shows.
            String mediaId = queue.get(queueIndex).getDescription().getMediaId();
            if (mediaId != null) {
                try {
                    //アイテムを生成
                    currentMetadata = MusicLibrary.buildMediaMetadata(MusicService.this, mediaId);
                    //セット
                    mediaSession.setMetadata(currentMetadata);
                    //再生準備完了
                    if (!mediaSession.isActive()) {
                        // The session turns active only after metadata is set, so clients see an
                        // active session with a current item.
                        mediaSession.setActive(true);
                    }
                } catch (Exception ex) {
                    // A failure while building leaves currentMetadata as it was.
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // Clears the whole queue, whatever description is passed, and resets queueIndex to -1.
            this.queue.clear();
            queueIndex = -1;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The description's hashCode serves as queue id; the first item added to an empty
            // queue becomes current, later adds leave queueIndex alone.
            queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onPlay() {

            if (!hasQueue()) {
                //再生するキューがない
                return;
            }

            // Metadata is built only when none is cached, as after onPlayFromMediaId cleared it;
            // otherwise the previous item is handed over again.
            if (currentMetadata == null) {
                onPrepare();
            }

            /*再生準備ができていれば、再生をする*/
            playback.setMetadata(currentMetadata);
            Log.d(LOG_TAG, "onPlay: MediaSession active");
        }

        @Override
        public void onPause() {
            playback.pause();
        }

        @Override
        public void onStop() {

            playback.fullStop();
            // Deactivated after stopping; onPrepare activates it again the next time metadata is
            // built.
            mediaSession.setActive(false);

        }

        @Override
        public void onSkipToNext() {
            // nextIndex may return -1, which playAt treats as stop.
            playAt(nextIndex());
        }

        @Override
        public void onSkipToPrevious() {
            playAt(previousIndex());
        }

        @Override
        public void onSeekTo(long position) {
            playback.seekTo(position);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            //既に存在するキューからプレイアブルをセットする
            for (int i = 0; i < queue.size(); i++) {
                // A media id not in the queue leaves queueIndex and currentMetadata untouched, so
                // onPlay replays whatever was current.
                if (queue.get(i).getDescription().getMediaId().equals(mediaId)) {
                    queueIndex = i;
                    // Cleared so onPlay calls onPrepare for the newly selected item.
                    currentMetadata = null;
                    break;
                }
            }
            onPlay();
        }

        //指定したindexの曲を再生する
        //@return 自分自身と同じ場合はfalse

        private boolean playAt(int playIndex) {

            // True when it stopped or switched songs, false when playIndex equals MusicLibrary's
            // current index; handleCompletion uses false to restart the same song.
            boolean flag;

            // -1 means there is no next or previous song: position returns to 0 and playback
            // stops.
            if (playIndex == -1) {
                //再生停止
                onSeekTo(0);
                onStop();
                flag = true;
            } else {
                if (playIndex == MusicLibrary.getCurrentIndex()) {
                    //自分自身のもの
                    flag = false;
                } else {
                    // playIndex indexes MusicLibrary's play list, not the session queue.
                    final Song song = MusicLibrary.getPlayList().get(playIndex);

                    // Songs not filled yet (empty media id) are completed from MusicRepository
                    // before their media id is used.
                    if (song.getMediaId().isEmpty()) {
                        /*songにさらにファイルパスが入ってないものは、
                         * たぶんcategoryからのリストをそのまま使っている*/
                        MusicRepository musicRepository = new MusicRepository();
                        musicRepository.fillSong(song);
                    }

                    String mediaId = song.getMediaId();

                    // Metadata is built and queued only once per media id; later visits reuse the
                    // queued item, unless the queue was cleared since.
                    if (!MusicLibrary.containsMetadata(mediaId) || !isQueued(mediaId)) {
                        // The description of what putMetadata returns becomes the queue item for
                        // this media id.
                        onAddQueueItem(MusicLibrary.putMetadata(song).getDescription());
                    }
                    onPlayFromMediaId(mediaId, null);

                    // Updated after playing, so getCurrentIndex still named the previous song
                    // while the item was selected.
                    MusicLibrary.setCurrentIndex(playIndex);
                    MusicLibrary.setCurrentItem(song);

                    //次の曲があり、それをセット
                    flag = true;
                }
            }

            return flag;
        }

        //@return 次の曲のインデックス 再生可能なキューがない場合は-1
        public int nextIndex() {

            int retIndex = -1;

            // An empty play list gives -1; otherwise PLAY_REPEAT_TYPE decides: 0 wraps around, 1
            // stops after the last song, 3 picks a different random index, any other value keeps
            // the current index.
            if (MusicLibrary.getPlayList().size() >= 1) {

                retIndex = MusicLibrary.getCurrentIndex();

                final ArrayList<Song> categorySongs = MusicLibrary.getPlayList();

                // Clamps an out-of-range current index, e.g. 7 with 5 songs becomes 4.
                if (retIndex >= categorySongs.size()) {
                    //ありえないかもしれないが、CurrentIndexがカテゴリに珍しく大きい場合は一番最後に設定
                    retIndex = categorySongs.size() - 1;
                }

                switch (PrefsHelper.getInt(MusicService.this, "PLAY_REPEAT_TYPE", 0)) {
                    case 0:
                        if (categorySongs.size() != 0) {
                            //１（個だけのカテゴリの場合）は自分自身を返す (すぐ下の      0 % 1 = 0　への対策)
                            retIndex++;
                            // Example: 5 songs, current 4 gives 5 % 5 = 0; with one song the
                            // result is the current 0, so playAt reports no change.
                            retIndex %= categorySongs.size();
                        }
                        break;
                    case 1:
                        //最後まで
                        if (categorySongs.size() > retIndex + 1) {
                            retIndex++;
                            retIndex %= categorySongs.size();
                        } else {
                            // Example: 5 songs, current 4: 5 > 5 fails, so -1 stops playback.
                            retIndex = -1;
                        }
                        break;
                    case 3:
                        //Listの大きさが２つ以上でないと、切り替わることができない.
                        if (categorySongs.size() > 1) {
                            boolean isNewIndex = true;
                            int tempIndex;
                            while (isNewIndex) {
                                // Draws until the index differs from the current one; with one
                                // song the current index is kept.
                                tempIndex = new Random().nextInt(categorySongs.size());
                                if (tempIndex == categorySongs.size()) {
                                    tempIndex = categorySongs.size() - 1;
                                }

                                if (retIndex != tempIndex) {
                                    retIndex = tempIndex;
                                    isNewIndex = false;
                                }
                            }
                        }
                        break;
                }//end swicth
            }

            /*設定の情報でインデックスを決める*/
            return retIndex;
        }

        //@return 前の曲のインデックス 再生可能なキューがない場合は-1
        private int previousIndex() {

            int retIndex = -1;

            if (MusicLibrary.getPlayList().size() >= 1) {

                retIndex = MusicLibrary.getCurrentIndex();

                final ArrayList<Song> categorySongs = MusicLibrary.getPlayList();

                if (retIndex >= categorySongs.size()) {
                    //ありえないかもしれないが、CurrentIndexがカテゴリに珍しく大きい場合は一番最後に設定
                    retIndex = categorySongs.size() - 1;
                }

                switch (PrefsHelper.getInt(MusicService.this, "PLAY_REPEAT_TYPE", 0)) {
                    case 0:
                        //最初まで
                        if (retIndex - 1 > -1) {
                            retIndex--;
                        } else {
                            // Example: current 0 with 5 songs wraps to 4.
                            retIndex = categorySongs.size() - 1;
                        }
                        break;
                    case 1://リピートOFF
                        if (retIndex - 1 > -1) {
                            retIndex--;
                        } else {
                            // At the first song, -1 makes playAt stop.
                            retIndex = -1;
                        }
                        break;
                    case 3:
                        //Listの大きさが２つ以上でないと、切り替わることができない.
                        if (categorySongs.size() > 1) {
                            boolean isNewIndex = true;
                            int tempIndex;
                            while (isNewIndex) {
                                tempIndex = new Random().nextInt(categorySongs.size());
                                if (tempIndex == categorySongs.size()) {
                                    tempIndex = categorySongs.size() - 1;
                                }

                                if (retIndex != tempIndex) {
                                    retIndex = tempIndex;
                                    isNewIndex = false;
                                }
                            }
                        }
                        break;
                }//end swicth
            }

            /*設定の情報でインデックスを決める*/
            return retIndex;
        }

        private boolean hasQueue() {
            return !queue.isEmpty();
        }

        private boolean isQueued(String mediaId) {
            for (MediaSessionCompat.QueueItem item : queue) {
                if (item.getDescription().getMediaId().equals(mediaId)) {
                    return true;
                }
            }
            return false;
        }

        public void handleCompletion() {
            // playAt returns false only when the chosen index equals the current one, e.g. a
            // one-song list in modes 0 or 3, or an unknown repeat type; then, unless the type is
            // 1, the song is rewound and replayed after 300 ms.
            if (!playAt(nextIndex())) {
                //同じ曲なので先頭から再生し直す
                if (PrefsHelper.getInt(MusicService.this, "PLAY_REPEAT_TYPE", 0) != 1) {
                    onSeekTo(0);
                    // A Handler made with no looper argument binds to the calling thread's looper,
                    // so the delayed onPlay runs on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPlay();
                        }
                    }, 300);
                }
            }
            //次の曲がない場合は、大人しく何もしない(リピートOFFの場合)
        }
    }
}
