/*
 * Talks to the Google Play in-app billing service over its AIDL interface, API version 3. The
 * constructor binds to the service at once; the connection callback stores the remote stub in
 * mService and asks the listener to refresh. Every query, purchase and consume call goes through
 * that stub, so they need the connection to be up. A purchase starts in launchPurchase, which
 * opens the Play purchase screen with request code 808001. The owning activity hands that result
 * to handleActivityResult, which parses the purchase JSON into a LicenseInfo and passes it to
 * listener.onPurchase.
 */
package com.fentalor.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.fentalor.inapp.purchase.LicenseInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

	private Activity activity = null;
	private PurchaseListener listener = null;// 호출 액티비티(InAppActivity)에서 구매성공시 호출되는 콜백메소드 존재
	private IInAppBillingService mService = null;// 구매를 요청하기 위한 결제서비스를 접근하기
								// 위한 클라이언트 객체
	private ServiceConnection mServiceConn = null;// 결제서비스 접근용 커넥션 객체

	// 생성자
	public BillingClient(Activity act, PurchaseListener list) {
		activity = act;
		listener = list;
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface turns the raw binder into the typed stub; refreshing here is the
				// first point at which purchases can be queried.
				mService = IInAppBillingService.Stub.asInterface(service);
				listener.refresh();// 서비스 접근 성공시 현재 상태로 refresh를 요청
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the stub makes releaseService skip the unbind after the service has
				// dropped.
				mService = null;
			}
		};
		bindBillingService();
	}

	// 구매 가능리스트 쿼리요청
	public ArrayList<String> queryProductDetails(ArrayList<String> productIds) {
		// Returns only the product IDs Play reports in DETAILS_LIST. A non-zero response code
		// gives an empty list, and a remote or JSON error returns whatever was collected before
		// it.
		ArrayList<String> available = new ArrayList<String>();
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", productIds);
		try {
			Bundle skuDetails = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");

			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					available.add(sku);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return available;
	}

	// 결제 서비스에 접근시도(AIDL로써 접근)
	public void bindBillingService() {
		// setPackage makes the bind intent explicit, which newer Android releases require for
		// bindService, and limits it to the Play Store app.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	// 구매처리 완료 후 결과수신
	public void handleActivityResult(int requestCode, int resultCode, Intent data, boolean consumable) {
		LicenseInfo info;
		// 808001 is the request code launchPurchase uses; any other code shows the failure toast.
		// Within 808001, a result other than RESULT_OK, such as the user backing out, returns with
		// no message.
		if (requestCode == 808001) {
			/* When called the playstore this returns the data below of */
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject licenseInfo = new JSONObject(purchaseData);
					// Every field is trimmed before it is stored. A missing key throws
					// JSONException and shows the failure toast instead of calling onPurchase.
					info = new LicenseInfo(//
							licenseInfo.getString("orderId").trim(),
							licenseInfo.getString("productId").trim(),
							licenseInfo.getString("packageName").trim(),
							licenseInfo.getString("purchaseTime").trim(),
							licenseInfo.getString("purchaseState").trim(),
							licenseInfo.getString("developerPayload").trim(),
							licenseInfo.getString("purchaseToken").trim());
					listener.onPurchase(info);// 구매성공시 구매이력 처리 callback
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "구매에 실패하였습니다. \n다시 한번 시도해주세요.", //
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(activity, "구매에 실패하였습니다. \n다시 한번 시도해주세요.", //
					Toast.LENGTH_SHORT).show();
		}
	}

	// 결제창 요청
	public void launchPurchase(String skuName) {
		PendingIntent pendingIntent = null;
		try {
			// The payload is a fresh random string for each request, from
			// generateDeveloperPayload.
			Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), skuName, "inapp",
					generateDeveloperPayload());
			// BUY_INTENT holds a PendingIntent for the Play purchase screen; its result returns to
			// the activity's onActivityResult under 808001.
			pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Spawns a new activity with the purchase page
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 808001, new Intent(),
					Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	public void releaseService() {
		// Unbinds only while a connection is live, since mService is set on connect and cleared on
		// disconnect.
		if (mService != null) {
			activity.unbindService(mServiceConn);
			Log.e("ServiceConnection", "destroy");
		}
	}

	// 구매 취소(재구매를 위해 구매내역 삭제)
	public void consumePurchase(String purchaseToken) {
		int response;
		try {
			// Consuming removes the item from later getPurchases results, so the same product can
			// be bought again.
			response = mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 구매한 리스트 쿼리
	public ArrayList<LicenseInfo> queryPurchases() {
		ArrayList<LicenseInfo> infos = new ArrayList<LicenseInfo>();
		try {
			// 1. 구매정보 요청
			Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// 2. 구매 이력 리스트 처리
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				for (int i = 0; i < ownedSkus.size(); i++) {
					String purchaseData = ownedSkus.get(i);
					JSONObject licenseInfo = new JSONObject(purchaseData);
					infos.add(new LicenseInfo(//
							licenseInfo.getString("orderId"),
							licenseInfo.getString("productId"),
							licenseInfo.getString("packageName"),
							licenseInfo.getString("purchaseTime"),
							licenseInfo.getString("purchaseState"),
							licenseInfo.getString("developerPayload"),
							licenseInfo.getString("purchaseToken")));
					final long mSec = Long.parseLong(licenseInfo.getString("purchaseTime"));
					Calendar purchaseTime = Calendar.getInstance();
					purchaseTime.setTimeInMillis(mSec);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	public String generateDeveloperPayload() {
		// Builds 20 characters, each a coin flip between a lowercase letter and a digit.
		// nextInt(26)+97 spans 'a' (97) to 'z' (122), so a roll of 2 appends 'c'. append(int) adds
		// the decimal digit, so a roll of 7 appends '7'.
		final int randomStringLength = 20;
		Random rand = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < randomStringLength; i++) {
			boolean isAlpha = rand.nextBoolean();
			if (isAlpha) {
				int choice = rand.nextInt(26) + 97;
				sb.append((char) choice);
			} else {
				sb.append(rand.nextInt(10));
			}
		}
		return sb.toString();
	}
}
