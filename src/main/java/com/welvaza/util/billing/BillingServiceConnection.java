/*
 * Wraps the Google Play In-app Billing version 3 service for "inapp" items: listing item details,
 * listing owned purchases, starting a purchase and consuming one. Call bind first and wait for
 * onServiceConnected(true), because every request method uses billingService. That field is null
 * until the connection arrives and again after a disconnect. Each request runs on a new thread and
 * calls its callback from that thread. A purchase started by buyItem returns through the host
 * activity's onActivityResult, which should pass the result to handleActivityResult to get an
 * Order; a consumable Order then goes to consumeItem.
 */
package com.welvaza.util.billing;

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

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceConnection implements ServiceConnection {
	private static final String TAG = "BillingServiceConnection";

	/**
	 * handleActivityResult only handles results carrying this code, so the host must not use it
	 * for other requests.
	 */
	public static final int REQUEST_CODE_BUY = 1234;

	private static final int BILLING_API_VERSION = 3;
	private static final String TYPE_INAPP = "inapp";

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String KEY_ITEM_ID_LIST = "ITEM_ID_LIST";
	private static final String KEY_DETAILS_LIST = "DETAILS_LIST";
	private static final String KEY_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String KEY_BUY_INTENT = "BUY_INTENT";

	/**
	 * Billing success code; requests treat any other response value as failure.
	 */
	private static final int RESPONCE_CODE_OK = 0;

	private static final String SKU_PRODUCT_ID = "productId";
	private static final String SKU_PRICE = "price";
	private static final String SKU_TYPE = "type";
	private static final String SKU_TITLE = "title";
	private static final String SKU_DESCRIPTION = "description";

	private IInAppBillingService billingService;
	private ServiceConncetionCallback serviceCallback;
	private Activity activity;

	public BillingServiceConnection(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface returns null for a null binder, which is reported to the callback as false.
		billingService = IInAppBillingService.Stub.asInterface(service);

		if (serviceCallback != null) {
			if (billingService != null) {
				// サービスへの接続が成功した場合はtrueを渡す
				serviceCallback.onServiceConnected(true);
			} else {
				serviceCallback.onServiceConnected(false);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Requests made between this and the next onServiceConnected have no service to call.
		billingService = null;
	}

	/**
	 * サービス接続
	 */
	public boolean bind(ServiceConncetionCallback callback) {

		// Stored before binding because the connection is delivered later through
		// onServiceConnected, not by bindService itself.
		serviceCallback = callback;

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Android 5.0 and later bind services only by an explicit intent.
		serviceIntent.setPackage("com.android.vending");
		// A false result means the binding was not established.
		boolean serviceBound = activity.bindService(serviceIntent, this,
				Context.BIND_AUTO_CREATE);

		return serviceBound;
	}

	/**
	 * サービス解除
	 */
	public void unbind() {
		// Call only after a successful bind; Android rejects unbinding a connection that is not
		// bound.
		activity.unbindService(this);
	}

	/**
	 * アイテムの詳細情報を取得する
	 * 
	 * @param itemIdList
	 *            アイテムIDの一覧
	 */
	public void requestItemDetails(final ArrayList<String> itemIdList,
			final ItemDetailReceiveCallback callback) {
		// The binder call runs off the caller's thread; the callback is invoked on this worker
		// thread.
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle query = new Bundle();
				query.putStringArrayList(KEY_ITEM_ID_LIST, itemIdList);

				Bundle skuDetails = null;
				try {
					skuDetails = billingService.getSkuDetails(
							BILLING_API_VERSION, activity.getPackageName(),
							TYPE_INAPP, query);
				} catch (RemoteException e) {
					if (callback != null) {
						callback.onReceivedItemDetails(null);
					}

					return;
				}

				// A non-OK response code yields null instead of a list.
				int response = skuDetails.getInt(RESPONSE_CODE);
				if (response != RESPONCE_CODE_OK) {

					if (callback != null) {
						callback.onReceivedItemDetails(null);
					}

				} else {
					ArrayList<String> resultList = skuDetails
							.getStringArrayList(KEY_DETAILS_LIST);

					ArrayList<Item> itemList = new ArrayList<Item>();
					// Each entry is a JSON object whose productId, price, type, title and
					// description fill one Item; a missing field raises JSONException.
					for (String result : resultList) {
						try {
							JSONObject json = new JSONObject(result);

							Item item = new Item();
							item.setProductId(json.getString(SKU_PRODUCT_ID));
							item.setPrice(json.getString(SKU_PRICE));
							item.setType(json.getString(SKU_TYPE));
							item.setTitle(json.getString(SKU_TITLE));
							item.setDescription(json
									.getString(SKU_DESCRIPTION));

							itemList.add(item);

						} catch (JSONException e) {
							if (callback != null) {
								callback.onReceivedItemDetails(null);
							}
						}
					}

					if (callback != null) {
						callback.onReceivedItemDetails(itemList);
					}
				}
			}
		});
		thr.start();

	}

	/**
	 * 購入済みアイテムの一覧を取得する
	 * 
	 * @param callback
	 */
	public void requestPurchasedItems(final OrderReceiveCallback callback) {
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {

				Bundle ownedItems;
				try {
					// A null continuation token asks for the first batch of owned items.
					ownedItems = billingService.getPurchases(
							BILLING_API_VERSION, activity.getPackageName(),
							TYPE_INAPP, null);

					ArrayList<String> resultList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					ArrayList<Order> orderList = new ArrayList<Order>();

					for (String json : resultList) {

						Log.i(TAG, "purchase data received");
						// Each raw purchase JSON string is passed to Order unchanged.
						Order order = new Order(json);
						orderList.add(order);
					}

					if (callback != null) {
						callback.onReceivedOrders(orderList);
					}

				} catch (RemoteException e) {
					// A remote failure is reported as null, while an owned-item list with no
					// entries gives an empty list.
					if (callback != null) {
						callback.onReceivedOrders(null);
					}
				}
			}
		});

		thr.start();
	}

	/**
	 * アイテムの購入を行う
	 * 
	 * @param item
	 */
	public void buyItem(Item item, String payload, ErrorCallback callback) {

		// Validates the Item form and delegates to the product-id overload with the same payload
		// and callback.
		if (item == null) {
			throw new IllegalArgumentException("item can not be null.");
		}

		if (item.getProductId() == null) {
			throw new IllegalArgumentException("productId can not be null.");
		}

		if (payload == null) {
			throw new IllegalArgumentException("payload can not be null.");
		}

		buyItem(item.getProductId(), payload, callback);
	}

	public void buyItem(final String productId, final String payload,
			final ErrorCallback callback) {

		// Argument checks run on the caller's thread, so bad input throws immediately instead of
		// inside the worker.
		if (productId == null) {
			throw new IllegalArgumentException("productId can not be null.");
		}

		if (payload == null) {
			throw new IllegalArgumentException("payload can not be null.");
		}

		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle buyIntentBundle = billingService
							.getBuyIntent(BILLING_API_VERSION,
									activity.getPackageName(), productId,
									TYPE_INAPP, payload);

					PendingIntent pendingIntent = buyIntentBundle
							.getParcelable(KEY_BUY_INTENT);

					// A missing BUY_INTENT is always reported as ALREADY_BOUGHT, with the product
					// id as the error target.
					if (pendingIntent == null) {

						if (callback != null) {
							BillingError err = new BillingError();
							err.setErrorCode(BillingErrorCode.ALREADY_BOUGHT);
							err.setType(BillingType.BUY);
							callback.onCatchedError(err, productId);
						}

					} else {
						// Start purchase flow (this brings up the Google
						// Play UI).
						// Result will be delivered through onActivityResult().
						activity.startIntentSenderForResult(pendingIntent
								.getIntentSender(), REQUEST_CODE_BUY,
								new Intent(), Integer.valueOf(0).intValue(),
								Integer.valueOf(0).intValue(), Integer.valueOf(0)
										.intValue());
					}

				} catch (RemoteException e) {
					// Remote and intent-sending failures become UNKNOWN with a null target;
					// without a callback only the stack trace is printed.
					if (callback != null) {
						BillingError err = new BillingError();
						err.setErrorCode(BillingErrorCode.UNKNOWN);
						err.setType(BillingType.BUY);
						callback.onCatchedError(err, null);
					} else {
						e.printStackTrace();
					}

				} catch (IntentSender.SendIntentException e) {
					if (callback != null) {
						BillingError err = new BillingError();
						err.setErrorCode(BillingErrorCode.UNKNOWN);
						err.setType(BillingType.BUY);
						callback.onCatchedError(err, null);
					} else {
						e.printStackTrace();
					}
				}
			}
		});

		thr.start();
	}

	/**
	 * 消費型アイテムを購入済みにする
	 * 
	 * @param order
	 */
	public void consumeItem(Order order, ItemConsumeCallback callback) {
		// Rejects a null Order, then consumes by its purchase token.
		if (order == null) {
			throw new IllegalArgumentException("order can not be null.");
		}

		consumeItem(order.getPurchaseToken(), callback);
	}

	public void consumeItem(final String token,
			final ItemConsumeCallback callback) {
		if (token == null) {
			throw new IllegalArgumentException(
					"purchase token can not be null.");
		}

		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {

				int response;
				try {
					response = billingService.consumePurchase(
							BILLING_API_VERSION, activity.getPackageName(),
							token);

					if (callback != null) {
						// Success is reported only when consumePurchase returns the OK code.
						callback.onConsumedItem(response == RESPONCE_CODE_OK);
					}

				} catch (RemoteException e) {
					if (callback != null) {
						callback.onConsumedItem(false);
					}
				}
			}
		});

		thr.start();
	}

	/**
	 * アイテムの購入処理の結果を受け取る
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public Order handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results with other request codes return null, so this can be called for every activity
		// result.
		if (requestCode == REQUEST_CODE_BUY) {

			// Purchase data is read for any result code, but an Order is built only on RESULT_OK;
			// a cancelled purchase returns null.
			String purcahseData = data.getStringExtra(KEY_INAPP_PURCHASE_DATA);

			if (resultCode == Activity.RESULT_OK) {
				return new Order(purcahseData);
			}
		}

		return null;
	}

	/**
	 * Receives true once the service interface is obtained, false when the binder gave none.
	 */
	public interface ServiceConncetionCallback {
		public void onServiceConnected(boolean success);
	}

	public interface ItemDetailReceiveCallback {
		public void onReceivedItemDetails(ArrayList<Item> items);
	}

	public interface OrderReceiveCallback {
		public void onReceivedOrders(ArrayList<Order> orders);
	}

	public interface ItemConsumeCallback {
		public void onConsumedItem(boolean success);
	}

	public static enum BillingType {
		BUY,
	}

	public static enum BillingErrorCode {
		ALREADY_BOUGHT, UNKNOWN,
	}

	/**
	 * Created only within this package, because the constructor is package-private.
	 */
	public static class BillingError {
		private BillingErrorCode errorCode;
		private BillingType type;

		BillingError() {
		}

		public BillingErrorCode getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(BillingErrorCode errorCode) {
			this.errorCode = errorCode;
		}

		public BillingType getType() {
			return type;
		}

		public void setType(BillingType type) {
			this.type = type;
		}
	}

	public interface ErrorCallback {
		/**
		 * errTarget is the product id for ALREADY_BOUGHT and null for UNKNOWN errors.
		 */
		public void onCatchedError(BillingError error, Object errTarget);
	}

}
