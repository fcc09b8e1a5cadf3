/*
 * Stub is its own binder, so asInterface hands back the same object. Every Stub shares one static
 * purchase list, which consumePurchase and clearPurchases empty.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the store app's in-app billing service (billing API v3, the AIDL interface the store
 * app serves for action com.android.vending.billing.InAppBillingService.BIND). Only the calls
 * BillingClient makes. This build has no store app: a host hands BillingClient's bind a Stub, as
 * the store app does on a device. It answers unpaid: nobody owns anything, and a buy request opens
 * the store's purchase screen, which this build does not have, so it never completes. Only a
 * test's own recordPurchase call adds a purchase.
 */
public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		private static final ArrayList<JSONObject> purchases = new ArrayList<JSONObject>();
		private final Context store;

		public Stub(Context store) {
			this.store = store;
			attachInterface(this, DESCRIPTOR);
		}

		/** Records a purchase as the store would after payment; returns its purchase data. */
		public static String recordPurchase(String packageName, String productId, long purchaseTime) {
			try {
				JSONObject p = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
						.put("productId", productId).put("purchaseTime", purchaseTime).put("purchaseState", 0)
						.put("developerPayload", "").put("purchaseToken", UUID.randomUUID().toString());
				purchases.add(p);
				return p.toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public static void clearPurchases() {
			purchases.clear();
		}

		// The service lives in this process, so the binder is the service object itself.
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			// Lists the asked products; the stand-in has no price list.
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				// Each detail carries only productId, type and an empty price; the store's service
				// also gives a title, a description and a real price.
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + ",\"price\":\"\"}");
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(store, 0, purchase,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> owned = new ArrayList<String>();
			for (JSONObject p : purchases) {
				if (packageName.equals(p.optString("packageName"))) {
					owned.add(p.toString());
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			// Only the data list comes back, with no signatures; the store's service also returns
			// item and signature lists.
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (JSONObject p : purchases) {
				if (p.optString("purchaseToken").equals(purchaseToken)) {
					purchases.remove(p);
					return 0;
				}
			}
			return 8; // item not owned
		}
	}
}
