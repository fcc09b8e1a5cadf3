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
		if (super.isReady())
		{
			setContentView(R.layout.activity_manual_main);
			getMainCategoryIndex();
		}
		else
			finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private void getMainCategoryIndex()
	{
		LinearLayout linLayout_group = (LinearLayout) findViewById(R.id.layout_group);
		new ViewGroupScaler(linLayout_group, this, this);

		mainFragment = new MainManualFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, mainFragment);
		ft.commit();
		menuDivFragment = new MenuDivManualFragment();
		musicListFragment = new MusicListFragment();
		searchFragment = new SearchFragment();
		myMusicFragment = new MyMusicFragment();
		jacketFragment = new JacketManualFragment();
		inAppFragment = new InAppManualFragment();
	}

	@Override
	public void getCategoryA()
	{
		super.onBackPressed();
	}

	@Override
	public void getCategoryB()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, menuDivFragment);
		ft.addToBackStack("MANUAL_MENU_DIV_FRAGMENT");
		ft.commit();

	}

	@Override
	public void getCategoryC()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, musicListFragment);
		ft.addToBackStack("MANUAL_MUSIC_LIST_FRAGMENT");
		ft.commit();
	}

	@Override
	public void getCategoryD()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, searchFragment);
		ft.addToBackStack("MANUAL_SEARCH_FRAGMENT");
		ft.commit();
	}

	@Override
	public void getCategoryE()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, myMusicFragment);
		ft.addToBackStack("MANUAL_MYMUSIC_FRAGMENT");
		ft.commit();
	}

	@Override
	public void getCategoryF()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, jacketFragment);
		ft.addToBackStack("MANUAL_JACKET_FRAGMENT");
		ft.commit();
	}

	@Override
	public void getCategoryG()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_manual, inAppFragment);
		ft.addToBackStack("MANUAL_INAPP_FRAGMENT");
		ft.commit();
	}
}
