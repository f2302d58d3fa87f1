/*
 * Screen for buying point packs with billing and crediting them through Tapjoy. On resume Tapjoy
 * is initialised, and only a successful init binds the billing connection. Once bound, it awards
 * any leftover purchases and enables the six buy buttons. A buy click stores a fresh random
 * payload and starts the purchase. onActivityResult accepts the returned order only if its payload
 * matches, and awardTapjoy maps the product to points and credits them. The purchase is consumed
 * and the balance refreshed only after Tapjoy reports success.
 */
package com.welvaza.desktop.neko;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvaza.util.StringUtils;
import com.welvaza.util.billing.BillingServiceConnection;
import com.welvaza.util.billing.Order;

import java.util.ArrayList;

public class NekoChargeActivity extends Activity implements View.OnClickListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "NEKO";

	/**
	 * Product ids of the point packs; awardTapjoy maps each to the point count in its name.
	 */
	private static final String ID_ITEM_100 = "point_100";
	private static final String ID_ITEM_200 = "point_200";
	private static final String ID_ITEM_300 = "point_300";
	private static final String ID_ITEM_400 = "point_400";
	private static final String ID_ITEM_500 = "point_500";
	private static final String ID_ITEM_1000 = "point_1000";

	private BillingServiceConnection billingConn;

	/**
	 * Payload of the latest purchase only; a new buy click overwrites it, so an older pending
	 * result would then fail the check.
	 */
	private String requestPayload;

	/**
	 * Filled by initUI in pack order from 100 to 1000; setEnableBtn walks all six.
	 */
	private ImageButton[] btn = new ImageButton[6];

	private TapjoyManager tapjoy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.neko_charge_shop);

		initUI();

		// Buy buttons stay disabled until the billing connection reports success.
		setEnableBtn(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume; the manager is created once but init is repeated, and
		// connectBillingConn's null check prevents a second bind.
		initTapjoy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// billingConn stays null if Tapjoy init never succeeded, hence the check.
		if (billingConn != null) {
			billingConn.unbind();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null order means there is nothing to award.
		Order order = billingConn.handleActivityResult(requestCode, resultCode, data);
		if (order != null) {
			// On a mismatch the order is neither credited nor consumed.
			if (!order.getDeveloperPayload().equals(requestPayload)) {
				Log.e(TAG, "Error: illegal requestPayload=[" + requestPayload + "]");
				return;
			}

			awardTapjoy(order);
		}
	}

	private void connectBillingConn() {
		if (billingConn == null) {

			billingConn = new BillingServiceConnection(this);
			billingConn.bind(new BillingServiceConnection.ServiceConncetionCallback() {

				public void onServiceConnected(boolean isConnected) {
					// On failure the buttons simply stay disabled.
					if (isConnected == false) {
						Log.e(TAG, "connect to service is failed");
					} else {
						// award any purchases that have not been consumed yet
						checkPurchasedItems();

						setEnableBtn(true);
					}
				}
			});
		}
	}

	private void initUI() {
		btn[0] = (ImageButton) findViewById(R.id.neko_buy_point_100);
		btn[1] = (ImageButton) findViewById(R.id.neko_buy_point_200);
		btn[2] = (ImageButton) findViewById(R.id.neko_buy_point_300);
		btn[3] = (ImageButton) findViewById(R.id.neko_buy_point_400);
		btn[4] = (ImageButton) findViewById(R.id.neko_buy_point_500);
		btn[5] = (ImageButton) findViewById(R.id.neko_buy_point_1000);

		btn[0].setOnClickListener(this);
		btn[1].setOnClickListener(this);
		btn[2].setOnClickListener(this);
		btn[3].setOnClickListener(this);
		btn[4].setOnClickListener(this);
		btn[5].setOnClickListener(this);

		ImageButton shpBtn = (ImageButton) findViewById(R.id.neko_get_point_icon);
		shpBtn.setOnClickListener(this);
		ImageButton getBtn = (ImageButton) findViewById(R.id.neko_get_point);
		getBtn.setOnClickListener(this);

	}

	private void setEnableBtn(boolean flag) {
		for (int i = 0; i < btn.length; i++) {
			btn[i].setClickable(flag);
			btn[i].setEnabled(flag);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both views open the Tapjoy offer screen; setEnableBtn does not touch them.
		case R.id.neko_get_point_icon:
		case R.id.neko_get_point:
			tapjoy.show();
			break;

		case R.id.neko_buy_point_100:
			buyItem(ID_ITEM_100);
			break;
		case R.id.neko_buy_point_200:
			buyItem(ID_ITEM_200);
			break;
		case R.id.neko_buy_point_300:
			buyItem(ID_ITEM_300);
			break;
		case R.id.neko_buy_point_400:
			buyItem(ID_ITEM_400);
			break;
		case R.id.neko_buy_point_500:
			buyItem(ID_ITEM_500);
			break;
		case R.id.neko_buy_point_1000:
			buyItem(ID_ITEM_1000);
			break;
		}
	}

	private void initTapjoy() {
		if (tapjoy == null) {
			tapjoy = new TapjoyManager(this);
		}
		tapjoy.init(new TapjoyManager.TapjoyListener() {

			public void onTapjoyInit(int result, String msg) {

				// A result of 1 means success; the balance is shown as the amount, a space, then
				// the currency name.
				if (result == 1) {
					String txt = NekoChargeActivity.this.getResources().getString(R.string.currency);
					setCurrency(tapjoy.getCurrency() + " " + txt);

					// start billing manager
					connectBillingConn();

				} else {
					// Billing is not connected here, so purchases remain unavailable.
					setCurrency("Error[" + msg + "]");
				}

			}
		});
	}

	private void updateTapjoy() {
		String txt = this.getResources().getString(R.string.currency);
		setCurrency(tapjoy.getCurrency() + " " + txt);
	}

	private void setCurrency(final String message) {
		// set currency view (thread safe)
		final TextView tv = (TextView) findViewById(R.id.neko_currency);
		tv.post(new Runnable() {

			public void run() {
				tv.setText(message);
			}
		});

	}

	private void buyItem(String itemId) {
		// Each purchase gets a new token, which onActivityResult compares against.
		requestPayload = StringUtils.createToken();
		billingConn.buyItem(itemId, requestPayload, new BillingServiceConnection.ErrorCallback() {

			public void onCatchedError(BillingServiceConnection.BillingError error, Object param) {
				Log.e(TAG, error.toString());
				// An already-bought error is only logged; the leftover order is picked up by
				// checkPurchasedItems on the next connection.
				if (error.getErrorCode() == BillingServiceConnection.BillingErrorCode.ALREADY_BOUGHT) {
					Log.e(TAG, "ERROR");
				}

			}

		});
	}

	private void awardTapjoy(final Order order) {
		// Example: productId "point_300" sets award to 300.
		int award = 0;

		// transaction items
		String productId = order.getProductId();
		if (productId.equals(ID_ITEM_100)) {
			award = 100;
		} else if (productId.equals(ID_ITEM_200)) {
			award = 200;
		} else if (productId.equals(ID_ITEM_300)) {
			award = 300;
		} else if (productId.equals(ID_ITEM_400)) {
			award = 400;
		} else if (productId.equals(ID_ITEM_500)) {
			award = 500;
		} else if (productId.equals(ID_ITEM_1000)) {
			award = 1000;
		} else {
			Log.e(TAG, "ERROR: awardTapjoy[productId=" + order.getProductId() + "]");
			return;
		}

		tapjoy.award(award, new TapjoyManager.TapjoyAwardListener() {

			public void onAward(int result, String msg) {

				// Consuming only after a successful credit keeps a failed award from losing the
				// purchase.
				if (result == 1) {

					consumeItem(order);

					updateTapjoy();
				} else {
					Log.e(TAG, "tapjoy.award: result=" + result + " msg=" + msg);
				}
			}
		});
	}

	private void consumeItem(Order order) {
		billingConn.consumeItem(order, new BillingServiceConnection.ItemConsumeCallback() {

			public void onConsumedItem(boolean isConsumed) {
				if (isConsumed == false) {
					Log.e(TAG, "consumeItem is error.");
				}
			}
		});
	}

	private void checkPurchasedItems() {
		// Every returned order goes through the same award path, without the payload check used
		// for fresh purchases.
		billingConn.requestPurchasedItems(new BillingServiceConnection.OrderReceiveCallback() {

			public void onReceivedOrders(ArrayList<Order> orders) {
				for (Order order : orders) {
					awardTapjoy(order);
				}
			}
		});
	}
}
