/*
 * Shows a popup list of sort options and passes the tapped row's position straight to
 * PlayerMainActivity.sortList through its static instance. Tapping the background closes it
 * without sorting. After a row tap it always closes, even when no main activity instance exists or
 * sorting throws.
 */
package com.fentalor.activity1100j330.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.activity1100j330.adapter.AlignAdapter;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.seniormusic1100j330.R;

public class AlignPopupActivity extends RootActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  // Work Variables
  private ListView alignList = null;
  private AlignAdapter alignAdapter = null;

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

    // When not ready no content is set and initViews never runs.
    if (super.isReady()) {
      setContentView(R.layout.popup_align);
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
    // Exceptions from sorting are printed and swallowed so the popup still closes below.
    try {
      if (PlayerMainActivity.instance != null) {
        PlayerMainActivity.instance.sortList(position);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    finish();
  }

  private void initViews() {
    // root group
    LinearLayout layoutViews = (LinearLayout) findViewById(R.id.layout_group);
    new ViewGroupScaler(layoutViews, this, this);
    layoutViews.setOnClickListener(this);

    alignList = (ListView) findViewById(R.id.align_list);
    alignAdapter = new AlignAdapter(this, this);
    alignList.setAdapter(alignAdapter);
    alignList.setOnItemClickListener(this);
  }
}
