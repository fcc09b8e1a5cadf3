/*
 * Shows the menu-layout section of the manual. It inflates its layout once, sizes one 720x1232
 * image to the screen width minus a scaled margin, and scrolls back to the top shortly after each
 * resume. The navigator comes from the host activity on attach.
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

public class MenuDivManualFragment extends ManualFragment
{

	public MenuDivManualFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_manual_menu_div,
					container, false);
			setupViews();
		}

		return rootView;
	}

	@Override
	protected void setupViews()
	{
		super.setupViews();

		scrollView = (ScrollView) rootView.findViewById(R.id.manual_scroll);

		TextView manualTitle = (TextView) rootView
				.findViewById(R.id.menual_title);
		manualTitle.setText("메뉴 구성");
		ImageView manualMenuDiv = (ImageView) rootView
				.findViewById(R.id.manual_menu_div_01);

		int imageWidth = 720;
		int imageHeight = 1232;
		// Depends on AppGlobals.screenWidth being set before the page is shown; with its initial
		// 0, the width comes out negative.
		int targetWidth = (int) (AppGlobals.screenWidth - LayoutScaler
				.scale(100));
		// With a 1080 screen and scale(100) returning 150, the image becomes 930 wide and
		// 930*1232/720 = 1591 high.
		int targetHeight = targetWidth * imageHeight / imageWidth;

		ViewGroup.LayoutParams imageParams = manualMenuDiv
				.getLayoutParams();
		imageParams.width = targetWidth;
		imageParams.height = targetHeight;
		manualMenuDiv.setLayoutParams(imageParams);
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		if (getActivity() != null
				&& getActivity() instanceof ManualNavigator)
			navigator = (ManualNavigator) getActivity();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (scrollView != null)
		{
			// The same 100 ms deferral as the purchase page moves the scroll to the top after
			// onResume returns.
			new CountDownTimer(100, 1)
			{
				public void onTick(long millisUntilFinished)
				{

				}

				public void onFinish()
				{
					scrollView.scrollTo(0, 0);
				}
			}.start();
		}
	}

}
