/*
 * onCreate checks that the startup chain ran, connects a ServiceClient to MusicService and puts
 * MainMenuFragment into main_frame. Menu choices set category and stack a MusicListFragment over
 * the menu, and showSearch stacks a MusicSearchFragment. playSong queues the current song's
 * metadata on the session, plays it by media id, sets AppGlobals.isPlaying and opens the
 * full-screen player. PlaybackCallback then keeps the bottom bar and the list's playing mark in
 * step with the session. The static instance and player fields are set in onCreate and cleared in
 * onDestroy.
 */
package com.fentalor.activity1100j330;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.activity1100j330.fragment.MainMenuFragment;
import com.fentalor.activity1100j330.fragment.MusicListFragment;
import com.fentalor.activity1100j330.fragment.MusicSearchFragment;
import com.fentalor.fullscreen.ScreenPlayerActivity;
import com.fentalor.inapp.InAppActivity;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.manual.ManualMainActivity;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MediaServiceClient;
import com.fentalor.session1100j330.MusicLibrary;
import com.fentalor.session1100j330.MusicService;

/**
 * Main screen. It shows the main menu, a category's song list or the search in one container,
 * plays the chosen song through MusicService and keeps a bar of the playing song at the bottom.
 */
public class PlayerMainActivity extends RootActivity implements ListEmptyCallback, View.OnClickListener {

	/**
	 * Cleared in onDestroy only while it still points at this activity, so an older instance being
	 * destroyed never clears a newer one.
	 */
	public static PlayerMainActivity instance = null;

	/**
	 * The connection to MusicService; isPlaying() reads the session's playback state.
	 */
	public static ServiceClient player = null;

	/**
	 * The same object as player; this activity owns it and stops it in onDestroy.
	 */
	private ServiceClient client = null;

	/** The category of the list shown, one of the main menu's button ids. */
	private int category = R.id.main_all;

	/** Set when the list is to be opened while the fragments' state is saved (another screen is on top). */
	private boolean listPending = false;

	private LinearLayout bottomPlayer = null;
	private TextView bottomTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen closes before any view or service setup, so onDestroy then finds client null
		// and leaves instance alone.
		if (!super.isReady()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_playermain);

		instance = this;

		LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layout_group);
		new ViewGroupScaler(layoutGroup, this, this);

		bottomPlayer = (LinearLayout) findViewById(R.id.bottom_player);
		bottomPlayer.setOnClickListener(this);
		bottomTitle = (TextView) findViewById(R.id.bottom_title);
		// Runs before the service connects, so the bar first reflects AppGlobals.isPlaying and
		// MusicLibrary's current item as they already are.
		updateBottom();

		client = new ServiceClient(this);
		player = client;
		client.registerCallback(new PlaybackCallback());
		client.start();

		// The main menu is never on the back stack, so popping every entry always returns to it.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, new MainMenuFragment());
		ft.commit();

		// A launch from the notification goes straight on to the player; onNewIntent does the same
		// when this activity already exists.
		handleNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNotification(intent);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Replays a showList that was put off while the fragment state was saved, now that
		// transactions may be committed again.
		if (listPending) {
			listPending = false;
			showList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No transition animation when another screen covers this one or it closes.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		if (client != null) {
			client.stop();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * The notification opens this screen with NOTIFICATION_TYPE 1, which goes on to the player
	 * screen.
	 */
	private void handleNotification(Intent intent) {
		// A missing extra reads as 0, so only an intent that carries type 1 opens the player.
		if (intent.getIntExtra("NOTIFICATION_TYPE", 0) == 1) {
			showPlayer();
		}
	}

	private void showPlayer() {
		// With FLAG_ACTIVITY_CLEAR_TOP, if a player screen is already in the task, the screens
		// above it are closed instead of a second copy being stacked.
		startActivity(new Intent(this, ScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(0, 0);
	}

	public int getCategory() {
		return category;
	}

	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	/**
	 * Opens the list of the current category over the main menu.
	 */
	private void showList() {
		FragmentManager fm = getSupportFragmentManager();
		// A commit after the state is saved throws IllegalStateException, so the request is kept
		// in listPending and replayed by onResumeFragments.
		if (fm.isStateSaved()) {
			listPending = true;
			return;
		}
		// Drops every back stack entry, list or search, so exactly one list sits over the menu and
		// back from it lands on the menu.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_frame, new MusicListFragment());
		ft.addToBackStack("MUSIC_LIST_FRAGMENT");
		ft.commit();
	}

	/**
	 * The bar shows the song of the player once a song was played. The company bar of the main
	 * menu gives way to it.
	 */
	private void updateBottom() {
		Song song = MusicLibrary.getCurrentItem();
		// Both the flag and a current item are needed; after resetPlayer clears them, the bar
		// hides.
		if (AppGlobals.isPlaying && song != null) {
			bottomTitle.setText(song.getTitle() + " - " + song.getArtist());
			bottomPlayer.setVisibility(View.VISIBLE);
		} else {
			bottomPlayer.setVisibility(View.GONE);
		}
		Fragment fragment = getCurrentFragment();
		// The menu's company bar is told the bar's new visibility; the view check skips a menu
		// fragment whose view is not created yet or is already destroyed.
		if (fragment instanceof MainMenuFragment && fragment.getView() != null) {
			((MainMenuFragment) fragment).updateCompanyVisibility(getBottomState());
		}
	}

	/**
	 * Redraws the song list shown, so the playing mark follows the player.
	 */
	private void refreshList() {
		Fragment fragment = getCurrentFragment();
		// Session callbacks can arrive while no fragment is shown or its view is gone; there is
		// nothing to redraw then.
		if (fragment == null || fragment.getView() == null) {
			return;
		}
		if (fragment instanceof MusicListFragment) {
			((MusicListFragment) fragment).refreshAdapters();
			// Scrolling needs a current item to aim at; after resetPlayer only the redraw happens.
			if (MusicLibrary.getCurrentItem() != null) {
				((MusicListFragment) fragment).scrollToCurrent();
			}
		} else if (fragment instanceof MusicSearchFragment) {
			((MusicSearchFragment) fragment).refresh();
			if (MusicLibrary.getCurrentItem() != null) {
				((MusicSearchFragment) fragment).scrollToCurrentSong();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The bottom bar is the only view that has this listener.
		switch (v.getId()) {
		case R.id.bottom_player:
			showPlayer();
			break;
		}
	}

	@Override
	public void onMenuSelected(int id) {
		switch (id) {
		case R.id.main_all:
		case R.id.main_7080:
		case R.id.main_trot:
		case R.id.main_medley:
			// Set before showList, so getCategory already returns the new category once the list
			// fragment is created.
			category = id;
			showList();
			break;
		case R.id.main_myalbum:
			// The album chooser answers through playMyAlbum.
			startActivity(new Intent(this, MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("mode", 0));
			overridePendingTransition(0, 0);
			break;
		case R.id.main_exit:
			finish();
			break;
		}
	}

	/**
	 * Opens the list of the album picked in the album chooser.
	 */
	public void playMyAlbum(int albumId) {
		// Saved in preferences first, so the list opened next, and later launches, find the same
		// album.
		PrefsHelper.putInt(this, "MYALBUM_INDEX", albumId);
		showMyAlbum();
	}

	/**
	 * Opens the list of the my album stored as MYALBUM_INDEX.
	 */
	public void showMyAlbum() {
		category = R.id.main_myalbum;
		showList();
	}

	public void sortList(int align) {
		Fragment fragment = getCurrentFragment();
		// Only a list on screen is re-sorted; with the menu or the search showing, the call does
		// nothing.
		if (fragment instanceof MusicListFragment) {
			((MusicListFragment) fragment).changeAlign(align);
		}
	}

	public void onSearchTypeChanged() {
		Fragment fragment = getCurrentFragment();
		// Only a search on screen is re-run; otherwise the call does nothing.
		if (fragment instanceof MusicSearchFragment) {
			((MusicSearchFragment) fragment).refreshSearch();
		}
	}

	public void showMessage(String message) {
		// A single positive button whose null listener just closes the dialog.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("확인", null).show();
	}

	/**
	 * Stops the player and forgets the playing song.
	 */
	public void resetPlayer() {
		// The stop is sent only while connected; the local state below is reset either way.
		if (client.getMediaController() != null) {
			client.getTransportControls().stop();
		}
		// The item and the flag are cleared before updateBottom and refreshList, so the bar hides
		// and the list draws no playing mark and skips scrolling.
		MusicLibrary.clearCurrentItem();
		AppGlobals.isPlaying = false;
		updateBottom();
		refreshList();
	}

	@Override
	public void onEmpty() {
		// Same full reset as onPlayingAlbumCleared.
		resetPlayer();
	}

	@Override
	public boolean isBottomHidden() {
		// The same test that getBottomState feeds the main menu: true exactly when the bar is
		// VISIBLE.
		return bottomPlayer.getVisibility() == View.VISIBLE;
	}

	@Override
	public int getBottomState() {
		return bottomPlayer.getVisibility();
	}

	@Override
	public void showManual() {
		startActivity(new Intent(this, ManualMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(0, 0);
	}

	@Override
	public void showInApp() {
		startActivity(new Intent(this, InAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(0, 0);
	}

	@Override
	public void goBack() {
		// From a list this goes back to the menu; from the search it goes back to whatever lay
		// under it.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void showSearch() {
		// Unlike showList, the back stack is kept, so closeSearch returns to the list or menu
		// under the search.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, new MusicSearchFragment());
		ft.addToBackStack("MUSIC_SEARCH_FRAGMENT");
		ft.commit();
	}

	@Override
	public void closeSearch() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onPlayingAlbumCleared() {
		resetPlayer();
	}

	/**
	 * The service's queue holds the songs of the play list that were played, so a new play list
	 * starts a new queue.
	 */
	@Override
	public void onPlayListChanged() {
		MediaControllerCompat controller = client.getMediaController();
		// MusicLibrary and the service queue are cleared together and only while connected; when
		// disconnected, neither changes.
		if (controller != null) {
			MusicLibrary.clearAll();
			controller.removeQueueItem(null);
		}
	}

	/**
	 * Plays MusicLibrary's current item and opens the player screen. The service finds the data
	 * file of the source from the item's metadata.
	 */
	@Override
	public void playSong(int source) {
		Song song = MusicLibrary.getCurrentItem();
		MediaControllerCompat controller = client.getMediaController();
		// Without a current item or a connection, nothing plays and the player screen does not
		// open.
		if (song == null || controller == null) {
			return;
		}
		// The service plays queued items only, so the song is queued once.
		if (!MusicLibrary.containsMetadata(song.getMediaId())) {
			// putMetadata records the song, so containsMetadata is true on the next play; the
			// description of the metadata it returns is what gets queued.
			controller.addQueueItem(MusicLibrary.putMetadata(song).getDescription());
		}
		controller.getTransportControls().playFromMediaId(song.getMediaId(), null);

		// Set here rather than in a session callback, so the bar appears at once, before the
		// service reports any state.
		AppGlobals.isPlaying = true;
		updateBottom();
		showPlayer();
	}

	/**
	 * A state change only moves the playing mark; a metadata change, such as a new song, also
	 * retitles the bottom bar.
	 */
	private class PlaybackCallback extends MediaControllerCompat.Callback {
		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state) {
			refreshList();
		}

		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata) {
			updateBottom();
			refreshList();
		}
	}

	public static class ServiceClient extends MediaServiceClient {
		/**
		 * Private, so only PlayerMainActivity creates this connection, always bound to
		 * MusicService.
		 */
		private ServiceClient(Context context) {
			super(context, MusicService.class);
		}

		public boolean isPlaying() {
			MediaControllerCompat controller = getMediaController();
			PlaybackStateCompat state = (controller == null) ? null : controller.getPlaybackState();
			// False when not connected or when there is no state yet; paused, buffering and
			// stopped all count as not playing.
			return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
		}
	}
}
