/*
 * Splash and startup activity. onCreate records screen metrics and the font in AppGlobals, then
 * starts a chain where each step calls the next only on success: LicenseChecker's onResult,
 * privacy consent from PrivacyPolicyActivity, runtime permissions, reading hashed device
 * identifiers, and startInit, which copies the database, checks both in-app packages and syncs the
 * license through LicenseUpdater. The activity is also the LoadingView and LicenseListener handed
 * to those helpers, exposing its progress widgets and a cancel flag. playSplash fades in the logo
 * with a sound and, when the fade ends, opens PlayerMainActivity and closes this screen.
 */
package com.fentalor.seniormusic1100j330;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.database2.DatabaseCopier;
import com.fentalor.database.MusicRepository;
import com.fentalor.download.LicenseUpdater;
import com.fentalor.inapp.LicenseManager;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.license.LicenseChecker;
import com.fentalor.license.LicenseListener;
import com.fentalor.util.HashUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
                                Animation.AnimationListener, LicenseListener, LoadingView {
    /**
     * Request codes matched in onRequestPermissionsResult; they are final with constant values,
     * which lets them serve as switch case labels.
     */
    public final int phonePermissionCode = 9365;
    public final int storagePermissionCode = 9465;
    private MediaPlayer player = null;
    /**
     * Static reference to the current splash activity, set first in onCreate and cleared in
     * onDestroy only while it still points at this one, so a newer instance is not wiped.
     */
    public static MainActivity instance = null;

    private LinearLayout loadingLayout = null;
    private ProgressBar progressBar = null;
    private TextView progressText = null;
    private TextView fileCountText = null;
    /**
     * Raised by the cancel button or cancel() and read through isCancelled(); nothing here clears
     * it once set.
     */
    private boolean isCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 레이아웃 설정
        initDisplayMetrics();

        AppGlobals.typeface = Typeface.createFromAsset(getAssets(), "fonts/DaolSansMango.ttf");

        LinearLayout loadingGroup = (LinearLayout) findViewById(R.id.loading_group);
        new ViewGroupScaler(loadingGroup, this, this, 0);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.progress_text);
        fileCountText = (TextView) findViewById(R.id.filename_count);
        progressBar.setMax(100);

        Button cancel = (Button) findViewById(R.id.download_cancel);
        cancel.setOnClickListener(this);

        // 홈 바로가기 추가
        if (!PrefsHelper.getBoolean(this, "HOME_SHORT_CUT", false)) {
            // The shortcut is requested at most once, because createShortcut stores HOME_SHORT_CUT
            // after sending its broadcast.
            createShortcut(MainActivity.this);
        }

        // 인증 주체 지정
        int judge = 96;
        // judge is fixed at 96, so startup begins with LicenseChecker, which receives this
        // activity; its onResult with code 1 leads on to checkPrivacyPolicy, while case 112 enters
        // the privacy check directly.
        switch (judge) {
            case 96:
                new LicenseChecker().start(this, null);
                break;
            case 112:
                checkPrivacyPolicy();
                break;
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it asks for it, identically
     * whether or not a rationale should show, and returns false; the answer arrives later in
     * onRequestPermissionsResult under permissionCode.
     */
    private boolean requestPermission(String permission, int permissionCode) {
        // API 23 이상의 경우 권한 획득
        boolean hasPermission = false;

        int permissionCheckResult = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheckResult == PackageManager.PERMISSION_DENIED) {
            // 권한 없음
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // 이전에 권한을 거부한 경우
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
            } else {
                // 처음 권한 요청
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
            }
        } else {
            // 권한 있음
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        boolean allowed = true;

        // Both codes share one rule: a single non-granted result shows a toast and finishes, while
        // full grants re-enter checkPermissions to ask for the next permission or continue. An
        // empty grantResults array, as on an interrupted request, leaves allowed true and so asks
        // again.
        switch (requestCode) {
            case phonePermissionCode:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                    }
                }

                if (allowed) {
                    checkPermissions();
                } else {
                    Toast.makeText(this, "기기 인증을 위해 핸드폰 접근 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            case storagePermissionCode:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                    }
                }

                if (allowed) {
                    checkPermissions();
                } else {
                    Toast.makeText(this, "음원 재생을 위한 저장 공간이 필요합니다. 파일 저장 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acts on LicenseManager.checkLicense for one package: results 1, 6 and 7 clear both the given
     * preference and the package's LicenseManager key, 8 goes on to verifyPurchase, and any other
     * value changes nothing.
     */
    private void handleInapp(int gubun, String prefName) {
        LicenseManager manager = new LicenseManager(this, this);

        int checkResult = manager.checkLicense(gubun, false);
        switch (checkResult) {
            case 1:
            case 6:
            case 7:
                PrefsHelper.putBoolean(this, prefName, false);
                PrefsHelper.putBoolean(this, LicenseManager.getPrefKey(gubun), false);
                break;

            case 8:
                // 라이선스 확인
                verifyPurchase(gubun);
                break;

            default:
                break;

        }
    }

    /**
     * Sends the launcher's INSTALL_SHORTCUT broadcast for an intent that reopens this activity,
     * with duplicate set to false, then marks HOME_SHORT_CUT so onCreate skips it next time.
     */
    private void createShortcut(Context context) {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClassName(context, this.getClass().getName());
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);

        PrefsHelper.putBoolean(this, "HOME_SHORT_CUT", true);
    }

    /**
     * Runs only while the package's preference is still false. The number of stored songs for
     * gubun is compared with LicenseManager.getRequestCode(gubun): a match turns the preference
     * on, and any other count starts importInAppData for that package.
     */
    private void verifyPurchase(int gubun) {
        boolean prev = PrefsHelper.getBoolean(this, LicenseManager.getPrefKey(gubun), false);
        if (!prev) {
            MusicRepository repository = new MusicRepository();
            int count = repository.countMusicByGubun(gubun);
            if (count == LicenseManager.getRequestCode(gubun)) {
                // 라이선스 정상: 프리팩지 활성화
                PrefsHelper.putBoolean(this, LicenseManager.getPrefKey(gubun), true);
            } else {
                // 다운로드
                repository.importInAppData(this, gubun);
            }
        }
    }

    /**
     * Stored consent goes straight to checkPermissions; otherwise PrivacyPolicyActivity opens with
     * request code 7500 and onActivityResult continues from there.
     */
    private void checkPrivacyPolicy() {
        boolean confirmed = PrefsHelper.getBoolean(this, "PRIVACY_POLICY", false);
        if (confirmed) {
            checkPermissions();
        } else {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 7500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 7500:
                // Only result 7501 counts as consent; any other code, including the cancel result
                // from a back press, records no consent and closes the activity.
                switch (resultCode) {
                    case 7501:
                        // 개인정보취급방침 확인
                        PrefsHelper.putBoolean(this, "PRIVACY_POLICY", true);

                        // 권한
                        checkPermissions();
                        break;
                    default:
                        PrefsHelper.putBoolean(this, "PRIVACY_POLICY", false);
                        finish();
                }
                break;
        }
    }

    private void checkPermissions() {
        // Below API 23 permissions are granted at install, so the device step starts at once. From
        // 23 on, && short-circuits: storage is asked for only after phone access is held, and each
        // grant re-enters here until both pass.
        if (Build.VERSION.SDK_INT >= 23) {
            // 음원 재생과 기기 인증을 위한 권한 획득 필요
            if (requestPermission(Manifest.permission.READ_PHONE_STATE, phonePermissionCode)
                    && requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionCode)) {
                initDeviceLicense();
            }
        } else {
            initDeviceLicense();
        }
    }

    private void initDisplayMetrics() {
        AppGlobals.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(AppGlobals.displayMetrics);

        AppGlobals.screenDpi = AppGlobals.displayMetrics.densityDpi;
        AppGlobals.scale = AppGlobals.displayMetrics.density;

        // screenWidth always holds the short side and screenHeight the long side, whatever the
        // orientation; orientationIndex is 0 in portrait and 1 otherwise, square included. aspectRatio
        // is long over short, never below 1: 1080 by 1920 gives 1.78 either way round.
        if (AppGlobals.displayMetrics.widthPixels < AppGlobals.displayMetrics.heightPixels) {
            AppGlobals.screenWidth = AppGlobals.displayMetrics.widthPixels;
            AppGlobals.screenHeight = AppGlobals.displayMetrics.heightPixels;
            AppGlobals.orientationIndex = 0;
            AppGlobals.aspectRatio = (float) AppGlobals.displayMetrics.heightPixels / (float) AppGlobals.displayMetrics.widthPixels;
        } else {
            AppGlobals.screenWidth = AppGlobals.displayMetrics.heightPixels;
            AppGlobals.screenHeight = AppGlobals.displayMetrics.widthPixels;
            AppGlobals.orientationIndex = 1;
            AppGlobals.aspectRatio = (float) AppGlobals.displayMetrics.widthPixels / (float) AppGlobals.displayMetrics.heightPixels;
        }
    }

    /**
     * Both permissions are checked again because the pre-23 path arrives here without asking; a
     * missing one shows a message whose button closes the activity.
     */
    private void initDeviceLicense() {
        // 기기 인증 및 초기화
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            showMessage("기기 인증을 위해 핸드폰 접근 권한을 허용해 주세요.", true);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                showMessage("음원 재생을 위한 저장 공간이 필요합니다. 파일 저장 권한을 허용해 주세요.", true);
            } else {
                try {
                    TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    // Only a hash of the lower-cased, trimmed device id is kept. A null id throws
                    // here and lands in the catch, which reports the device as unverifiable and
                    // finishes.
                    String imei = HashUtils.hash(mgr.getDeviceId().toLowerCase().trim());       // 장치고유번호
                    AppGlobals.imei = imei;

                    String phoneNumber = mgr.getLine1Number();
                    // A null or empty line number leaves AppGlobals.phoneNumber as it was.
                    if ((phoneNumber != null) && (phoneNumber.length() > 0)) {
                        AppGlobals.phoneNumber = HashUtils.hash(phoneNumber.trim());
                    }

                    // isRegistered is false only when the SIM is absent or its state unknown; any
                    // other SIM state counts as true.
                    if ((mgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) || (mgr.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)) {
                        AppGlobals.isRegistered = false;
                    } else {
                        AppGlobals.isRegistered = true;
                    }

                    // isSearching is true only when the automatic time setting reads 1; an unset
                    // value defaults to 0.
                    int autoDateTime = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
                    AppGlobals.isSearching = (autoDateTime == 1) ? true : false;

                    if ((AppGlobals.imei == null) || AppGlobals.imei.isEmpty()) {
                        showMessage("라이선스가 발급되지 않은 기기입니다.", true);
                    } else {
                        AppGlobals.prepareStorage();
                        startInit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("라이선스를 확인할 수 없는 기기입니다.", true);
                }
            }
        }
    }

    private void playSplashSound() {
        // player must exist before the animation starts, because onAnimationStart calls
        // player.start().
        player = MediaPlayer.create(this, R.raw.splash_sound);
        startLogoAnimation();
    }

    @Override
    public void startInit() {
        // 1.DB 파일 복사
        DatabaseCopier copier = new DatabaseCopier();
        // The database is copied before registerInapps, whose verifyPurchase counts songs through
        // MusicRepository.
        copier.copyDatabase(this);

        // 2.인앱 설정
        registerInapps();

        // 3.데이터 동기화
        // 라이선스 동기화
        new LicenseUpdater(this, this).syncLicense();
    }

    private void registerInapps() {
        // Each package number is paired with its own preference name, which handleInapp clears on
        // results 1, 6 and 7.
        handleInapp(1, "inapp1_sinbaram_lee_cd1");
        handleInapp(2, "inapp2_sinbaram_lee_cd2");
    }

    @Override
    public void onResult(int resultCode) {
        // Only code 1 moves startup on; any other code does nothing here.
        if (resultCode == 1) {
            checkPrivacyPolicy();
        }
    }

    @Override
    public void showMessage(String message, final boolean finish) {
        // Builds a dialog that back presses and outside taps can't dismiss; with finish true, its
        // OK button also closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (finish) {
                            finish();
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void playSplash() {
        playSplashSound();
    }

    private void startLogoAnimation() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.logo_layout);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        // This activity is the listener: the fade's start plays the splash sound and its end calls
        // goToPlayer.
        animation.setAnimationListener(this);
        layout.startAnimation(animation);
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        player.start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        goToPlayer();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_cancel:
                isCancelled = true;
                finish();
                break;
        }
    }

    private void goToPlayer() {
        // overridePendingTransition(0, 0) removes the switch animation, and finish() takes the
        // splash off the back stack so back does not return to it.
        Intent intent = new Intent(MainActivity.this, PlayerMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        loadingLayout.setVisibility(visibility);
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public TextView getProgressText() {
        return progressText;
    }

    @Override
    public TextView getFileCountText() {
        return fileCountText;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void cancel() {
        // Sets the same flag as the cancel button but leaves the activity open.
        isCancelled = true;
    }

    @Override
    protected void onDestroy() {
        // Releases the splash sound's MediaPlayer if playSplash ran, and nulls it so a released
        // player is not reused.
        if (player != null) {
            player.release();
            player = null;
        }
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }
}
