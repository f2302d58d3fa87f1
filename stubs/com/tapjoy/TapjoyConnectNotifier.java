// Stand-in for the Tapjoy SDK's connect listener: told whether requestTapjoyConnect connected.
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
