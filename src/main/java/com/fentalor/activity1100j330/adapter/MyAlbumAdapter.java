/*
 * Supplies the rows of a my-album list, each showing an album title, its bookmarked song count and
 * an optional check. Rows are built from a list replaced through setItems plus MusicRepository
 * queries made on every bind, so counts and checks match the database at draw time. Callers set
 * selectedSongId before the list draws to switch the check column on.
 */
package com.fentalor.activity1100j330.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.database.MusicRepository;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.model.Wordbook;
import com.fentalor.seniormusic1100j330.R;

import java.util.ArrayList;

/**
 * Lists my-album entries with their song counts. When selectedSongId is not -1, albums for which
 * countBookmark with selectedSongId is above zero get a check.
 */
public class MyAlbumAdapter extends BaseAdapter {
    private Context context = null;
    private Activity activity = null;
    private ArrayList<Wordbook> items = new ArrayList<>();
    /**
     * -1 means no song is selected, which removes the check column entirely.
     */
    private int selectedSongId = -1;

    public MyAlbumAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public int getSelectedSongId() {
        return selectedSongId;
    }

    public void setSelectedSongId(int selectedSongId) {
        this.selectedSongId = selectedSongId;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not seen; the list view is not notified here.
     */
    public void setItems(ArrayList<Wordbook> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public int getMyAlbumId(int position) {
        return items.get(position).getId();
    }

    public String getMyAlbumTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; getMyAlbumId and getMyAlbumTitle reach the entry's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_myalbum, parent, false);
            // set Scale to Layout
            LinearLayout group = view.findViewById(R.id.item_myalbum_group);
            new ViewGroupScaler(group, context, activity);
        }
        // set Data into Layout
        TextView tvTitle = view.findViewById(R.id.myalbum_title);
        tvTitle.setText(items.get(position).getTitle());
        TextView tvMusicCount = view.findViewById(R.id.music_count);
        // The count is queried on each bind; an album with three bookmarks reads 3 Music.
        tvMusicCount.setText(new MusicRepository().countBookmarksInWordbook(context, items.get(position).getId()) + " Music");
        ImageView ivCheck = view.findViewById(R.id.wordbook_check);
        // INVISIBLE keeps the check's space in selection mode so unchecked rows line up with
        // checked ones; GONE drops that space when no song is selected.
        ivCheck.setVisibility(View.INVISIBLE);
        if (selectedSongId == -1) {
            ivCheck.setVisibility(View.GONE);
        } else if (new MusicRepository().countBookmark(items.get(position).getId(), selectedSongId) > 0) {
            ivCheck.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
