/*
 * Shows a page titled 노래 검색 in the same way as the music list page: setup runs only while the
 * inherited rootView is still null, two images are scaled from the screen's short side minus a
 * scaled margin, and the page scrolls to the top about 100 ms after each resume.
 */
package com.fentalor.manual;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.layout.LayoutScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.seniormusic1100j330.R;

/**
 * 노래 검색
 */
public class SearchFragment extends ManualFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_search, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        scrollView = (ScrollView) rootView.findViewById(R.id.manual_scroll);

        TextView title = (TextView) rootView.findViewById(R.id.menual_title);
        title.setText("노래 검색");

        ImageView search01 = (ImageView) rootView.findViewById(R.id.manual_search_01);
        ImageView search02 = (ImageView) rootView.findViewById(R.id.manual_search_02);
        int width = (int) (AppGlobals.screenWidth - LayoutScaler.scale(100.0F));

        ViewGroup.LayoutParams params = search01.getLayoutParams();
        params.width = width;
        // Full-width image: a width of 620 gives a height of 620 * 704 / 720 = 606.
        params.height = width * 704 / 720;
        search01.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = search02.getLayoutParams();
        // The second image is scaled on both sides: at width 620 it is 258 wide and 305 tall.
        params2.width = width * 300 / 720;
        params2.height = width * 355 / 720;
        search02.setLayoutParams(params2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if ((getActivity() != null) && (getActivity() instanceof ManualNavigator)) {
            navigator = (ManualNavigator) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (scrollView != null) {
            // The 100 ms delay comes from a CountDownTimer whose 1 ms ticks are empty; only
            // onFinish acts.
            new CountDownTimer(100, 1) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    scrollView.scrollTo(0, 0);
                }
            }.start();
        }
    }
}
