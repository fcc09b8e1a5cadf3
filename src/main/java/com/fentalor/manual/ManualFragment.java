/*
 * Base class for the manual pages. A subclass assigns rootView, then calls setupViews, which
 * scales layout_group and wires the close button. onClick sends that button to navigator.goBack.
 * Switching on R.id values compiles only while those ids are constant fields.
 */
package com.fentalor.manual;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.seniormusic1100j330.R;

public class ManualFragment extends Fragment implements View.OnClickListener
{
	protected ManualNavigator navigator = null;
	protected View rootView = null;
	protected ScrollView scrollView = null;

	protected void setupViews()
	{
		// rootView must already be inflated when this runs, or findViewById is called on null.
		LinearLayout linLayoutGroup = (LinearLayout) rootView
				.findViewById(R.id.layout_group);
		new ViewGroupScaler(linLayoutGroup, getContext(), getActivity());

		ImageButton closeMenu = (ImageButton) rootView
				.findViewById(R.id.close_btn);
		closeMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.close_btn:
			navigator.goBack();
			break;
		default:
			break;
		}

	}

}
