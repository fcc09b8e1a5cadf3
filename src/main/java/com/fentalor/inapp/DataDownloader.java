package com.fentalor.inapp;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalor.lib.AppGlobals;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.NumberFormat;

public class DataDownloader implements Runnable {
    private DownloadView host = null;
    private Thread thread = null;

    public ProgressBar progressBar = null;
    public TextView progressTextView = null;
    public TextView fileCountView = null;

    private int downloadedBytes = 0;
    private String fileCountText = "";

    private final int firstFileCode = 8;
    private final int secondFileCode = 9;

    public DataDownloader(DownloadView v) {
        this.host = v;

        progressBar = host.getProgressBar();
        progressTextView = host.getProgressText();
        fileCountView = host.getFilenameCount();
    }

    /**
     * UI Thread 와의 통신을 위해
     */
    private void postMessage(int code) {
        Message msg = new Message();
        msg.what = code;
        uiHandler.sendMessage((msg));
    }

    /**
     * Any unrecognized name falls back to the first file's code.
     */
    private int codeForFile(String dataFileName) {
        if(dataFileName.equals("inapp1_data.dsf")) { return firstFileCode; }
        if(dataFileName.equals("inapp2_data.dsf")) { return secondFileCode; }
        else { return firstFileCode; }
    }

    private String dataFileName = "";
    public void start(String dataFileName) {
        this.dataFileName = dataFileName;

        thread = new Thread(this);
        thread.start();
    }

    /**
     * 기존에 받은 부분 뒤부터 이어서(Range) 파일을 받는다. 정상적으로 받으면 true 를 돌려준다.
     */
    public boolean downloadFile(String fileURL, String saveFile, long totalBytes) {
        URL url = null;
        InputStream is = null;
        HttpURLConnection httpConn = null;
        try {
            url = new URL(fileURL);
        } catch(MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        // Progress counts from the bytes already on disk, so a resumed download continues from its
        // earlier percentage.
        downloadedBytes = (int)(new File(saveFile)).length();

        RandomAccessFile file = null;
        boolean ok = true;
        try {
            file = new RandomAccessFile(saveFile, "rw");
            // The write position and the Range start come from the same length, so the appended
            // bytes line up with the server's offset. An empty file requests "bytes=0-", which is
            // the whole file.
            long pos = file.length();
            file.seek(pos);

            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestProperty("Range", "bytes=" + pos + "-");

            is = new BufferedInputStream(httpConn.getInputStream());

            httpConn.connect();
            httpConn.setDefaultUseCaches(false);

            // A server that ignores the Range answers 200 with the whole file, which is then
            // written from the start instead of after the part on disk.
            if(pos > 0 && httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                file.setLength(0);
                downloadedBytes = 0;
            }

            // 오류 404 화면인지 체크하는 루틴
            if(httpConn.getURL().getPath().equals("/404.html")) {
                throw new IOException("404: " + fileURL);
            }

            // 다운로드 진행바 설정
            progressBar.setMax(100);

            int n = 0;
            byte[] b = new byte[32768];
            int percent = 0;
            int prevPercent = 0;
            while ((n = is.read(b, 0, b.length)) > 0) {
                // This is checked before writing, so a stopped download ends the loop without
                // appending the chunk just read.
                if(host.isDownloadStopped() == true) {
                    break;
                }

                file.write(b, 0, n);
                downloadedBytes += n;

                // Below 1 KB, totalBytes/1024 would be 0, so the percent is fixed at 100 instead
                // of dividing by zero.
                if (totalBytes < 1024) {	// 1Kbyte 미만인경우
                    percent = 100;	// 100%로 세팅
                } else {					// 1Kbyte 이상인경우
                    // Sizes are divided down to KB before multiplying by 100 so the int product
                    // cannot overflow on files this large. For example, 15,890,472 of 31,780,944
                    // bytes gives 15518*100/31036 = 50.
                    percent = (int)(downloadedBytes / 1024 * 100 / (totalBytes / 1024));
                }

                // 새로 다운로드 된 퍼센티지가 이전보다 작지 않을 때만 프로그래스 바를 갱신한다.
                if(percent >= prevPercent) {
                    progressBar.setProgress(percent);
                    prevPercent = percent;
                }

                Message msg = new Message();
                msg.what = 1000;
                NumberFormat nf = NumberFormat.getInstance();
                String downKbSz = nf.format(downloadedBytes/1024);
                String totalkbSz = nf.format(totalBytes/1024);
                // The handler splits this text on "|". Since the text has none, parts[0] is the
                // whole string.
                msg.obj = String.format("%d%% Completed\n(%sKb/%sKb)", percent, downKbSz, totalkbSz);
                uiHandler.sendMessage(msg);
            }
        } catch (SocketException e){
            e.printStackTrace();
            ok = false;
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }

        try {
            // A failed open leaves the stream, the connection or the file null.
            if(is != null) { is.close(); }
            if(httpConn != null) { httpConn.disconnect(); }
            if(file != null) { file.close(); }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return ok;
    }

    public String completionMessage(String dataFileName) {
        String msg = "";
        switch (codeForFile(dataFileName))
        {
            case firstFileCode:
                msg = "신바람 이박사 앗싸!! 대박났다 CD 1";
                break;

            default:
                msg = "신바람 이박사 앗싸!! 대박났다 CD 2";
                break;
        }

        return msg;
    }

    /**
     * The handler is bound to the thread that builds this object, so view updates posted from
     * run() execute there. Codes: 1000 is progress, 2000 is all done, 3000 is a transfer error,
     * 4000 is a size mismatch.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1000) {
                String[] parts = msg.obj.toString().split("\\|");
                progressTextView.setText(parts[0]);
                fileCountView.setText(fileCountText);
            } else if(msg.what == 2000) {
                // 전체 확장파일을 다 받은 상태
                host.onDownloadComplete(completionMessage(dataFileName));

            } else if(msg.what == 3000) {
                // 다운로드 하는 과정에 오류가 발생한 경우
                host.showDialog("네트워크 통신이 불안정하여 정보를 수신할 수 없습니다.\n잠시 후 다시 시도해 주세요.", true);
            } else if(msg.what == 4000) {
                // 다운로드가 정상적으로 완료되지 않은 경우
                host.showDialog("다운로드가 정상적으로 완료되지 않았습니다.\n잠시 후 다시 시도해 주세요.", true);
            }
        }
    };

    @Override
    public void run() {
        for(int i=0; i<AppGlobals.playlist.size(); i++) {
            String fileName = "";
            long totalBytes = 0;

            // AppGlobals 에 세팅된 목록을 기준으로 데이터를 받는다.
            switch (codeForFile(AppGlobals.playlist.get(i)))
            {
                case firstFileCode:
                { fileCountText = "신바람 이박사 앗싸!! 대박났다 CD 1 데이터"; fileName = "inapp1_data.dsf"; totalBytes = 31780944;} break;

                case secondFileCode:
                { fileCountText = "신바람 이박사 앗싸!! 대박났다 CD 2 데이터"; fileName = "inapp2_data.dsf"; totalBytes = 30013182;} break;
            }

            String fileURL = "https://files.example/app-data/" + fileName;
            String expPath = AppGlobals.obbDir + "/" + fileName;

            // inapp 파일 다운로드
            fileCountText = fileCountText + " (" + (i+1) + "/" + AppGlobals.playlist.size() + ")";
            // The first failed file stops the rest of the playlist.
            if(downloadFile(fileURL, expPath, totalBytes) == false) {
                // 다운로드가 오류로 인해 실패한 경우

                // 다운로드가 중단되었음을 알림.
                host.markDownloadStopped();
                postMessage(3000);
                break;
            }

            // 다운로드 완료 후에 실제로 파일 용량을 비교함.
            File fullFile = new File(expPath);
            // A transfer can end normally but short, so the final size is compared with the
            // expected total.
            if (totalBytes != fullFile.length()) {
                // 다운로드는 정상 처리 되었으나 파일용량이 맞지 않는경우
                host.markDownloadStopped();
                postMessage(4000);
                break;
            }
        }

        // Completion is reported only if nothing marked the download as stopped.
        if(host.isDownloadStopped() == false) {
            postMessage(2000);
        }
    }
}
