// Stand-in for the Tapjoy SDK's spend listener: gets the new total after spendTapPoints, or the
// failure.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
