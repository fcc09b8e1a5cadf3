/*
 * Product screen for in-app items: a grid of products, a detail popup, and the follow-up work once
 * a purchase is confirmed. Tapping a cell opens InAppDetailPopup with request code 808703; the
 * inherited onActivityResult turns the popup's purchase result into buyProduct, which ends in
 * onPurchase here. onPurchase records the license, imports the product's songs into the music
 * database and bookmarks them in a word book named by LicenseManager.getMessage. It then either
 * starts DataDownloader for missing data files or finishes at once. The class is also the
 * DownloadView that DataDownloader reports progress and completion to.
 */
package com.fentalor.inapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.activity1100j330.adapter.InAppAdapter;
import com.fentalor.database.MusicRepository;
import com.fentalor.inapp.purchase.LicenseInfo;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.MusicItem;
import com.fentalor.model.Song;
import com.fentalor.net.NetworkState;
import com.fentalor.seniormusic1100j330.R;

import java.io.File;
import java.util.ArrayList;

public class InAppActivity extends InAppRootActivity //
		implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadView {

	private GridView gridView = null;// 제품 리스트 그리드
	private InAppAdapter adapter = null;// 제품 리스트 어댑터
	private boolean busy = false;

	// 다운로드 진행율 표현용 뷰들
	private LinearLayout downloadGroup = null;
	private ProgressBar progressBar = null;
	private TextView progressText = null;
	private TextView filenameCount = null;
	private boolean downloadStopped = false;

	private void initViews() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_group);
		new ViewGroupScaler(layout, this, this);
		layout.setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title)).setText("음원 구매");
		ImageButton btnSearch = (ImageButton) findViewById(R.id.btn_search);
		btnSearch.setVisibility(View.INVISIBLE);

		gridView = (GridView) findViewById(R.id.inapp_grid);
		adapter = new InAppAdapter(this, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		downloadGroup = (LinearLayout) findViewById(R.id.download_group);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressText = (TextView) findViewById(R.id.progress_text);
		filenameCount = (TextView) findViewById(R.id.filename_count);
		progressBar.setMax(100);
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	// Impl. PurchaseListener
	@Override
	public void onPurchase(LicenseInfo info) {
		super.onPurchase(info);
		int licenseState = purchaseHelper.saveLicense(info);
		// Only state 4 from saveLicense continues; any other value shows an error and leaves the
		// data untouched.
		if (licenseState != 4) {
			Toast.makeText(this, "'" + info.getProductId() //
					+ "' 구매시 오류가 발생하였습니다." //
					+ " \n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		// The product ID itself becomes a preference flag, which the download check below reads.
		PrefsHelper.putBoolean(this, info.getProductId(), true);
		MusicRepository mr = new MusicRepository();
		int gubun = purchaseHelper.getIndexForProduct(info.getProductId());
		mr.importInAppData(this, gubun);
		// The product's preference key is set only when the imported row count equals
		// LicenseManager.getRequestCode for that index.
		if (mr.countMusicByGubun(gubun) == LicenseManager.getRequestCode(gubun)) {
			PrefsHelper.putBoolean(this, LicenseManager.getPrefKey(gubun), true);
		}
		/* 북마크 등록 */
		int wordbookId = mr.findWordbookId(LicenseManager.getMessage(gubun));
		// A negative ID means no word book with that name exists yet, so one is created under the
		// next free ID.
		if (wordbookId < 0) {
			wordbookId = mr.nextWordbookId();
			mr.insertWordbook(wordbookId, LicenseManager.getMessage(gubun));
		}
		ArrayList<Song> list = mr.getMusicByGubun(gubun);
		for (int i = 0; i < list.size(); i++) {
			Song song = list.get(i);
			// Songs already in the word book are skipped, so repeating or restoring a purchase
			// adds no duplicates.
			if (mr.countBookmark(wordbookId, song.getItemId()) < 1) {
				mr.addBookmark(wordbookId, song);
			}
		}
		/* 등록 끝 */
		Toast.makeText(this, "'" + LicenseManager.getMessage(gubun) + "'" //
				+ " 구매가 완료되었습니다.", Toast.LENGTH_SHORT).show();

		// 구매 이력이 있는데 데이터 파일이 없거나 크기가 다르면 다운로드 목록에 추가
		AppGlobals.playlist.clear();
		// Both products are checked, not only the one just bought, so a missing or short file of
		// an earlier purchase is queued too. The byte counts are the exact sizes a complete file
		// must have.
		String name = "inapp1_sinbaram_lee_cd1";
		if (PrefsHelper.getBoolean(this, name, false)) {
			if (!new File(AppGlobals.obbDir + "/" + "inapp1_data.dsf").exists()
					|| new File(AppGlobals.obbDir + "/" + "inapp1_data.dsf").length() != 31780944) {
				AppGlobals.playlist.add("inapp1_data.dsf");
			}
		}
		name = "inapp2_sinbaram_lee_cd2";
		if (PrefsHelper.getBoolean(this, name, false)) {
			if (!new File(AppGlobals.obbDir + "/" + "inapp2_data.dsf").exists()
					|| new File(AppGlobals.obbDir + "/" + "inapp2_data.dsf").length() != 30013182) {
				AppGlobals.playlist.add("inapp2_data.dsf");
			}
		}
		// The download starts from the bought product's file name; for example, index 2 gives
		// "inapp2_data.dsf". With nothing queued, the completion message goes straight to
		// PlayerMainActivity.
		if (AppGlobals.playlist.size() > 0) {
			downloadGroup.setVisibility(View.VISIBLE);
			DataDownloader dd = new DataDownloader(this);
			dd.start("inapp" + gubun + "_data.dsf");
		} else {
			PlayerMainActivity.instance.showMessage(new DataDownloader(this).completionMessage("inapp" + gubun + "_data.dsf"));
			finish();
		}
	}

	// Impl. DownloadView
	@Override
	public void onDownloadComplete(String msg) {
		// Hides the progress area and hands the message to the main player screen before closing.
		downloadGroup.setVisibility(View.GONE);
		PlayerMainActivity.instance.showMessage(msg);
		finish();
	}

	@Override
	public void showDialog(String msg, final boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed without its button. OK closes the screen only when finish
		// is true, and it sets AppGlobals.isPaused first.
		builder.setMessage(msg).setCancelable(false).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (finish) {
							AppGlobals.isPaused = true;
							finish();
						}
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	public TextView getProgressText() {
		return progressText;
	}

	@Override
	public TextView getFilenameCount() {
		return filenameCount;
	}

	@Override
	public void markDownloadStopped() {
		downloadStopped = true;
	}

	@Override
	public boolean isDownloadStopped() {
		return downloadStopped;
	}

	@Override
	public void onBillingResult() {
		// Reloads purchases after a billing result so the button states reflect the new ownership.
		super.onBillingResult();
		refreshPurchases();// update UI
		updateButtons(buttons);
		busy = false;
	}

	@Override
	public void onRefreshed() {
		super.onRefreshed();
		// The check covers a refresh that comes before initViews has created the adapter.
		if (adapter != null) {
			adapter.setPurchased(purchases);
			adapter.refresh();
		}
	}

	// Impl. OnClickListener
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	// Overrides
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate creates the billing client and license manager, which starts the
		// service bind, before any views are built.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp);
		initViews();
	}

	// Impl. OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.inapp_grid:
			// A cell whose tag is the string "true" ignores the tap.
			if (v.getTag().equals("true"))
				return;
			if (NetworkState.getState(this) == NetworkState.NOT_CONNECTED)// 아예 연결이 없는
														// 상태
			{
				Toast.makeText(this, "네트워크 정보를 확인할 수 없습니다." //
						+ " 음원 구매를 하시려면 유효한 네트워크를 활성화해 주세요.", Toast.LENGTH_SHORT).show();
			} else {
				MusicItem item = adapter.getProduct(position);
				boolean purchased = false;
				// Owned purchases are matched by product ID against the item's music ID; an owned
				// item is shown as free instead of its price.
				for (int i = 0; i < purchases.size(); i++) {
					LicenseInfo info = purchases.get(i);
					if (info.getProductId().equals(item.getMusicId())) {
						purchased = true;
						break;
					}
				}
				String price = item.getPrice();
				if (purchased)
					price = "무료(구매 이력 있음)";
				// The popup reports its choice under request code 808703, which
				// InAppRootActivity.onActivityResult handles.
				startActivityForResult(new Intent(this, InAppDetailPopup.class)//
						.putExtra("inappID", item.getMusicId())//
						.putExtra("inappTitle", item.getTitle())//
						.putExtra("inappPrice", price)//
						.putExtra("inappJacket", item.getImageId())//
						.putExtra("inappDetail", item.getInfo()), 808703);
				// Zero animation resources turn off the open transition.
				overridePendingTransition(0, 0);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}
}
