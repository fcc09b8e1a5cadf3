/*
 * Checks MusicRepository against the database TestState copies and the sample data files. It
 * covers category order, when pack songs become visible, pack import and the offsets fillSong
 * reads, album sorting and the 300-song limit, and search. Purchases are toggled through
 * PrefsHelper booleans. Some tests write T_BOOKMARK rows directly through MusicDatabase to set
 * dates, aligns or a full album.
 */
package com.fentalor.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.fentalor.TestState;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.RandomAccessFile;
import java.util.List;

/** The catalog rules the lists, the my album, the search and the in-app packs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MusicRepositoryTest {
	private Context context;
	private final MusicRepository repository = new MusicRepository();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		TestState.startUp(context);
	}

	private static int[] ids(List<Song> songs) {
		int[] ids = new int[songs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = songs.get(i).getItemId();
		}
		return ids;
	}

	private void importPack(int gubun) {
		// Import needs an Activity, so a bare Robolectric one is built.
		repository.importInAppData(Robolectric.buildActivity(Activity.class).get(), gubun);
	}

	@Test
	public void allListsMostPlayedFirstAndGenresByTitle() {
		repository.incrementPlayCount("MS02003");
		repository.incrementPlayCount("MS02003");
		// MS02003 has two plays and MS01005 one, so All starts 2003, 1005, then the unplayed songs
		// by title, with 1003 first.
		repository.incrementPlayCount("MS01005");

		int[] all = ids(repository.getMusicByCategory(context, R.id.main_all));
		assertEquals(14, all.length);
		assertArrayEquals(new int[]{2003, 1005, 1003}, new int[]{all[0], all[1], all[2]});
		// "100% 사랑" sorts before Hangul; play counts do not move a song in a genre tab.
		assertArrayEquals(new int[]{1003, 1004, 1001, 1005, 1002}, ids(repository.getMusicByCategory(context, R.id.main_trot)));
		assertArrayEquals(new int[]{3003, 3001, 3002, 3004}, ids(repository.getMusicByCategory(context, R.id.main_medley)));
	}

	@Test
	public void packSongsAppearOnlyWhenTheirPackIsBought() {
		importPack(1);
		// The pack is imported but unbought, so trot keeps its 5 songs and a singer search that
		// later finds the 24 pack songs finds none.
		assertEquals(5, repository.getMusicByCategory(context, R.id.main_trot).size());
		assertEquals(0, repository.searchMusic(context, "이박사", 2, R.id.main_all).size());

		PrefsHelper.putBoolean(context, "inapp1_sinbaram_lee_cd1", true);
		assertEquals(5 + 24, repository.getMusicByCategory(context, R.id.main_trot).size());
		assertEquals(14 + 24, repository.getMusicByCategory(context, R.id.main_all).size());
		// The pack's songs join trot and All only; 7080 stays at 5.
		assertEquals(5, repository.getMusicByCategory(context, R.id.main_7080).size());
		assertEquals(24, repository.searchMusic(context, "이박사", 2, R.id.main_trot).size());
		// Buying the other pack alone does not open this one.
		PrefsHelper.putBoolean(context, "inapp1_sinbaram_lee_cd1", false);
		PrefsHelper.putBoolean(context, "inapp2_sinbaram_lee_cd2", true);
		assertEquals(5, repository.getMusicByCategory(context, R.id.main_trot).size());
	}

	@Test
	public void importDecodesThePackOnceAndFillSongDecodesTheSlices() throws Exception {
		importPack(2);
		assertEquals(25, repository.countMusicByGubun(2));
		// A second import of the same pack adds nothing.
		importPack(2);
		assertEquals(25, repository.countMusicByGubun(2));
		assertEquals(0, repository.countMusicByGubun(1));

		Song last = new Song(12025);
		repository.fillSong(last);
		assertEquals("너와나의고향", last.getTitle());
		assertEquals("MS12025", last.getMediaId());
		assertEquals(2, last.getSourceType());
		// The 25th pack song, at index 24, starts at 24 × 15700 = 376800 and runs 13000 bytes.
		assertEquals(24 * 15700, last.getStartOffset());
		assertEquals(13000, last.getLength());

		Song song = new Song(2003);
		repository.fillSong(song);
		assertEquals("Love Letter", song.getTitle());
		assertEquals("Sunny Kim", song.getArtist());
		assertEquals("70~80", song.getGenre());
		assertEquals(3, song.getDuration());
		assertEquals(26000, song.getStartOffset());
		assertArrayEquals(new long[]{4900, 700, 6300, 900, 7700, 1100}, new long[]{song.getJacket200Offset(),
				song.getJacket200Size(), song.getJacket400Offset(), song.getJacket400Size(), song.getJacket600Offset(), song.getJacket600Size()});
		// The slices land on the data files' content, read the way the players read them.
		assertEquals("ID3", new String(slice("mangotsenior_music_1100_j330_7080.dsf", song.getStartOffset(), 3), "ISO-8859-1"));
		// A PNG begins with one non-ASCII byte followed by "PNG", hence the +1.
		assertEquals("PNG", new String(slice("mangtotsenior_1100_j330_jacket600.dsf", song.getJacket600Offset() + 1, 3), "ISO-8859-1"));
		assertEquals("PNG", new String(slice("inapp2_data.dsf", last.getJacket600Offset() + 1, 3), "ISO-8859-1"));

		Song unknown = new Song(99);
		repository.fillSong(unknown);
		// An unknown id leaves the song without a title.
		assertEquals("", unknown.getTitle());
	}

	private static byte[] slice(String file, long offset, int length) throws Exception {
		byte[] buffer = new byte[length];
		try (RandomAccessFile raf = new RandomAccessFile(AppGlobals.obbDir + "/" + file, "r")) {
			raf.seek(offset);
			raf.readFully(buffer);
		}
		// The raw bytes pass through NativeCall.encryptString, keyed by where the offset falls in
		// a 1024-byte cycle; for example, 26000 % 1024 = 400.
		return new NativeCall().encryptString(buffer, (int) (offset % 1024));
	}

	/** Wordbook 1 holds 1001, 2003, 3003 (dated 3rd, 1st, 2nd; moved to order 2003, 3003, 1001) and pack song 11001. */
	private void fillWordbook() {
		// nextWordbookId gives 1 on an empty table, which is the wordbook the rest of the setup
		// uses.
		repository.insertWordbook(repository.nextWordbookId(), "나의 앨범");
		importPack(1);
		for (int id : new int[]{1001, 2003, 3003, 11001}) {
			assertTrue(repository.addBookmark(1, new Song(id)));
		}
		MusicDatabase db = new MusicDatabase();
		// aligns 1, 2, 3 (and 4) give days 3, 1, 2 (and 3)
		db.execute("UPDATE T_BOOKMARK SET d_date = '2020-01-0' || ((n_align + 1) % 3 + 1)");
		db.close();
		// Align 5 puts 1001 after 3003 (align 3) and 11001 (align 4), giving the saved order 2003,
		// 3003, 1001.
		repository.updateBookmarkAlign(1, 1001, 5);
	}

	@Test
	public void bookmarksSortFiveWaysAndCountOnlyOpenPacks() {
		fillWordbook();
		// The unbought pack song 11001 never appears. Sort 1 is oldest first, 2 title descending,
		// 3 title ascending, 4 the saved order and 0 newest first.
		assertArrayEquals(new int[]{2003, 3003, 1001}, ids(repository.getBookmarksSorted(context, 1, 1)));
		assertArrayEquals(new int[]{1001, 2003, 3003}, ids(repository.getBookmarksSorted(context, 1, 2)));
		assertArrayEquals(new int[]{3003, 2003, 1001}, ids(repository.getBookmarksSorted(context, 1, 3)));
		assertArrayEquals(new int[]{2003, 3003, 1001}, ids(repository.getBookmarksSorted(context, 1, 4)));
		assertArrayEquals(new int[]{1001, 3003, 2003}, ids(repository.getBookmarksSorted(context, 1, 0)));

		assertEquals(3, repository.countBookmarksInWordbook(context, 1));
		// countBookmark counts the row whether or not its pack is open, unlike
		// countBookmarksInWordbook.
		assertEquals(1, repository.countBookmark(1, 11001));
		PrefsHelper.putBoolean(context, "inapp1_sinbaram_lee_cd1", true);
		assertEquals(4, repository.countBookmarksInWordbook(context, 1));
	}

	@Test
	public void addBookmarkStopsAtThreeHundred() {
		MusicDatabase db = new MusicDatabase();
		// The recursive CTE yields i = 1 to 299, so wordbook 7 gets 299 rows with aligns 1 to 299.
		db.execute("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 299) "
				+ "INSERT INTO T_BOOKMARK(n_wordbook_idx, n_item_id, d_date, n_align) SELECT 7, 1001, '2020-01-01', i FROM n");
		db.close();
		// The 300th song is accepted and the 301st refused, while wordbook 8 is unaffected by the
		// limit.
		assertTrue(repository.addBookmark(7, new Song(2003)));
		assertFalse(repository.addBookmark(7, new Song(3003)));
		assertTrue(repository.addBookmark(8, new Song(3003)));
		// The highest align is now 300, so the next is 301.
		assertEquals(301, repository.nextBookmarkAlign(7));
		assertEquals(0, repository.countBookmark(7, 3003));
	}

	@Test
	public void searchRanksPrefixesFirstAndEscapesTheKeyword() {
		// Love Letter starts with the keyword and ranks first. Search type 0 covers titles and
		// singers, 1 titles only and 2 singers only, in any letter case.
		assertArrayEquals(new int[]{2003, 2005, 3003}, ids(repository.searchMusic(context, "Love", 0, R.id.main_all)));
		assertArrayEquals(new int[]{2003, 3003}, ids(repository.searchMusic(context, "love", 1, R.id.main_all)));
		assertArrayEquals(new int[]{2005}, ids(repository.searchMusic(context, "love", 2, R.id.main_all)));
		assertArrayEquals(new int[]{2003, 2005}, ids(repository.searchMusic(context, "love", 0, R.id.main_7080)));
		// The apostrophe, the percent sign and the space must each be matched as typed.
		assertArrayEquals(new int[]{2001}, ids(repository.searchMusic(context, "My Friend's", 0, R.id.main_all)));
		assertArrayEquals(new int[]{1003}, ids(repository.searchMusic(context, "100%", 1, R.id.main_trot)));
		assertArrayEquals(new int[]{1004}, ids(repository.searchMusic(context, "고향 가는", 1, R.id.main_all)));

		fillWordbook();
		PrefsHelper.putInt(context, "MYALBUM_INDEX", 1);
		// searchInAlbum searches the album stored under MYALBUM_INDEX, so only 2003 and 3003 of
		// that album's songs match.
		assertArrayEquals(new int[]{2003, 3003}, ids(repository.searchInAlbum(context, "LOVE", 0)));
		assertArrayEquals(new int[]{1001}, ids(repository.searchInAlbum(context, "마음", 1)));
		// The pack song 11001 stays hidden from the album search while its pack is unbought.
		assertEquals(0, repository.searchInAlbum(context, "이박사", 2).size());
	}
}
