/*
 * Supplies the five rows of a sort-order popup, going by the icon names: save time descending and
 * ascending, title descending and ascending, and a user order. Each row gets an icon and a label.
 * The row whose position equals the int stored under BOOKMARK_ALIGN shows a check mark. Position
 * is the stored value itself, so the case order fixes which saved number ticks which row.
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

public class AlignAdapter extends BaseAdapter {
    /**
     * Used for inflation and for reading the preference.
     */
    private Context context = null;
    /**
     * Only handed to ViewGroupScaler.
     */
    private Activity activity = null;

    public AlignAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public int getCount() {
        // Kept equal to the five switch cases. Rows past position 4 would keep stale icon and
        // text.
        return 5;
    }

    public Object getItem(int position) {
        // Position doubles as item and id, since there is no list behind the rows.
        return position;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows are scaled. A recycled view arrives already scaled.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_alignpopup, parent, false);
            new ViewGroupScaler((LinearLayout) convertView.findViewById(R.id.item_alignpopup_group), this.context, this.activity);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.align_icon);
        TextView title = (TextView) convertView.findViewById(R.id.align_title);
        ImageView check = (ImageView) convertView.findViewById(R.id.align_check);
        // Each case resets both icon and title, so a recycled row never shows another row's label.
        switch (position) {
            case 0:
                icon.setImageResource(R.drawable.align_time_desc_btn_off);
                title.setText("저장시간 내림차순");
                break;
            case 1:
                icon.setImageResource(R.drawable.align_time_asc_btn_off);
                title.setText("저장시간 오름차순");
                break;
            case 2:
                icon.setImageResource(R.drawable.align_title_desc_btn_off);
                title.setText("제목 내림차순");
                break;
            case 3:
                icon.setImageResource(R.drawable.align_title_asc_btn_off);
                title.setText("제목 오름차순");
                break;
            case 4:
                icon.setImageResource(R.drawable.align_user_btn_off);
                title.setText("사용자 지정");
                break;
        }
        // With no saved preference, the first row (position 0) is checked. INVISIBLE keeps the
        // check's space, so rows stay aligned.
        if (PrefsHelper.getInt(this.context, "BOOKMARK_ALIGN", 0) == position) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
