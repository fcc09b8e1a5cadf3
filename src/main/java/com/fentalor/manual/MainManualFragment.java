/*
 * Landing page of the manual. It wires six topic buttons and the privacy link to this fragment's
 * click handler and starts a frame animation. Each click is routed to the matching ManualNavigator
 * page. The privacy link opens a browser only when NetworkState reports a connection, and
 * otherwise shows a short toast.
 */
package com.fentalor.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalor.net.NetworkState;
import com.fentalor.seniormusic1100j330.R;

public class MainManualFragment extends ManualFragment
{
	public MainManualFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Because the view is reused, setupViews and the animation start run only once per
		// fragment instance.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_manual_main,
					container, false);
			setupViews();
		}

		return rootView;
	}

	@Override
	protected void setupViews()
	{
		super.setupViews();

		ImageButton menuDivBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_menu_div_btn);
		menuDivBtn.setOnClickListener(this);

		ImageButton musicListBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_music_list_btn);
		musicListBtn.setOnClickListener(this);

		ImageButton searchBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_search_btn);
		searchBtn.setOnClickListener(this);

		ImageButton myMusicBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_my_music_btn);
		myMusicBtn.setOnClickListener(this);

		ImageButton jacketBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_jacket_btn);
		jacketBtn.setOnClickListener(this);

		ImageButton inAppBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_inapp_btn);
		inAppBtn.setOnClickListener(this);

		TextView privacy = (TextView) rootView.findViewById(R.id.privacy);
		privacy.setOnClickListener(this);

		ImageView mangotAniView = (ImageView) rootView
				.findViewById(R.id.manual_mangot_ani);

		mangotAniView.setVisibility(View.VISIBLE);
		// The background is set and then read back as an AnimationDrawable; the cast holds only if
		// gif_frame is a frame-animation resource.
		mangotAniView.setBackgroundResource(R.drawable.gif_frame);
		AnimationDrawable frameAnimation = (AnimationDrawable) mangotAniView
				.getBackground();
		frameAnimation.start();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (getActivity()!= null &&
				getActivity() instanceof ManualNavigator)
			navigator = (ManualNavigator) getActivity();
	}

	@Override
	public void onClick(View v)
	{
		// The base class handles the close button first, and ids not listed here fall through to
		// default.
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.manual_main_menu_div_btn:
			navigator.showMenuDivPage();
			break;
		case R.id.manual_main_music_list_btn:
			navigator.showMusicListPage();
			break;
		case R.id.manual_main_search_btn:
			navigator.showSearchPage();
			break;
		case R.id.manual_main_my_music_btn:
			navigator.showMyMusicPage();
			break;
		case R.id.manual_main_jacket_btn:
			navigator.showJacketPage();
			break;
		case R.id.manual_main_inapp_btn:
			navigator.showInAppPage();
			break;
		case R.id.privacy:
			// Only NOT_CONNECTED blocks the link, so every other state counts as online.
			if (NetworkState.getState(getContext()) != NetworkState.NOT_CONNECTED)
			{
				Intent urlIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.privacy-site.example/mangotmusic/j330_privacy_policy.html"));
				getActivity().startActivity(urlIntent);
			}
			else
			{
				Toast.makeText(
						getContext(),
						"개인정보취급방침 URL로 이동할 수 없습니다. 네트워크를 활성화해 주세요.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
