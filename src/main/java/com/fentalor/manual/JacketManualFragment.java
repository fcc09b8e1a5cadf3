/*
 * Shows the jacket-option section of the manual. It inflates its layout once and sizes four images
 * from the screen width minus a scaled margin. When its view is destroyed, it scrolls back to the
 * top so the reused view starts there next time. The navigator comes from the host activity on
 * attach.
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

public class JacketManualFragment extends ManualFragment
{

	public JacketManualFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_manual_jacket,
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
		manualTitle.setText("재킷 옵션");

		ImageView manualJacket01 = (ImageView) rootView
				.findViewById(R.id.manual_jacket_01);
		ImageView manualJacket02 = (ImageView) rootView
				.findViewById(R.id.manual_jacket_02);
		ImageView manualJacket03 = (ImageView) rootView
				.findViewById(R.id.manual_jacket_03);
		ImageView manualJacket04 = (ImageView) rootView
				.findViewById(R.id.manual_jacket_04);

		// The first and fourth images are 720x1232, so a target width of 930 gives a height of
		// 1591.
		int imageWidth = 720;
		int imageHeight = 1232;
		int targetWidth = (int) (AppGlobals.screenWidth - LayoutScaler
				.scale(100));
		int targetHeight = targetWidth * imageHeight / imageWidth;

		ViewGroup.LayoutParams imageParams = manualJacket01
				.getLayoutParams();
		imageParams.width = targetWidth;
		imageParams.height = targetHeight;
		manualJacket01.setLayoutParams(imageParams);

		imageWidth = 720;
		imageHeight = 365;
		targetWidth = (int) (AppGlobals.screenWidth - LayoutScaler.scale(100));
		// The height is computed from the full width before the width is narrowed to 400/720 of
		// it. With 930, the height is 930*365/720 = 471 and the width is 516, so swapping these
		// two lines changes the height.
		targetHeight = targetWidth * imageHeight / 720;
		targetWidth = 400 * targetWidth / 720;

		ViewGroup.LayoutParams imageParams2 = manualJacket02
				.getLayoutParams();
		imageParams2.width = targetWidth;
		imageParams2.height = targetHeight;
		manualJacket02.setLayoutParams(imageParams2);

		imageWidth = 720;
		imageHeight = 274;
		targetWidth = (int) (AppGlobals.screenWidth - LayoutScaler.scale(100));
		// The same order applies here: 930 gives a height of 353 and a width of 516.
		targetHeight = targetWidth * imageHeight / 720;
		targetWidth = 400 * targetWidth / 720;

		ViewGroup.LayoutParams imageParams3 = manualJacket03
				.getLayoutParams();
		imageParams3.width = targetWidth;
		imageParams3.height = targetHeight;
		manualJacket03.setLayoutParams(imageParams3);

		imageWidth = 720;
		imageHeight = 1232;
		targetWidth = (int) (AppGlobals.screenWidth - LayoutScaler
				.scale(100));
		targetHeight = targetWidth * imageHeight / imageWidth;

		ViewGroup.LayoutParams imageParams4 = manualJacket04
				.getLayoutParams();
		imageParams4.width = targetWidth;
		imageParams4.height = targetHeight;
		manualJacket04.setLayoutParams(imageParams4);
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
	public void onDestroyView()
	{
		// The scroll reset happens before super.onDestroyView while the view still exists, because
		// the same rootView is shown again on the next visit.
		if (scrollView != null)
			scrollView.scrollTo(0, 0);
		super.onDestroyView();
	}
}
