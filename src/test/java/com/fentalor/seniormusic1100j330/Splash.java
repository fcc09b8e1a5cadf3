/*
 * Shared helpers for the startup tests. start builds the splash and drains the main looper, and
 * licensed sets the stored policy, both permissions and the device id before continuing past the
 * licence check. answer feeds a permission result back, and waitFor polls for background work. All
 * state goes through the Robolectric application and its shadows.
 */
package com.fentalor.seniormusic1100j330;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fentalor.lib.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/** What the startup tests share: the splash, the chain behind the licence check, waiting for background work. */
public class Splash {
    /** The splash as it comes up; the store has answered by the time this returns. */
    public static MainActivity start() {
        // the host's media engine plays any sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Behind the test's own licence (onResult(1)), with the policy accepted before, both permissions and this device id. */
    public static MainActivity licensed(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(app, "PRIVACY_POLICY", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        MainActivity activity = start();
        // Called after start, so the store's own answer has already been handled; onResult(1) then
        // takes the licensed branch.
        activity.onResult(1);
        return activity;
    }

    /** Answers the activity's permission request the way the system does. */
    public static void answer(Activity activity, String permission, int result) {
        // Takes the pending request started for result; if no permission was asked first there is
        // none, and reading its intent throws a NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    public static void offline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 seconds, draining the main looper each round so
        // posted callbacks run; on timeout it returns without error.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The message of the latest dialog, or null. */
    public static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return (dialog == null) ? null : shadowOf(dialog).getMessage().toString();
    }
}
