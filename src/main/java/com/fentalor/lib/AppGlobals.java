/*
 * Process-wide mutable state kept in static fields: display measurements and aspect ratio,
 * playback, loading and search flags, device identifiers and a playlist. resetState clears the
 * flags and every song list held by MusicLibrary. prepareStorage creates a fresh playlist, calls
 * resetState, and then makes sure the expansion directory exists. When that directory is already
 * present, it deletes one specific data file inside it.
 */
package com.fentalor.lib;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.fentalor.session1100j330.MusicLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AppGlobals
{
	public static DisplayMetrics displayMetrics = null;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenDpi = 0;
	public static float scale = 0;
	/**
	 * The default of 1.78 is below the 1.86 threshold in isWideScreen, so the screen counts as not
	 * wide until this field is overwritten.
	 */
	public static float aspectRatio = 1.78f;
	public static boolean isPlaying = false;
	public static boolean isPaused = false;
	public static int orientationIndex = 0;
	public static Typeface typeface = null;
	public static boolean isLoading = false;
	public static Date lastUpdate = null;
	public static String imei = "";
	public static String phoneNumber = "";
	public static boolean isRegistered = false;
	public static boolean isSearching = false;
	public static ArrayList<String> playlist = null;
	public static long startTime = 0;
	public static long endTime = 0;
	public static int count = 0;
	public static int searchType = 0;
	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	public final static String obbDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/obb/com.fentalor.seniormusic1100j330";

	public static boolean isWideScreen()
	{
		// The comparison is strict: 2.0 is wide, while exactly 1.86 and the default 1.78 are not.
		return aspectRatio > 1.86f;
	}

	public static void resetState()
	{
		isPlaying = false;
		isPaused = false;
		// Each MusicLibrary list is cleared by its own call, so a list added there also needs its
		// own call here.
		MusicLibrary.clearAllSongs();
		MusicLibrary.clearTrotSongs();
		MusicLibrary.clear7080Songs();
		MusicLibrary.clearMedleySongs();
		MusicLibrary.clearSearchSongs();
		MusicLibrary.clearMyAlbumSongs();
		searchType = 0;
		lastUpdate = null;
		isLoading = false;
		count = 0;
	}

	public static void prepareStorage()
	{
		// The playlist is replaced before resetState runs, so any list reference held from earlier
		// keeps its old contents.
		playlist = new ArrayList<String>();
		resetState();
		// The delete branch runs only when the directory already existed, because a newly made
		// directory cannot hold the file yet.
		if (!new File(obbDir).exists())
		{
			new File(obbDir).mkdirs();
		}
		else
		{
			if (new File(obbDir + "/mangotsenior_music_1100_j330_trot.dsf")
					.exists())
			{
				new File(obbDir + "/mangotsenior_music_1100_j330_trot.dsf")
						.delete();
			}
		}
	}
}
