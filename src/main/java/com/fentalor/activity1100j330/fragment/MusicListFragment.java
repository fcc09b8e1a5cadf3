/*
 * Shows the songs of one category in a list or a grid and starts playback of a tapped song.
 * onAttach takes the category from the host activity and drops any cached view; onCreateView then
 * builds the views once and loads songs from MusicRepository into the list adapter. A tap sets
 * MusicLibrary's play list, category, index and current item before asking the activity to play.
 * Reordering, re-sorting and clearing a my album write to the repository and, when that album is
 * the one playing, rebuild MusicLibrary's play list and current index. The list/grid mode and the
 * sort order persist through PrefsHelper.
 */
package com.fentalor.activity1100j330.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalor.activity1100j330.ListEmptyCallback;
import com.fentalor.activity1100j330.MyAlbumListActivity;
import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.activity1100j330.adapter.MusicGridAdapter;
import com.fentalor.activity1100j330.adapter.MusicListAdapter;
import com.fentalor.activity1100j330.listener.ItemMoveListener;
import com.fentalor.activity1100j330.popup.AlignPopupActivity;
import com.fentalor.database.MusicRepository;
import com.fentalor.dialog.DialogCallback;
import com.fentalor.dialog.DialogUtils;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MusicLibrary;

import java.util.ArrayList;

public class MusicListFragment extends Fragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener, ItemMoveListener {

	/**
	 * Host activity as ListEmptyCallback, set in onAttach; it is called without null checks, so
	 * the host must implement it.
	 */
	private ListEmptyCallback mainActivity = null;

	/**
	 * Cached root; onCreateView builds and loads the views only while it is null.
	 */
	private View rootView = null;

	private ListView listView = null;
	private GridView gridView = null;
	private MusicListAdapter listAdapter = null;
	private MusicGridAdapter gridAdapter = null;

	/**
	 * Being final and initialised with constants, these two can serve as case labels in
	 * setViewMode.
	 */
	private final int listMode = 0;
	private final int gridMode = 1;
	/**
	 * Current mode, restored from the LIST_GRID_TYPE preference in setupViews and saved back by
	 * setViewMode.
	 */
	private int viewMode = listMode;

	private ImageButton searchButton = null;
	private ImageButton alignButton = null;
	private ImageButton editButton = null;
	private ImageButton listModeButton = null;
	private ImageButton gridModeButton = null;

	/**
	 * True while edit mode is on; toggleEditMode shows the list view for as long as it stays on.
	 */
	private boolean editing = false;

	/**
	 * Sort order passed to getBookmarksSorted; updateAlignIcon sets it, and long-press dragging is
	 * allowed only when it is 4.
	 */
	private int alignType = 0;	// 0: 최신등록순

	/**
	 * R.id of the chosen main menu button; onAttach replaces this default with
	 * PlayerMainActivity's category.
	 */
	public int category = R.id.main_all;

	public MusicListFragment() {
	}

	/**
	 * Must run after rootView is inflated and before loadMusicList, which fills the list adapter
	 * created here.
	 */
	private void setupViews() {
		LinearLayout screen = (LinearLayout) rootView.findViewById(R.id.layout_group);
		new ViewGroupScaler(screen, getContext(), getActivity());

		ImageButton back = (ImageButton) rootView.findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		TextView nav_text = (TextView) rootView.findViewById(R.id.nav_title);
		switch (category) {
		case R.id.main_all:
			nav_text.setText("전체 음악");
			break;
		case R.id.main_7080:
			nav_text.setText("7080");
			break;
		case R.id.main_trot:
			nav_text.setText("트로트");
			break;
		case R.id.main_medley:
			nav_text.setText("메들리");
			break;
		case R.id.main_myalbum:
			MusicRepository musicRepository = new MusicRepository();
			// -1 is the fallback when no album index has been saved.
			int albumIndex = PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1);
			String title = musicRepository.getWordbookTitle(albumIndex);
			nav_text.setText(title);
			break;
		}

		alignButton = (ImageButton) rootView.findViewById(R.id.btn_align);
		editButton = (ImageButton) rootView.findViewById(R.id.btn_edit);
		ImageButton deleteAll = (ImageButton) rootView.findViewById(R.id.btn_delete);
		// Only a my album offers sort, edit and delete-all; the other categories hide those
		// buttons and drop their listeners.
		switch (category) {
		case R.id.main_all:
		case R.id.main_7080:
		case R.id.main_trot:
		case R.id.main_medley:
			alignButton.setOnClickListener(null);
			alignButton.setVisibility(View.GONE);
			editButton.setOnClickListener(null);
			editButton.setVisibility(View.GONE);
			deleteAll.setOnClickListener(null);
			deleteAll.setVisibility(View.GONE);
			break;
		case R.id.main_myalbum:
			alignButton.setOnClickListener(this);
			alignButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(this);
			editButton.setVisibility(View.VISIBLE);
			deleteAll.setOnClickListener(this);
			deleteAll.setVisibility(View.VISIBLE);

			// The saved order goes through updateAlignIcon, which also stores it in alignType for
			// the first load.
			int align = PrefsHelper.getInt(getContext(), "BOOKMARK_ALIGN", 0);
			updateAlignIcon(align);
			break;
		}

		listView = (ListView) rootView.findViewById(R.id.music_list);
		gridView = (GridView) rootView.findViewById(R.id.music_grid);

		// The list adapter gets this fragment and the host callback; the grid adapter gets only
		// the category.
		listAdapter = new MusicListAdapter(getContext(), getActivity(), listView, category, this, mainActivity);
		gridAdapter = new MusicGridAdapter(getContext(), getActivity(), category);

		listView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);

		listView.setOnItemLongClickListener(this);
		gridView.setOnItemLongClickListener(this);

		// Four columns while a song plays, otherwise two.
		if (AppGlobals.isPlaying) {
			gridView.setNumColumns(4);
		} else {
			gridView.setNumColumns(2);
		}

		listView.setAdapter(listAdapter);
		gridView.setAdapter(gridAdapter);

		searchButton = (ImageButton) rootView.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		listModeButton = (ImageButton) rootView.findViewById(R.id.btn_list_mode);
		gridModeButton = (ImageButton) rootView.findViewById(R.id.btn_grid_mode);
		listModeButton.setOnClickListener(this);
		gridModeButton.setOnClickListener(this);

		// setViewMode writes the value back, so the preference is rewritten on each build.
		viewMode = PrefsHelper.getInt(getContext(), "LIST_GRID_TYPE", listMode);
		setViewMode(viewMode);

		// After a 50 ms countdown both views scroll back to the first item; onTick does nothing,
		// so only the delay matters.
		new CountDownTimer(50, 1) {

			@Override
			public void onFinish() {
				listView.setSelectionFromTop(0, 0);
				gridView.setSelection(0);
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	/**
	 * Select Current Play Item for 전체 노래
	 */
	private void selectCurrentSong() {
		// Loads the category into the list adapter. Only when all music is the playing category
		// does the list of all songs become the play list, with the index set to the playing song.
		MusicRepository musicRepository = new MusicRepository();

		ArrayList<Song> songs = musicRepository.getMusicByCategory(getContext(), category);

		listAdapter.setTrackList(songs);

		if (MusicLibrary.getMainCategoryId() != R.id.main_all) return;

		if (MusicLibrary.getCurrentItem() != null) {
			ArrayList<Song> allSongs = MusicLibrary.getAllSongs();
			MusicLibrary.setPlayList(allSongs);
			if (MusicLibrary.getCurrentItem() != null) {
				// If the playing song is missing from the list of all songs, the current index
				// stays as it was.
				for (int i = 0; i < allSongs.size(); i++) {
					if (allSongs.get(i).getItemId() == MusicLibrary.getCurrentItem().getItemId()) {
						MusicLibrary.setCurrentIndex(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Fills the list adapter for the category: a my album is read from the repository in alignType
	 * order, all music goes through selectCurrentSong, and each other category is read by
	 * category.
	 */
	private void loadMusicList() {
		if (category == R.id.main_myalbum) {

			MusicRepository musicRepository = new MusicRepository();
			int albumIndex = PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1);
			ArrayList<Song> albumSongs = musicRepository.getBookmarksSorted(getContext(), albumIndex, alignType);

			listAdapter.setTrackList(albumSongs);
		} else if (category == R.id.main_all) {
			selectCurrentSong();
		} else {
			MusicRepository musicRepository = new MusicRepository();
			ArrayList<Song> songs = musicRepository.getMusicByCategory(getContext(), category);

			listAdapter.setTrackList(songs);
		}
	}

	/**
	 * Deletes all songs of the selected my album.
	 */
	private void clearMyAlbum() {
		ArrayList<Song> albumSongs = null;

		int albumIndex = PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1);

		MusicRepository musicRepository = new MusicRepository();
		musicRepository.deleteBookmarksInWordbook(albumIndex);

		// The list from MusicLibrary is emptied in place, so every holder of that same list object
		// sees it empty.
		albumSongs = MusicLibrary.getMyAlbumSongs();
		albumSongs.clear();

		// The play list is cleared only when the album being cleared is the one playing.
		if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum
				&& MusicLibrary.getMainCategoryIndex() == albumIndex) {
			MusicLibrary.getPlayList().clear();
		}

		// The adapters are only notified, not given a new list.
		refreshAdapters();
	}

	/**
	 * List Mode : listView, Grid Mode : gridView
	 * @param listOrGridMode
	 */
	private void setViewMode(int listOrGridMode) {
		// A value other than listMode or gridMode changes no view, yet it is still saved.
		viewMode = listOrGridMode;
		switch (viewMode) {
		case listMode:
			listModeButton.setImageResource(R.drawable.list_type_btn_active);
			gridModeButton.setImageResource(R.drawable.grid_type_btn_inactive);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			break;
		case gridMode:
			listModeButton.setImageResource(R.drawable.list_type_btn_inactive);
			gridModeButton.setImageResource(R.drawable.grid_type_btn_active);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			break;
		}
		PrefsHelper.putInt(getContext(), "LIST_GRID_TYPE", viewMode);
	}

	/**
	 * Stores the order in alignType as well as changing the icon; any value other than 1 to 4 gets
	 * the default icon.
	 */
	private void updateAlignIcon(int align) {
		alignType = align;
		switch (alignType) {
		default:	// 최신등록순
			alignButton.setImageResource(R.drawable.align_time_desc_btn);
			break;
		case 1:		// 등록순
			alignButton.setImageResource(R.drawable.align_time_asc_btn);
			break;
		case 2:		// 제목역순
			alignButton.setImageResource(R.drawable.align_title_desc_btn);
			break;
		case 3:		// 제목순
			alignButton.setImageResource(R.drawable.align_title_asc_btn);
			break;
		case 4:		// 정렬순
			alignButton.setImageResource(R.drawable.align_user_btn);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Views are built and loaded only when no cached root exists. onAttach and onDestroyView clear the
		// cache.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_musiclist, container, false);

			setupViews();
			loadMusicList();

			// A second delayed scroll to the top of the list, in addition to the one scheduled in
			// setupViews.
			new CountDownTimer(50, 1) {

				@Override
				public void onFinish() {
					listView.setSelectionFromTop(0, 0);
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			}.start();
		}
		return rootView;
	}

	@Override
	public void onItemMove(int from, int to) {
		// Moving onto the same slot changes nothing and writes nothing.
		if (from == to) return;
		Song swapItem = null;

		int albumIndex = PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1);

		ArrayList<Song> albumSongs = MusicLibrary.getMyAlbumSongs();
		// The moved song is copied through Song's copy constructor before the list changes.
		swapItem = new Song(albumSongs.get(from));

		// Moving down, e.g. from 1 to 3 in [A,B,C,D]: removing B gives [A,C,D], then adding at 3
		// gives [A,C,D,B].
		if (from < to) {
			albumSongs.remove(from);
			albumSongs.add(to, swapItem);
		} else {
			// Moving up, e.g. from 3 to 1: adding D at 1 gives [A,D,B,C,D], which shifts the
			// original up one slot, so removing at from + 1 leaves [A,D,B,C].
			albumSongs.add(to, swapItem);
			albumSongs.remove(from + 1);
		}
		// Every song is renumbered from 0 to n-1 and each position is written to the repository,
		// so the stored order matches the list.
		for (int i = 0; i < albumSongs.size(); i++) {
			albumSongs.get(i).setAlign(i);
			MusicRepository musicRepository = new MusicRepository();
			musicRepository.updateBookmarkAlign(albumIndex, albumSongs.get(i).getItemId(), i);
		}
		listAdapter.notifyDataSetChanged();
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}

		// The play list and index are rebuilt only when this album is the one playing; the current
		// song's index is found again by item id.
		if (MusicLibrary.getMainCategoryId() != R.id.main_myalbum) return;

		if (MusicLibrary.getMainCategoryIndex() == albumIndex) {
			MusicLibrary.setPlayList(albumSongs);
			if (MusicLibrary.getCurrentItem() != null) {
				for (int i = 0; i < albumSongs.size(); i++) {
					if (albumSongs.get(i).getItemId() == MusicLibrary.getCurrentItem().getItemId()) {
						MusicLibrary.setCurrentIndex(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Dropping the cached root makes the next onCreateView rebuild its views for the category
		// read below.
		if (rootView != null) {
			rootView = null;
		}
		if (getActivity() != null && getActivity() instanceof ListEmptyCallback) {
			mainActivity = (ListEmptyCallback) getActivity();
		}
		// The category is refreshed from PlayerMainActivity on each attach.
		if (getActivity() != null && getActivity() instanceof PlayerMainActivity) {
			category = ((PlayerMainActivity) getActivity()).getCategory();
		}
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Both adapters must exist, so this needs setupViews to have run.
	 */
	public void refreshAdapters() {
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
	}

	protected void confirmDeleteAll() {

		DialogCallback callback = new DialogCallback() {

			@Override
			public void onNegative() {
				// empty
			}

			@Override
			public void onInput(String newName) {
				// empty
			}

			@Override
			public void onPositive() {
				if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum
						&& MusicLibrary.getMainCategoryIndex() == PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1)) {
					// The activity is told that the playing album is being cleared before
					// clearMyAlbum empties the lists.
					mainActivity.onPlayingAlbumCleared();
				}
				clearMyAlbum();
			}
		};

		DialogUtils.showMessageDialog(getContext(), getActivity(), "전체 삭제",
				"현재 목록을 모두 삭제합니다.", "삭제", "취소", callback);
	}

	/**
	 * Scrolls to the song that is playing now.
	 */
	public void scrollToCurrent() {
		// Needs a current item, whose id is read on each step; the list is chosen by category, as
		// in onItemClick, and the view matching viewMode scrolls.
		ArrayList<Song> list = null;
		switch (category) {
		case R.id.main_all:
			list = MusicLibrary.getAllSongs();
			break;
		case R.id.main_7080:
			list = MusicLibrary.get7080Songs();
			break;
		case R.id.main_trot:
			list = MusicLibrary.getTrotSongs();
			break;
		case R.id.main_medley:
			list = MusicLibrary.getMedleySongs();
			break;
		case R.id.main_myalbum:
			list = MusicLibrary.getMyAlbumSongs();
			break;
		}

		// If the playing song is not in the list, nothing scrolls.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getItemId() == MusicLibrary.getCurrentItem().getItemId()) {
				if (viewMode == listMode) {
					listView.setSelection(i);
				} else {
					gridView.setSelection(i);
				}
				break;
			}
		}
	}

	/**
	 * Editable Mode
	 */
	public void toggleEditMode() {
		editing = !editing;

		// Both adapters get the new flag and are refreshed before the views switch.
		if (listAdapter != null) {
			listAdapter.setEditMode(editing);
		}
		if (gridAdapter != null) {
			gridAdapter.setEditMode(editing);
		}
		refreshAdapters();

		// Editing shows the list view; leaving edit mode brings back the view that viewMode names.
		if (editing) {
			editButton.setImageResource(R.drawable.edit_active_btn);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			editButton.setImageResource(R.drawable.edit_inactive_btn);
			if (viewMode == listMode) {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (rootView != null) {
			rootView = null;
		}
		super.onDestroyView();
	}

	public void changeAlign(int align) {
		// An unchanged order does nothing, so choosing the same sort again neither reloads nor
		// scrolls.
		if (alignType != align) {
			PrefsHelper.putInt(getContext(), "BOOKMARK_ALIGN", align);
			// updateAlignIcon sets alignType, which loadMusicList passes as the sort order, so it
			// must come first.
			updateAlignIcon(align);

			loadMusicList();

			new CountDownTimer(50, 1) {

				@Override
				public void onFinish() {
					listView.setSelectionFromTop(0, 0);
					gridView.setSelection(0);
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			}.start();

			if (MusicLibrary.getMainCategoryId() != R.id.main_myalbum) return;

			int albumIndex = PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1);

			// When this album is playing, the play list becomes MusicLibrary's my-album list and
			// the current index is found again by item id.
			if (MusicLibrary.getMainCategoryIndex() == albumIndex) {
				ArrayList<Song> albumSongs = MusicLibrary.getMyAlbumSongs();
				MusicLibrary.setPlayList(albumSongs);
				if (MusicLibrary.getCurrentItem() != null) {
					for (int i = 0; i < albumSongs.size(); i++) {
						if (albumSongs.get(i).getItemId() == MusicLibrary.getCurrentItem().getItemId()) {
							MusicLibrary.setCurrentIndex(i);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_back:
			mainActivity.goBack();
			break;
		case R.id.btn_search:
			mainActivity.showSearch();
			break;
		case R.id.btn_list_mode:
			// Switching modes first turns edit mode off, because edit mode shows only the list.
			if (editing) {
				toggleEditMode();
			}
			setViewMode(listMode);
			break;
		case R.id.btn_grid_mode:
			if (editing) {
				toggleEditMode();
			}
			setViewMode(gridMode);
			break;
		case R.id.btn_align:
			Intent popup = new Intent(getContext(), AlignPopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(popup);
			// Opens the sort popup with no transition animation.
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.btn_edit:
			// Editing works in list mode, so grid mode is switched to list before edit mode
			// toggles.
			if (viewMode == gridMode) {
				setViewMode(listMode);
			}
			toggleEditMode();
			break;
		case R.id.btn_delete:
			ArrayList<Song> songs = MusicLibrary.getMyAlbumSongs();
			// The confirm dialog appears only when the album has songs.
			if (songs.size() > 0) {
				confirmDeleteAll();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.music_list:
		case R.id.music_grid:
			// The position indexes the MusicLibrary list for the category, so the adapters are
			// expected to show that list in the same order.
			ArrayList<Song> list = null;
			switch (category) {
			case R.id.main_all:
				list = MusicLibrary.getAllSongs();
				break;
			case R.id.main_7080:
				list = MusicLibrary.get7080Songs();
				break;
			case R.id.main_trot:
				list = MusicLibrary.getTrotSongs();
				break;
			case R.id.main_medley:
				list = MusicLibrary.getMedleySongs();
				break;
			case R.id.main_myalbum:
				list = MusicLibrary.getMyAlbumSongs();
				break;
			}

			// ArrayList.equals compares element by element; the play list is replaced, and the
			// activity told, only when the contents differ.
			if (!MusicLibrary.getPlayList().equals(list)) {
				MusicLibrary.setPlayList(list);
				mainActivity.onPlayListChanged();
			}
			// The saved album index is stored with every category, album or not.
			MusicLibrary.setMainCategory(category, PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1));
			MusicLibrary.setCurrentIndex(position);
			MusicLibrary.setCurrentItem(list.get(position));
			// Playback is requested only after category, index and current item are all set; the
			// adapters are refreshed afterwards.
			mainActivity.playSong(list.get(position).getSourceType());
			listAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

		// Dragging is allowed only while editing a my album in sort order 4; the adapter records
		// the source position, and the row view is passed as the drag's local state.
		if (editing && category == R.id.main_myalbum && alignType == 4) {
			listAdapter.setSourcePosition(pos);
			view.startDrag(null, new DragShadowBuilder(view), view, 0);
		} else {
			// Any other long press opens MyAlbumListActivity in mode 1 with the item position and
			// category.
			Intent popup = new Intent(getContext(), MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			popup.putExtra("mode", 1).putExtra("array_pos", pos).putExtra("array_type", category);
			startActivity(popup);
		}

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// When AppGlobals.isLoading is set and this is a my album, the list is read again in the
		// current order and the flag is cleared, so the reload happens once each time the flag is
		// set.
		if (AppGlobals.isLoading && category == R.id.main_myalbum) {
			MusicRepository musicRepository = new MusicRepository();
			int albumIndex = PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1);
			ArrayList<Song> albumSongs = musicRepository.getBookmarksSorted(getContext(), albumIndex, alignType);

			listAdapter.setTrackList(albumSongs);
			AppGlobals.isLoading = false;
		}
	}
}
