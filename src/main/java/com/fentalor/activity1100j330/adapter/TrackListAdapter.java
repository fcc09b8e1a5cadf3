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
                item = (Song) MusicLibrary.getCategoryC().get(position);
                break;
            case R.id.main_all:
                item = (Song) MusicLibrary.getCategoryA().get(position);
                break;
            case R.id.main_medley:
                item = (Song) MusicLibrary.getCategoryD().get(position);
                break;
            case R.id.main_myalbum:
                item = (Song) MusicLibrary.getCategoryF().get(position);
                break;
            case R.id.main_search:
                item = (Song) MusicLibrary.getCategoryE().get(position);
                break;
            case R.id.main_trot:
                item = (Song) MusicLibrary.getCategoryB().get(position);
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
                category = MusicLibrary.getCategoryC();
                break;
            case R.id.main_all:
                category = MusicLibrary.getCategoryA();
                break;
            case R.id.main_medley:
                category = MusicLibrary.getCategoryD();
                break;
            case R.id.main_myalbum:
                category = MusicLibrary.getCategoryF();
                break;
            case R.id.main_search:
                category = MusicLibrary.getCategoryE();
                break;
            case R.id.main_trot:
                category = MusicLibrary.getCategoryB();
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
                MusicLibrary.setCategoryC(category);
                break;
            case R.id.main_all:
                MusicLibrary.setCategoryA(category);
                break;
            case R.id.main_medley:
                MusicLibrary.setCategoryD(category);
                break;
            case R.id.main_myalbum:
                MusicLibrary.setCategoryF(category);
                break;
            case R.id.main_search:
                MusicLibrary.setCategoryE(category);
                break;
            case R.id.main_trot:
                MusicLibrary.setCategoryB(category);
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
                count = MusicLibrary.getCategoryC().size();
                break;
            case R.id.main_all:
                count = MusicLibrary.getCategoryA().size();
                break;
            case R.id.main_medley:
                count = MusicLibrary.getCategoryD().size();
                break;
            case R.id.main_myalbum:
                count = MusicLibrary.getCategoryF().size();
                break;
            case R.id.main_search:
                count = MusicLibrary.getCategoryE().size();
                break;
            case R.id.main_trot:
                count = MusicLibrary.getCategoryB().size();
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
