/*
 * Binds songs to list rows that show a jacket image, title, artist and a play-state marker, and
 * lets rows be deleted in edit mode or reordered by drag and drop. Each bind stores the row's
 * position as a view tag. onDrag reads that tag to auto-scroll near the list edges and, on drop,
 * hands the stored sourcePosition and the drop row's position to the ItemMoveListener. The delete
 * button removes the song's bookmark from the saved my-album, drops it from the list and keeps
 * MusicLibrary's play list and current index in step. setSourcePosition must be called before a
 * drag reaches a drop, since onDrag never sets it.
 */
package com.fentalor.activity1100j330.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalor.activity1100j330.ListEmptyCallback;
import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.activity1100j330.listener.ItemMoveListener;
import com.fentalor.database.MusicRepository;
import com.fentalor.equalizer.EqualizerView;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.session1100j330.MusicLibrary;
import com.fentalor.seniormusic1100j330.R;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MusicListAdapter extends TrackListAdapter implements View.OnDragListener, View.OnTouchListener {
    /**
     * When true, each bound row shows its delete button; rows pick up a change only on their next
     * bind.
     */
    private boolean editMode = false;
    private ListView listView = null;
    /**
     * Position of the row being dragged, set from outside through setSourcePosition and reported
     * as the source on every drop.
     */
    private int sourcePosition = 0;
    private ItemMoveListener moveHandler = null;
    private ListEmptyCallback emptyCallback = null;

    /**
     * choice is stored as the inherited category; listView is needed for drag auto-scrolling, and
     * moveHandler must be non-null before any drop since onDrag calls it without a check.
     */
    public MusicListAdapter(Context context, Activity activity, ListView listView, int choice, ItemMoveListener moveHandler, ListEmptyCallback emptyCallback) {
        this.context = context;
        this.activity = activity;
        this.listView = listView;
        this.category = choice;
        this.moveHandler = moveHandler;
        this.emptyCallback = emptyCallback;
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
    }

    public void setSourcePosition(int sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_music, parent, false);
            // set Scale to Layout
            LinearLayout group = view
                    .findViewById(R.id.item_music_group);
            new ViewGroupScaler(group, context, activity);
        }
        // set Data into Layout
        view.setTag(R.id.item_music_group, Integer.valueOf(position));
        final Song song = super.getTrack(position);
        // An empty title marks a song whose fields are not loaded yet; the repository fills it
        // before any field is read below.
        if (song.getTitle().isEmpty()) {
            new MusicRepository().fillSong(song);
        }
        ImageView ivAlbum = (ImageView) view.findViewById(R.id.album_img);
        // The jacket is jacket_size bytes stored at this offset inside a shared data file.
        long position_jacket=song.getJacket200Offset();
        int jacket_size=song.getJacket200Size();
        try {
            byte[] jacket=new byte[jacket_size];
            String jacketFile = AppGlobals.obbDir + "/mangtotsenior_1100_j330_jacket200.dsf";
            // Source types 1 and 2 pick their own data files; 0 and any other value keep the
            // default jacket file.
            switch(song.getSourceType()){
                case 1:
                    jacketFile = AppGlobals.obbDir + "/inapp1_data.dsf";
                    break;
                case 2:
                    jacketFile = AppGlobals.obbDir + "/inapp2_data.dsf";
                    break;
                case 0:
                    break;
            }
            RandomAccessFile raf = new RandomAccessFile(jacketFile, "r");
            raf.seek(position_jacket);
            raf.read(jacket, 0, jacket_size);
            raf.close();

            NativeCall nc = new NativeCall();
            // The bytes pass through the native call with the offset modulo 1024 before decoding;
            // an offset of 2050, for example, passes 2.
            byte[] jacket_byte = nc.encryptString(jacket,(int)(position_jacket % 1024));
            // decodeByteArray returns null rather than throwing when the bytes do not decode,
            // which leaves the image empty.
            Bitmap jacket_img = BitmapFactory.decodeByteArray(jacket_byte,0,jacket_size);
            ivAlbum.setImageBitmap(jacket_img);

            // The background and outline clipping are set only after a successful read; clipping
            // trims the bitmap to the background's shape.
            ivAlbum.setBackground((GradientDrawable) context.getDrawable(R.drawable.background_round_ex));
            ivAlbum.setClipToOutline(true);

        }catch (Exception e){
            e.printStackTrace();
            // A recycled row does not keep the last song's jacket.
            ivAlbum.setImageBitmap(null);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.song_title);
        if(song.getTitle().equals("")){
            tvTitle.setText("");
        }else{
            tvTitle.setText(song.getTitle());
        }

        TextView tvSinger = (TextView) view.findViewById(R.id.singer);
        if(song.getArtist().equals("")){
            tvSinger.setText("");
        }else {
            tvSinger.setText(song.getArtist());
        }


        ImageView ivDelete = (ImageView) view.findViewById(R.id.media_delete);
        if (editMode) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        EqualizerView equalizerView = view.findViewById(R.id.play_eq);

        ImageView ivState = (ImageView) view.findViewById(R.id.media_state);

        // Only the row of MusicLibrary's current item shows playback state: an animated equalizer
        // while the player plays, or an orange pause icon when it does not. Every other row gets
        // the play icon.
        if (MusicLibrary.getCurrentItem() != null
                && song.getMediaId().equals(MusicLibrary.getCurrentItem().getMediaId())) {
            if (PlayerMainActivity.player.isPlaying()) {
                equalizerView.start();
                equalizerView.setVisibility(View.VISIBLE);
                ivState.setVisibility(View.GONE);
            } else {
                equalizerView.stop();
                equalizerView.setVisibility(View.GONE);
                ivState.setVisibility(View.VISIBLE);
                ivState.setImageResource(R.drawable.ic_pause_black_36dp);
                ivState.setColorFilter(ContextCompat.getColor(context, R.color.orange));
            }
        } else {
            // Stopping here keeps a recycled row that last held the current song from animating.
            equalizerView.stop();
            equalizerView.setVisibility(View.GONE);
            ivState.setVisibility(View.VISIBLE);
            ivState.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            ivState.setColorFilter(ContextCompat.getColor(context, R.color.media_control));
        }

        // The listener captures this bind's final position, so a click removes whatever song sits
        // at that index in the list.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Song> songs = getTrackList();
                boolean exist = false;
                // The bookmark is deleted from the my-album whose index is saved under
                // MYALBUM_INDEX, which reads as -1 when nothing is saved.
                int myalbum_index = PrefsHelper.getInt(context, "MYALBUM_INDEX", -1);
                new MusicRepository().deleteBookmark(myalbum_index, song.getItemId());
                songs.remove(position);
                notifyDataSetChanged();
                // When the playing category is this same my-album, the player's list is replaced
                // by the shortened list.
                if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum &&
                        MusicLibrary.getMainCategoryIndex() == myalbum_index) {
                    MusicLibrary.setPlayList(songs);
                }
                // Searches by item id for the current song so the current index follows the shift;
                // deleting row 2 while row 5 plays sets the index to 4.
                if (MusicLibrary.getCurrentItem() != null) {
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).getItemId() == MusicLibrary.getCurrentItem().getItemId()) {
                            MusicLibrary.setCurrentIndex(i);
                            exist = true;
                            break;
                        }
                    }
                }
                // exist stays false both when the current song is gone and when nothing is
                // current, so in either case emptyCallback is told if this my-album is the one
                // playing.
                if (MusicLibrary.getMainCategoryId() == R.id.main_myalbum &&
                        MusicLibrary.getMainCategoryIndex() == myalbum_index &&
                        !exist) {
                    if (emptyCallback != null) {
                        emptyCallback.onEmpty();
                    }
                }
            }
        });
        view.setOnDragListener(this);
        return view;
    }


    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        switch(action) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;

            // Redraws the row as the drag enters it, and again as it leaves.
            case DragEvent.ACTION_DRAG_ENTERED:
                v.invalidate();
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // Auto-scrolls when hovering within two rows of either visible edge: with rows 10
                // to 20 visible, hovering row 19 scrolls toward 21, and hovering row 11 toward 9.
                int position = (int) v.getTag(R.id.item_music_group);
                if (event.getY() < v.getHeight() / 2) {

                }
                if (position > listView.getLastVisiblePosition() - 2) {
                    listView.smoothScrollToPosition(position + 2);
                } else if (position < listView.getFirstVisiblePosition() + 2) {
                    listView.smoothScrollToPosition(position - 2);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                v.invalidate();
                break;

            case DragEvent.ACTION_DROP:
                int targetPosition = (int) v.getTag(R.id.item_music_group);
                // The drag's local state must be a View; it is made visible again on drop.
                View view = (View) event.getLocalState();
                view.setVisibility(View.VISIBLE);
                v.invalidate();
                // Reports the move from the stored sourcePosition to the row under the drop.
                moveHandler.onItemMove(sourcePosition, targetPosition);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
