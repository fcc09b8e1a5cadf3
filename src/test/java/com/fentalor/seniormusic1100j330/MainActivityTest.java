/*
 * Exercises the splash activity's startup chain: the store licence check, the privacy policy
 * screen, the two runtime permissions in turn, the device step that hashes ids and copies the
 * catalogue, and the splash animation that opens the player. Most tests build the activity through
 * Splash and call onResult(1) to continue past the check as licensed. Each refusal along the chain
 * must toast or show a dialog and finish.
 */
package com.fentalor.seniormusic1100j330;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.fentalor.TestState;
import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The splash, recording what the store's licence check reports. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Result codes in arrival order; super is still called, so the real handling runs after
         * each one is recorded.
         */
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onResult(int resultCode) {
            results.add(resultCode);
            super.onResult(resultCode);
        }
    }

    @Test
    public void splashComesUpAndTheStoreRefusesTheLicence() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.findViewById(R.id.loading_group).isShown());
        // A single 0 means the store reported once, with a code that halts the chain, as the
        // checks below confirm.
        assertEquals(Collections.singletonList(0), activity.results);
        // nothing after the check runs: no policy screen, no permission request, no logo
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.logo_layout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyPolicyAgreeIsRememberedAndGoesOnDisagreeCloses() {
        AppGlobals.lastUpdate = null;   // a first start: no licence file has been read yet
        MainActivity activity = Splash.start();
        activity.onResult(1);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The policy screen is started for result with request code 7500, and agreement comes back
        // as result code 7501, not RESULT_OK.
        assertEquals(7500, asked.requestCode);

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, asked.intent).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.terms_text)).getText().toString().contains("개인정보"));
        policy.findViewById(R.id.terms_agree).performClick();
        assertEquals(7501, shadowOf(policy).getResultCode());
        // Delivering 7501 stores PRIVACY_POLICY as true and moves on to the phone-state
        // permission.
        shadowOf(activity).receiveResult(asked.intent, 7501, null);
        assertTrue(PrefsHelper.getBoolean(app, "PRIVACY_POLICY", false));
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        PrivacyPolicyActivity declined = Robolectric.buildActivity(PrivacyPolicyActivity.class, asked.intent).setup().get();
        declined.findViewById(R.id.terms_disagree).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // Reading with a default of true proves the cancel wrote false rather than leaving the key
        // unset.
        assertFalse(PrefsHelper.getBoolean(app, "PRIVACY_POLICY", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedInTurnAndEachRefusalCloses() {
        // With the policy already accepted, the chain goes straight from the licence to the
        // permission requests.
        PrefsHelper.putBoolean(app, "PRIVACY_POLICY", true);
        MainActivity activity = Splash.start();
        activity.onResult(1);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        Splash.answer(activity, READ_PHONE_STATE, PERMISSION_GRANTED);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Refusing storage after phone access toasts the storage message and finishes; the second
        // activity below refuses phone access, so storage is never asked.
        Splash.answer(activity, WRITE_EXTERNAL_STORAGE, PERMISSION_DENIED);
        assertEquals("음원 재생을 위한 저장 공간이 필요합니다. 파일 저장 권한을 허용해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        MainActivity refused = Splash.start();
        refused.onResult(1);
        Splash.answer(refused, READ_PHONE_STATE, PERMISSION_DENIED);
        assertEquals("기기 인증을 위해 핸드폰 접근 권한을 허용해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void deviceStepHashesTheIdsCopiesTheCatalogAndChecksThePacks() {
        // Deleting the database first means its reappearance proves the catalogue was copied
        // during this start.
        new File(TestState.DB).delete();
        PrefsHelper.putBoolean(app, "inapp1_sinbaram_lee_cd1", true);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setLine1Number("01012345678");
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        // Offline, so the licence sync after the device step ends in a dialog rather than a
        // download.
        Splash.offline();
        // The id keeps its trailing space; the expected imei below is what the device step derives
        // from exactly this input.
        MainActivity activity = Splash.licensed("ABC123 ");

        assertEquals("6ca13d52ca70c883e0f0bb101e425a89e8624de51db2d2392593af6a84118090", AppGlobals.imei);
        assertEquals("e60124f2fe2045215abda1ae912aa80bb66dab5fc231a758387682c9c0e70c01", AppGlobals.phoneNumber);
        assertTrue(AppGlobals.isRegistered);
        assertTrue(new File(TestState.DB).exists());
        // no licence file for pack 1: its flag is cleared
        assertFalse(PrefsHelper.getBoolean(app, "inapp1_sinbaram_lee_cd1", true));
        // then the licence sync: with no network it stops with its message, and OK closes the app
        assertEquals("프로그램 구동에 필요한 데이터 파일이 없습니다.\n데이터를 다운로드하기 위해 네트워크를 활성화 한 후 다시 실행해 주세요.", Splash.message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceWithoutAnIdIsRefused() {
        // A null device id yields the refusal dialog in place of registration.
        Splash.licensed(null);
        assertEquals("라이선스를 확인할 수 없는 기기입니다.", Splash.message());
    }

    @Test
    public void splashAnimationWithSoundOpensThePlayerAndTheShortcutIsAskedOnce() {
        MainActivity activity = Splash.start();
        // The logo shows at once, and two seconds of looper time let the animation end and start
        // the player.
        activity.playSplash();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_layout).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(PlayerMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A second start must not broadcast the shortcut install again, so exactly one such
        // broadcast is counted across both starts.
        Splash.start();
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
    }
}
