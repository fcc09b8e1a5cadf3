/*
 * Lets startup code drive the splash screen: play the splash, show messages, reach the progress
 * widgets and read or set a cancel flag.
 */
package com.fentalor.seniormusic1100j330;

import android.widget.ProgressBar;
import android.widget.TextView;

public interface LoadingView {
    void playSplash();
    void setLoadingVisibility(int visibility);

    void startInit();
    void showMessage(String message, final boolean finish);

    ProgressBar getProgressBar();
    TextView getProgressText();
    TextView getFileCountText();
    boolean isCancelled();
    void cancel();
}
