/*
 * Opens one SQLite database file per instance and runs raw SQL on it. Callers pass complete SQL
 * text to query, execute or prepareStatement, then call close. The single-value helpers close
 * their own cursor and return a default when the result has no row: an empty string, 0 or -1.
 */
package com.fentalor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class MusicDatabase {
	
	SQLiteDatabase db = null;
	
	public MusicDatabase() {
		try {
			db = SQLiteDatabase.openDatabase("/data/data/com.fentalor.seniormusic1100j330/databases/mangotsenior_1100_data_j330_v1.1.db", null, SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch(Exception e) {			
			// When opening fails, the error is logged and db stays null for this instance.
			Log.e("openDB", "DB Open Failed");
			e.printStackTrace();
		}
	}
	
	public Cursor query(String sql) {
		return db.rawQuery(sql, null);
	}
	
	public void close() {
		db.close();
	}
	
	public String queryString(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		String value = "";
		if(cursor.moveToNext()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}
	
	public int queryInt(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		int value = 0;
		if(cursor.moveToNext()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}
	
	public int queryIntOrMinusOne(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		// Starting at -1 lets callers tell "no row" apart from a stored 0.
		int value = -1;
		if(cursor.moveToNext()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}

	public void execute(String sql) {
		db.execSQL(sql);
	}
	
	public SQLiteStatement prepareStatement(String sql) {
		return db.compileStatement(sql);
	}
}
