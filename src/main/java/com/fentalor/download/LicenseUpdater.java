/*
 * Decides at startup which data files in AppGlobals.obbDir must be downloaded. When the auth or
 * license file needs refreshing, it first fetches their expected sizes from a server; it then
 * starts a DownloadTask, or hands off to LicenseManager.verifyLicense when nothing is missing.
 * syncLicense is the entry point. prepareDownloadList rebuilds the shared AppGlobals.playlist by
 * comparing each file's length with an expected size, and the list's contents choose the next
 * step. AppGlobals.startTime and endTime hold the expected lengths of the auth and license files;
 * fetchAuthInfo replaces them and persists them to preferences before the download starts.
 */
package com.fentalor.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.net.NetworkState;
import com.fentalor.seniormusic1100j330.LoadingView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LicenseUpdater {
        private Context context = null;
        private LoadingView resultListener = null;

        public LicenseUpdater(Context context, LoadingView listener) {
                this.context = context;
                this.resultListener = listener;
        }

        /**
         * Queues a file and deletes any existing copy when it is absent, when its length differs
         * from the expected size, or when AppGlobals.startTime is below 1. With a stored length of
         * 0 from a fresh install, both files are always queued.
         */
        private void queueFileIfStale(String name, long size) {
                if (!new File(AppGlobals.obbDir+"/"+name).exists() || AppGlobals.startTime < 1 || new File(AppGlobals.obbDir+"/"+name).length() != size) {
                        if (new File(AppGlobals.obbDir+"/"+name).exists())
                                new File(AppGlobals.obbDir+"/"+name).delete();

                        AppGlobals.playlist.add(name);
                }
        }

        /**
         * Only applies to items whose preference key is true. Those are queued when missing or of
         * the wrong length, and unlike queueFileIfStale nothing is deleted.
         */
        private void queueFileIfChanged(String key, String name, long size) {
                if (PrefsHelper.getBoolean(context, key, false)) {
                        if (!new File(AppGlobals.obbDir+"/"+name).exists() || new File(AppGlobals.obbDir+"/"+name).length() != size)
                                AppGlobals.playlist.add(name);
                }
        }

        private void prepareDownloadList() {
                // Cleared first because the playlist is shared and syncLicense may run more than
                // once.
                AppGlobals.playlist.clear();

                // Loaded before the stale check because queueFileIfStale reads
                // AppGlobals.startTime.
                AppGlobals.startTime = PrefsHelper.getLong(context, "AUTH_FILE_LEN", Long.valueOf(0L));

                queueFileIfStale(".mangotsenior_1100_j330_auth.dsf", AppGlobals.startTime);

                AppGlobals.endTime = PrefsHelper.getLong(context, "LICENSE_FILE_LEN", Long.valueOf(0L));

                queueFileIfStale(".mangotsenior_1100_j330_license.dsf", AppGlobals.endTime);

                // Sizes are exact byte lengths, so a partially downloaded file no longer matches
                // and is queued again.
                queueFileIfMissing("mangtotsenior_1100_j330_jacket200.dsf", 12828903);
                queueFileIfMissing("mangtotsenior_1100_j330_jacket400.dsf", 38690255);
                queueFileIfMissing("mangtotsenior_1100_j330_jacket600.dsf", 74075682);
                queueFileIfMissing("main.5.com.fentalor.seniormusic1100j330.obb", 1273356288);
                queueFileIfMissing("mangotsenior_music_1100_j330_7080.dsf", 520847360);
                queueFileIfMissing("mangotsenior_music_1100_j330_medley.dsf", 512561351);
                queueFileIfChanged("inapp1_sinbaram_lee_cd1", "inapp1_data.dsf", 31780944);
                queueFileIfChanged("inapp2_sinbaram_lee_cd2", "inapp2_data.dsf", 30013182);
        }

        private void queueFileIfMissing(String name, long size) {
                if (!new File(AppGlobals.obbDir+"/"+name).exists() || new File(AppGlobals.obbDir+"/"+name).length() != size) {
                        AppGlobals.playlist.add(name);

                }
        }

        private void fetchAuthInfo() {
                new AsyncTask<Void, Void, String>() {
                        // Runs on the thread-pool executor. Returning null marks a failure, which
                        // onPostExecute reports as E92 together with a blank reply.
                        protected String doInBackground(Void... params) {
                                String webPage = "";

                                try {
                                        URL url = new URL("https://files.example/licenses/auth_license.dst");
                                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                        connection.setReadTimeout(10000 /*milliseconds*/);
                                        connection.setConnectTimeout(15000 /*milliseconds*/);
                                        connection.setUseCaches(false);
                                        connection.setDoInput(true);
                                        InputStream is = connection.getInputStream();

                                        if (is != null) {
                                                BufferedReader reader = null;
                                                StringBuilder sb = new StringBuilder();
                                                reader = new BufferedReader(new InputStreamReader(is));

                                                String line = null;

                                                // Lines are joined without separators, so the reply
                                                // is treated as a single line.
                                                while ((line = reader.readLine()) != null)
                                                        sb.append(line);

                                                is.close();
                                                webPage = sb.toString();
                                        }
                                } catch (Exception e) {
                                        Log.e("log_tag", "Error converting result "+e.toString());
										return null;
                                }

                                return webPage;
                        }

                        protected void onPostExecute(String result) {
                                try {
                                        if (result == null || result.trim().isEmpty()) {
                                                resultListener.showMessage("인증 파일에 오류가 발생하였습니다. E92", true);
                                        } else {
                                                // Expected format: "<value>|<auth file length>|<license file length>"
                                                String[] article = result.trim().split("\\|");

                                                // The first field is not used; only the two lengths
                                                // are read.
                                                if (article.length != 3) {
                                                        resultListener.showMessage("인증 파일에 오류가 발생하였습니다. E91", true);
                                                } else {
                                                        // Updates the globals and the stored preferences
                                                        // together. A non-numeric field throws here and is
                                                        // reported as E93, before any download starts.
                                                        PrefsHelper.putLong(context, "AUTH_FILE_LEN", Long.valueOf(AppGlobals.startTime = Long.parseLong(article[1])));
                                                        PrefsHelper.putLong(context, "LICENSE_FILE_LEN", Long.valueOf(AppGlobals.endTime = Long.parseLong(article[2])));
											
                                                        startFileDownload();
                                                }
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                        resultListener.showMessage("인증 파일에 오류가 발생하였습니다. E93", true);
                                }
                        }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private boolean hasLicenseFiles() {
                boolean result = false;

                // Setting i to the list size ends the loop at the first match.
                for (int i = 0; i < AppGlobals.playlist.size(); i++) {
                        if (AppGlobals.playlist.get(i).equals(".mangotsenior_1100_j330_auth.dsf") || AppGlobals.playlist.get(i).equals(".mangotsenior_1100_j330_license.dsf")) {
                                i = AppGlobals.playlist.size();
                                result = true;
                        }
                }

                return result;
        }

        private boolean hasAuthFile() {
                boolean result = false;

                for (int i = 0; i < AppGlobals.playlist.size(); i++) {
                        if (AppGlobals.playlist.get(i).equals(".mangotsenior_1100_j330_auth.dsf")) {
                                i = AppGlobals.playlist.size();
                                result = true;
                        }
                }

                return result;
        }

        private void startFileDownload() {
                // Downloading is allowed when the auth file is itself queued, or when an existing
                // auth file passes isAuthValid; otherwise the device is refused.
                if (hasAuthFile() || isAuthValid()) {
                    resultListener.setLoadingVisibility(View.VISIBLE);
                    new DownloadTask(resultListener).start();
                } else {
                    resultListener.showMessage("라이선스가 발급되지 않은 기기입니다.", true);
                }
        }

        /**
         * Only called when nothing is queued. The license is then checked locally, and a false
         * return means an exception occurred inside verifyLicense.
         */
        private void verifyExistingLicense() {
                if (isAuthValid()) {
                    if (!new LicenseManager(context, resultListener).verifyLicense())
                        resultListener.showMessage("라이선스 작업 중 오류가 발생하였습니다.", true);
                } else {
                    resultListener.showMessage("라이선스가 없는 단말기 입니다.", true);
                }
        }

        private boolean isAuthValid() {
                boolean result = false;
							
                try {
                        // Requires a non-empty AppGlobals.imei and a FileInfo read on the auth
                        // file that does not return -1. Any exception leaves the result false.
                        if (AppGlobals.imei != null && !AppGlobals.imei.isEmpty() && new FileInfo(AppGlobals.obbDir+"/.mangotsenior_1100_j330_auth.dsf").read() != -1)
                                result = true;
                } catch (Exception e) {
                        e.printStackTrace();
                }

                return result;
        }

        /**
         * Builds the download list first, because its contents decide between local verification,
         * a size fetch and a direct download.
         */
        public void syncLicense() {
                prepareDownloadList();

                if (AppGlobals.playlist.size() == 0) {
                    verifyExistingLicense();
                } else {
                    if (NetworkState.getState(context) != NetworkState.NOT_CONNECTED) {
                        // The server sizes are fetched only when the auth or license file is
                        // queued. Other downloads start right away with the stored sizes.
                        if (hasLicenseFiles())
                                fetchAuthInfo();
                        else
                                startFileDownload();
                    } else {
                        // With files missing and no network, startup stops with a message asking
                        // the user to enable the network.
                        resultListener.showMessage("프로그램 구동에 필요한 데이터 파일이 없습니다.\n데이터를 다운로드하기 위해 네트워크를 활성화 한 후 다시 실행해 주세요.", true);
                    }
                }
        }
}
