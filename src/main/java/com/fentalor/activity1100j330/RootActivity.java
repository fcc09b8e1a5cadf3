/*
 * Gives every screen one readiness check: PlayerMainActivity closes when it fails, and
 * PlayTypePopupActivity leaves its window empty.
 */
package com.fentalor.activity1100j330;

import android.support.v7.app.AppCompatActivity;

import com.fentalor.lib.AppGlobals;

/**
 * Base of the screens that the splash opens. They rely on what the startup chain sets: the
 * screen metrics the layouts are scaled by.
 */
public class RootActivity extends AppCompatActivity {
    /**
     * False when the startup chain has not run in this process (for example after the process
     * was restarted straight into this screen); callers then skip or close the screen.
     */
    public boolean isReady() {
        // The screen metrics being set is taken as the sign that the startup chain ran.
        return AppGlobals.displayMetrics != null;
    }
}
