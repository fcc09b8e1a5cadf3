/*
 * Turns the store service's asynchronous response code into 1 or 0 and delivers it on a chosen
 * thread; start needs an activity that also implements LicenseListener.
 */
package com.fentalor.license;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentalor.stubs.StoreLicenseService;

/**
 * Asks the store licence service whether this install is licensed and reports the answer to the
 * activity (a LicenseListener) on the given handler, or on the main thread when it is null.
 */
public class LicenseChecker {
    public void start(Activity activity, Handler handler) {
        // The cast comes first, so an activity that is not a LicenseListener throws
        // ClassCastException before any check is sent.
        final LicenseListener listener = (LicenseListener) activity;
        final Handler resultHandler = (handler != null) ? handler : new Handler(Looper.getMainLooper());

        new StoreLicenseService().checkLicense(activity.getPackageName(), new StoreLicenseService.ResultListener() {
            @Override
            public void verifyLicense(final int responseCode) {
                // Posting means the listener always runs on resultHandler's thread, whichever
                // thread the service answers on; every code other than LICENSED becomes 0.
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult((responseCode == StoreLicenseService.LICENSED) ? 1 : 0);
                    }
                });
            }
        });
    }
}
