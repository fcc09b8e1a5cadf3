/*
 * Builds the media-style notification MusicService posts while playing or paused, with buttons
 * that send media-button PendingIntents for play, pause, skip and stop. The five actions are
 * created once in the constructor and picked per state in createBuilder, which adds skip buttons
 * only when the playback state advertises them and derives the compact-view indices from the same
 * checks. Album art is read from a data file chosen by the item's source type, at an offset and
 * size looked up in MusicLibrary, passed through NativeCall and decoded, with a default image as
 * fallback. On Android O and later the notification channel is created on first use.
 */
package com.fentalor.session1100j330;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.seniormusic1100j330.R;

import java.io.RandomAccessFile;

public class NotificationHelper {

    private static final String LOG_TAG = NotificationHelper.class.getSimpleName();

    /**
     * Channel of every notification built here; createChannel registers it on O and later.
     */
    private static final String CHANNEL_ID = "com.fentalor.seniormusic1100j330.mediasession.channel";

    //新しく発行する, 以前のnotificationがある場合は更新
    static final int NOTIFY_ID = 8081100;
    /**
     * Request code of the content PendingIntent, so each new one replaces the last under
     * FLAG_CANCEL_CURRENT.
     */
    static final int REQUEST_CODE = 8081101;

    private final MusicService service;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action skipNextAction;
    private final NotificationCompat.Action skipPreviousAction;
    private final NotificationCompat.Action stopAction;

    public NotificationHelper(MusicService service) {

        this.service = service;

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // MediaButtonReceiver builds each PendingIntent for one PlaybackStateCompat action, so a
        // tap reaches the session as a media button event.
        playAction = new NotificationCompat.Action(
                R.mipmap.uamp_ic_play_arrow_white_24dp,
                service.getString(R.string.label_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_PLAY));

        pauseAction = new NotificationCompat.Action(
                R.mipmap.uamp_ic_pause_white_24dp,
                service.getString(R.string.label_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_PAUSE));

        skipNextAction = new NotificationCompat.Action(
                R.mipmap.ic_skip_next_white_24dp,
                service.getString(R.string.label_next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        skipPreviousAction = new NotificationCompat.Action(
                R.mipmap.ic_skip_previous_white_24dp,
                service.getString(R.string.label_previous),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        stopAction = new NotificationCompat.Action(
                R.mipmap.ic_close_white_24dp,
                service.getString(R.string.label_stop),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_STOP));

        //キャンセル
        notificationManager.cancelAll();
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Build a notification using the information from the MediaMetadata.
     *
     * @param metadata  The {@link MediaMetadataCompat} with the song major information to show.
     * @param state     The {@link PlaybackStateCompat} with the state to display on the
     *                  notification.
     * @param sessionToken The MediaSession token.
     */
    public Notification buildNotification(
            MediaMetadataCompat metadata,
            @NonNull PlaybackStateCompat state,
            MediaSessionCompat.Token sessionToken) {

        boolean isPlaying = (state.getState() == PlaybackStateCompat.STATE_PLAYING);

        // metadata must not be null: getDescription is called on it directly, and the
        // description's media id drives the art lookup.
        MediaDescriptionCompat description = metadata.getDescription();

        NotificationCompat.Builder builder =
                createBuilder(
                        state,
                        sessionToken,
                        isPlaying,
                        description);

        return builder.build();
    }

    private NotificationCompat.Builder createBuilder(@NonNull PlaybackStateCompat state, MediaSessionCompat.Token sessionToken, boolean isPlaying, MediaDescriptionCompat description) {

        // The channel has to exist before a notification is posted on it.
        if (isOreoOrLater()) {
            createChannel();
        }

        NotificationCompat.Builder builder;

        Bitmap art;

        //デフォルト設定
        art = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_default_art);

        // Offset and size of this media id's art bytes within the data file.
        long jacketOffset = MusicLibrary.getJacket200Offset(description.getMediaId());
        int jacketSize = MusicLibrary.getJacket200Size(description.getMediaId());

        try {
            // A negative size throws here, inside the try, and the default art is kept.
            byte[] encryptAlbumData = new byte[jacketSize];

            String binPath = AppGlobals.obbDir + "/mangtotsenior_1100_j330_jacket200.dsf" ;
            // Source types 1 and 2 select other data files; any other value keeps the default
            // path.
            switch (MusicLibrary.getSourceType(description.getMediaId())) {
                case 1:
                    binPath = AppGlobals.obbDir + "/inapp1_data.dsf" ;
                    break;
                case 2:
                    binPath = AppGlobals.obbDir + "/inapp2_data.dsf";
                    break;
            }

            //画像はjacketファイル(パックはそのデータファイル)から読み込む
            RandomAccessFile file = new RandomAccessFile(
                    binPath,
                    "r");
            file.seek(jacketOffset);
            file.read(encryptAlbumData, 0, jacketSize);
            file.close();

            // The second argument is the offset modulo 1024, e.g. offset 5000 gives 904.
            byte[] artBytes = new NativeCall().encryptString(encryptAlbumData, (int) (jacketOffset % 1024));

            // decodeByteArray returns null when the bytes are not an image; the default art stays.
            Bitmap jacket = BitmapFactory.decodeByteArray(artBytes, 0, jacketSize);
            if (jacket != null) {
                art = jacket;
            }

        } catch (Exception e) {
            // A missing file, bad offset or native failure ends here with the default art still
            // set.
            e.printStackTrace();
        }

        builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        // Compact view indices refer to actions in the order they are added below. With all four
        // present, 1 is play/pause and 3 is stop; a missing skip button moves them down.
        int playIndex = ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) ? 1 : 0;
        // Example: previous present, next absent gives previous 0, play/pause 1, stop 1 + 1 = 2.
        int stopIndex = playIndex + (((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) ? 2 : 1);
        // The cancel button and dismissing the notification both send ACTION_STOP to the session;
        // public visibility shows the full content on the lock screen.
        builder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(sessionToken)
                        .setShowActionsInCompactView(playIndex, stopIndex)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP)))
                // Add an app icon and set its accent color
                .setColor(ContextCompat.getColor(service, R.color.notification_bg))
                .setSmallIcon(R.mipmap.ic_notification)
                // Set the pending intent to be triggered when the notification is tapped
                .setContentIntent(createContentIntent())
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        /* Add media control buttons that invoke intents in your media service */

        // PREVIOUS
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            // The order of addAction calls must match the compact indices computed above.
            builder.addAction(skipPreviousAction);
        }

        // PLAY/PAUSE
        builder.addAction(isPlaying ? pauseAction : playAction);

        // NEXT
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(skipNextAction);
        }
        // STOP
        builder.addAction(stopAction);

        return builder;
    }

    /**
     * Creates Notification Channel. This is required in Android O+ to display notifications.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {

        // Created only if absent; an existing channel is reused as is, so edits to the settings
        // below never reach a device that already has it.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {

            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            //どのchannel
                            CHANNEL_ID,
                            "MediaSession",
                            NotificationManager.IMPORTANCE_LOW
                    );

            notificationChannel.setDescription("MediaSession and MediaPlayer");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);

            Log.d(LOG_TAG, "createChannel: New channel created");
        } else {
            Log.d(LOG_TAG, "createChannel: Existing channel reused");
        }
    }

    // Opens the player screen when the notification is tapped.
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, PlayerMainActivity.class);
        // SINGLE_TOP reuses the player activity if it is already on top; NOTIFICATION_TYPE 1 is
        // passed to it.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.putExtra("NOTIFICATION_TYPE", 1);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code, so each
        // notification built carries a fresh one.
        return PendingIntent.getActivity(service, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Only logs; the notification is removed by MusicService through stopForeground(true).
     */
    public void release() {
        Log.d(LOG_TAG, "release: ");
    }
}
