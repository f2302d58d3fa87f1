// Stand-in for the Tapjoy SDK's award listener: gets the new total after awardTapPoints.
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
