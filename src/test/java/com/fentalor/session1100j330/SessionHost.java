/*
 * Replaces Robolectric's MediaSessionManager so that a session made in tests behaves like a live
 * one. createSession returns an ISession proxy whose controller proxy shares three captured values
 * with it: flags, metadata and the registered controller callbacks. Each proxy handles a few calls
 * itself and passes the rest to a Robolectric deep proxy. The static helpers run in order:
 * startUp, then bind, then connect, then play.
 */
package com.fentalor.session1100j330;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import com.fentalor.TestState;
import com.fentalor.model.Song;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in tests. Robolectric's media session service is a dead proxy; here, as in
 * system_server, controller calls reach the session's callback, its flags and metadata come back,
 * and metadata the session sets reaches every callback registered through its controllers.
 * MusicService is bound as the system binds it; the decoder knows the cache file (3 s).
 */
@Implements(MediaSessionManager.class)
public class SessionHost extends ShadowMediaSessionManager {
    /**
     * Marks a call that an own handler did not take, so that it goes on to the deep proxy. Null
     * cannot serve here, because getMetadata returns null before any setMetadata.
     */
    private static final Object NONE = new Object();
    /** The player made last. */
    public static ShadowMediaPlayer player;

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle info) {
        // One-element arrays let both lambdas change the same values: the session proxy writes
        // them and the controller proxy reads them.
        final long[] flags = {0};
        final MediaMetadata[] metadata = {null};
        final List<ISessionControllerCallback> callbacks = new ArrayList<>();
        final Object controller = proxy(ISessionController.class, (p, m, a) -> {
            String name = m.getName();
            if (name.equals("getFlags")) {
                return flags[0];
            }
            if (name.equals("getMetadata")) {
                return metadata[0];
            }
            // Matches both registerCallback, whose callback is the second argument, and
            // unregisterCallback, whose callback is the first. Registering the same callback twice
            // adds it twice, so it then hears each metadata change twice.
            if (name.endsWith("registerCallback")) {
                return name.equals("registerCallback") ? callbacks.add((ISessionControllerCallback) a[1]) : callbacks.remove(a[0]);
            }
            if (name.equals("sendMediaButton")) {
                callback.onMediaButtonFromController((String) a[0], Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1]));
                return true;
            }
            // Derives the callback name: play gives onPlay and playFromMediaId gives
            // onPlayFromMediaId. sendCommand is mapped by hand because the rule would give
            // onSendCommand.
            String target = name.equals("sendCommand") ? "onCommand" : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method c : ISessionCallback.class.getMethods()) {
                // Picks the callback method with two more parameters and inserts pid and uid after
                // the package argument, so (pkg, x, y) becomes (pkg, pid, uid, x, y). Calls
                // without arguments arrive with a null array and are never forwarded.
                if (a != null && c.getName().equals(target) && c.getParameterCount() == a.length + 2) {
                    Object[] args = new Object[a.length + 2];
                    System.arraycopy(a, 1, args, 3, a.length - 1);
                    args[0] = a[0];
                    args[1] = Process.myPid();
                    args[2] = Process.myUid();
                    return c.invoke(callback, args);
                }
            }
            return NONE;
        });
        // setFlags and setMetadata record their value but still return NONE, so the deep proxy is
        // called for them too. setMetadata notifies the callbacks synchronously, in registration
        // order.
        return (ISession) proxy(ISession.class, (p, m, a) -> {
            flags[0] = m.getName().equals("setFlags") ? (Integer) a[0] : flags[0];
            if (m.getName().equals("setMetadata")) {
                metadata[0] = (MediaMetadata) a[0];
                for (ISessionControllerCallback c : callbacks) {
                    c.onMetadataChanged(metadata[0]);
                }
            }
            return m.getName().equals("getController") ? controller : NONE;
        });
    }

    /**
     * Object methods are answered here, before own can see them: equals and hashCode go by
     * identity, and any other method (such as toString) gives the interface name. Every interface
     * call goes to own first, and a NONE result repeats the call on the deep proxy with the same
     * arguments.
     */
    private static Object proxy(Class<?> type, InvocationHandler own) {
        Object rest = ReflectionHelpers.createDeepProxy(type);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : type.getName();
            }
            Object result = own.invoke(p, m, a);
            return result != NONE ? result : m.invoke(rest, a);
        });
    }

    /** Startup state and sample files; AsyncTask work runs at once unless a test holds it. */
    public static void startUp(Application app) {
        // The media info is keyed on this exact cache path, with a duration of 3000 ms and no
        // preparation delay.
        TestState.startUp(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getCacheDir() + "/music/playmusic.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
    }

    /** Creates MusicService; a bindService for it gets its binder. */
    public static MusicService bind(Application app) {
        // The registered binder is the one onBind returns for the browser service action, so a
        // later bindService to MusicService receives it; that is why bind must run before connect.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    public static MediaControllerCompat connect(Application app) {
        MediaServiceClient client = new MediaServiceClient(app, MusicService.class);
        client.start();
        // Drains the main looper so that the client's connection work has run before the
        // controller is read.
        idle();
        return client.getMediaController();
    }

    /** A tapped row as MusicListFragment and PlayerMainActivity.playSong hand it on. */
    public static Song play(MediaControllerCompat controller, List<Song> list, int index) {
        MusicLibrary.setPlayList(new ArrayList<>(list));
        MusicLibrary.setCurrentIndex(index);
        MusicLibrary.setCurrentItem(list.get(index));
        Song song = MusicLibrary.getCurrentItem();
        // A song whose media id already has metadata is not queued again, so playing the same song
        // twice adds only one queue item.
        if (!MusicLibrary.containsMetadata(song.getMediaId())) {
            controller.addQueueItem(MusicLibrary.putMetadata(song).getDescription());
        }
        controller.getTransportControls().playFromMediaId(song.getMediaId(), null);
        idle();
        return song;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
