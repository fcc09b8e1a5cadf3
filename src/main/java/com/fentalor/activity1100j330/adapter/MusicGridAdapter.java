/*
 * Draws the songs of one category as grid tiles with jacket image, title, artist and a play-state
 * indicator. The song at a position comes from TrackListAdapter.getTrack for the category given at
 * construction. The jacket bytes are read from a .dsf pack in AppGlobals.obbDir at the song's
 * offset and size, passed through NativeCall and decoded into a bitmap. The state indicator
 * compares the song with MusicLibrary's current item and asks PlayerMainActivity.player whether it
 * is playing.
 */
package com.fentalor.activity1100j330.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.database.MusicRepository;
import com.fentalor.equalizer.EqualizerView;
import com.fentalor.layout.LayoutScaler;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MusicLibrary;

import java.io.RandomAccessFile;

public class MusicGridAdapter extends TrackListAdapter {
    /**
     * setEditMode does not notify the grid, so a change reaches tiles only when they are next
     * drawn.
     */
    private boolean editMode = false;

    public MusicGridAdapter(Context context, Activity activity, int category) {
        this.context = context;
        this.activity = activity;
        // Expected to be one of the R.id.main_* ids; any other value makes getTrack return null.
        this.category = category;
    }

    public void setEditMode(boolean state) {
        this.editMode = state;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_grid_music, viewGroup, false);
            new ViewGroupScaler((LinearLayout) convertView.findViewById(R.id.item_music_group), this.context, this.activity);
        }
        Song song = super.getTrack(position);
        // A song with an empty title is completed through MusicRepository before its fields are
        // read below.
        if (song.getTitle().isEmpty()) {
            new MusicRepository().fillSong(song);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.album_img);
        long loc = song.getJacket400Offset();
        int len = song.getJacket400Size();
        try {
            // The buffer is sized to the jacket length. A failure here or in the file reads is
            // caught below.
            byte[] data = new byte[len];
            // the data pack that holds this song's jacket image
            String pathDsf = AppGlobals.obbDir + "/mangtotsenior_1100_j330_jacket400.dsf";
            // Source types 1 and 2 read from the in-app pack files; every other type uses the base
            // jacket pack.
            switch (song.getSourceType()) {
                case 1:
                    pathDsf = AppGlobals.obbDir + "/inapp1_data.dsf";
                    break;
                case 2:
                    pathDsf = AppGlobals.obbDir + "/inapp2_data.dsf";
                    break;
            }
            RandomAccessFile raf = new RandomAccessFile(pathDsf, "r");
            raf.seek(loc);
            raf.read(data, 0, len);
            raf.close();
            // The key passed to NativeCall is the offset modulo 1024; for example, offset 5000
            // gives 904. The decoded length is the full jacket size.
            Bitmap bm = BitmapFactory.decodeByteArray(new NativeCall().encryptString(data, (int) (loc % 1024)), 0, len);
            iv.setImageBitmap(bm);
            iv.setBackground((GradientDrawable) this.context.getDrawable(R.drawable.background_round_ex));
            iv.setClipToOutline(true);
        } catch (Exception e) {
            e.printStackTrace();
            // A recycled tile does not keep the last song's jacket.
            iv.setImageBitmap(null);
        }
        // The image sizing matches InAppAdapter's tiles: a quarter or half of the screen width
        // minus 15 scaled units of margin on each side, kept square.
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        if (AppGlobals.isPlaying) {
            lparams.width = AppGlobals.screenWidth / 4;
        } else {
            lparams.width = AppGlobals.screenWidth / 2;
        }
        int px1 = (int) LayoutScaler.scale(15.0f);
        int px2 = lparams.width - (px1 * 2);
        lparams.width = px2;
        lparams.height = px2;
        lparams.leftMargin = px1;
        lparams.topMargin = px1;
        lparams.rightMargin = px1;
        lparams.bottomMargin = px1;
        iv.setLayoutParams(lparams);
        TextView title = (TextView) convertView.findViewById(R.id.song_title);
        // Both fields are set on every call so a recycled tile never keeps the previous song's
        // text.
        if (song.getTitle().equals("")) {
            title.setText("");
        } else {
            title.setText(song.getTitle());
        }
        TextView subtitle = (TextView) convertView.findViewById(R.id.singer);
        if (song.getArtist().equals("")) {
            subtitle.setText("");
        } else {
            subtitle.setText(song.getArtist());
        }
        EqualizerView equalizerView = (EqualizerView) convertView.findViewById(R.id.play_eq);
        ImageView stateIcon = (ImageView) convertView.findViewById(R.id.media_state);
        ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.media_delete);
        // Outside edit mode, GONE takes the delete sign out of the layout.
        if (this.editMode) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
        // The null check comes first so the media id is never read from a missing current item. Other
        // songs show a play arrow. The current song shows animated bars while playing and an
        // orange pause icon when paused.
        if (MusicLibrary.getCurrentItem() == null || !song.getMediaId().equals(MusicLibrary.getCurrentItem().getMediaId())) {
            equalizerView.stop();
            equalizerView.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            stateIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.media_control));
        } else if (PlayerMainActivity.player.isPlaying()) {
            equalizerView.start();
            equalizerView.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
        } else {
            equalizerView.stop();
            equalizerView.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_pause_black_36dp);
            stateIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.orange));
        }
        return convertView;
    }
}
