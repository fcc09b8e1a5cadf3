/*
 * Feeds a fixed four-row popup of play modes, each with its icon and label, and checks the row
 * whose index equals the PLAY_REPEAT_TYPE preference. The preference is read on every bind, so the
 * check follows a saved change once the list redraws.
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

public class PlayTypeAdapter extends BaseAdapter{
    private Context context = null;
    private Activity activity = null;

    public PlayTypeAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Four rows, indexes 0 to 3, the values compared with PLAY_REPEAT_TYPE below.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, the same index that is compared with the saved play type.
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
            view = inflater.inflate(R.layout.item_playtypepopup, parent, false);
            // set Scale to Layout
            LinearLayout group = view
                    .findViewById(R.id.item_playtypepopup_group);
            new ViewGroupScaler(group, context, activity);
        }


        ImageView ivRepeatIcon = view.findViewById(R.id.repeat_icon);
        TextView tvRepeatTitle = view.findViewById(R.id.repeat_title);
        ImageView ivCheck = view.findViewById(R.id.playtype_check);

        // The icon and label are set on every bind, since a recycled row may still show another
        // row's icon and text.
        switch (position) {
            case 0:
                ivRepeatIcon.setImageResource(R.drawable.play_repeat_btn_off);
                tvRepeatTitle.setText("순차 반복 재생");
                break;
            case 1:
                ivRepeatIcon.setImageResource(R.drawable.play_sequence_btn_off);
                tvRepeatTitle.setText("순차 재생");
                break;
            case 2:
                ivRepeatIcon.setImageResource(R.drawable.play_repeat_one_btn_off);
                tvRepeatTitle.setText("1곡 반복 재생");
                break;
            case 3:
                ivRepeatIcon.setImageResource(R.drawable.play_random_btn_off);
                tvRepeatTitle.setText("랜덤 재생");
                break;
        }
        // When no preference is saved, the default 0 checks the first row.
        int playtype = PrefsHelper.getInt(context, "PLAY_REPEAT_TYPE",0);
        if (playtype == position) {
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check's space reserved on unchecked rows.
            ivCheck.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
