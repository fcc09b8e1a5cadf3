/*
 * Shows a seek bar tied to the music stream volume: its range is 0 to the stream's maximum from
 * AudioManager and it starts at the current level. Every progress change sets the stream volume
 * directly, with no flags, so no system volume panel appears. Tapping the background closes the
 * popup.
 */
package com.fentalor.activity1100j330.popup;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.seniormusic1100j330.R;

public class VolumnPopupActivity extends RootActivity implements View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
  // Work Variables
  private AudioManager audioManager = null;
  private SeekBar volumeBar = null;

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
      setContentView(R.layout.popup_volumn);
      initViews();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    overridePendingTransition(0, 0);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Applies every change, whether dragged by the user or set from code.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  private void initViews() {
    // root group
    LinearLayout layoutViews = (LinearLayout) findViewById(R.id.layout_group);
    new ViewGroupScaler(layoutViews, this, this);
    // The background tap dismisses the popup.
    layoutViews.setOnClickListener(this);

    volumeBar = (SeekBar) findViewById(R.id.seekBar_volumn);

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    volumeBar.setMax(maxVolume);
    // Progress is set before the listener is attached, so this initial value does not write the
    // volume back.
    volumeBar.setProgress(currentVolume);
    volumeBar.setOnSeekBarChangeListener(this);
  }
}
