/*
 * Shows the purchase section of the manual. It inflates its layout once and sizes three
 * screenshots to the screen width minus a scaled margin, keeping each image's proportions. It
 * scrolls back to the top shortly after every resume. The navigator comes from the host activity
 * on attach, and the close button is handled by ManualFragment.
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

public class InAppManualFragment extends ManualFragment
{

	public InAppManualFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// rootView survives when the fragment is replaced and later shown again, so inflation and
		// sizing happen only on the first call.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_manual_inapp,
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
		manualTitle.setText("음원 구매");

		ImageView manualInAppList = (ImageView) rootView
				.findViewById(R.id.manual_inapp_list);
		ImageView manualInAppDetail = (ImageView) rootView
				.findViewById(R.id.manual_inapp_detail);
		ImageView manualInAppResult = (ImageView) rootView
				.findViewById(R.id.manual_inapp_result);

		// The source images are 720 wide. With a 1080 screen and scale(100) returning 150,
		// targetWidth is 930 and the first height is 930*692/720 = 893.
		int imageWidth = 720;
		int imageHeight = 692;
		int targetWidth = (int) (AppGlobals.screenWidth - LayoutScaler
				.scale(100));
		int targetHeight = targetWidth * imageHeight / imageWidth;

		ViewGroup.LayoutParams imageParams = manualInAppList
				.getLayoutParams();
		imageParams.width = targetWidth;
		imageParams.height = targetHeight;
		manualInAppList.setLayoutParams(imageParams);

		ViewGroup.LayoutParams imageParams2 = manualInAppDetail
				.getLayoutParams();
		imageParams2.width = targetWidth;
		// The other two images are 864 and 808 high at 720 wide, so a width of 930 gives heights
		// of 1116 and 1043.
		imageParams2.height = targetWidth * 864 / 720;
		manualInAppDetail.setLayoutParams(imageParams2);

		ViewGroup.LayoutParams imageParams3 = manualInAppResult
				.getLayoutParams();
		imageParams3.width = targetWidth;
		imageParams3.height = targetWidth * 808 / 720;
		manualInAppResult.setLayoutParams(imageParams3);
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		// navigator stays null unless the host implements ManualNavigator, and the close button in
		// ManualFragment needs it.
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
			// A 100 ms timer whose ticks do nothing delays scrollTo, so the reset runs on the main
			// thread after onResume has returned.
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
