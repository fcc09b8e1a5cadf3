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

		ImageButton musicToolBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_menu_div_btn);
		musicToolBtn.setOnClickListener(this);

		ImageButton myMusicLibBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_music_list_btn);
		myMusicLibBtn.setOnClickListener(this);

		ImageButton settingBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_search_btn);
		settingBtn.setOnClickListener(this);

		ImageButton libManageBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_my_music_btn);
		libManageBtn.setOnClickListener(this);

		ImageButton musicMgrBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_jacket_btn);
		musicMgrBtn.setOnClickListener(this);

		ImageButton playlistMgrBtn = (ImageButton) rootView
				.findViewById(R.id.manual_main_inapp_btn);
		playlistMgrBtn.setOnClickListener(this);

		TextView privacy = (TextView) rootView.findViewById(R.id.privacy);
		privacy.setOnClickListener(this);

		ImageView mangot_ani_view = (ImageView) rootView
				.findViewById(R.id.manual_mangot_ani);

		mangot_ani_view.setVisibility(View.VISIBLE);
		mangot_ani_view.setBackgroundResource(R.drawable.gif_frame);
		AnimationDrawable frameAnimation = (AnimationDrawable) mangot_ani_view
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
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.manual_main_menu_div_btn:
			navigator.getCategoryB();
			break;
		case R.id.manual_main_music_list_btn:
			navigator.getCategoryC();
			break;
		case R.id.manual_main_search_btn:
			navigator.getCategoryD();
			break;
		case R.id.manual_main_my_music_btn:
			navigator.getCategoryE();
			break;
		case R.id.manual_main_jacket_btn:
			navigator.getCategoryF();
			break;
		case R.id.manual_main_inapp_btn:
			navigator.getCategoryG();
			break;
		case R.id.privacy:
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
