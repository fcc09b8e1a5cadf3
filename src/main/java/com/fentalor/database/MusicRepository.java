/*
 * Reads and writes the music catalogue (T_MUSIC), the user's wordbooks (T_WORDBOOK) and their
 * bookmarks (T_BOOKMARK) by building SQL strings and running them through MusicDatabase. Each
 * query opens its own MusicDatabase and closes it before returning, so no connection is held
 * between calls. Most song lists are filtered by pack: rows with n_gubun 0 are always kept, and
 * packs 1 and 2 only when isProductPurchased finds their purchase flag in preferences. Pack tracks
 * enter T_MUSIC through importInAppData, which turns an asset into text lines and hands each one
 * to importLine.
 */
package com.fentalor.database;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentalor.inapp.LicenseManager;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.model.Wordbook;
import com.fentalor.seniormusic1100j330.R;

import java.io.InputStream;
import java.util.ArrayList;

public class MusicRepository {
	
	/**
	 * addBookmark rejects a song once the wordbook holds this many, so a wordbook keeps at most 300
	 * rows.
	 */
	private final int maxBookmarks = 300;
	
	public MusicRepository() {
		
	}
	 
	/**
	 * Inserts one catalogue row from a line of exactly nine tab-separated fields, skipping lines
	 * of any other length and item ids already in T_MUSIC. The first eight fields map in order to
	 * n_item_id through s_genre. The ninth is passed through NativeCall.encryptString and stored
	 * as the s_info blob. Play count starts at 0 and n_gubun records the pack. Any exception, such
	 * as a non-numeric first field, is swallowed, so that line is simply not imported.
	 */
	private void importLine(String line, int gubun) {
		String[] datas = line.split("\t");
		if(datas.length != 9)
			return;
		
		if(countMusic(datas[0]) < 1) {
			MusicDatabase db = new MusicDatabase();
			NativeCall n = new NativeCall();	
			try {
				SQLiteStatement insertStatement = db.prepareStatement(
					"INSERT INTO T_MUSIC(n_item_id, s_music_id, s_title_search, s_artist_search, s_title, s_artist, s_album, s_genre, s_info, n_play_count, d_play_time, n_gubun) " +
					" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				insertStatement.clearBindings();
				insertStatement.bindLong(1, Integer.parseInt(datas[0].trim()));
				insertStatement.bindString(2, datas[1]);
				insertStatement.bindString(3, datas[2]);
				insertStatement.bindString(4, datas[3]);
				insertStatement.bindString(5, datas[4]);
				insertStatement.bindString(6, datas[5]);
				insertStatement.bindString(7, datas[6]);
				insertStatement.bindString(8, datas[7]);
				insertStatement.bindBlob(9, n.encryptString(datas[8].getBytes(), 0));
				insertStatement.bindLong(10, 0);
				insertStatement.bindString(11, "2018-05-01 00:00:00");
				insertStatement.bindLong(12, gubun);
				insertStatement.executeInsert();
			} catch (Exception e) {
			}
			// Reached whether or not the insert threw, so the connection is closed either way.
			db.close();
		}
	}
	
	/**
	 * nItemId is placed into the SQL unquoted, so it has to be numeric text for the query to
	 * parse.
	 */
	private int countMusic(String nItemId) {
		MusicDatabase db = new MusicDatabase();
		int count = db.queryInt("SELECT count(*) FROM T_MUSIC WHERE n_item_id = " + nItemId);
		db.close();
		return count;
	}
	
	/**
	 * True only when preferences hold true under the product id that LicenseManager maps gubun to;
	 * a missing key counts as not purchased.
	 */
	private boolean isProductPurchased(Context context, int gubun) {
		return PrefsHelper.getBoolean(context, LicenseManager.getProductId(gubun), false);
	}
	
	/**
	 * Counts rows linking itemId to wordbookId; 0 means the song is not in that wordbook.
	 */
	public int countBookmark(int wordbookId, int itemId) {
		MusicDatabase db = new MusicDatabase();
		int count = db.queryInt("SELECT count(*) FROM T_BOOKMARK " +
								"WHERE n_wordbook_idx = " + wordbookId + " AND n_item_id = " + itemId);
		db.close();
		return count;
	}
	
	/**
	 * Lists every wordbook ordered by title, ignoring case; an empty table gives an empty list.
	 */
	public ArrayList<Wordbook> getWordbooks() {
		MusicDatabase db = new MusicDatabase();
		
		ArrayList<Wordbook> wordbooks = new ArrayList<Wordbook>();
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT ");
		sql.append("n_Idx, s_title ");
		sql.append("FROM T_WORDBOOK ");
		sql.append("ORDER BY LOWER(s_title) asc");
				
		Cursor cursor = db.query(sql.toString());
		
		while(cursor.moveToNext()) {
			wordbooks.add(new Wordbook(cursor.getInt(0), cursor.getString(1)));
		}
		
		cursor.close();
		db.close();
		
		return wordbooks;
	}
	
	/**
	 * Returns the item ids of one pack in ascending id order, with no purchase check; each Song is
	 * built from the id alone, and fillSong can load the other columns later.
	 */
	public ArrayList<Song> getMusicByGubun(int gubun) {
		MusicDatabase db = new MusicDatabase();
		
		ArrayList<Song> musicList = new ArrayList<Song>();
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT ");
		sql.append("n_item_id ");
		sql.append("FROM T_MUSIC ");
		sql.append("WHERE n_gubun = " + gubun + " ");
		sql.append("ORDER BY n_item_id asc");
		
		Cursor cursor = db.query(sql.toString());
		
		while(cursor.moveToNext()) {
			musicList.add(new Song(cursor.getInt(0)));
		}
		
		cursor.close();
		db.close();
		
		return musicList;
	}
	
	/**
	 * Each purchased pack adds "n_gubun = X OR " and the mandatory "n_gubun = 0)" closes the
	 * group. With both packs bought this gives "(n_gubun = 1 OR n_gubun = 2 OR n_gubun = 0)".
	 * categoryTabId must be one of the four tab ids; otherwise the parenthesis is never closed
	 * and rawQuery fails.
	 */
	public ArrayList<Song> getMusicByCategory(Context context, int categoryTabId) {
		MusicDatabase db = new MusicDatabase();
		
		ArrayList<Song> musicList = new ArrayList<Song>();
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("n_item_id ");
		sql.append("FROM T_MUSIC ");
		sql.append("WHERE (");
		
		if(isProductPurchased(context, 1)) {
			sql.append("n_gubun = 1 OR ");
		}
		
		if(isProductPurchased(context, 2)) {
			sql.append("n_gubun = 2 OR ");
		}
		
		// Only the all tab sorts by play count with the most played first; the genre tabs sort by
		// title alone.
		boolean checkAll = false;
		switch(categoryTabId) {
		case R.id.main_all:
			sql.append("n_gubun = 0) ");
			checkAll = true;
			break;
		case R.id.main_7080:
			sql.append("n_gubun = 0) AND s_genre = '70~80' ");
			break;
		case R.id.main_trot:
			sql.append("n_gubun = 0) AND s_genre = 'trot' ");
			break;
		case R.id.main_medley:
			sql.append("n_gubun = 0) AND s_genre = 'medley' ");
			break;
		}
		
		if(checkAll) {
			sql.append("ORDER BY n_play_count desc, LOWER(s_title) asc");
		} else {
			sql.append("ORDER BY LOWER(s_title) asc");
		}
				
		Cursor cursor = db.query(sql.toString());
		
		while(cursor.moveToNext()) {
			musicList.add(new Song(cursor.getInt(0)));
		}
		
		cursor.close();
		db.close();
		
		return musicList;
	}
	
	/**
	 * Returns the wordbook's bookmarks, each Song holding its item id, bookmark date and n_align
	 * position, and keeps only songs from free or purchased packs. Because the WHERE clause tests
	 * T_MUSIC.n_gubun, a bookmark whose item has no T_MUSIC row yields NULL there and is dropped
	 * despite the LEFT JOIN. alignType picks the order: 1 oldest first, 2 title Z to A, 3 title A
	 * to Z, 4 n_align ascending, and any other value newest first.
	 */
	public ArrayList<Song> getBookmarksSorted(Context context, int wordbookId, int alignType) {
		ArrayList<Song> musicList = new ArrayList<Song>();
		
		MusicDatabase db = new MusicDatabase();
		
		StringBuilder sql = new StringBuilder();		
		sql.append("SELECT ");
		sql.append("T_BOOKMARK.n_item_id, T_BOOKMARK.d_date, T_BOOKMARK.n_align ");
		sql.append("FROM T_BOOKMARK LEFT JOIN T_MUSIC ON T_BOOKMARK.n_wordbook_idx = " + wordbookId + " AND T_BOOKMARK.n_item_id = T_MUSIC.n_item_id " );
		
		sql.append("WHERE (");
		
		if(isProductPurchased(context, 1)) {
			sql.append("T_MUSIC.n_gubun = 1 OR ");
		}
		
		if(isProductPurchased(context, 2)) {
			sql.append("T_MUSIC.n_gubun = 2 OR ");
		}
		
		sql.append(" T_MUSIC.n_gubun = 0) AND T_BOOKMARK.n_wordbook_idx = " + wordbookId + " ");
		
		sql.append("ORDER BY ");
		switch(alignType) {
		case 1:
			sql.append(" T_BOOKMARK.d_date ASC");
			break;
		case 2:
			sql.append(" LOWER(T_MUSIC.s_title) DESC");
			break;
		case 3:
			sql.append(" LOWER(T_MUSIC.s_title) ASC");
			break;
		case 4:
			sql.append(" T_BOOKMARK.n_align ASC");
			break;
		default: 
			sql.append(" T_BOOKMARK.d_date DESC");
		}
		
		Cursor cursor = db.query(sql.toString());
		
		while(cursor.moveToNext()) {
			musicList.add(new Song(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
		}
		
		cursor.close();
		db.close();
		
		return musicList;
	}
	
	/**
	 * Searches only the wordbook whose id is stored in preferences under MYALBUM_INDEX, with -1
	 * when that key is unset. searchMode 1 matches titles, 2 matches artists, and any other value
	 * matches either. Matching uses the *_search columns, while the final sort uses s_title.
	 */
	public ArrayList<Song> searchInAlbum(Context context, String keyword, int searchMode) {
		keyword = keyword.toLowerCase();
		// Lower-cases the keyword, removes spaces, doubles single quotes so the text stays inside
		// the SQL literal, and drops % so it cannot act as a wildcard; for example "It's Me"
		// becomes "it''sme", which SQL reads as it'sme.
		keyword = keyword.replaceAll(" ", "").replaceAll("'", "''").replaceAll("%", "");
		
		int wordbookId = PrefsHelper.getInt(context, "MYALBUM_INDEX", -1);
		ArrayList<Song> musicList = new ArrayList<Song>();
		
		MusicDatabase db = new MusicDatabase();		
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("T_MUSIC.n_item_id, T_MUSIC.s_title_search, T_MUSIC.s_artist_search ");
		sql.append("FROM T_BOOKMARK LEFT JOIN T_MUSIC ON T_BOOKMARK.n_wordbook_idx = " + wordbookId + " AND T_BOOKMARK.n_item_id = T_MUSIC.n_item_id ");
		sql.append("WHERE (");
		
		if(isProductPurchased(context, 1)) {
			sql.append("T_MUSIC.n_gubun = 1 OR ");
		}
		
		if(isProductPurchased(context, 2)) {
			sql.append("T_MUSIC.n_gubun = 2 OR ");
		}
		
		sql.append(" T_MUSIC.n_gubun = 0) AND ");
		
		switch(searchMode) {
		case 1:
			// Search in T_MUSIC.s_title_search column
			// ORDER BY  
			// 		1. first, matches from the beginning
			// 		2. in ascending alphabetical order
			sql.append(" T_MUSIC.s_title_search like '%%" + keyword + "%%' ");
			// In LIKE, '%%' matches the same as a single '%', so the WHERE test is a plain
			// substring match and this CASE is a prefix test giving 0 or 1.
			sql.append("ORDER BY (case when T_MUSIC.s_title_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("LOWER(T_MUSIC.s_title) ASC");
			break;
		case 2:
			// Search in T_MUSIC.s_artist_search column
			// ORDER BY
			// 		1. first, matches from the beginning
			// 		2. in ascending alphabetical order
			sql.append(" T_MUSIC.s_artist_search like '%%" + keyword + "%%' ");
			sql.append("ORDER BY (case when T_MUSIC.s_artist_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("LOWER(T_MUSIC.s_title) ASC");
			break;
		default:
			// Search in T_MUSIC.s_title_search & T_MUSIC.s_artist_search column
			// ORDER BY
			//		1. first, matches from the beginning of title
			//		2. second, matches from the beginning of artist
			//		3. in ascending alphabetical order
			sql.append(" (T_MUSIC.s_title_search like '%%" + keyword + "%%' OR T_MUSIC.s_artist_search like '%%" + keyword + "%%') ");
			sql.append("ORDER BY (case when T_MUSIC.s_title_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("(case when T_MUSIC.s_artist_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("LOWER(T_MUSIC.s_title) ASC");
		}
		
		Cursor cursor = db.query(sql.toString());
		while(cursor.moveToNext()) {
			musicList.add(new Song(cursor.getInt(0)));
		}
		
		cursor.close();
		db.close();
		
		return musicList;
	}
	
	/**
	 * The same purchase filter and closing rule as getMusicByCategory apply. categoryTabId must
	 * be one of the four tab ids, or the SQL is left unbalanced.
	 */
	public ArrayList<Song> searchMusic(Context context, String keyword, int searchMode, int categoryTabId) {
		// The keyword gets the same normalisation as in searchInAlbum, so a search is insensitive
		// to spaces in what the user typed.
		keyword = keyword.toLowerCase();
		keyword = keyword.replaceAll(" ", "").replaceAll("'", "''").replaceAll("%", "");
		
		ArrayList<Song> musicList = new ArrayList<Song>();
				
		MusicDatabase db = new MusicDatabase();
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("n_item_id ");
		sql.append("FROM T_MUSIC ");
		
		sql.append("WHERE (");
		if(isProductPurchased(context, 1)) {
			sql.append("n_gubun = 1 OR ");
		}
		
		if(isProductPurchased(context, 2)) {
			sql.append("n_gubun = 2 OR ");
		}
		
		// The tab only adds a fixed s_genre filter ahead of the keyword test; for example the trot
		// tab with mode 2 and keyword "kim" gives "n_gubun = 0) AND s_genre = 'trot' AND
		// s_artist_search like '%%kim%%'".
		switch(categoryTabId) {
		case R.id.main_all:
			sql.append(" n_gubun = 0) AND ");
			break;
		case R.id.main_7080:
			sql.append(" n_gubun = 0) AND s_genre = '70~80' AND ");
			break;
		case R.id.main_trot:
			sql.append(" n_gubun = 0) AND s_genre = 'trot' AND ");
			break;
		case R.id.main_medley:
			sql.append(" n_gubun = 0) AND s_genre = 'medley' AND ");
			break;
		}
				
		switch(searchMode) {
		case 1:
			// Search in s_title_search column
			// ORDER BY  
			// 		1. first, matches from the beginning
			// 		2. in ascending alphabetical order
			sql.append(" s_title_search like '%%" + keyword + "%%' ");
			sql.append("ORDER BY (case when s_title_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("LOWER(s_title) ASC");
			break;
		case 2:
			// Search in s_artist_search column
			// ORDER BY
			// 		1. first, matches from the beginning
			// 		2. in ascending alphabetical order
			sql.append(" s_artist_search like '%%" + keyword + "%%' ");
			sql.append("ORDER BY (case when s_artist_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("LOWER(s_title) ASC");
			break;
		default:
			// Search in s_title_search & s_artist_search column
			// ORDER BY
			//		1. first, matches from the beginning of title
			//		2. second, matches from the beginning of artist
			//		3. in ascending alphabetical order
			sql.append(" (s_title_search like '%%" + keyword + "%%' OR s_artist_search like '%%" + keyword + "%%') ");
			sql.append("ORDER BY (case when s_title_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("(case when s_artist_search like '" + keyword + "%%' then 0 else 1 end), ");
			sql.append("LOWER(s_title) ASC");
		}
		
		Cursor cursor = db.query(sql.toString());
		while(cursor.moveToNext()) {
			musicList.add(new Song(cursor.getInt(0)));
		}
		
		cursor.close();
		db.close();
		
		return musicList;
	}
	
	/**
	 * Sets the manual position that getBookmarksSorted orders by for alignType 4; only the row for
	 * this wordbook and item changes.
	 */
	public void updateBookmarkAlign(int wordbookId, int itemId, int align) {
		MusicDatabase db = new MusicDatabase();
		db.execute("UPDATE T_BOOKMARK SET n_align = " + align + " WHERE n_wordbook_idx = " + wordbookId + " AND n_item_id = " + itemId);
		db.close();
	}
	
	/**
	 * The id is used as given, for example a value from nextWordbookId. Single quotes in title are
	 * doubled so the text stays inside the SQL literal.
	 */
	public void insertWordbook(int wordbookId, String title) {
		MusicDatabase db = new MusicDatabase();
		db.execute("INSERT INTO T_WORDBOOK(n_idx, s_title) VALUES(" + wordbookId + ", '" + title.replaceAll("'", "''") + "')");
		db.close();
	}	
	
	/**
	 * Loads a pack's track list from assets: gubun 2 reads inapp/inapp2_db.dsd and any other value
	 * reads inapp/inapp1_db.dsd. The whole asset is read into a buffer sized by available(),
	 * passed through NativeCall.encryptString, decoded as UTF-8 and split on newlines. Each line
	 * goes to importLine with the same gubun. Any exception here is printed and ends the import.
	 */
	public void importInAppData(Activity activity, int gubun) {
		AssetManager am = activity.getApplication().getAssets();
		
		String assetId = "inapp1_db.dsd";
		
		try {
			switch(gubun) {
			case 2:
				assetId = "inapp2_db.dsd";
				break;
			}
			InputStream is = am.open("inapp/" + assetId, AssetManager.ACCESS_BUFFER);
			
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			
			NativeCall n = new NativeCall();
			byte[] result = n.encryptString(buffer, 0);
			
			String[] lines = new String(result, "UTF-8").split("\n");
			
			for(int i = 0; i < lines.length; i++) {
				importLine(lines[i], gubun);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the T_MUSIC columns for song's item id into song through setDetails, reading s_info
	 * back as the blob that importLine stored; when no row matches, song is left unchanged.
	 */
	public void fillSong(Song song) {
		MusicDatabase db = new MusicDatabase();
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT ");
		sql.append("s_music_id, s_title, s_artist, s_album, s_genre, s_info, n_gubun ");
		sql.append("FROM T_MUSIC ");
		sql.append("WHERE n_item_id = " + song.getItemId());
		
		Cursor cursor = db.query(sql.toString());
		if(cursor.moveToNext()) {
			song.setDetails(cursor.getString(0), 
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getBlob(5),
					cursor.getInt(6));
		}
		
		cursor.close();
		db.close();
	}
	
	/**
	 * Matches on s_music_id, not n_item_id. It adds one to n_play_count, which orders the all tab,
	 * and sets d_play_time to local now. String.valueOf turns a null id into the text "null".
	 */
	public void incrementPlayCount(String musicId) {
		MusicDatabase db = new MusicDatabase();
		db.execute("UPDATE T_MUSIC SET n_play_count = n_play_count + 1, d_play_time = DateTime('now', 'localtime') WHERE s_music_id = '" + String.valueOf(musicId).replaceAll("'", "''") + "'");
		db.close();
	}
	
	/**
	 * Appends song at the end of the wordbook's manual order, because nextBookmarkAlign gives the
	 * max n_align plus one; a wordbook with aligns 1 to 5 gets 6. Returns false and inserts
	 * nothing once the wordbook already holds maxBookmarks rows, a count that includes songs of
	 * packs not purchased. d_date is set to local now.
	 */
	public boolean addBookmark(int wordbookId, Song song) {
		boolean isSuccess = true;
		
		int nextPos = nextBookmarkAlign(wordbookId);
		
		MusicDatabase db = new MusicDatabase();
		int bookmarkCount = db.queryInt("SELECT count(*) FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId);
		if(bookmarkCount >= maxBookmarks)
			isSuccess = false;
		else 
			db.execute("INSERT INTO T_BOOKMARK(n_wordbook_idx, n_item_id, d_date, n_align) VALUES(" + wordbookId + ", " + song.getItemId() + ", DateTime('now','localtime'), " + nextPos + ")");
		db.close();
		
		return isSuccess;
	}
	
	/**
	 * Returns the highest n_idx plus one; for example ids 1, 2 and 7 give 8, so gaps left by
	 * deleted wordbooks are not reused.
	 */
	public int nextWordbookId() {
		MusicDatabase db = new MusicDatabase();
		int wordbookId = db.queryInt("SELECT MAX(n_idx) FROM T_WORDBOOK");
		db.close();
		
		return wordbookId + 1;
	}
	
	/**
	 * Counts the same rows that getBookmarksSorted would list for this wordbook, so bookmarks of
	 * unpurchased packs are left out, unlike the raw count that addBookmark checks against
	 * maxBookmarks.
	 */
	public int countBookmarksInWordbook(Context context, int wordbookId) {
		MusicDatabase db = new MusicDatabase();
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(*) ");
		sql.append("FROM T_BOOKMARK LEFT JOIN T_MUSIC ON T_BOOKMARK.n_wordbook_idx = " + wordbookId + " AND T_BOOKMARK.n_item_id = T_MUSIC.n_item_id " );
		sql.append("WHERE (");
		if(isProductPurchased(context, 1)) {
			sql.append("T_MUSIC.n_gubun = 1 OR ");
		}
		
		if(isProductPurchased(context, 2)) {
			sql.append("T_MUSIC.n_gubun = 2 OR ");
		}
		
		sql.append(" T_MUSIC.n_gubun = 0) AND T_BOOKMARK.n_wordbook_idx = " + wordbookId);
		
		int count = db.queryInt(sql.toString());
		db.close();
		return count;
	}
	
	/**
	 * Uses an exact, case-sensitive title match; returns -1 when no wordbook has that title.
	 */
	public int findWordbookId(String title) {
		MusicDatabase db = new MusicDatabase();
		int wordbookId = db.queryIntOrMinusOne("SELECT n_idx FROM T_WORDBOOK WHERE s_title = '" + title.replaceAll("'", "''") + "'");
		db.close();
		
		return wordbookId;
	}
	
	/**
	 * Returns "" when no wordbook has this id.
	 */
	public String getWordbookTitle(int wordbookId) {
		MusicDatabase db = new MusicDatabase();
		String title = db.queryString("SELECT s_title FROM T_WORDBOOK WHERE n_idx = " + wordbookId);
		db.close();
		
		return title;
	}
	
	public void deleteBookmark(int wordbookId, int itemId) {
		MusicDatabase db = new MusicDatabase();
		db.execute("DELETE FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId + " AND n_item_id = " + itemId);
		db.close();
	}
	
	/**
	 * Single quotes are doubled for the SQL literal; String.valueOf turns a null title into the
	 * text "null".
	 */
	public void renameWordbook(int wordbookId, String newTitle) {
		MusicDatabase db = new MusicDatabase();
		db.execute("UPDATE T_WORDBOOK SET s_title = '" + String.valueOf(newTitle).replaceAll("'", "''") + "' WHERE n_idx = " + wordbookId);
		db.close();
	}
	
	/**
	 * Bookmarks are deleted first so none is left pointing at the removed wordbook id; the two
	 * deletes run on separate connections.
	 */
	public void deleteWordbook(int wordbookId) {	
		deleteBookmarksInWordbook(wordbookId);
		MusicDatabase db = new MusicDatabase();
		db.execute("DELETE FROM T_WORDBOOK WHERE n_idx = " + wordbookId);
		
		db.close();
	}
	
	/**
	 * Counts bookmarks of the item across all wordbooks, with no purchase filter.
	 */
	public int countBookmarksOfItem(int itemId) {
		MusicDatabase db = new MusicDatabase();
		int count = db.queryInt("SELECT count(*) FROM T_BOOKMARK WHERE n_item_id = " + itemId);
		db.close();
		return count;
	}
	
	public void deleteBookmarksInWordbook(int wordbookId) {
		MusicDatabase db = new MusicDatabase();
		db.execute("DELETE FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId);
		db.close();
	}
	
	/**
	 * Returns the highest n_align in the wordbook plus one; gaps left by deleted bookmarks are not
	 * refilled.
	 */
	public int nextBookmarkAlign(int wordbookId) {
		MusicDatabase db = new MusicDatabase();
		int maxPos = db.queryInt("SELECT MAX(n_align) FROM T_BOOKMARK WHERE n_wordbook_idx = " + wordbookId);
		db.close();
		return maxPos+1;
	}
	
	/**
	 * Counts T_MUSIC rows of one pack regardless of purchase; returns 0 when none of that pack's
	 * rows are present.
	 */
	public int countMusicByGubun(int gubun) {
		MusicDatabase db = new MusicDatabase();		
		int count = db.queryInt("SELECT count(*) FROM T_MUSIC WHERE n_gubun = " + gubun);
		db.close();
		return count;
	}
}
