/*
 * Shows the user's named song lists, loaded from MusicRepository, as a popup list where lists can
 * be added, renamed or deleted. The "mode" extra decides what a tap does. Mode 0 plays the tapped
 * list. Mode 2 toggles the currently playing song in or out of the tapped list. Any other mode
 * toggles a song taken from a category list chosen by listType and position. State is shared
 * through MusicLibrary's static song lists and current item, PlayerMainActivity.instance and
 * AppGlobals.isLoading. A long press stores selectedPos, which the rename and delete dialogs read
 * later, and every list tap ends by calling finish().
 */
package com.fentalor.activity1100j330;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fentalor.activity1100j330.adapter.MyAlbumAdapter;
import com.fentalor.database.MusicRepository;
import com.fentalor.dialog.DialogCallback;
import com.fentalor.dialog.DialogUtils;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.model.Wordbook;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MusicLibrary;

import java.util.ArrayList;

public class MyAlbumListActivity extends RootActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance does not wipe a newer one.
	 */
	private static MyAlbumListActivity instance = null;


	/**
	 * Read from the "mode" extra with 0 as the default; initViews and onItemClick both branch on
	 * it.
	 */
	private int mode = 0;

	private int listType = R.id.main_all;//전체, 트로트, 7080, 메들리, 검색, 내노래
	/**
	 * Index of the target song inside the category list picked by listType; only read from the
	 * intent in mode 1.
	 */
	private int position = -1;

	private ListView albumList = null;
	
	private MyAlbumAdapter adapter = null;
	/**
	 * Row of the last long-pressed list; it must be set before showItemMenu because the rename and
	 * delete dialogs read it.
	 */
	private int selectedPos = -1;

	/**
	 * Only assigned in mode 2, where it holds the song that is playing when the popup opens.
	 */
	private Song selectedItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the base activity is not ready, return before any layout, views or listeners are
		// set up.
		if(!super.isReady()){
			return;
		}
		setContentView(R.layout.activity_myalbumlist);

		instance = this;

		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
		if(mode == 1){//favorite
			position = intent.getIntExtra("array_pos", 0);
			// Falls back to main_all when the extra is absent.
			listType = intent.getIntExtra("array_type", R.id.main_all);
		}
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initViews(){
		LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layout_group);
		new ViewGroupScaler(layoutGroup, MyAlbumListActivity.this, this);

		
		LinearLayout layout_box = (LinearLayout)findViewById(R.id.myalbum_layout);
		// Tapping the background container closes the popup, the same as the close button (see
		// onClick).
		layout_box.setOnClickListener(this);

		albumList = (ListView) findViewById(R.id.myalbum_list);
		adapter = new MyAlbumAdapter(this, this);
		// Items are loaded before setAdapter, so the adapter already holds the lists when it is
		// attached.
		loadItems();
		albumList.setAdapter(adapter);
		albumList.setOnItemClickListener(this);
		albumList.setOnItemLongClickListener(this);

		if(mode == 1){
			ArrayList<Song> selectedList = null;
			switch (listType) {
			case R.id.main_all:
				selectedList = MusicLibrary.getAllSongs();
				break;
			case R.id.main_trot:
				selectedList = MusicLibrary.getTrotSongs();
				break;
			case R.id.main_7080:
				selectedList = MusicLibrary.get7080Songs();
				break;
			case R.id.main_medley:
				selectedList = MusicLibrary.getMedleySongs();
				break;
			case R.id.main_search:
				selectedList = MusicLibrary.getSearchSongs();
				break;
			case R.id.main_myalbum:
				selectedList = MusicLibrary.getMyAlbumSongs();
				break;
			default:
				break;
			}
			// The chosen category song's id becomes the adapter's selected id, which onItemClick
			// uses to count and delete bookmarks.
			adapter.setSelectedSongId(selectedList.get(position).getItemId());
		}
		else if(mode == 2){
			selectedItem = MusicLibrary.getCurrentItem();
			adapter.setSelectedSongId(selectedItem.getItemId());
		}

		ImageButton addBtn = (ImageButton) findViewById(R.id.wordbook_add_btn);
		addBtn.setOnClickListener(this);
		
		ImageButton closeBtn = (ImageButton) findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
	}
	
	
	/**
	 * Refills the shared my-album list from bookmarks sorted by the BOOKMARK_ALIGN preference
	 * (default 0) and installs it as the playlist. It then re-points the current index at the
	 * playing song, or resets the player when nothing is playing or that song is gone.
	 */
	private void reloadMyAlbum(int albumId){
		boolean isFound = false;
		ArrayList<Song> mAlbumList = MusicLibrary.getMyAlbumSongs();
		// The list returned by getMyAlbumSongs is emptied and refilled in place rather than
		// replaced.
		mAlbumList.clear();
		mAlbumList.addAll(new MusicRepository().getBookmarksSorted(this, albumId, PrefsHelper.getInt(this, "BOOKMARK_ALIGN", 0)));
		MusicLibrary.setPlayList(mAlbumList);

		if (MusicLibrary.getCurrentItem() != null) {
			// Example: if the playing song's id matches the third entry, the current index becomes
			// 2.
			for (int i = 0; i < mAlbumList.size(); i++) {
				if (mAlbumList.get(i).getItemId() == MusicLibrary.getCurrentItem().getItemId()) {
					MusicLibrary.setCurrentIndex(i);
					isFound = true;
					break;
				}
			}
		}
		if (!isFound) {
			PlayerMainActivity.instance.resetPlayer();
		}
	}


	//db에서 로드한다.
	private void loadItems(){
		// Replaces the adapter's items with every wordbook; callers follow this with
		// refreshAdapter to redraw.
		MusicRepository sqlHelper = new MusicRepository();
		ArrayList<Wordbook> albumList = sqlHelper.getWordbooks();
		adapter.setItems(albumList);
	}

	private void refreshAdapter(){
		adapter.notifyDataSetChanged();
	}

	private void showAddDialog(){
		DialogUtils.showInputDialog(MyAlbumListActivity.this, this,
				"내 노래 목록 이름", "저장", "취소", "", new DialogCallback() {
					
					@Override
					public void onNegative() {
						
					}
					
					@Override
					public void onInput(String text) {
						// Null or empty names are ignored; a new list gets its id from
						// nextWordbookId.
						if(text != null && text.length() > 0){
							MusicRepository sqlHelper = new MusicRepository();
							sqlHelper.insertWordbook(sqlHelper.nextWordbookId(), text);
							loadItems();
							refreshAdapter();
						}
					}

					@Override
					public void onPositive() {
						
					}
				}, 0);
	}

	/**
	 * onPositive opens the delete confirmation and onNegative opens the rename dialog; onInput
	 * does nothing here.
	 */
	private void showItemMenu(){
		DialogUtils.showMessageDialog(MyAlbumListActivity.this, this, "내 노래 목록 이름 편집",
				"수정 또는 삭제를 선택해 주세요.", "삭제", "수정", new DialogCallback(){

					@Override
					public void onInput(String text) {

					}

					@Override
					public void onPositive() {
						showDeleteDialog();
					}

					@Override
					public void onNegative() {
						showRenameDialog();
					}

				});
	}

	private void showRenameDialog(){
		// The input is prefilled with the title at selectedPos.
		DialogUtils.showInputDialog(MyAlbumListActivity.this, this,
				"내 노래 목록 이름", "수정", "취소", adapter.getMyAlbumTitle(selectedPos), new DialogCallback() {

					@Override
					public void onNegative() {

					}

					@Override
					public void onInput(String text) {
						if(text != null && text.length() > 0){
							MusicRepository sqlHelper = new MusicRepository();
							// The list id is looked up again from selectedPos when the callback
							// runs.
							sqlHelper.renameWordbook(adapter.getMyAlbumId(selectedPos), text);
							loadItems();
							refreshAdapter();
						}
					}

					@Override
					public void onPositive() {

					}
				}, 0);
	}

	private void showDeleteDialog(){
		DialogUtils.showMessageDialog(MyAlbumListActivity.this, this,
				"삭제 확인",adapter.getMyAlbumTitle(selectedPos)+"을(를) 삭제하면 등록된 노래도 함께 삭제됩니다.", "삭제", "취소",
				new DialogCallback() {

					@Override
					public void onNegative() {

					}

					@Override
					public void onInput(String text) {}

					@Override
					public void onPositive() {
						// When the list being deleted is the my-album category the player is on,
						// the player is reset before the rows are removed.
						if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum && MusicLibrary.getMainCategoryIndex() == adapter.getMyAlbumId(selectedPos)) {
							PlayerMainActivity.instance.resetPlayer();
						}
						MusicRepository sqlHelper = new MusicRepository();
						sqlHelper.deleteWordbook(adapter.getMyAlbumId(selectedPos));
						loadItems();
						refreshAdapter();
					}
				});
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored before the menu opens, because the dialogs read selectedPos later.
		selectedPos = position;
		showItemMenu();
		// Returning true consumes the long press, so onItemClick is not fired for it.
		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Mode 2 reaches case 2 even though default is written first; every other nonzero mode
		// takes the default branch. Every path ends in finish().
		switch (mode) {
		case 0://My Play
			if (PlayerMainActivity.instance != null) {
				// Guarded because the player activity instance may be null.
				PlayerMainActivity.instance.playMyAlbum(adapter.getMyAlbumId(index));
			}
			break;
		default://즐겨찾기 show list

			ArrayList<Song> selectedList = null;
			switch(listType){
			case R.id.main_all:
				selectedList = MusicLibrary.getAllSongs();
				break;
			case R.id.main_trot:
				selectedList = MusicLibrary.getTrotSongs();
				break;
			case R.id.main_7080:
				selectedList = MusicLibrary.get7080Songs();
				break;
			case R.id.main_medley:
				selectedList = MusicLibrary.getMedleySongs();
				break;
			case R.id.main_search:
				selectedList = MusicLibrary.getSearchSongs();
				break;
			case R.id.main_myalbum:
				selectedList = MusicLibrary.getMyAlbumSongs();
				break;
			default:
				break;
			}

			MusicRepository sqlHelper = new MusicRepository();

			// Tapping an album toggles membership: a song already in it is removed, otherwise it
			// is added.
			if (sqlHelper.countBookmark(adapter.getMyAlbumId(index), adapter.getSelectedSongId()) > 0) {//삭제
				sqlHelper.deleteBookmark(adapter.getMyAlbumId(index), adapter.getSelectedSongId());
				AppGlobals.isLoading = true;
				// The playlist is rebuilt only when the changed list is the one currently playing
				// as the my-album category.
				if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum && MusicLibrary.getMainCategoryIndex() == adapter.getMyAlbumId(index)) {
					reloadMyAlbum(adapter.getMyAlbumId(index));
				}
			} else {//등록
				// The tapped index picks the list, while the position field picks the song from
				// selectedList.
				if (!sqlHelper.addBookmark(adapter.getMyAlbumId(index), selectedList.get(position))) {
					Toast.makeText(this, "내 노래 목록은 300개까지만 저장 가능합니다.", Toast.LENGTH_SHORT).show();
					// This break leaves the switch without setting isLoading and goes straight to
					// finish().
					break;
				}
				AppGlobals.isLoading = true;
				if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum && MusicLibrary.getMainCategoryIndex() == adapter.getMyAlbumId(index)) {
					reloadMyAlbum(adapter.getMyAlbumId(index));
				}
			}
			break;
		case 2://현재 곡

			MusicRepository sqlHelper2 = new MusicRepository();

			if (sqlHelper2.countBookmark(adapter.getMyAlbumId(index), adapter.getSelectedSongId()) > 0) {//삭제
				sqlHelper2.deleteBookmark(adapter.getMyAlbumId(index), adapter.getSelectedSongId());
			} else if (!sqlHelper2.addBookmark(adapter.getMyAlbumId(index), selectedItem)) {//등록
				Toast.makeText(this, "내 노래 목록은 300개까지만 저장 가능합니다.", Toast.LENGTH_SHORT).show();
			}
			// Set after every toggle in this mode, including when the add returned false.
			AppGlobals.isLoading = true;
			if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum && adapter.getMyAlbumId(index) == MusicLibrary.getMainCategoryIndex()) {
				ArrayList<Song> myAlbumList = MusicLibrary.getMyAlbumSongs();
				myAlbumList.clear();
				// The refill takes the album id from the MYALBUM_INDEX preference (default -1) and
				// the sort order from BOOKMARK_ALIGN.
				myAlbumList.addAll(new MusicRepository().getBookmarksSorted(this, PrefsHelper.getInt(this, "MYALBUM_INDEX", -1), PrefsHelper.getInt(this, "BOOKMARK_ALIGN", 0)));
				int currentId = MusicLibrary.getCurrentItem().getItemId();
				// the changed song is the one now playing: let the caller refresh it
				if (adapter.getSelectedSongId() == currentId) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("result", selectedItem.getItemId());
					resultIntent.putExtra("myalbum", true);
					// The result uses code 6501 with myalbum true, and this break skips the index
					// search below.
					setResult(6501, resultIntent);
					break;
				}
				// Otherwise the current index is moved to the playing song's new row; if that song
				// is not found, the index is left as it was.
				for (int i = 0; i < myAlbumList.size(); i++) {
					if (myAlbumList.get(i).getItemId() == currentId) {
						MusicLibrary.setCurrentIndex(i);
						break;
					}
				}
				break;
			}
			// The tapped list is not the one playing, so the result is sent with myalbum false.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", selectedItem.getItemId());
			resultIntent.putExtra("myalbum", false);
			setResult(6501, resultIntent);
			break;
		}
		// Reached on every path, so any tap closes the popup.
		finish();
	}


	@Override
	public void onClick(View v) {
		// Both the background container and the close button finish the activity.
		switch (v.getId()) {
		case R.id.wordbook_add_btn:
			showAddDialog();
			break;
	
		case R.id.myalbum_layout:
		case R.id.close_btn://popup to finish();
			finish();
			break;
		}
	}

}
