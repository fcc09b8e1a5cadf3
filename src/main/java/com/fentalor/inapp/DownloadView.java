/*
 * Gives a download the progress widgets and callbacks it needs from its screen, plus a stop flag
 * that markDownloadStopped sets and isDownloadStopped reads.
 */
package com.fentalor.inapp;

import android.widget.ProgressBar;
import android.widget.TextView;

public interface DownloadView {

	public ProgressBar getProgressBar();
	
	public void onDownloadComplete(String msg);
	
	public void showDialog(String msg, final boolean finish);
	
	public TextView getProgressText();
	
	public TextView getFilenameCount();
	
	public void markDownloadStopped();
	
	public boolean isDownloadStopped();
}
