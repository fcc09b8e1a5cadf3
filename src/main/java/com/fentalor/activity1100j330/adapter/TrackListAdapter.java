package com.fentalor.activity1100j330.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MusicLibrary;

import java.util.ArrayList;

/**
 * Base adapter that reads and writes the MusicLibrary list chosen by category. getView returns the
 * given view unchanged, so subclasses must build the rows.
 */
public class TrackListAdapter extends BaseAdapter {
    protected int category = R.id.main_all;
    protected Context context = null;
    protected Activity activity = null;

    /**
     * Returns null for a category id not listed here. The same six ids must appear in every switch
     * of this class.
     */
    protected Song getTrack(int position) {
        Song item = null;
        switch (this.category) {
            case R.id.main_7080:
                item = (Song) MusicLibrary.get7080Songs().get(position);
                break;
            case R.id.main_all:
                item = (Song) MusicLibrary.getAllSongs().get(position);
                break;
            case R.id.main_medley:
                item = (Song) MusicLibrary.getMedleySongs().get(position);
                break;
            case R.id.main_myalbum:
                item = (Song) MusicLibrary.getMyAlbumSongs().get(position);
                break;
            case R.id.main_search:
                item = (Song) MusicLibrary.getSearchSongs().get(position);
                break;
            case R.id.main_trot:
                item = (Song) MusicLibrary.getTrotSongs().get(position);
                break;
        }
        return item;
    }

    /**
     * The local named category holds the list, not the id. Returns null for an unlisted category
     * id.
     */
    public ArrayList<Song> getTrackList() {
        ArrayList<Song> category = null;
        switch (this.category) {
            case R.id.main_7080:
                category = MusicLibrary.get7080Songs();
                break;
            case R.id.main_all:
                category = MusicLibrary.getAllSongs();
                break;
            case R.id.main_medley:
                category = MusicLibrary.getMedleySongs();
                break;
            case R.id.main_myalbum:
                category = MusicLibrary.getMyAlbumSongs();
                break;
            case R.id.main_search:
                category = MusicLibrary.getSearchSongs();
                break;
            case R.id.main_trot:
                category = MusicLibrary.getTrotSongs();
                break;
        }
        return category;
    }

    /**
     * Replaces the library list for the current category, then redraws. For an unlisted id, only
     * the redraw happens.
     */
    public void setTrackList(ArrayList<Song> category) {
        switch (this.category) {
            case R.id.main_7080:
                MusicLibrary.set7080Songs(category);
                break;
            case R.id.main_all:
                MusicLibrary.setAllSongs(category);
                break;
            case R.id.main_medley:
                MusicLibrary.setMedleySongs(category);
                break;
            case R.id.main_myalbum:
                MusicLibrary.setMyAlbumSongs(category);
                break;
            case R.id.main_search:
                MusicLibrary.setSearchSongs(category);
                break;
            case R.id.main_trot:
                MusicLibrary.setTrotSongs(category);
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Zero for an unlisted category, so such a grid shows no rows and getTrack is never reached.
     */
    public int getCount() {
        int count = 0;
        switch (this.category) {
            case R.id.main_7080:
                count = MusicLibrary.get7080Songs().size();
                break;
            case R.id.main_all:
                count = MusicLibrary.getAllSongs().size();
                break;
            case R.id.main_medley:
                count = MusicLibrary.getMedleySongs().size();
                break;
            case R.id.main_myalbum:
                count = MusicLibrary.getMyAlbumSongs().size();
                break;
            case R.id.main_search:
                count = MusicLibrary.getSearchSongs().size();
                break;
            case R.id.main_trot:
                count = MusicLibrary.getTrotSongs().size();
                break;
        }
        return count;
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        return view;
    }
}
