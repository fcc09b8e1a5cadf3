package com.fentalor.manual;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.layout.LayoutScaler2;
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
		if (super.isLaunchAllowed())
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
		LayoutScaler2 scaler = new LayoutScaler2(linLayout_group, this, this);

		mainFragment = new MainManualFragment();
		FragmentTransaction ft = i_().a();
		ft.a(R.id.framelayout_manual, mainFragment);
		ft.d();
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
		FragmentTransaction ft = i_().a();
		ft.a(R.id.framelayout_manual, menuDivFragment);
		ft.a("MANUAL_MENU_DIV_FRAGMENT");
		ft.d();

	}

	@Override
	public void getCategoryC()
	{
		FragmentTransaction ft = i_().a();
		ft.a(R.id.framelayout_manual, musicListFragment);
		ft.a("MANUAL_MUSIC_LIST_FRAGMENT");
		ft.d();
	}

	@Override
	public void getCategoryD()
	{
		FragmentTransaction ft = i_().a();
		ft.a(R.id.framelayout_manual, searchFragment);
		ft.a("MANUAL_SEARCH_FRAGMENT");
		ft.d();
	}

	@Override
	public void getCategoryE()
	{
		FragmentTransaction ft = i_().a();
		ft.a(R.id.framelayout_manual, myMusicFragment);
		ft.a("MANUAL_MYMUSIC_FRAGMENT");
		ft.d();
	}

	@Override
	public void getCategoryF()
	{
		FragmentTransaction ft = i_().a();
		ft.a(R.id.framelayout_manual, jacketFragment);
		ft.a("MANUAL_JACKET_FRAGMENT");
		ft.d();
	}

	@Override
	public void getCategoryG()
	{
		FragmentTransaction ft = i_().a();
		ft.a(R.id.framelayout_manual, inAppFragment);
		ft.a("MANUAL_INAPP_FRAGMENT");
		ft.d();
	}
}
