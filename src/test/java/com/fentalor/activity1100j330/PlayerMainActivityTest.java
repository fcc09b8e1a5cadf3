/*
 * Drives PlayerMainActivity and its fragments through the menu, the category lists, search,
 * playing and the my album editor. Helpers find views inside whichever fragment sits in main_frame
 * and build rows straight from the adapters. After each click the main looper is advanced 200 ms
 * so posted work finishes before the test asserts. Activities the screen starts are taken from the
 * shadow's started-activity queue. Where a test goes on inside one of them, that activity is built
 * from the same intent, so the flow continues through it.
 */
package com.fentalor.activity1100j330;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalor.activity1100j330.fragment.MainMenuFragment;
import com.fentalor.activity1100j330.fragment.MusicListFragment;
import com.fentalor.activity1100j330.fragment.MusicSearchFragment;
import com.fentalor.activity1100j330.popup.AlignPopupActivity;
import com.fentalor.activity1100j330.popup.SearchTypePopupActivity;
import com.fentalor.database.MusicDatabase;
import com.fentalor.database.MusicRepository;
import com.fentalor.fullscreen.ScreenPlayerActivity;
import com.fentalor.inapp.InAppActivity;
import com.fentalor.inapp.LicenseManager;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.manual.ManualMainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the splash leaves it: the startup state set, MusicService bound. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MusicRepository repository = new MusicRepository();
    /**
     * Kept so the notification test can deliver a new intent to the running activity.
     */
    private ActivityController<PlayerMainActivity> controller;
    private PlayerMainActivity main;

    @Before
    public void setUp() {
        // The startup state and the bound service are both in place before the activity is built.
        SessionHost.startUp(app);
        SessionHost.bind(app);
        controller = Robolectric.buildActivity(PlayerMainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks posted or delayed up to 200 ms on the main looper; without this, deferred
        // UI updates would not show yet.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    }

    private Fragment shown() {
        // The fragment now in main_frame, which changes as menu items and back are clicked.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    private <T extends View> T find(int id) {
        return shown().getView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.song_title));
        }
        return titles;
    }

    private void tap(AbsListView list, int position) {
        // A built row is passed as the clicked view, with position and id both equal to position.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    private Intent next() {
        // Robolectric removes the intent from the queue, so each call returns the next activity
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** An album of 1005 봄날의 왈츠, 1002 사랑의 정거장, 1001 내 마음의 항구, saved in that order, shown in it. */
    private void openAlbum() {
        repository.insertWordbook(1, "나의 노래");
        for (int id : new int[]{1005, 1002, 1001}) {
            repository.addBookmark(1, new Song(id));
        }
        // Align 4 keeps the saved order, so the rows come as 1005, 1002, 1001, as the align test
        // shows.
        PrefsHelper.putInt(app, "BOOKMARK_ALIGN", 4);
        main.playMyAlbum(1);
        idle();
    }

    @Test
    public void menuOpensCategoriesScreensAndAlbums() {
        assertEquals("Version 1.0", text(shown().getView(), R.id.version_text));
        assertEquals(View.GONE, find(R.id.license_expire).getVisibility());

        click(R.id.main_trot);
        assertEquals("트로트", text(shown().getView(), R.id.nav_title));
        // With the license end moved to ten days ahead, the menu rebuilt on back shows the expiry
        // date in yyyy-MM-dd form.
        AppGlobals.lastUpdate = new Date(System.currentTimeMillis() + 10L * 24 * 60 * 60 * 1000);
        click(R.id.btn_back);
        assertTrue(shown() instanceof MainMenuFragment);
        assertEquals("라이선스 만료일 : " + new SimpleDateFormat("yyyy-MM-dd").format(AppGlobals.lastUpdate),
                text(shown().getView(), R.id.license_expire));

        click(R.id.manual_btn);
        assertEquals(ManualMainActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.inapp_btn);
        assertEquals(InAppActivity.class.getName(), next().getComponent().getClassName());

        // Album 7 is the only album, so it is row 0 in the chooser.
        repository.insertWordbook(7, "드라이브");
        click(R.id.main_myalbum);
        Intent chooser = next();
        assertEquals(0, chooser.getIntExtra("mode", -1));
        // The chooser is built from the intent the main screen sent, so picking row 0 opens that
        // album in the main screen.
        MyAlbumListActivity albums = Robolectric.buildActivity(MyAlbumListActivity.class, chooser).setup().get();
        tap(albums.findViewById(R.id.myalbum_list), 0);
        assertTrue(albums.isFinishing());
        assertEquals("드라이브", text(shown().getView(), R.id.nav_title));

        click(R.id.btn_back);
        click(R.id.main_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void categoryListShowsSongsAndKeepsTheViewMode() {
        click(R.id.main_7080);
        ListView list = find(R.id.music_list);
        assertEquals(Arrays.asList("Love Letter", "My Friend's Song", "밤 하늘의 노래", "별이 빛나는 밤", "청춘 열차"), titles(list));
        View first = row(list, 0);
        assertEquals("Sunny Kim", text(first, R.id.singer));
        ImageView jacket = first.findViewById(R.id.album_img);
        // A list row loads the 200-pixel jacket, while the grid tile below loads the 400-pixel
        // one.
        assertEquals(200, ((BitmapDrawable) jacket.getDrawable()).getBitmap().getWidth());

        click(R.id.btn_grid_mode);
        // The grid choice is saved as LIST_GRID_TYPE 1 and still applies when the category is
        // opened again.
        assertEquals(1, PrefsHelper.getInt(app, "LIST_GRID_TYPE", 0));
        click(R.id.btn_back);
        click(R.id.main_7080);
        AbsListView grid = find(R.id.music_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, find(R.id.music_list).getVisibility());
        View tile = row(grid, 0);
        assertEquals("Love Letter", text(tile, R.id.song_title));
        jacket = tile.findViewById(R.id.album_img);
        assertEquals(400, ((BitmapDrawable) jacket.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tappingASongPlaysItsListThroughTheService() {
        click(R.id.main_trot);
        ListView list = find(R.id.music_list);
        tap(list, 1);

        // The whole trot list becomes the play list, with the index at the tapped row.
        assertEquals(MusicLibrary.getTrotSongs(), MusicLibrary.getPlayList());
        assertEquals(1, MusicLibrary.getCurrentIndex());
        assertEquals(MusicLibrary.getTrotSongs().get(1).getItemId(), MusicLibrary.getCurrentItem().getItemId());
        assertTrue(PlayerMainActivity.player.isPlaying());
        assertTrue(AppGlobals.isPlaying);
        assertEquals(ScreenPlayerActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_player).getVisibility());

        // The playing song is marked, the others offer play.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.play_eq).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.media_state).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.play_eq).getVisibility());

        // The notification brings the main screen back with NOTIFICATION_TYPE 1: on to the player.
        controller.newIntent(new Intent(app, PlayerMainActivity.class).putExtra("NOTIFICATION_TYPE", 1));
        assertEquals(ScreenPlayerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void searchFindsInTheCategoryAndPlaysAResult() {
        click(R.id.main_all);
        click(R.id.btn_search);
        assertTrue(shown() instanceof MusicSearchFragment);
        EditText edit = find(R.id.edit_search);
        ListView list = find(R.id.music_list);

        edit.setText("김하늘");
        assertEquals(Arrays.asList("고향 가는 길", "내 마음의 항구", "트로트 메들리"), titles(list));
        edit.setText("  ");
        // Blank input finds nothing rather than every song.
        assertEquals(0, list.getAdapter().getCount());

        edit.setText("100%");
        // The percent sign is matched as typed, not as a wildcard.
        assertEquals(Arrays.asList("100% 사랑"), titles(list));
        tap(list, 0);
        // Playing from a search result makes main_search the category.
        assertEquals(R.id.main_search, MusicLibrary.getMainCategoryId());
        assertEquals(1003, MusicLibrary.getCurrentItem().getItemId());
        assertTrue(PlayerMainActivity.player.isPlaying());

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        Intent album = next();
        assertEquals(MyAlbumListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1, album.getIntExtra("mode", 0));
        // The chooser opens in mode 1 for the search list, which the long-pressed row belongs to.
        assertEquals(R.id.main_search, album.getIntExtra("array_type", 0));

        click(R.id.btn_back);
        // Back leaves search and returns to the category list.
        assertTrue(shown() instanceof MusicListFragment);
    }

    @Test
    public void searchTypePopupSwitchesTheSearchedField() {
        click(R.id.main_all);
        click(R.id.btn_search);
        EditText edit = find(R.id.edit_search);
        ListView list = find(R.id.music_list);
        edit.setText("love");
        // The default search matches titles and singers. Two titles contain the keyword, and 밤 하늘의
        // 노래 matches through its singer, as the singer search below shows.
        assertEquals(Arrays.asList("Love Letter", "밤 하늘의 노래", "Dance Love Medley"), titles(list));

        click(R.id.btn_searchtype);
        SearchTypePopupActivity popup = Robolectric.buildActivity(SearchTypePopupActivity.class, next()).setup().get();
        // Row 2 switches the search to singers only.
        tap(popup.findViewById(R.id.searchtype_list), 2);
        assertEquals("가수 검색", text(shown().getView(), R.id.btn_searchtype));
        assertEquals(Arrays.asList("밤 하늘의 노래"), titles(list));

        // This popup is built without an intent, yet its choice still reaches the open search.
        popup = Robolectric.buildActivity(SearchTypePopupActivity.class).setup().get();
        // Row 1 switches the search to titles only.
        tap(popup.findViewById(R.id.searchtype_list), 1);
        assertEquals(Arrays.asList("Love Letter", "Dance Love Medley"), titles(list));
    }

    @Test
    public void listsFilterByGenreAndPurchase() {
        // Pack 1 is imported but unbought, and one medley song gets a play.
        repository.importInAppData(main, 1);
        repository.incrementPlayCount("MS03002");
        click(R.id.main_all);
        ListView list = find(R.id.music_list);
        // Only the 14 built-in songs show, with the most-played first in All.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("메들리 추억의 노래", titles(list).get(0));

        PrefsHelper.putBoolean(app, LicenseManager.getProductId(1), true);
        click(R.id.btn_back);
        click(R.id.main_trot);
        list = find(R.id.music_list);
        // Buying pack 1 adds its 24 songs to trot, while medley stays at 4.
        assertEquals(5 + 24, list.getAdapter().getCount());
        assertTrue(titles(list).contains("남행열차"));
        click(R.id.btn_back);
        click(R.id.main_medley);
        assertEquals(4, ((ListView) find(R.id.music_list)).getAdapter().getCount());
    }

    @Test
    public void myAlbumEditsAndResetsThePlayerWhenThePlayingSongGoes() {
        openAlbum();
        // The search of an open album finds its own songs only (100% 사랑 is not in it).
        click(R.id.btn_search);
        ((EditText) find(R.id.edit_search)).setText("사랑");
        assertEquals(Arrays.asList("사랑의 정거장"), titles((ListView) find(R.id.music_list)));
        click(R.id.btn_back);

        ListView list = find(R.id.music_list);
        assertEquals(3, list.getAdapter().getCount());
        // In the saved order row 1 is 1002.
        tap(list, 1);
        assertEquals(1002, MusicLibrary.getCurrentItem().getItemId());

        click(R.id.btn_edit);
        View playing = row(list, 1);
        assertEquals(View.VISIBLE, playing.findViewById(R.id.media_delete).getVisibility());
        // Deleting the playing song resets the player: no current item, playback stopped, and the
        // bottom bar hidden.
        playing.findViewById(R.id.media_delete).performClick();
        idle();
        assertEquals(0, repository.countBookmark(1, 1002));
        assertEquals(2, list.getAdapter().getCount());
        assertNull(MusicLibrary.getCurrentItem());
        assertFalse(AppGlobals.isPlaying);
        assertFalse(PlayerMainActivity.player.isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_player).getVisibility());

        click(R.id.btn_delete);
        // button1 is the dialog's positive button; confirming it empties the whole album.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(0, repository.countBookmarksInWordbook(app, 1));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void alignPopupSortsTheAlbumAndDragStoresTheUserOrder() {
        openAlbum();
        ListView list = find(R.id.music_list);
        // Each row's date follows its align, so 1005, 1002 and 1001 (aligns 1, 2, 3) are dated the
        // 1st, 2nd and 3rd.
        new MusicDatabase().execute("UPDATE T_BOOKMARK SET d_date = '2024-01-0' || n_align");
        String[] expected = {"내 마음의 항구,사랑의 정거장,봄날의 왈츠", "봄날의 왈츠,사랑의 정거장,내 마음의 항구",
                "사랑의 정거장,봄날의 왈츠,내 마음의 항구", "내 마음의 항구,봄날의 왈츠,사랑의 정거장",
                "봄날의 왈츠,사랑의 정거장,내 마음의 항구"};
        // expected is indexed by align: 0 newest first (1001, 1002, 1005), 1 oldest first, 2 title
        // descending, 3 title ascending, and 4 the saved order. Align 4 comes last so the drag
        // below runs in the saved order.
        for (int align : new int[]{3, 2, 1, 0, 4}) {
            click(R.id.btn_align);
            AlignPopupActivity popup = Robolectric.buildActivity(AlignPopupActivity.class, next()).setup().get();
            tap(popup.findViewById(R.id.align_list), align);
            assertEquals(align, PrefsHelper.getInt(app, "BOOKMARK_ALIGN", 0));
            assertEquals(expected[align], String.join(",", titles(list)));
        }

        // In the user order, a long press in edit mode drags a row; the drop stores the new order.
        click(R.id.btn_edit);
        View dragged = row(list, 0);
        // Row 0, 봄날의 왈츠, is picked up and then dropped on row 2.
        list.getOnItemLongClickListener().onItemLongClick(list, dragged, 0, 0);
        ((View.OnDragListener) list.getAdapter()).onDrag(row(list, 2),
                DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DROP).setLocalState(dragged).build());
        idle();
        // The dragged song moves to the drop position and the other two shift up.
        assertEquals("사랑의 정거장,내 마음의 항구,봄날의 왈츠", String.join(",", titles(list)));
        // Align 4 reads the stored order, which proves the drop was saved and not just shown.
        List<Song> stored = repository.getBookmarksSorted(app, 1, 4);
        assertEquals(Arrays.asList(1002, 1001, 1005),
                Arrays.asList(stored.get(0).getItemId(), stored.get(1).getItemId(), stored.get(2).getItemId()));
    }
}
