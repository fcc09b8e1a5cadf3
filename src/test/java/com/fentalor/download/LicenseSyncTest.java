/*
 * Drives the licence and data-file sync step under Robolectric. LicenseUpdater decides from file
 * sizes, stored lengths and bought packs which files go into AppGlobals.playlist, and DownloadTask
 * fetches that list and then hands control back to the licence step. Tests share state through
 * AppGlobals, PrefsHelper and Splash, so each one first starts the main activity and prepares
 * storage before writing sized files into the OBB directory. Splash.offline() keeps the sync off
 * the network, so a run ends at the no-network message, which several tests use as the sign that
 * the licence step ran again.
 */
package com.fentalor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.seniormusic1100j330.MainActivity;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.seniormusic1100j330.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LicenseSyncTest {
    /**
     * Message expected when data files are missing and the network is off; it is compared exactly,
     * line break included.
     */
    private static final String NO_NETWORK = "프로그램 구동에 필요한 데이터 파일이 없습니다.\n데이터를 다운로드하기 위해 네트워크를 활성화 한 후 다시 실행해 주세요.";
    private static final String AUTH = ".mangotsenior_1100_j330_auth.dsf", LICENSE = ".mangotsenior_1100_j330_license.dsf";
    private static final String JACKET200 = "mangtotsenior_1100_j330_jacket200.dsf", JACKET400 = "mangtotsenior_1100_j330_jacket400.dsf";

    /**
     * Creates or resizes a file in the OBB directory to the given length without writing content,
     * since the code under test looks only at the length; an existing longer file is truncated.
     */
    private static File sized(String name, long length) throws Exception {
        File file = new File(AppGlobals.obbDir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    /** DownloadTask with the content server's address pointed at the local one. */
    private static DownloadTask local(MainActivity activity, MockWebServer server) {
        return new DownloadTask(activity) {
            @Override
            public boolean downloadFile(String fileURL, String saveFile, long totalBytes) {
                return super.downloadFile(server.url(fileURL.replace("https://files.example", "")).toString(), saveFile, totalBytes);
            }
        };
    }

    @Test
    public void theLicenceFileServerGrantsNothing() throws Exception {
        // The licence result arrives asynchronously, so waitFor blocks until a message is set; the
        // auth file then stays queued and the E92 auth-file error is expected.
        Splash.licensed("abc123");
        Splash.waitFor(() -> Splash.message() != null);
        assertTrue(AppGlobals.playlist.contains(AUTH));
        assertEquals("인증 파일에 오류가 발생하였습니다. E92", Splash.message());
    }

    @Test
    public void sizeChecksQueueTheFilesToFetch() throws Exception {
        MainActivity activity = Splash.start();
        AppGlobals.prepareStorage();
        // Both jackets get the same length, yet only JACKET400 is queued afterwards, so this
        // length matches what the sync expects for JACKET200 alone.
        sized(JACKET200, 12828903);
        sized(JACKET400, 12828903);
        // Ten bytes differs from the licence length taken from the auth info, which makes the
        // updater delete the file and queue it again.
        sized(LICENSE, 10);
        // Marks pack 1 as bought, so inapp1_data.dsf joins the list and inapp2_data.dsf does not.
        PrefsHelper.putBoolean(activity, "inapp1_sinbaram_lee_cd1", true);
        Splash.offline();
        // The playlist and message are checked right after syncLicense returns, so the queueing it
        // does happens before it returns.
        new LicenseUpdater(activity, activity).syncLicense();

        assertFalse(AppGlobals.playlist.contains(JACKET200));
        assertTrue(AppGlobals.playlist.contains(JACKET400));
        // a licence file of another length than the auth info gave is deleted and fetched again
        assertTrue(AppGlobals.playlist.contains(LICENSE));
        assertFalse(new File(AppGlobals.obbDir, LICENSE).exists());
        // a pack's data is fetched only once it is bought
        assertTrue(AppGlobals.playlist.contains("inapp1_data.dsf"));
        assertFalse(AppGlobals.playlist.contains("inapp2_data.dsf"));
        assertEquals(NO_NETWORK, Splash.message());
    }

    @Test
    public void anAuthFileThatIsNoLicenceIsRefused() throws Exception {
        MainActivity activity = Splash.start();
        AppGlobals.prepareStorage();
        // A fixed device id plus stored lengths that equal the file sizes let the size checks
        // pass, so the refusal comes from the auth file's content.
        AppGlobals.imei = "6ca13d52ca70c883e0f0bb101e425a89e8624de51db2d2392593af6a84118090";
        PrefsHelper.putLong(activity, "AUTH_FILE_LEN", 10L);
        PrefsHelper.putLong(activity, "LICENSE_FILE_LEN", 10L);
        sized(AUTH, 10);
        sized(LICENSE, 10);
        new LicenseUpdater(activity, activity).syncLicense();

        // A refused licence does not queue the auth file for download again; the unlicensed-device
        // message is shown instead.
        assertFalse(AppGlobals.playlist.contains(AUTH));
        assertEquals("라이선스가 발급되지 않은 기기입니다.", Splash.message());
    }

    @Test
    public void downloadResumesWithProgressThenGoesBackToTheLicenceStep() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 206 reply carrying 10 bytes, the part missing from the file below, as a resumed
        // transfer receives.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("0123456789"));
        server.start();
        MainActivity activity = Splash.start();
        AppGlobals.prepareStorage();
        // The file lacks 10 bytes of its full 12828903, so the request must carry Range
        // bytes=12828893- (12828903 − 10).
        File file = sized(JACKET200, 12828903 - 10);
        AppGlobals.playlist.add(JACKET200);
        Splash.offline();

        // run() is called on the test thread, and idleMainLooper then runs the UI updates the task
        // posts.
        local(activity, server).run();
        ShadowLooper.idleMainLooper();
        server.shutdown();

        RecordedRequest request = server.takeRequest();
        assertEquals("/app-data/" + JACKET200, request.getPath());
        assertEquals("bytes=12828893-", request.getHeader("Range"));
        assertEquals(12828903, file.length());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        // Sizes are shown in kilobytes with a grouping separator: 12828903 / 1024 = 12528.2,
        // printed as 12,528.
        assertEquals("100% Completed\n(12,528Kb/12,528Kb)", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        // The name line counts files in the list: one queued file gives (1/1).
        assertEquals(JACKET200 + " (1/1)", ((TextView) activity.findViewById(R.id.filename_count)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        // back to the licence step: the list is built again, without the file just fetched
        assertFalse(AppGlobals.playlist.contains(JACKET200));
        assertEquals(NO_NETWORK, Splash.message());
    }

    @Test
    public void downloadStopsOnCancelAndReportsAFailedTransfer() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer serves replies in order: the plain 200 goes to the run after cancel, the
        // 404 to the second activity's run.
        server.enqueue(new MockResponse().setBody("0123456789"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        MainActivity activity = Splash.start();
        AppGlobals.prepareStorage();
        File file = new File(AppGlobals.obbDir, JACKET400);
        file.delete();
        AppGlobals.playlist.add(JACKET400);

        // Cancelling finishes the activity before the task runs, so the task leaves the deleted
        // target file with no bytes.
        activity.findViewById(R.id.download_cancel).performClick();
        assertTrue(activity.isFinishing());
        local(activity, server).run();
        ShadowLooper.idleMainLooper();
        assertEquals(0, file.length());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        // A fresh activity and task get the 404, which must open a new dialog with the
        // unstable-network message and mark that activity cancelled.
        MainActivity again = Splash.start();
        local(again, server).run();
        ShadowLooper.idleMainLooper();
        server.shutdown();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("네트워크 통신이 불안정하여 정보를 수신할 수 없습니다.\n잠시 후 다시 시도해 주세요.", Splash.message());
        assertTrue(again.isCancelled());
    }

    @Test
    public void verifyLicenseRefusesAMissingOrMalformedLicenceFile() throws Exception {
        MainActivity activity = Splash.start();
        AppGlobals.prepareStorage();
        File license = new File(AppGlobals.obbDir, LICENSE);
        license.delete();
        // verifyLicense returns true even when the licence file is absent; the refusal appears as
        // the E02 dialog.
        assertTrue(new LicenseManager(activity, activity).verifyLicense());
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("라이선스를 확인 할 수 없습니다. (E02)", Splash.message());

        // Plain text makes the file present but unreadable as a licence; the same E02 message
        // comes in a new dialog, which assertNotSame proves.
        Files.write(license.toPath(), "no licence".getBytes());
        new LicenseManager(activity, activity).verifyLicense();
        assertNotSame(missing, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("라이선스를 확인 할 수 없습니다. (E02)", Splash.message());
    }

    @Test
    public void aRefusedDateOpensThePlayerWithoutALicence() {
        MainActivity activity = Splash.start();
        LicenseManager manager = new LicenseManager(activity, activity);
        // An "error" status still opens the logo layout and must not create the settings licence
        // file under the external storage data folder.
        manager.onStatus("error");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_layout).getVisibility());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.fentalor.apps/.mangotsenior_1100_j330_setting_license.dsf").exists());
    }
}
