/*
 * Shows a page titled 내 노래 with three images scaled from the screen's short side minus a scaled
 * margin, setting up the layout only on the first onCreateView while the inherited rootView is
 * null. Unlike the pages that reset scrolling after a resume, this one returns to the top when its
 * view is torn down.
 */
package com.fentalor.manual;

import android.content.Context;
import android.os.Bundle;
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
 * 내 노래
 */
public class MyMusicFragment extends ManualFragment  {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_mymusic, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        scrollView = (ScrollView) rootView.findViewById(R.id.manual_scroll);

        TextView title = (TextView) rootView.findViewById(R.id.menual_title);
        title.setText("내 노래");

        ImageView myMusic01 = (ImageView) rootView.findViewById(R.id.manual_mymusic_01);
        ImageView myMusic02 = (ImageView) rootView.findViewById(R.id.manual_mymusic_02);
        ImageView myMusic03 = (ImageView) rootView.findViewById(R.id.manual_mymusic_03);
        // Each image keeps its own height-to-width ratio against this width, computed with integer
        // division.
        int width = (int) (AppGlobals.screenWidth - LayoutScaler.scale(100.0F));

        ViewGroup.LayoutParams params = myMusic01.getLayoutParams();
        params.width = width;
        params.height = width * 1232 / 720;
        myMusic01.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = myMusic02.getLayoutParams();
        params2.width = width;
        params2.height = width * 684 / 720;
        myMusic02.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = myMusic03.getLayoutParams();
        // The third image is narrower than the others: at width 620 it becomes 620 * 430 / 720 =
        // 370 wide and 620 * 456 / 720 = 392 tall.
        params3.width = width * 430 / 720;
        params3.height = width * 456 / 720;
        myMusic03.setLayoutParams(params3);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if ((getActivity() != null) && (getActivity() instanceof ManualNavigator)) {
            navigator = (ManualNavigator) getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        // Scrolls to top immediately, before the inherited onDestroyView runs.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }

        // Resetting before the inherited teardown means that if rootView is reused by the next
        // onCreateView, it comes back already at the top.
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only forwards to the inherited handler; this page handles no clicks of its own.
        super.onClick(v);
    }
}
