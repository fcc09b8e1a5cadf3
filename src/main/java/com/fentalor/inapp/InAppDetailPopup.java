/*
 * Shows one product's jacket image, title, price and HTML description from the launching intent's
 * extras, and lets the user confirm or cancel. Purchase returns result code 808704 with the
 * product ID under "inappid", which InAppRootActivity turns into buyProduct. Cancel finishes
 * without setting a result, so the caller ignores it.
 */
package com.fentalor.inapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.model.MusicItem;
import com.fentalor.seniormusic1100j330.R;

public class InAppDetailPopup extends Activity implements View.OnClickListener {

	private MusicItem item = new MusicItem();

	// Methods
	private void initViews() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_group);
		new ViewGroupScaler(layout, this, this);
		
		Intent intent = getIntent();
		item.setMusicId(intent.getStringExtra("inappID"));
		item.setTitle(intent.getStringExtra("inappTitle"));
		item.setPrice(intent.getStringExtra("inappPrice"));
		// Without an "inappJacket" extra, the inapp1_jacket drawable is used.
		item.setImageId(intent.getIntExtra("inappJacket", R.drawable.inapp1_jacket));
		item.setInfo(intent.getStringExtra("inappDetail"));
		
		ImageView jacket = (ImageView) findViewById(R.id.inapp_jacket);
		jacket.setImageResource(item.getImageId());
		
		// 재킷 이미지 라운드 처리
		jacket.setBackground((GradientDrawable) getDrawable(R.drawable.background_round_ex));
		// Clipping to the outline of the rounded background trims the image corners to that shape.
		jacket.setClipToOutline(true);

		((TextView) findViewById(R.id.inapp_title)).setText(item.getTitle());
		((TextView) findViewById(R.id.inapp_price)).setText("가격 : " + item.getPrice());
		((TextView) findViewById(R.id.inapp_detail)).setText(Html.fromHtml(item.getInfo()));
		((TextView) findViewById(R.id.inapp_purchase)).setOnClickListener(this);
		((TextView) findViewById(R.id.inapp_cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inapp_purchase:
			Intent intent = new Intent();
			// The result key is lowercase "inappid", unlike the "inappID" extra read on the way
			// in.
			intent.putExtra("inappid", item.getMusicId());
			InAppDetailPopup.this.setResult(808704, intent);
			finish();
			break;
		case R.id.inapp_cancel:
			finish();
			break;
		}
	}

	// Overrides
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp_detail);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Turns off the exit transition animation.
		overridePendingTransition(0, 0);
	}
}
