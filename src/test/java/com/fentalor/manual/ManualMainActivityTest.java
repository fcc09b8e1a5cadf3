/*
 * Drives the manual screen under Robolectric. Its container first shows the main page with a
 * running animation, each main button swaps in its own page, and close or back returns to the main
 * page. Every interaction is followed by draining the main looper, because fragment transactions
 * and posted work only run there. The startup state is set before the activity is built, and one
 * test clears it to show the screen refusing to start.
 */
package com.fentalor.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.TestState;
import com.fentalor.layout.LayoutScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.seniormusic1100j330.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManualMainActivityTest {
    private ManualMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestState.startUp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ManualMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the fragment that currently occupies the manual container, or null if none has been
     * committed.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_manual);
    }

    /**
     * Draining after the click means a fragment replacement or finish caused by it has already
     * happened when the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each main-page button opens its page, with its title and the first picture sized to the
     * screen; a page left scrolled down opens again at the top; close and back return to the main
     * page, and close there ends the screen.
     */
    @Test
    public void walksThePages() {
        assertTrue(shown() instanceof MainManualFragment);
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.manual_mangot_ani).getBackground()).isRunning());

        // The four arrays are parallel: entry i of each describes the same page, so reordering one
        // without the others breaks every later check.
        int[] buttons = {R.id.manual_main_menu_div_btn, R.id.manual_main_music_list_btn, R.id.manual_main_search_btn,
                R.id.manual_main_my_music_btn, R.id.manual_main_jacket_btn, R.id.manual_main_inapp_btn};
        Class<?>[] pages = {MenuDivManualFragment.class, MusicListFragment.class, SearchFragment.class,
                MyMusicFragment.class, JacketManualFragment.class, InAppManualFragment.class};
        String[] titles = {"메뉴 구성", "음악 리스트", "노래 검색", "내 노래", "재킷 옵션", "음원 구매"};
        int[] pictures = {R.id.manual_menu_div_01, R.id.manual_music_list_01, R.id.manual_search_01,
                R.id.manual_mymusic_01, R.id.manual_jacket_01, R.id.manual_inapp_list};
        // Each first picture must span the screen less a scaled margin of 100; for example, a
        // 480-pixel screen with scale 1 gives 380.
        int width = (int) (AppGlobals.screenWidth - LayoutScaler.scale(100));

        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(pages[i], shown().getClass());
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.menual_title)).getText().toString());
            assertEquals(width, activity.findViewById(pictures[i]).getLayoutParams().width);

            ScrollView scroll = activity.findViewById(R.id.manual_scroll);
            scroll.scrollTo(0, 10000);
            // Scrolling far past the end leaves the view at its maximum offset; requiring it above
            // zero proves the page can scroll, or the later check for 0 would prove nothing.
            assertTrue(titles[i], scroll.getScrollY() > 0);
            // Even indices leave by the close button and odd ones by back, so i = 0 uses close and
            // i = 1 uses back.
            if (i % 2 == 0) {
                click(R.id.close_btn);
            } else {
                activity.onBackPressed();
                ShadowLooper.idleMainLooper();
            }
            assertTrue(shown() instanceof MainManualFragment);

            click(buttons[i]);
            // The extra 200 ms lets delayed posts run before the same ScrollView's offset is read
            // again.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals(titles[i], 0, scroll.getScrollY());
            click(R.id.close_btn);
        }

        assertFalse(activity.isFinishing());
        // On the main page, close ends the activity instead of switching fragments.
        click(R.id.close_btn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinkNeedsNetwork() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click must start nothing and show the toast instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(R.id.privacy);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("개인정보취급방침 URL로 이동할 수 없습니다. 네트워크를 활성화해 주세요.", ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(R.id.privacy);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.privacy-site.example/mangotmusic/j330_privacy_policy.html", browser.getDataString());
    }

    /** Started without the state the startup chain sets, the screen closes at once. */
    @Test
    public void closesWithoutStartupState() {
        // Clearing the display metrics undoes what startUp recorded; create() alone is enough, and
        // the screen finishes before any content is set, so the container lookup returns null.
        AppGlobals.displayMetrics = null;
        ManualMainActivity bare = Robolectric.buildActivity(ManualMainActivity.class).create().get();
        assertTrue(bare.isFinishing());
        assertNull(bare.findViewById(R.id.framelayout_manual));
    }
}
