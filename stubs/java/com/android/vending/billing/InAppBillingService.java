package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the store app's billing service (action com.android.vending.billing.InAppBillingService.BIND).
 * It answers unpaid: nobody owns anything, and a buy request opens the store's purchase screen,
 * which this build does not have, so it never completes. Only a test's own recordPurchase call
 * adds a purchase.
 */
public class InAppBillingService extends Service {
	private static final ArrayList<JSONObject> purchases = new ArrayList<JSONObject>();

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

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			// Lists the asked products; the stand-in has no price list.
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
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
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, purchase,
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
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
