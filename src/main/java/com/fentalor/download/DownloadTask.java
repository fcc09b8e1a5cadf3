/*
 * Runs the whole transfer on one background thread started by start(). That thread only writes
 * files and posts Messages, and uiHandler applies them to the splash's views on the main thread.
 * Files go strictly in playlist order, each checked against expectedSize before the next one
 * starts, and the first failure or cancel ends the run. The views are taken from the LoadingView
 * once in the constructor, so it must already hold them.
 */
package com.fentalor.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalor.lib.AppGlobals;
import com.fentalor.seniormusic1100j330.LoadingView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

/**
 * The startup twin of inapp.DataDownloader: downloads the files of AppGlobals.playlist from the
 * content server into AppGlobals.obbDir, each resumed after the part already on disk (Range), with
 * progress, file count and the cancel button on the splash. When every file is whole it hands back
 * to the splash (startInit), whose licence sync then finds the files and verifies the licence; a
 * failed or short download is reported and closes the app.
 */
public class DownloadTask implements Runnable {
	private LoadingView host = null;
	private ProgressBar progressBar = null;
	private TextView progressText = null;
	private TextView fileCountText = null;

	public DownloadTask(LoadingView view) {
		this.host = view;

		progressBar = host.getProgressBar();
		progressText = host.getProgressText();
		fileCountText = host.getFileCountText();
	}

	public void start() {
		// run() executes off the main thread, so the network reads never block the UI.
		new Thread(this).start();
	}

	// The size each file must have; those of the licence files come from the auth info
	private long expectedSize(String fileName) {
		switch (fileName) {
		case ".mangotsenior_1100_j330_auth.dsf": return AppGlobals.startTime;
		case ".mangotsenior_1100_j330_license.dsf": return AppGlobals.endTime;
		case "mangtotsenior_1100_j330_jacket200.dsf": return 12828903;
		case "mangtotsenior_1100_j330_jacket400.dsf": return 38690255;
		case "mangtotsenior_1100_j330_jacket600.dsf": return 74075682;
		case "main.5.com.fentalor.seniormusic1100j330.obb": return 1273356288;
		case "mangotsenior_music_1100_j330_7080.dsf": return 520847360;
		case "mangotsenior_music_1100_j330_medley.dsf": return 512561351;
		case "inapp1_data.dsf": return 31780944;
		default: return 30013182;	// inapp2_data.dsf
		}
	}

	/**
	 * Appends to the part already on disk, asking the server for the rest (Range). True when the
	 * transfer ended normally or was cancelled.
	 */
	public boolean downloadFile(String fileURL, String saveFile, long totalBytes) {
		// Mode "rw" opens or creates the file without truncating it, so its length is the resume
		// point: 1,048,576 bytes on disk gives Range bytes=1048576-.
		try (RandomAccessFile file = new RandomAccessFile(saveFile, "rw")) {
			long downloadedBytes = file.length();
			file.seek(downloadedBytes);

			HttpURLConnection httpConn = (HttpURLConnection) new URL(fileURL).openConnection();
			httpConn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
			httpConn.setUseCaches(false);

			// The connection is closed even when reading throws; the IOException then reaches the
			// outer catch and the method returns false.
			try (InputStream is = new BufferedInputStream(httpConn.getInputStream())) {
				int n = 0;
				byte[] b = new byte[32768];
				// Checked before writing, so the cancel button stops without appending the chunk just read
				while ((n = is.read(b, 0, b.length)) > 0 && !host.isCancelled()) {
					file.write(b, 0, n);
					downloadedBytes += n;
					showProgress(downloadedBytes, totalBytes);
				}
			} finally {
				httpConn.disconnect();
			}
			// Also reached when cancelled mid-file; run checks isCancelled right after.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showProgress(long downloadedBytes, long totalBytes) {
		// Below 1 KB the size in KB is 0, so the percent is 100 instead of a division by zero
		int percent = (totalBytes < 1024) ? 100 : (int) (downloadedBytes / 1024 * 100 / (totalBytes / 1024));
		NumberFormat nf = NumberFormat.getInstance();
		// Sizes appear in KB with the locale's grouping, for example 10,000Kb/20,000Kb.
		postMessage(1000, percent, String.format("%d%% Completed\n(%sKb/%sKb)", percent, nf.format(downloadedBytes / 1024), nf.format(totalBytes / 1024)));
	}

	private void postMessage(int code, int percent, String text) {
		// The code travels in what, the percent in arg1 and the text in obj, and handleMessage
		// reads them back from the same fields.
		uiHandler.obtainMessage(code, percent, 0, text).sendToTarget();
	}

	/**
	 * Runs on the main thread. Codes: 1000 progress, 1500 file count, 2000 all done, 3000 failure.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				progressBar.setProgress(msg.arg1);
				progressText.setText(msg.obj.toString());
				break;
			case 1500:
				fileCountText.setText(msg.obj.toString());
				break;
			case 2000:
				// 전체 파일을 다 받은 상태: 라이선스 확인으로 돌아간다
				host.setLoadingVisibility(View.GONE);
				host.startInit();
				break;
			case 3000:
				host.showMessage(msg.obj.toString(), true);
				break;
			}
		}
	};

	@Override
	public void run() {
		for (int i = 0; i < AppGlobals.playlist.size(); i++) {
			String fileName = AppGlobals.playlist.get(i);
			String expPath = AppGlobals.obbDir + "/" + fileName;
			long totalBytes = expectedSize(fileName);

			// The count is 1-based, so the third of ten files shows (3/10).
			postMessage(1500, 0, fileName + " (" + (i + 1) + "/" + AppGlobals.playlist.size() + ")");

			// The first failed file stops the rest of the playlist
			if (!downloadFile("https://files.example/app-data/" + fileName, expPath, totalBytes)) {
				host.cancel();
				postMessage(3000, 0, "네트워크 통신이 불안정하여 정보를 수신할 수 없습니다.\n잠시 후 다시 시도해 주세요.");
				return;
			}

			// A cancel leaves the partial file on disk for the next run to resume and posts no
			// message.
			if (host.isCancelled())
				return;

			// A transfer can end normally but short, so the size is compared with the expected one
			if (new File(expPath).length() != totalBytes) {
				// Any mismatch, short or long, stops the run with a failure message.
				host.cancel();
				postMessage(3000, 0, "다운로드가 정상적으로 완료되지 않았습니다.\n잠시 후 다시 시도해 주세요.");
				return;
			}
		}

		// Posted only after every file passed the size check; obj is null, and case 2000 never
		// reads it.
		postMessage(2000, 0, null);
	}
}
