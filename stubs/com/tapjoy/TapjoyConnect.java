// Stand-in for the Tapjoy SDK's TapjoyConnect: a points balance kept in memory, starting at 0.
// Only awardTapPoints raises it; there is no server and no offer wall. Every listener is called
// back at once, on the caller's thread.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";

	private static final String CURRENCY_NAME = "Points";

	private static TapjoyConnect instance;
	private static boolean failNextConnect;

	private int pointTotal;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	private TapjoyConnect() {
	}

	/**
	 * Connects at once, unless failNextConnect was called. The balance is kept if already
	 * connected.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> connectFlags, TapjoyConnectNotifier notifier) {
		// Context, app id, secret key and connect flags are all ignored; nothing is validated or
		// sent anywhere.
		boolean failed;
		synchronized (TapjoyConnect.class) {
			failed = failNextConnect;
			failNextConnect = false;
			if (instance == null && !failed) {
				instance = new TapjoyConnect();
			}
		}
		if (notifier != null) {
			if (failed) {
				notifier.connectFail();
			} else {
				notifier.connectSuccess();
			}
		}
	}

	/**
	 * For tests: the next connect fails, as it does with no network.
	 */
	public static synchronized void failNextConnect() {
		failNextConnect = true;
	}

	/**
	 * null until requestTapjoyConnect has been called.
	 */
	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/**
	 * For tests: forgets the connection, so the next connect starts again from 0 points.
	 */
	public static synchronized void reset() {
		instance = null;
		failNextConnect = false;
	}

	/**
	 * Never reports getUpdatePointsFailed; reading the in-memory total cannot fail, unlike a
	 * server query.
	 */
	public void getTapPoints(TapjoyNotifier notifier) {
		int total;
		synchronized (this) {
			total = pointTotal;
		}
		notifier.getUpdatePoints(CURRENCY_NAME, total);
	}

	/**
	 * Points are added locally with no server check; the only failure is a negative amount.
	 */
	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
		if (amount < 0) {
			notifier.getAwardPointsResponseFailed("Invalid amount: " + amount);
			return;
		}
		int total;
		synchronized (this) {
			pointTotal += amount;
			total = pointTotal;
		}
		notifier.getAwardPointsResponse(CURRENCY_NAME, total);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount < 0) {
			notifier.getSpendPointsResponseFailed("Invalid amount: " + amount);
			return;
		}
		boolean spent = false;
		int total;
		synchronized (this) {
			if (amount <= pointTotal) {
				pointTotal -= amount;
				spent = true;
			}
			total = pointTotal;
		}
		if (spent) {
			notifier.getSpendPointsResponse(CURRENCY_NAME, total);
		} else {
			notifier.getSpendPointsResponseFailed("Balance too low: " + total);
		}
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		// Kept only: nothing is earned outside awardTapPoints, so it is never called.
		earnedPointsNotifier = notifier;
	}

	public void showOffers() {
		// No offer wall here.
		Log.i(TAG, "showOffers: no offer wall in this stand-in");
	}
}
