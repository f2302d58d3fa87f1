// Stand-in for the Tapjoy SDK's balance listener: gets the point total from getTapPoints.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
