/*
 * Supplies the three rows of a popup that picks how album art is shown. Each row gets an icon and
 * a label, and the row whose position equals the int stored under ALBUM_DISPLAY_TYPE gets a
 * visible check mark. Row position is compared directly with the stored value, so reordering the
 * switch cases changes which row a saved value ticks.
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

import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.seniormusic1100j330.R;

public class AlbumTypeAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to read the saved preference.
     */
    private Context context = null;
    /**
     * Passed only to ViewGroupScaler when a row is first inflated.
     */
    private Activity activity = null;

    public AlbumTypeAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public int getCount() {
        // Must agree with switch cases 0 to 2. A higher count would leave extra rows with whatever
        // icon and label the reused view last held.
        return 3;
    }

    public Object getItem(int position) {
        // There is no backing data, so the position itself serves as both item and id.
        return position;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated and scaled only for a new view. Recycled views were already
        // scaled when they were created.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_albumtypepopup, parent, false);
            new ViewGroupScaler((LinearLayout) convertView.findViewById(R.id.item_albumtypepopup_group), this.context, this.activity);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.album_icon);
        TextView title = (TextView) convertView.findViewById(R.id.album_title);
        ImageView check = (ImageView) convertView.findViewById(R.id.albumtype_check);
        // Every position in range sets both icon and title, which overwrites what a recycled row
        // showed before.
        switch (position) {
            case 0:
                icon.setImageResource(R.drawable.fs_type_rectangle_btn_off);
                title.setText("사각형");
                break;
            case 1:
                icon.setImageResource(R.drawable.fs_type_circle_btn_off);
                title.setText("원형");
                break;
            case 2:
                icon.setImageResource(R.drawable.fs_type_rotate_btn_off);
                title.setText("원형 회전");
                break;
        }
        // With no saved preference, position 2 is the checked row. INVISIBLE rather than GONE
        // keeps every row the same width.
        if (PrefsHelper.getInt(this.context, "ALBUM_DISPLAY_TYPE", 2) == position) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
