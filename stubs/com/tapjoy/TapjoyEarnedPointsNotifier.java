// Stand-in for the Tapjoy SDK's earned-points listener (points earned from the offer wall).
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
