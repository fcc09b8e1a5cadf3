/*
 * Application class that adds nothing beyond MultiDexApplication's own startup.
 */
package com.fentalor.seniormusic1100j330;

import android.support.multidex.MultiDexApplication;

public class SeniorMusicApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
