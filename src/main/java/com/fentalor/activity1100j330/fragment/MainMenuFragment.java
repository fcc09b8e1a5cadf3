/*
 * Builds the main menu view once per view lifetime and forwards menu taps to the host activity
 * through ListEmptyCallback, which onAttach captures. The build scales the layout and wires the
 * buttons to this fragment. It also shows the app version, and shows a license expiry date when
 * AppGlobals.lastUpdate is at most 30 days ahead. On each onCreateView, the host's bottom state
 * decides whether the company bar shows.
 */
package com.fentalor.activity1100j330.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.activity1100j330.ListEmptyCallback;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.seniormusic1100j330.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainMenuFragment extends Fragment implements OnClickListener {

	/**
	 * Host activity as ListEmptyCallback, set in onAttach; it stays null if the activity does not
	 * implement that interface, and onCreateView and onClick call it without a check, so the host
	 * must implement it.
	 */
	private ListEmptyCallback mainActivity = null;

	private LinearLayout companyLayout = null;
	private ImageButton inappButton = null;

	/**
	 * Cached root view; onCreateView reuses it, so the setup below runs only once until
	 * onDestroyView clears it.
	 */
	private View rootView = null;

	public MainMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_mainmenu, container, false);

			LinearLayout screen = (LinearLayout) rootView.findViewById(R.id.layout_group);
			// The root layout group is handed to ViewGroupScaler before any child views are wired.
			new ViewGroupScaler(screen, getContext(), getActivity());

			((ImageButton) rootView.findViewById(R.id.main_all)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.main_7080)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.main_trot)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.main_medley)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.main_myalbum)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.main_exit)).setOnClickListener(this);
			((ImageButton) rootView.findViewById(R.id.manual_btn)).setOnClickListener(this);

			inappButton = (ImageButton) rootView.findViewById(R.id.inapp_btn);
			inappButton.setOnClickListener(this);

			companyLayout = (LinearLayout) rootView.findViewById(R.id.bottom_company);

			// If the package lookup fails, the stack trace is printed and the version text keeps
			// whatever the layout holds.
			try {
				PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
				((TextView) rootView.findViewById(R.id.version_text)).setText("Version " +pi.versionName);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			Date tid = new Date();
			// Milliseconds from now until lastUpdate; negative once that date has passed.
			long diff = AppGlobals.lastUpdate.getTime() - tid.getTime();
			// Long division by 86,400,000 ms per day truncates toward zero: 30.9 days ahead gives
			// 30 and the notice shows, while 31 days ahead gives 31 and it does not; any past date
			// gives zero or less and also shows it.
			int diffDays = (int) (diff / (24 * 60 * 60 * 1000));

			if (diffDays <= 30) {

				SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
				String strtid = sdfs.format(AppGlobals.lastUpdate);

				TextView tv = (TextView) rootView.findViewById(R.id.license_expire);
				tv.setVisibility(View.VISIBLE);
				tv.setText("라이선스 만료일 : " + strtid);
			}

		}

		if (mainActivity.isBottomHidden()) {
			companyLayout.setVisibility(View.GONE);
		} else {
			companyLayout.setVisibility(View.VISIBLE);
		}

		// Runs on every onCreateView, for a new or a cached view, so the bar follows the player's
		// current state; its setting replaces the one made just above.
		updateCompanyVisibility(mainActivity.getBottomState());

		return rootView;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (getActivity() != null && getActivity() instanceof ListEmptyCallback) {
			mainActivity = (ListEmptyCallback) getActivity();
		}
	}

	@Override
	public void onDestroyView() {
		if (rootView != null) {
			rootView = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * The company bar hides while the bottom player is visible, and shows otherwise.
	 */
	public void updateCompanyVisibility(int bottomPlayerVisibility) {
		if (bottomPlayerVisibility == View.VISIBLE) {
			companyLayout.setVisibility(View.GONE);
		} else {
			companyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The six menu buttons pass their own view id, so the activity tells the menus apart by
		// R.id.
		case R.id.main_all:
		case R.id.main_7080:
		case R.id.main_trot:
		case R.id.main_medley:
		case R.id.main_myalbum:
		case R.id.main_exit:
			mainActivity.onMenuSelected(v.getId());
			break;
		case R.id.manual_btn:
			mainActivity.showManual();
			break;
		case R.id.inapp_btn:
			mainActivity.showInApp();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
