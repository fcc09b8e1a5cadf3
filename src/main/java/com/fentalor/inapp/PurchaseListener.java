/*
 * Callbacks from BillingClient: onPurchase for a parsed purchase, and refresh once bound.
 */
package com.fentalor.inapp;

import com.fentalor.inapp.purchase.LicenseInfo;

public interface PurchaseListener {

	public void onPurchase(LicenseInfo info);
	
	public void refresh();
}
