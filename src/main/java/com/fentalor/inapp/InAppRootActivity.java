/*
 * Base activity for the purchase screens: it owns the BillingClient and LicenseManager, keeps the
 * owned purchases and routes activity results. Creating it binds the billing service. Once
 * connected, refresh runs refreshPurchases, which loads owned items, consumes those whose license
 * check returns 3, reloads, fetches available product IDs and then calls onRefreshed. buyProduct
 * either replays onPurchase for an owned item or opens the Play purchase screen, whose result
 * comes back through onActivityResult to BillingClient and then onBillingResult. Subclasses fill
 * in onPurchase, onBillingResult and onRefreshed.
 */
package com.fentalor.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.fentalor.inapp.purchase.LicenseInfo;

import java.util.ArrayList;

public class InAppRootActivity //
		extends Activity//
		implements PurchaseListener {

	public BillingClient billing = null;// 인앱 빌링 서비스 접근객체
	public ArrayList<String> availableIds = new ArrayList<String>();// 구매 가능 제품 ID
	protected ArrayList<LicenseInfo> purchases = new ArrayList<LicenseInfo>();// 구매
																				// 이력
																				// 리스트(모든
																				// 구매내역)
	public boolean purchasable = false;// 구매 진행 가능 상태 플래그
	public ArrayList<Button> buttons = new ArrayList<Button>();// 구매 가능한 버튼(이미
																// 구매한 항목은
																// 클릭 불가)
	protected LicenseManager purchaseHelper = null;// 영수증 생성/저장 등 기타 구매 부가기능 처리객체
	/**
	 * Built during construction by calling loadDefaultProductIds, which holds the same two IDs as
	 * getDefaultProductIds.
	 */
	private ArrayList<String> freeIds = loadDefaultProductIds();// 기본
																// 제품 ID
																// 리스트

	// Methods
	private void initHelpers() {
		billing = new BillingClient(this, this);
		purchaseHelper = new LicenseManager(this, this);
	}

	public static ArrayList<String> getDefaultProductIds() {
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add("inapp1_sinbaram_lee_cd1");
		tmp.add("inapp2_sinbaram_lee_cd2");
		return tmp;
	}

	// Impl. PurchaseListener
	@Override
	public void onPurchase(LicenseInfo info) {
	}

	// 구매이력에 따라 버튼 ON/OFF 설정
	public void updateButtons(ArrayList<Button> buttons) {
		ArrayList<String> purchasedIds = new ArrayList<String>();
		for (int i = 0; i < purchases.size(); i++) {
			String productId = purchases.get(i).getProductId();
			if (freeIds.indexOf(productId) == -1)// 기본 제품이 아닌 구매 이력 제품
													// 리스트를 따로 만듦
				purchasedIds.add(productId);
		}
		// Tags are compared as strings against the purchased IDs; matched buttons are disabled and
		// dimmed to half alpha. Since freeIds holds both default IDs, purchases of those two never
		// disable a button.
		for (int i = 0; i < buttons.size(); i++) {
			if (purchasedIds.indexOf(String.valueOf(buttons.get(i).getTag())) == -1)// 구매
																					// 이력이
																					// 없거나
																					// 구매가능한
																					// 제품들만
																					// 활성화
			{
				buttons.get(i).setEnabled(true);
				buttons.get(i).setAlpha(1.0f);
				buttons.get(i).invalidate();
			} else {
				buttons.get(i).setEnabled(false);
				buttons.get(i).setAlpha(0.5f);
				buttons.get(i).invalidate();
			}
		}
	}

	// 결제 요청(구매하겠다는 의사)
	public void buyProduct(String productId) {
		// purchasable is false for the two default IDs and true otherwise; it is later passed as
		// the consumable flag to handleActivityResult.
		if (freeIds.indexOf(productId) != -1) {
			purchasable = false;// 기본 제품인 경우
		} else {
			purchasable = true;
		}
		boolean purchased = false;
		LicenseInfo info = null;
		// info stays on the matched entry only when the loop breaks, and it is read only in that
		// case.
		for (int i = 0; i < purchases.size(); i++) {
			info = purchases.get(i);
			if (info.getProductId().equals(productId)) {
				purchased = true;// 이력이 있다면
				break;
			}
		}
		if (purchased) {
			onPurchase(info);// 이력이 존재하므로 결제창 요청없이 바로 라이센스 활성화 진행
		} else {
			billing.launchPurchase(productId);// 인앱 서비스로 하여금 결제창을 요청
		}
	}

	// Impl. PurchaseListener
	@Override
	public void refresh() {
		refreshPurchases();
	}

	// 결제 결과 수신 후 호출됨
	public void onBillingResult() {
	}

	public void onRefreshed() {// 이번 액티비티에서 리스트가 reload된 후에 콜백됨
	}

	// 모든 구매 이력 호출 및 라이센스 점검
	public void refreshPurchases() {
		availableIds.clear();// 초기화
		purchases.clear();// 초기화
		// queryPurchases returns a new list, which replaces the one just cleared.
		purchases = billing.queryPurchases();
		boolean consumed = false;
		for (int i = 0; i < purchases.size(); i++) {
			// A LicenseManager is made for each purchase; its getInfo supplies the token for the
			// consume call.
			LicenseManager pc = new LicenseManager(this, this);
			int productIndex = pc.getIndexForProduct(purchases.get(i).getProductId());
			int licenseState = pc.checkLicense(productIndex, true);
			if (licenseState == 3) {
				// 라이센스에는 오류가 있지만 구매 영수증은 존재하는 경우 인앱 서비스에서 구매를 취소시킴
				billing.consumePurchase(pc.getInfo().getPurchaseToken());
				consumed = true;
			}
		}
		// 취소하는 경우 다시 리스트 재조회(재구매 가능하도록)
		if (consumed) {
			purchases.clear();// 초기화
			purchases = billing.queryPurchases();
		}
		// Available IDs are always looked up for the two default products, after any consume and
		// reload.
		availableIds = billing.queryProductDetails(getDefaultProductIds());
		onRefreshed();
	}

	public ArrayList<String> loadDefaultProductIds() {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("inapp1_sinbaram_lee_cd1");
		ids.add("inapp2_sinbaram_lee_cd2");
		return ids;
	}

	// Overrides
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 808001:
			/* handle the result from in-app */
			billing.handleActivityResult(requestCode, resultCode, data, purchasable);
			onBillingResult();
			break;
		// 808703 is the detail popup that InAppActivity launches, and 808704 is its purchase
		// result; other result codes do nothing.
		case 808703:/* Inapp purchase activity */
			switch (resultCode) {
			case 808704:
				buyProduct(data.getStringExtra("inappid"));
				break;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHelpers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the billing service after the parent's teardown.
		billing.releaseService();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
