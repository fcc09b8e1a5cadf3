/*
 * Resets the app to the state its startup leaves behind, so each test starts from the shipped
 * database and the sample data files. Old database files are deleted and the session's song lists
 * are emptied. AppGlobals then gets its screen values, font and license date. Last, the database
 * is copied and the sample files are written.
 */
package com.fentalor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.fentalor.database2.DatabaseCopier;
import com.fentalor.lib.AppGlobals;
import com.fentalor.session1100j330.MusicLibrary;
import com.fentalor.stubs.SampleData;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/** The state the startup chain leaves behind, for tests that begin behind it. */
public final class TestState {
    public static final String DB = "/data/data/com.fentalor.seniormusic1100j330/databases/mangotsenior_1100_data_j330_v1.1.db";

    private TestState() {
    }

    /** Starts from the shipped DB and the sample data files, with screen, font and update date set. */
    public static void startUp(Context context) {
        // The journal, WAL and shared-memory files are deleted too, so nothing of an earlier
        // test's database remains beside the fresh copy.
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            new File(DB + suffix).delete();
        }
        AppGlobals.prepareStorage();
        MusicLibrary.clearAll();
        MusicLibrary.clearCurrentItem();
        MusicLibrary.getPlayList().clear();
        AppGlobals.displayMetrics = context.getResources().getDisplayMetrics();
        AppGlobals.screenDpi = AppGlobals.displayMetrics.densityDpi;
        AppGlobals.scale = AppGlobals.displayMetrics.density;
        int width = AppGlobals.displayMetrics.widthPixels, height = AppGlobals.displayMetrics.heightPixels;
        // Width is always the shorter side and height the longer, whatever the orientation. A
        // 480×800 portrait screen gives width 480, height 800, orientationIndex 0 and aspectRatio
        // 800/480 ≈ 1.667.
        AppGlobals.screenWidth = Math.min(width, height);
        AppGlobals.screenHeight = Math.max(width, height);
        AppGlobals.orientationIndex = width < height ? 0 : 1;
        AppGlobals.aspectRatio = (float) AppGlobals.screenHeight / AppGlobals.screenWidth;
        AppGlobals.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DaolSansMango.ttf");
        // This is sixty days ahead: 60·24·60·60·1000 = 5,184,000,000 ms, which is beyond int
        // range, hence the long literal.
        AppGlobals.lastUpdate = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
        // The copier needs an Activity and an Application context is not one, so a bare
        // Robolectric activity is built for it.
        Activity activity = context instanceof Activity ? (Activity) context : Robolectric.buildActivity(Activity.class).get();
        new DatabaseCopier().copyDatabase(activity);
        try {
            SampleData.write(AppGlobals.obbDir);
        } catch (IOException e) {
            // The IOException becomes unchecked, so callers such as @Before methods need no throws
            // clause and the test fails at setup.
            throw new IllegalStateException(e);
        }
    }
}
