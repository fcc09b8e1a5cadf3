/*
 * Shows a popup list of album types and returns the tapped row's position as the "result" extra
 * with result code 6401, which the caller must match. Tapping the root layout closes the popup
 * without a result. Views are built only when RootActivity.isReady() is true.
 */
package com.fentalor.activity1100j330.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.activity1100j330.adapter.AlbumTypeAdapter;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.seniormusic1100j330.R;

public class AlbumTypePopupActivity extends RootActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  // Work Variables
  private ListView albumList = null;
  private AlbumTypeAdapter albumAdapter = null;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The root layout fills the popup background, so a tap outside the list dismisses it.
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

    // When not ready no content is set and initViews never runs.
    if (super.isReady()) {
      setContentView(R.layout.popup_albumtype);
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
    Intent intent = new Intent();
    intent.putExtra("result", position);
    // The row position is the only data returned.
    setResult(6401, intent);
    finish();
  }

  private void initViews() {
    // root group
    LinearLayout layoutViews = (LinearLayout) findViewById(R.id.layout_group);
    new ViewGroupScaler(layoutViews, this, this);
    layoutViews.setOnClickListener(this);

    albumList = (ListView) findViewById(R.id.album_list);
    albumAdapter = new AlbumTypeAdapter(this, this);
    albumList.setAdapter(albumAdapter);
    albumList.setOnItemClickListener(this);
  }
}
