/*
 * Drives MyAlbumListActivity, the album chooser, in its three modes. Mode 0 picks an album for the
 * main screen, mode 1 toggles a song from the list given by array_type and array_pos, and mode 2
 * toggles the playing song and returns a result. Each test starts from TestState.startUp with the
 * trot list loaded into MusicLibrary and builds albums and bookmarks through MusicRepository. It
 * then reads rows straight from the adapter and clicks dialog buttons through Robolectric shadows.
 * Tests that expect the player to be reset first open PlayerMainActivity with the session bound.
 */
package com.fentalor.activity1100j330;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalor.TestState;
import com.fentalor.database.MusicDatabase;
import com.fentalor.database.MusicRepository;
import com.fentalor.inapp.LicenseManager;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MusicLibrary;
import com.fentalor.session1100j330.SessionHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumListActivityTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final MusicRepository repo = new MusicRepository();
	/**
	 * The id of the first trot song, which open() offers in mode 1 because it passes array_pos 0
	 * and array_type main_trot.
	 */
	private int songId;

	@Before
	public void setUp() {
		TestState.startUp(ctx);
		MusicLibrary.setMainCategory(R.id.main_all, -1);
		MusicLibrary.setTrotSongs(repo.getMusicByCategory(ctx, R.id.main_trot));
		songId = MusicLibrary.getTrotSongs().get(0).getItemId();
		// Cleared so that no main screen from an earlier test is left in the static field; tests
		// that need one call openMain.
		PlayerMainActivity.instance = null;
		// Later tests assert on isLoading, so it must start false.
		AppGlobals.isLoading = false;
	}

	private MyAlbumListActivity open(int mode) {
		Intent intent = new Intent(ctx, MyAlbumListActivity.class).putExtra("mode", mode)
				.putExtra("array_pos", 0).putExtra("array_type", R.id.main_trot);
		return Robolectric.buildActivity(MyAlbumListActivity.class, intent).setup().get();
	}

	/** The main screen with MusicService bound, as the splash leaves it. */
	private PlayerMainActivity openMain() {
		SessionHost.bind(ctx);
		return Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
	}

	private ListView list(Activity a) {
		return a.findViewById(R.id.myalbum_list);
	}

	private View row(Activity a, int pos) {
		// Builds a fresh row with no recycled view, so it reflects the adapter's current data
		// without a layout pass.
		return list(a).getAdapter().getView(pos, null, list(a));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int check(Activity a, int pos) {
		// The check is GONE in mode 0. In modes 1 and 2 it is VISIBLE when the album already holds
		// the song and INVISIBLE when it does not.
		return row(a, pos).findViewById(R.id.wordbook_check).getVisibility();
	}

	private void tap(Activity a, int pos) {
		// Passes a null view; position and id are both pos.
		list(a).performItemClick(null, pos, pos);
	}

	private void longPress(Activity a, int pos) {
		// Calls the long-click listener directly, with a null view.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, pos, pos);
	}

	private EditText input() {
		// The name dialogs use a bare EditText as their view, so the latest dialog's view is the
		// input field.
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Lets the work the button posts run before the test asserts on it.
		SessionHost.idle();
	}

	@Test
	public void listShowsEveryAlbumWithTheSongsOfOpenPacksCounted() {
		// Pack 1 is imported but not bought, so its song stays out of the counts below.
		repo.importInAppData(Robolectric.buildActivity(Activity.class).get(), 1);
		repo.insertWordbook(1, "나의 노래");
		repo.insertWordbook(2, "가요");
		repo.addBookmark(1, new Song(1001));
		repo.addBookmark(1, new Song(2001));
		repo.addBookmark(1, repo.getMusicByGubun(1).get(0));

		MyAlbumListActivity a = open(0);
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("가요", text(row(a, 0), R.id.myalbum_title));
		assertEquals("0 Music", text(row(a, 0), R.id.music_count));
		assertEquals("나의 노래", text(row(a, 1), R.id.myalbum_title));
		// Only two of the three bookmarks count, because the pack song is left out while its pack
		// is closed.
		assertEquals("2 Music", text(row(a, 1), R.id.music_count));
		assertEquals(View.GONE, check(a, 1));

		// the pack's song counts once the pack is bought
		PrefsHelper.putBoolean(ctx, LicenseManager.getProductId(1), true);
		// row() builds a new view, so the count is read again after the purchase: the 2 songs plus
		// the pack song give 3.
		assertEquals("3 Music", text(row(a, 1), R.id.music_count));
	}

	@Test
	public void addButtonStoresTheNamedAlbumAndIgnoresAnEmptyName() {
		MyAlbumListActivity a = open(0);
		a.findViewById(R.id.wordbook_add_btn).performClick();
		assertEquals("", input().getText().toString());
		// Confirming an empty name stores nothing.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(repo.getWordbooks().isEmpty());

		a.findViewById(R.id.wordbook_add_btn).performClick();
		// The apostrophe checks that the title reaches the database and comes back intact.
		input().setText("My Friend's 노래");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("My Friend's 노래", repo.getWordbooks().get(0).getTitle());
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("My Friend's 노래", text(row(a, 0), R.id.myalbum_title));
	}

	@Test
	public void longPressRenamesOrDeletesAndResetsThePlayingAlbum() {
		// The main screen is opened so that deleting the playing album can reset its player.
		openMain();
		repo.insertWordbook(1, "Old");
		repo.addBookmark(1, new Song(1001));
		MusicLibrary.setCurrentItem(new Song(1001));
		MusicLibrary.setMainCategory(R.id.main_myalbum, 1);
		MyAlbumListActivity a = open(0);

		longPress(a, 0);
		// In this menu the negative button opens rename and the positive one opens delete, as the
		// steps below show.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Old", input().getText().toString());
		input().setText("Mom's 'best'");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Mom's 'best'", repo.getWordbookTitle(1));
		assertEquals("Mom's 'best'", text(row(a, 0), R.id.myalbum_title));

		longPress(a, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message begins with the name of the album being deleted.
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Mom's 'best'을(를) 삭제하면"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(repo.getWordbooks().isEmpty());
		assertEquals(0, repo.countBookmark(1, 1001));
		// Album 1 was the playing album and held the current song, so deleting it clears the
		// current item.
		assertNull(MusicLibrary.getCurrentItem());
		assertEquals(0, list(a).getAdapter().getCount());
	}

	@Test
	public void modeZeroHandsTheTappedAlbumToTheMainScreen() {
		PlayerMainActivity main = openMain();
		repo.insertWordbook(1, "가");
		repo.insertWordbook(2, "나");
		MyAlbumListActivity a = open(0);

		tap(a, 1);
		// Rows are in title order, 가 before 나, so row 1 is album 2 and its id is what gets stored.
		assertEquals(2, PrefsHelper.getInt(ctx, "MYALBUM_INDEX", -1));
		assertEquals(R.id.main_myalbum, main.getCategory());
		assertTrue(a.isFinishing());
	}

	@Test
	public void modeOneTogglesTheListSongAndRebuildsThePlayingAlbum() {
		repo.insertWordbook(1, "가");
		repo.insertWordbook(2, "나");
		repo.addBookmark(1, new Song(2001));
		repo.addBookmark(2, new Song(songId));
		MusicLibrary.setCurrentItem(new Song(2001));
		// A stale index, set so the rebuild below can be seen pointing it back at the playing
		// song.
		MusicLibrary.setCurrentIndex(7);
		MusicLibrary.setMainCategory(R.id.main_myalbum, 1);

		MyAlbumListActivity a = open(1);
		// Album 1 lacks songId, so its check is invisible; album 2 holds it, so its check is
		// visible.
		assertEquals(View.INVISIBLE, check(a, 0));
		assertEquals(View.VISIBLE, check(a, 1));
		tap(a, 1);
		// The song was in album 2, so the tap removes it and the chooser closes.
		assertEquals(0, repo.countBookmark(2, songId));
		assertTrue(a.isFinishing());

		tap(open(1), 0);
		// Album 1 is the playing album, so adding to it rebuilds its list and the play list to two
		// songs. It also sets loading and moves the current index off 7 so it still points at
		// 2001.
		assertEquals(1, repo.countBookmark(1, songId));
		assertTrue(AppGlobals.isLoading);
		assertEquals(2, MusicLibrary.getMyAlbumSongs().size());
		assertEquals(2, MusicLibrary.getPlayList().size());
		assertEquals(2001, MusicLibrary.getMyAlbumSongs().get(MusicLibrary.getCurrentIndex()).getItemId());
	}

	@Test
	public void removingThePlayingSongFromThePlayingAlbumResetsThePlayer() {
		openMain();
		repo.insertWordbook(1, "가");
		repo.addBookmark(1, new Song(songId));
		repo.addBookmark(1, new Song(2001));
		MusicLibrary.setCurrentItem(new Song(songId));
		MusicLibrary.setMainCategory(R.id.main_myalbum, 1);

		// songId is the current item and album 1 is the one playing. Removing the song drops the
		// play list to the one song left and clears the current item.
		tap(open(1), 0);
		assertEquals(0, repo.countBookmark(1, songId));
		assertEquals(1, MusicLibrary.getPlayList().size());
		assertNull(MusicLibrary.getCurrentItem());
	}

	@Test
	public void addIsRefusedAtThreeHundredSongsWithTheLimitMessage() {
		repo.insertWordbook(1, "가");
		MusicDatabase db = new MusicDatabase();
		SQLiteStatement insert = db.prepareStatement("INSERT INTO T_BOOKMARK(n_wordbook_idx, n_item_id, n_align) VALUES(1, ?, ?)");
		// Rows go straight into T_BOOKMARK with aligns 0 to 299, filling album 1 to 300 songs
		// without the add check.
		for (int i = 0; i < 300; i++) {
			insert.bindLong(1, 9000 + i);
			insert.bindLong(2, i);
			insert.executeInsert();
		}
		db.close();

		MyAlbumListActivity a = open(1);
		tap(a, 0);
		assertEquals("내 노래 목록은 300개까지만 저장 가능합니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, repo.countBookmark(1, songId));
		// The aligns run 0 to 299, so the next is 300, which shows no row was added.
		assertEquals(300, repo.nextBookmarkAlign(1));
		// The refused add does not start loading, yet the chooser still closes.
		assertFalse(AppGlobals.isLoading);
		assertTrue(a.isFinishing());
	}

	@Test
	public void modeTwoTogglesThePlayingSongAndAnswersThePlayer() {
		repo.insertWordbook(1, "가");
		MusicLibrary.setCurrentItem(new Song(1001));

		MyAlbumListActivity a = open(2);
		assertEquals(View.INVISIBLE, check(a, 0));
		tap(a, 0);
		assertEquals(1, repo.countBookmark(1, 1001));
		// The chooser answers with result code 6501, the song id under "result", and myalbum false
		// because album 1 is not the one playing.
		assertEquals(6501, shadowOf(a).getResultCode());
		assertEquals(1001, shadowOf(a).getResultIntent().getIntExtra("result", -1));
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("myalbum", true));

		// in the playing album the list is rebuilt and the player is told to show it
		MusicLibrary.setMainCategory(R.id.main_myalbum, 1);
		// MYALBUM_INDEX 1 together with the main category makes album 1 the playing album.
		PrefsHelper.putInt(ctx, "MYALBUM_INDEX", 1);
		a = open(2);
		// The first tap added 1001, so now the check shows and this tap removes the song.
		assertEquals(View.VISIBLE, check(a, 0));
		tap(a, 0);
		assertEquals(0, repo.countBookmark(1, 1001));
		assertTrue(MusicLibrary.getMyAlbumSongs().isEmpty());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("myalbum", false));
	}
}
