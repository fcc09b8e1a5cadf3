/*
 * Shows a page titled 음악 리스트 with two images sized to the screen's short side minus a scaled
 * margin, each height kept in proportion to its width. The layout is inflated and set up only
 * while the inherited rootView is null, so later onCreateView calls return the same tree. About
 * 100 ms after every resume the page scrolls back to the top.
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
 * 음악 리스트
 */
public class MusicListFragment extends ManualFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_music_list, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        scrollView = (ScrollView) rootView.findViewById(R.id.manual_scroll);

        TextView title = (TextView) rootView.findViewById(R.id.menual_title);
        title.setText("음악 리스트");

        ImageView musicList01 = (ImageView) rootView.findViewById(R.id.manual_music_list_01);
        ImageView musicList02 = (ImageView) rootView.findViewById(R.id.manual_music_list_02);
        // AppGlobals.screenWidth holds the short screen side as MainActivity fills it, so this
        // width is the same in either orientation.
        int width = (int) (AppGlobals.screenWidth - LayoutScaler.scale(100.0F));

        ViewGroup.LayoutParams params = musicList01.getLayoutParams();
        params.width = width;
        // Multiplying before dividing keeps integer precision: a width of 620 gives 620 * 808 /
        // 720 = 695.
        params.height = width * 808 / 720;
        musicList01.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = musicList02.getLayoutParams();
        params2.width = width;
        params2.height = width * 692 / 720;
        musicList02.setLayoutParams(params2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // navigator is set only when the host activity implements ManualNavigator; otherwise it
        // keeps whatever value it had.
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
            // A one-shot 100 ms countdown whose 1 ms ticks do nothing; onFinish reads scrollView
            // at the moment it fires.
            new CountDownTimer(100, 1) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    scrollView.scrollTo(0, 0);
                }
            }.start();
        }
    }
}
