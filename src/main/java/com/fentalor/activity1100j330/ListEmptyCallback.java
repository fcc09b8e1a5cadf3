/*
 * Lets the main screen's fragments and the song list adapter drive navigation and playback without
 * knowing the activity. PlayerMainActivity implements every call by swapping the fragment in its
 * main container, opening another screen or talking to MusicService through its session
 * connection.
 */
package com.fentalor.activity1100j330;

/**
 * What the main screen's fragments and the song list adapter ask of their host.
 */
public interface ListEmptyCallback {
	/** The album being played no longer holds the playing song. */
	public void onEmpty();

	/** True while the company bar of the main menu is to be hidden. */
	public boolean isBottomHidden();

	/** The bottom player's visibility; the main menu's company bar hides while it is View.VISIBLE. */
	public int getBottomState();

	/** id is the menu button's view id: main_all, main_7080, main_trot, main_medley, main_myalbum or main_exit. */
	public void onMenuSelected(int id);

	public void showManual();

	public void showInApp();

	/**
	 * In PlayerMainActivity, goBack and closeSearch both pop one entry off the fragment back
	 * stack.
	 */
	public void goBack();

	public void showSearch();

	public void closeSearch();

	/** The my album being played is about to be cleared. */
	public void onPlayingAlbumCleared();

	/** MusicLibrary's play list was replaced. */
	public void onPlayListChanged();

	/** Plays MusicLibrary's current item; source is its data pack (0 base, 1 and 2 in-app). */
	public void playSong(int source);
}
