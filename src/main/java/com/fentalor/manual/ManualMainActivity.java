/*
 * Hosts the manual once RootActivity reports it is ready. It scales the layout, shows the main
 * page and keeps one instance of each topic page. Every show method replaces the single container
 * and pushes that step onto the back stack. goBack pops it and returns to the main page, and
 * because the main page itself is not stacked, Back from there finishes the activity.
 */
package com.fentalor.manual;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.seniormusic1100j330.R;

public class ManualMainActivity extends RootActivity implements ManualNavigator
{
	private MainManualFragment mainFragment = null;
	private MenuDivManualFragment menuDivFragment = null;
	private MusicListFragment musicListFragment = null;
	private SearchFragment searchFragment = null;
	private MyMusicFragment myMusicFragment = null;
	private JacketManualFragment jacketFragment = null;
	private InAppManualFragment inAppFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If RootActivity is not ready, the activity finishes without setting any content.
		if (super.isReady())
		{
			setContentView(R.layout.activity_manual_main);
			setupFragments();
		}
		else
			finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Turns off the transition animation every time the activity pauses.
		overridePendingTransition(0, 0);
	}

	private void setupFragments()
	{
		LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layout_group);
		new ViewGroupScaler(layoutGroup, this, this);

		mainFragment = new MainManualFragment();
		// This first transaction is not added to the back stack, so Back from the main page leaves
		// the activity instead of showing an empty container.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, mainFragment);
		ft.commit();
		menuDivFragment = new MenuDivManualFragment();
		// The topic fragments are created up front and reused, so reopening a page shows the same
		// view and keeps its state.
		musicListFragment = new MusicListFragment();
		searchFragment = new SearchFragment();
		myMusicFragment = new MyMusicFragment();
		jacketFragment = new JacketManualFragment();
		inAppFragment = new InAppManualFragment();
	}

	@Override
	public void goBack()
	{
		// Uses the standard back handling: it pops the last topic transaction, or finishes the
		// activity when nothing is stacked.
		super.onBackPressed();
	}

	@Override
	public void showMenuDivPage()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, menuDivFragment);
		// The name only labels the back-stack entry, and no code here looks it up.
		ft.addToBackStack("MANUAL_MENU_DIV_FRAGMENT");
		ft.commit();

	}

	@Override
	public void showMusicListPage()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, musicListFragment);
		ft.addToBackStack("MANUAL_MUSIC_LIST_FRAGMENT");
		ft.commit();
	}

	@Override
	public void showSearchPage()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, searchFragment);
		ft.addToBackStack("MANUAL_SEARCH_FRAGMENT");
		ft.commit();
	}

	@Override
	public void showMyMusicPage()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, myMusicFragment);
		ft.addToBackStack("MANUAL_MYMUSIC_FRAGMENT");
		ft.commit();
	}

	@Override
	public void showJacketPage()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, jacketFragment);
		ft.addToBackStack("MANUAL_JACKET_FRAGMENT");
		ft.commit();
	}

	@Override
	public void showInAppPage()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, inAppFragment);
		ft.addToBackStack("MANUAL_INAPP_FRAGMENT");
		ft.commit();
	}
}
