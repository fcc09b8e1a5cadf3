/*
 * Shows a popup list of search types and stores the chosen row position in the global
 * AppGlobals.searchType, then tells PlayerMainActivity, which lets the search screen relabel and
 * rerun. Positions 0, 1 and 2 match the labels used in MusicSearchFragment. Tapping the background
 * closes it unchanged.
 */
package com.fentalor.activity1100j330.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.activity1100j330.adapter.SearchTypeAdapter;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.seniormusic1100j330.R;

public class SearchTypePopupActivity extends RootActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  // Work Variables
  private ListView searchTypeList = null;
  private SearchTypeAdapter searchTypeAdapter = null;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_group: {
        finish();

        break;
      }

      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (super.isReady()) {
      setContentView(R.layout.popup_searchtype);
      initViews();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Suppresses the transition animation when the popup leaves the foreground.
    overridePendingTransition(0, 0);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Picking the type already selected does nothing and leaves the popup open.
    if (AppGlobals.searchType != position) {
      try {
        if (PlayerMainActivity.instance != null) {
          // The global changes only when the main activity instance exists; otherwise the popup
          // closes with the type unchanged.
          AppGlobals.searchType = position;

          PlayerMainActivity.instance.onSearchTypeChanged();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      finish();
    }
  }

  private void initViews() {
    // root group
    LinearLayout layoutViews = (LinearLayout) findViewById(R.id.layout_group);
    new ViewGroupScaler(layoutViews, this, this);
    layoutViews.setOnClickListener(this);

    searchTypeList = (ListView) findViewById(R.id.searchtype_list);
    searchTypeAdapter = new SearchTypeAdapter(this, this);
    searchTypeList.setAdapter(searchTypeAdapter);
    searchTypeList.setOnItemClickListener(this);
  }
}
