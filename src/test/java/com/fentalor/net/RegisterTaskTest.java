/*
 * Runs the licence path against a local registration server on port 443. Storage is prepared and
 * hashed ids are set, then a refused licence is followed by a date answer. Afterwards both setting
 * files must exist in the shared app-data folder, the logo must show, and the device must
 * eventually be recorded as registered. The server is stopped in finally, so a failed assertion
 * does not leave the port bound for later tests.
 */
package com.fentalor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.fentalor.download.LicenseManager;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.seniormusic1100j330.MainActivity;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.seniormusic1100j330.Splash;
import com.fentalor.stubs.RegisterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RegisterTaskTest {
    @Test
    public void aServerDateWritesTheLicenceAndTheDeviceIsRegistered() throws Exception {
        RegisterServer server = new RegisterServer();
        server.start(443);
        try {
            MainActivity activity = Splash.start();
            AppGlobals.prepareStorage();
            AppGlobals.imei = "6ca13d52ca70c883e0f0bb101e425a89e8624de51db2d2392593af6a84118090";
            AppGlobals.phoneNumber = "";
            LicenseManager manager = new LicenseManager(activity, activity);
            // no licence from the licence server: refused (E02); its folder is made
            manager.verifyLicense();
            // the test's own call stands for the date server's answer
            manager.onStatus("20240101");

            File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fentalor.apps");
            assertTrue(new File(folder, ".mangotsenior_1100_j330_setting_license.dsf").exists());
            assertTrue(new File(folder, ".mangotsenior_1100_j330_setting_execute.dsf").exists());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_layout).getVisibility());
            // Registration completes on background work, so the flag is polled; waitFor returns
            // silently on timeout, which is why the assertion still follows.
            Splash.waitFor(() -> PrefsHelper.getBoolean(activity, "SERVER_REGISTED", false));
            assertTrue(PrefsHelper.getBoolean(activity, "SERVER_REGISTED", false));
        } finally {
            server.stop();
        }
    }
}
