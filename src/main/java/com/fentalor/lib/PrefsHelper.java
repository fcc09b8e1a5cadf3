package com.fentalor.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
	protected static final String DAOL_MUSIC_PLAYER_PREFS = "DAOL_MUSIC_PLAYER";

	public static int getInt2(Context context, String key, int defValue)
	{
		return context.getSharedPreferences(DAOL_MUSIC_PLAYER_PREFS, 0)
				.getInt(key, defValue);
	}

	public static Boolean getBoolean2(Context context, String key,
			Boolean defValue)
	{
		return context.getSharedPreferences(DAOL_MUSIC_PLAYER_PREFS, 0)
				.getBoolean(key, defValue);
	}

	public static Long getLong2(Context context, String key, Long defValue)
	{
		return context.getSharedPreferences(DAOL_MUSIC_PLAYER_PREFS, 0)
				.getLong(key, defValue);
	}

	public static void putInt(Context context, String key, int value)
	{
		SharedPreferences.Editor editor_reg = context.getSharedPreferences(
				DAOL_MUSIC_PLAYER_PREFS, 0).edit();
		editor_reg.putInt(key, value);
		editor_reg.commit();
	}

	public static void putBoolean(Context context, String key, Boolean value)
	{
		SharedPreferences.Editor editor_reg = context.getSharedPreferences(
				DAOL_MUSIC_PLAYER_PREFS, 0).edit();
		editor_reg.putBoolean(key, value);
		editor_reg.commit();
	}

	public static void putLong(Context context, String key, Long value)
	{
		SharedPreferences.Editor editor_reg = context.getSharedPreferences(
				DAOL_MUSIC_PLAYER_PREFS, 0).edit();
		editor_reg.putLong(key, value);
		editor_reg.commit();
	}
}
