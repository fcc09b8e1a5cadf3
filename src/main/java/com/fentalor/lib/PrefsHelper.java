/*
 * Thin wrappers over one private SharedPreferences file. Each getter returns the stored value, or
 * the given default when the key is absent. Each setter opens an editor, writes one key and
 * commits. The file is looked up again on every call, so no cached handle has to be kept in sync.
 */
package com.fentalor.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
	protected static final String DAOL_MUSIC_PLAYER_PREFS = "DAOL_MUSIC_PLAYER";

	public static int getInt(Context context, String key, int defValue)
	{
		return context.getSharedPreferences(DAOL_MUSIC_PLAYER_PREFS, Context.MODE_PRIVATE)
				.getInt(key, defValue);
	}

	/**
	 * The Boolean default is unboxed for getBoolean, so passing null throws a
	 * NullPointerException; the same applies to the Long default in getLong.
	 */
	public static Boolean getBoolean(Context context, String key,
			Boolean defValue)
	{
		return context.getSharedPreferences(DAOL_MUSIC_PLAYER_PREFS, Context.MODE_PRIVATE)
				.getBoolean(key, defValue);
	}

	public static Long getLong(Context context, String key, Long defValue)
	{
		return context.getSharedPreferences(DAOL_MUSIC_PLAYER_PREFS, Context.MODE_PRIVATE)
				.getLong(key, defValue);
	}

	public static void putInt(Context context, String key, int value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(
				DAOL_MUSIC_PLAYER_PREFS, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// commit writes synchronously before it returns, so the calling thread blocks until the
		// value is stored.
		editor.commit();
	}

	public static void putBoolean(Context context, String key, Boolean value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(
				DAOL_MUSIC_PLAYER_PREFS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putLong(Context context, String key, Long value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(
				DAOL_MUSIC_PLAYER_PREFS, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
