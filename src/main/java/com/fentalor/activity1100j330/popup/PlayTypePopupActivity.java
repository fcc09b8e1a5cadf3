/*
 * A pop-up list of play types. Tapping a row returns that row's position to the opener with result
 * code 6701 and closes the pop-up. Tapping the root group around the list closes it without
 * setting a result.
 */
package com.fentalor.activity1100j330.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.activity1100j330.adapter.PlayTypeAdapter;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.seniormusic1100j330.R;

public class PlayTypePopupActivity extends RootActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  // Work Variables
  private ListView playTypeList = null;
  private PlayTypeAdapter playTypeAdapter = null;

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

    // When startup has not run, the window stays empty and initViews is skipped, since its layout
    // scaling needs the screen metrics.
    if (super.isReady()) {
      setContentView(R.layout.popup_playtype);
      initViews();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // No animation as the pop-up closes.
    overridePendingTransition(0, 0);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Intent intent = new Intent();
    // The row position is the repeat type (0 to 3) stored as PLAY_REPEAT_TYPE by the caller.
    intent.putExtra("result", position);
    // The caller tells this answer apart by code 6701 and reads the row from the result extra.
    setResult(6701, intent);
    finish();
  }

  private void initViews() {
    // root group
    LinearLayout layoutViews = (LinearLayout) findViewById(R.id.layout_group);
    new ViewGroupScaler(layoutViews, this, this);
    // A click on the root group closes the pop-up; clicks on the list's rows go to onItemClick
    // instead.
    layoutViews.setOnClickListener(this);

    playTypeList = (ListView) findViewById(R.id.playtype_list);
    playTypeAdapter = new PlayTypeAdapter(this, this);
    playTypeList.setAdapter(playTypeAdapter);
    playTypeList.setOnItemClickListener(this);
  }
}
