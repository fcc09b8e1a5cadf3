/*
 * Wraps the connect, subscribe and disconnect cycle of a media browser, so a screen only overrides
 * two hooks. start creates and connects the browser once; stop unregisters the callbacks, drops
 * the controller, unsubscribes and disconnects, then clears the browser so a later start connects
 * afresh. The callback list is not cleared by stop, so callbacks registered once are attached
 * again on every reconnect.
 */
package com.fentalor.session1100j330;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a screen to the music service through MediaBrowserCompat. Once connected it makes a
 * MediaControllerCompat for the service's session, hands it the registered callbacks, calls
 * onConnected, and subscribes to the service's root so that onChildrenLoaded gets the catalog.
 */
public class MediaServiceClient {
    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * Holds every callback ever registered and survives stop; registering the same callback twice
     * stores it twice.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();

    private MediaBrowserCompat mediaBrowser = null;
    /**
     * Set only after a successful connection and cleared by stop, so null means not connected.
     */
    private MediaControllerCompat mediaController = null;

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    MediaServiceClient.this.onChildrenLoaded(parentId, children);
                }
            };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    try {
                        // If no controller can be made from the session token, the method returns
                        // early: no callback is attached, onConnected is not called and nothing is
                        // subscribed.
                        mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return;
                    }
                    for (MediaControllerCompat.Callback callback : callbacks) {
                        attach(callback);
                    }
                    MediaServiceClient.this.onConnected(mediaController);
                    // Subscribing last means onConnected has already run before any
                    // onChildrenLoaded can arrive.
                    mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
                }
            };

    public MediaServiceClient(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void start() {
        // A second start while a browser exists does nothing, so the connection is never opened
        // twice.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    public void stop() {
        if (mediaController != null) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                mediaController.unregisterCallback(callback);
            }
            mediaController = null;
        }
        // Only a connected browser is unsubscribed and disconnected; a browser that is still
        // connecting is simply dropped.
        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            mediaBrowser.unsubscribe(mediaBrowser.getRoot());
            mediaBrowser.disconnect();
        }
        mediaBrowser = null;
    }

    /** Callbacks registered before the connection are attached when it is made. */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        callbacks.add(callback);
        if (mediaController != null) {
            attach(callback);
        }
    }

    private void attach(MediaControllerCompat.Callback callback) {
        mediaController.registerCallback(callback);
        // The new callback hears the current song and state at once.
        if (mediaController.getMetadata() != null) {
            callback.onMetadataChanged(mediaController.getMetadata());
        }
        if (mediaController.getPlaybackState() != null) {
            callback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }

    /** Null until the service is connected. */
    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    /**
     * Call this only after onConnected: before that mediaController is null and the call throws
     * NullPointerException.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        return mediaController.getTransportControls();
    }

    /**
     * A hook for subclasses, called on each successful connection after the stored callbacks are
     * attached; by default it does nothing.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * A hook for subclasses that receives the root's children each time the subscription delivers
     * them; by default it does nothing.
     */
    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }
}
