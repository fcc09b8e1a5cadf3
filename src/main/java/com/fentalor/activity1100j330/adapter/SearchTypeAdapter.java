/*
 * Feeds a fixed three-row popup of search modes and marks the row whose index matches the shared
 * AppGlobals.searchType. The adapter holds nothing but the context and activity it uses to inflate
 * and scale rows.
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
import com.fentalor.lib.AppGlobals;
import com.fentalor.seniormusic1100j330.R;

public class SearchTypeAdapter extends BaseAdapter {
    private Context context = null;
    private Activity activity = null;

    public SearchTypeAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The row count is fixed; the labels below cover exactly indexes 0 to 2.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, the same index that is compared with AppGlobals.searchType.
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
            view = inflater.inflate(R.layout.item_searchtypepopup, parent, false);
            // set Scale to Layout
            LinearLayout group = view
                    .findViewById(R.id.item_searchtypepopup_group);
            // Scaling runs only when a row is inflated, not when a recycled row is reused.
            new ViewGroupScaler(group, context, activity);
        }
        // set Data into Layout

        TextView tvSearchtype = view.findViewById(R.id.searchtype_title);
        ImageView ivCheck = view.findViewById(R.id.searchtype_check);

        // Labels are set on every bind, since a recycled row may still hold another row's text.
        switch (position) {
            case 0:
                tvSearchtype.setText("전체 검색");
                break;
            case 1:
                tvSearchtype.setText("제목 검색");
                break;
            case 2:
                tvSearchtype.setText("가수 검색");
                break;
        }

        // The check follows the shared AppGlobals.searchType, so it shows only while that value
        // holds a row index from 0 to 2.
        if (AppGlobals.searchType == position) {
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check's space reserved on unchecked rows.
            ivCheck.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
