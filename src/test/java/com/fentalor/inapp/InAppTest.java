/*
 * Covers in-app purchase of two song packs: the store grid, the detail popup, purchase results,
 * licence files, data-file downloads and the licence check made at app start. Setup routes the
 * billing bind intent to a stub IInAppBillingService whose recorded purchases the tests add and
 * clear, so BillingClient sees them as the store's own. LicenseManager keeps an encrypted licence
 * per pack under the package's OBB folder, and checkLicense turns it into a status code that
 * decides whether a pack's prefs flags stay on and its songs are imported. DataDownloader resumes
 * pack data files with a Range request sent to a mock server.
 */
package com.fentalor.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.fentalor.TestState;
import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.database.MusicRepository;
import com.fentalor.inapp.purchase.LicenseInfo;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.seniormusic1100j330.MainActivity;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.seniormusic1100j330.Splash;
import com.fentalor.session1100j330.SessionHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
	private static final String PACK1 = "inapp1_sinbaram_lee_cd1", PACK2 = "inapp2_sinbaram_lee_cd2";
	/**
	 * A 366-day year in milliseconds; purchase times two of these back count as expired.
	 */
	private static final long YEAR = 366L * 24 * 3600 * 1000;
	private Application ctx;

	// The host hands BillingClient's bind the store's billing service, as the store app does on a device.
	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		TestState.startUp(ctx);
		SessionHost.bind(ctx);
		// Binds intents for the billing action and package to the stub, so the code under test
		// reaches it through the normal bindService path.
		shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new IInAppBillingService.Stub(ctx));
		// Recorded purchases would carry over between tests unless cleared here.
		IInAppBillingService.Stub.clearPurchases();
		// Creates the OBB folder the licence files go into.
		licence(1).getParentFile().mkdirs();
	}

	private InAppActivity openStore() {
		InAppActivity a = Robolectric.buildActivity(InAppActivity.class).setup().get();
		// Runs work posted during start, such as the billing connection, before tiles are read.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static View tile(InAppActivity a, int position) {
		GridView grid = a.findViewById(R.id.inapp_grid);
		// Builds a fresh tile from the adapter, so it reflects the adapter's data at the time of
		// the call.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String buy(String pack, long time) {
		// Returns the purchase JSON the stub records; expiredPurchaseIsConsumedInStore reads
		// orderId and purchaseToken from it.
		return IInAppBillingService.Stub.recordPurchase(ctx.getPackageName(), pack, time);
	}

	private LicenseInfo receipt(String pack, long time) {
		// A receipt with a fixed order id and a token of "token-" plus the pack id; the purchase
		// time goes in as milliseconds in a string.
		return new LicenseInfo("GPA.1", pack, ctx.getPackageName(), String.valueOf(time), "0", "", "token-" + pack);
	}

	private static void setLength(String name, long length) throws Exception {
		// Sets a data file's length so the size checks treat it as fully or partly downloaded.
		RandomAccessFile f = new RandomAccessFile(new File(AppGlobals.obbDir, name), "rw");
		f.setLength(length);
		f.close();
	}

	@Test
	public void storeListsBothPacksWithPriceOrPurchaseState() {
		// Pack 1 is both bought and flagged in prefs, so its tile reads purchase complete with tag
		// "true"; pack 2 still shows its price.
		buy(PACK1, System.currentTimeMillis());
		PrefsHelper.putBoolean(ctx, PACK1, true);
		InAppActivity a = openStore();

		View first = tile(a, 0), second = tile(a, 1);
		assertEquals("신바람 이박사 앗싸!! 대박났다 CD 1", text(first, R.id.inapp_title));
		assertEquals(R.drawable.inapp1_jacket,
				shadowOf(((ImageView) first.findViewById(R.id.album_img)).getDrawable()).getCreatedFromResId());
		assertEquals("구매 완료", text(first, R.id.inapp_price));
		assertEquals("true", first.getTag());
		assertEquals("신바람 이박사 앗싸!! 대박났다 CD 2", text(second, R.id.inapp_title));
		assertEquals("33,000원", text(second, R.id.inapp_price));

		buy(PACK2, System.currentTimeMillis());// 구매 이력은 있으나 곡이 아직 없는 상태
		// A purchase on record for pack 2 without its songs makes refresh show the tile as free
		// instead of priced.
		a.refresh();
		assertEquals("무료", text(tile(a, 1), R.id.inapp_price));
	}

	@Test
	public void tapWithoutNetworkShowsMessage() {
		InAppActivity a = openStore();
		// With the network off a tap shows a toast and starts no activity.
		Splash.offline();
		GridView grid = a.findViewById(R.id.inapp_grid);
		grid.performItemClick(tile(a, 0), 0, 0);
		assertEquals("네트워크 정보를 확인할 수 없습니다. 음원 구매를 하시려면 유효한 네트워크를 활성화해 주세요.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void detailPopupShowsTracksAndBuyingAsksTheStoreUnpaid() {
		InAppActivity a = openStore();
		GridView grid = a.findViewById(R.id.inapp_grid);
		grid.performItemClick(tile(a, 1), 1, 1);
		ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		// 808703 is the detail popup's request code; buying from it makes the store launch the
		// billing flow with 808001.
		assertEquals(808703, detail.requestCode);

		InAppDetailPopup popup = Robolectric.buildActivity(InAppDetailPopup.class, detail.intent).setup().get();
		assertEquals("신바람 이박사 앗싸!! 대박났다 CD 2", ((TextView) popup.findViewById(R.id.inapp_title)).getText().toString());
		assertEquals("가격 : 33,000원", ((TextView) popup.findViewById(R.id.inapp_price)).getText().toString());
		String tracks = ((TextView) popup.findViewById(R.id.inapp_detail)).getText().toString();
		assertTrue(tracks.startsWith("01. 대한팔경") && tracks.contains("25. 너와나의고향"));

		popup.findViewById(R.id.inapp_purchase).performClick();
		// The popup's result is passed back to the store activity by hand.
		shadowOf(a).receiveResult(detail.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(808001, shadowOf(a).getLastIntentSenderRequest().requestCode);// 결제창 요청
		// 결제창은 끝나지 않는다: 구매도 라이센스도 없다
		assertTrue(a.billing.queryPurchases().isEmpty());
		assertFalse(new LicenseManager(ctx, a).licenseExists(2));
		assertFalse(PrefsHelper.getBoolean(ctx, PACK2, false));
		assertFalse(a.isFinishing());
	}

	@Test
	public void recordedPurchaseSavesLicenceImportsSongsAndMakesAlbum() throws Exception {
		Robolectric.buildActivity(PlayerMainActivity.class).setup();
		MusicRepository mr = new MusicRepository();
		int listed = mr.getMusicByCategory(ctx, R.id.main_all).size();
		// This length counts as the full inapp2 data file, so the purchase goes straight to
		// importing the pack's 25 songs.
		setLength("inapp2_data.dsf", 30013182);// 데이터 파일은 이미 받아 둔 상태
		InAppActivity a = openStore();

		// Feeds the recorded purchase JSON straight into onActivityResult, as a successful billing
		// flow would.
		a.onActivityResult(808001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", buy(PACK2, System.currentTimeMillis())));
		ShadowLooper.idleMainLooper();

		assertTrue(new LicenseManager(ctx, a).licenseExists(2));
		// Import adds 25 songs and an album named after the pack holding all of them, and the main
		// list grows by the same 25.
		assertEquals(25, mr.countMusicByGubun(2));
		assertTrue(PrefsHelper.getBoolean(ctx, "INAPP2_KEY", false));
		int album = mr.findWordbookId("신바람 이박사 앗싸!! 대박났다 CD 2");
		assertEquals(25, mr.countBookmarksInWordbook(ctx, album));
		assertEquals(listed + 25, mr.getMusicByCategory(ctx, R.id.main_all).size());
		assertEquals("'신바람 이박사 앗싸!! 대박났다 CD 2' 구매가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("신바람 이박사 앗싸!! 대박났다 CD 2", Splash.message());// 메인 화면의 완료 메시지
		assertTrue(a.isFinishing());
	}

	// 기존에 받은 부분 뒤부터 이어받는다(Range); 주소는 로컬 서버로 돌린다
	private DataDownloader downloader(InAppActivity host, final MockWebServer server) {
		return new DataDownloader(host) {
			@Override
			public boolean downloadFile(String fileURL, String saveFile, long totalBytes) {
				// Keeps the path from /app-data/ on and points it at the mock server, so the real
				// resume and size logic runs against it.
				String local = server.url(fileURL.substring(fileURL.indexOf("/app-data/"))).toString();
				return super.downloadFile(local, saveFile, totalBytes);
			}
		};
	}

	@Test
	public void downloadResumesWithProgressAndReportsCompletion() throws Exception {
		Robolectric.buildActivity(PlayerMainActivity.class).setup();
		InAppActivity a = openStore();
		// have = 31780944 − 70000 = 31710944 bytes on disk; the 206 reply sends the missing 70000,
		// bringing the file to the total.
		long total = 31780944, have = total - 70000;
		setLength("inapp1_data.dsf", have);
		AppGlobals.playlist.clear();
		AppGlobals.playlist.add("inapp1_data.dsf");
		MockWebServer server = new MockWebServer();
		server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(new byte[70000])));

		downloader(a, server).start("inapp1_data.dsf");
		// Waits up to 100 × 50 ms = 5 s, idling the looper each time so posted progress and
		// completion updates run, until the activity finishes.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("bytes=" + have + "-", server.takeRequest().getHeader("Range"));
		server.shutdown();
		assertEquals(total, new File(AppGlobals.obbDir, "inapp1_data.dsf").length());
		assertEquals(100, a.getProgressBar().getProgress());
		assertTrue(a.getProgressText().getText().toString().startsWith("100% Completed"));
		assertEquals("신바람 이박사 앗싸!! 대박났다 CD 1", Splash.message());// 메인 화면의 완료 메시지
		assertTrue(a.isFinishing());
	}

	@Test
	public void aServerThatIgnoresTheRangeGivesTheWholeFileOnce() throws Exception {
		// A 1000-byte partial file and a 200 reply: the downloader must start over rather than
		// append, ending at the 3000 bytes sent, not 4000.
		setLength("inapp1_data.dsf", 1000);
		MockWebServer server = new MockWebServer();
		server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[3000])));// 200: 파일 전체
		assertTrue(downloader(openStore(), server).downloadFile("https://files.example/app-data/inapp1_data.dsf", AppGlobals.obbDir + "/inapp1_data.dsf", 3000));
		server.shutdown();
		assertEquals(3000, new File(AppGlobals.obbDir, "inapp1_data.dsf").length());
	}

	@Test
	public void shortOrFailedDownloadIsReported() throws Exception {
		MockWebServer server = new MockWebServer();
		// The 206 sends 1000 of the 5000 missing bytes, so the first run ends short; the 500 goes
		// to the second run.
		server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(new byte[1000])));
		server.enqueue(new MockResponse().setResponseCode(500));
		AppGlobals.playlist.clear();
		AppGlobals.playlist.add("inapp2_data.dsf");

		setLength("inapp2_data.dsf", 30013182 - 5000);// 서버가 덜 보내고 정상 종료
		downloader(openStore(), server).run();
		ShadowLooper.idleMainLooper();
		assertEquals("다운로드가 정상적으로 완료되지 않았습니다.\n잠시 후 다시 시도해 주세요.", Splash.message());

		downloader(openStore(), server).run();// 서버 오류
		ShadowLooper.idleMainLooper();
		assertEquals("네트워크 통신이 불안정하여 정보를 수신할 수 없습니다.\n잠시 후 다시 시도해 주세요.", Splash.message());
		server.shutdown();
	}

	@Test
	public void nextStartChecksEachPackLicence() throws Exception {
		// With automatic time on, checkLicense enforces the licence period; licenceFileResults
		// shows it is skipped when off.
		Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		// No activity is passed; the manager is used only for file work here.
		LicenseManager lm = new LicenseManager(ctx, null);
		lm.saveLicense(receipt(PACK1, System.currentTimeMillis()));
		lm.saveLicense(receipt(PACK2, System.currentTimeMillis() - 2 * YEAR));
		PrefsHelper.putBoolean(ctx, PACK2, true);
		PrefsHelper.putBoolean(ctx, "INAPP2_KEY", true);
		Splash.offline();
		// Only create runs, so startInit is called by hand and can be repeated against changed
		// licence files.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).create().get();

		m.startInit();// 1: 유효(8) -> 곡을 가져온다, 2: 기간 만료(3) -> 끔, 파일은 남김
		MusicRepository mr = new MusicRepository();
		assertTrue(PrefsHelper.getBoolean(ctx, PACK1, false));
		// Pack 1's valid licence imports its 24 songs.
		assertEquals(24, mr.countMusicByGubun(1));
		assertFalse(PrefsHelper.getBoolean(ctx, PACK2, true) || PrefsHelper.getBoolean(ctx, "INAPP2_KEY", true));
		assertTrue(lm.licenseExists(2));

		// The plain licence text has the device id on its second line and the receipt on its
		// third; another_device does not match, giving status 6.
		writeLicence(2, "h\nanother_device\n" + receipt(PACK2, System.currentTimeMillis()).getReceipt() + "\nf");
		m.startInit();// 1: 곡이 다 있으니 활성화, 2: 다른 기기(6) -> 삭제
		assertTrue(PrefsHelper.getBoolean(ctx, "INAPP1_KEY", false));
		assertFalse(lm.licenseExists(2));

		// Without pack 1's licence file the status is 1 and both of its flags are turned off.
		licence(1).delete();
		m.startInit();// 1: 파일 없음(1) -> 끔
		assertFalse(PrefsHelper.getBoolean(ctx, PACK1, true) || PrefsHelper.getBoolean(ctx, "INAPP1_KEY", true));
	}

	@Test
	public void expiredPurchaseIsConsumedInStore() throws Exception {
		Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		long bought = System.currentTimeMillis() - 2 * YEAR;
		// A purchase two YEARs old; opening the store consumes it, removes its saved licence and
		// shows pack 1's price again.
		JSONObject p = new JSONObject(buy(PACK1, bought));
		LicenseManager lm = new LicenseManager(ctx, null);
		lm.saveLicense(new LicenseInfo(p.getString("orderId"), PACK1, ctx.getPackageName(), String.valueOf(bought), "0", "",
				p.getString("purchaseToken")));
		InAppActivity a = openStore();

		assertTrue(a.billing.queryPurchases().isEmpty());
		assertFalse(lm.licenseExists(1));
		assertEquals("33,000원", text(tile(a, 0), R.id.inapp_price));
	}

	@Test
	public void receiptRoundTripsThroughLicenceFile() {
		LicenseManager lm = new LicenseManager(ctx, null);
		LicenseInfo saved = receipt(PACK1, System.currentTimeMillis());
		// saveLicense returns 4 here; checkLicense then gives 8, and getInfo holds the same
		// product, token and receipt.
		assertEquals(4, lm.saveLicense(saved));
		assertEquals(8, lm.checkLicense(1, true));
		assertEquals(PACK1, lm.getInfo().getProductId());
		assertEquals("token-" + PACK1, lm.getInfo().getPurchaseToken());
		assertEquals(saved.getReceipt(), lm.getInfo().getReceipt());
	}

	// LicenseManager 와 같은 경로
	private File licence(int no) {
		// The name carries the pack number, for example inapp1_license.hsh for pack 1.
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + ctx.getPackageName() + "/inapp" + no + "_license.hsh");
	}

	private void writeLicence(int no, String plain) throws Exception {
		FileOutputStream out = new FileOutputStream(licence(no));
		// Encrypts the UTF-8 text through NativeCall, so checkLicense can read it back like a
		// saved licence.
		out.write(new NativeCall().encryptString(plain.getBytes("UTF-8"), 0));
		out.close();
	}

	@Test
	public void licenceFileResults() throws Exception {
		Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		LicenseManager lm = new LicenseManager(ctx, null);
		// No file gives 1; unreadable content gives 7 and also removes the file, as licenseExists
		// then reports.
		assertEquals(1, lm.checkLicense(1, false));
		writeLicence(1, "garbage");
		assertEquals(7, lm.checkLicense(1, false));
		assertFalse(lm.licenseExists(1));
		// A receipt of only six tab-separated fields is rejected with 7, like garbage.
		writeLicence(1, "h\nandroid_id\nonly\tsix\tfields\tof\tthe\treceipt\nf");
		assertEquals(7, lm.checkLicense(1, false));
		// With automatic time off, a two-year-old licence still checks as 8.
		Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 0);
		lm.saveLicense(receipt(PACK1, System.currentTimeMillis() - 2 * YEAR));
		assertEquals(8, lm.checkLicense(1, true));// 자동 시간 설정이 꺼져 있으면 기간을 따지지 않는다
	}
}
