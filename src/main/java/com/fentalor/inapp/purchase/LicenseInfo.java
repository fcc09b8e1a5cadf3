/*
 * Holds the seven fields of one in-app purchase as strings. They all start empty, so a receipt
 * built before any setter runs holds empty fields rather than "null", and clear() restores that
 * state. getReceipt joins the fields with tabs in a fixed order that differs from the
 * constructor's: the package name comes before the product id.
 */
package com.fentalor.inapp.purchase;

// 인앱 구매 영수증(구매 이력 한 건)
public class LicenseInfo {

	private String orderId = "";
	private String productId = "";
	private String packageName = "";
	private String purchaseTime = "";
	private String purchaseState = "";
	private String developerPayload = "";
	private String purchaseToken = "";

	public LicenseInfo() {
	}

	public LicenseInfo(String orderId, String productId, String packageName, String purchaseTime,
			String purchaseState, String developerPayload, String purchaseToken) {
		this.orderId = orderId;
		this.productId = productId;
		this.packageName = packageName;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.purchaseToken = purchaseToken;
	}

	public void clear() {
		orderId = "";
		productId = "";
		packageName = "";
		purchaseTime = "";
		purchaseState = "";
		developerPayload = "";
		purchaseToken = "";
	}

	// 라이센스 파일에 저장할 영수증: LicenseManager.checkLicense 가 읽는 순서대로 탭으로 구분
	public String getReceipt() {
		// Traced: new LicenseInfo("o","p","k","t","s","d","x") gives o, k, p, t, s, d, x joined by
		// tabs, so no field may itself contain a tab.
		return orderId + "\t" + packageName + "\t" + productId + "\t" + purchaseTime + "\t" //
				+ purchaseState + "\t" + developerPayload + "\t" + purchaseToken;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setPurchaseState(String purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
}
