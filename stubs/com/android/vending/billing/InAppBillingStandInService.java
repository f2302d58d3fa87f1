// Stand-in for the Play Store's billing service (com.android.vending.billing.InAppBillingService.BIND).
// It never charges: getBuyIntent gives no BUY_INTENT. It holds only the purchases and SKU details
// a test adds itself, and consumePurchase removes a held purchase by its token.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandInService extends Service {

	private final BillingBinder binder = new BillingBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public static class BillingBinder extends IInAppBillingService.Stub {
		private static final int RESULT_OK = 0;
		private static final int RESULT_BILLING_UNAVAILABLE = 3;
		private static final int RESULT_ITEM_NOT_OWNED = 8;

		// purchase token -> purchase, in the order added
		private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
		// product id -> SKU details JSON
		private final Map<String, String> skuDetails = new LinkedHashMap<String, String>();

		/**
		 * For tests: holds a purchase as if it had been paid in the store. The token is the
		 * "purchaseToken" field of purchaseJson.
		 */
		public synchronized void addPurchase(String sku, String purchaseJson, String signature) {
			String token;
			try {
				token = new JSONObject(purchaseJson).getString("purchaseToken");
			} catch (JSONException e) {
				throw new IllegalArgumentException("purchaseJson needs a purchaseToken", e);
			}
			purchases.put(token, new Purchase(sku, purchaseJson, signature));
		}

		/**
		 * For tests: holds the details of one SKU, keyed by its "productId" field.
		 */
		public synchronized void addSkuDetails(String detailsJson) {
			try {
				skuDetails.put(new JSONObject(detailsJson).getString("productId"), detailsJson);
			} catch (JSONException e) {
				throw new IllegalArgumentException("detailsJson needs a productId", e);
			}
		}

		@Override
		public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
				Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (ids != null) {
				for (String id : ids) {
					if (skuDetails.containsKey(id)) {
						details.add(skuDetails.get(id));
					}
				}
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			// No store to pay in: answer "billing unavailable" and give no BUY_INTENT.
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return result;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			// Every held purchase is returned whatever type is asked, with no continuation token.
			// The Play Store keeps in-app items apart from subscriptions and pages long lists with
			// a continuation token.
			for (Purchase purchase : purchases.values()) {
				skus.add(purchase.sku);
				data.add(purchase.json);
				signatures.add(purchase.signature);
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return result;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName,
				String purchaseToken) {
			if (purchaseToken != null && purchases.remove(purchaseToken) != null) {
				return RESULT_OK;
			}
			return RESULT_ITEM_NOT_OWNED;
		}
	}

	private static class Purchase {
		final String sku;
		final String json;
		final String signature;

		Purchase(String sku, String json, String signature) {
			this.sku = sku;
			this.json = json;
			this.signature = signature;
		}
	}
}
