/*
 * Base adapter that maps a category id from the R.id.main_* set to one of MusicLibrary's static
 * song lists. Lookup, counting and replacement each go through the same six-way switch, so all
 * three must list the same ids. Subclasses set context, activity and category themselves and
 * supply real row views. The getView here returns the view it is given.
 */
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

public class TrackListAdapter extends BaseAdapter {
    /**
     * main_all is the category until a subclass sets another.
     */
    protected int category = R.id.main_all;
    /**
     * Left null here; subclass constructors fill context and activity.
     */
    protected Context context = null;
    protected Activity activity = null;

    /**
     * position must be below the size getCount reports for the same category, or ArrayList.get
     * throws. An unlisted category returns null.
     */
    protected Song getTrack(int position) {
        Song item = null;
        switch (this.category) {
            case R.id.main_7080:
                item = MusicLibrary.get7080Songs().get(position);
                break;
            case R.id.main_all:
                item = MusicLibrary.getAllSongs().get(position);
                break;
            case R.id.main_medley:
                item = MusicLibrary.getMedleySongs().get(position);
                break;
            case R.id.main_myalbum:
                item = MusicLibrary.getMyAlbumSongs().get(position);
                break;
            case R.id.main_search:
                item = MusicLibrary.getSearchSongs().get(position);
                break;
            case R.id.main_trot:
                item = MusicLibrary.getTrotSongs().get(position);
                break;
        }
        return item;
    }

    /**
     * Returns null for an unlisted category id.
     */
    public ArrayList<Song> getTrackList() {
        ArrayList<Song> tracks = null;
        // Keep these cases in step with getTrack, setTrackList and getCount.
        switch (this.category) {
            case R.id.main_7080:
                tracks = MusicLibrary.get7080Songs();
                break;
            case R.id.main_all:
                tracks = MusicLibrary.getAllSongs();
                break;
            case R.id.main_medley:
                tracks = MusicLibrary.getMedleySongs();
                break;
            case R.id.main_myalbum:
                tracks = MusicLibrary.getMyAlbumSongs();
                break;
            case R.id.main_search:
                tracks = MusicLibrary.getSearchSongs();
                break;
            case R.id.main_trot:
                tracks = MusicLibrary.getTrotSongs();
                break;
        }
        return tracks;
    }

    /**
     * The new list goes into MusicLibrary under the current category, then the view is told to
     * redraw. An unlisted category only triggers the redraw.
     */
    public void setTrackList(ArrayList<Song> tracks) {
        switch (this.category) {
            case R.id.main_7080:
                MusicLibrary.set7080Songs(tracks);
                break;
            case R.id.main_all:
                MusicLibrary.setAllSongs(tracks);
                break;
            case R.id.main_medley:
                MusicLibrary.setMedleySongs(tracks);
                break;
            case R.id.main_myalbum:
                MusicLibrary.setMyAlbumSongs(tracks);
                break;
            case R.id.main_search:
                MusicLibrary.setSearchSongs(tracks);
                break;
            case R.id.main_trot:
                MusicLibrary.setTrotSongs(tracks);
                break;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        // An unlisted category reports 0, so the adapter view asks for no rows and getTrack is not
        // reached.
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
        // Rows carry no item object; the position stands in for it and for the id.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        // No view is built here; a subclass that shows rows must override this.
        return view;
    }
}
