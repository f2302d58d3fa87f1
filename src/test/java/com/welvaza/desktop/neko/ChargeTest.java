/*
 * Robolectric tests for NekoChargeActivity's point purchases. Store extends the billing binder to
 * remember the developer payload of each buy request and to count purchases still held, and
 * serve() registers it as the service reached by the billing BIND intent before the activity is
 * built. Each test builds the activity, drives it by clicks and by result(), which feeds a JSON
 * order from order() to onActivityResult, then waits or idles the main looper and reads the
 * balance text. Every test starts after TapjoyConnect.reset().
 */
package com.welvaza.desktop.neko;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandInService;
import com.tapjoy.TapjoyConnect;
import com.welvaza.util.billing.BillingServiceConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    /**
     * The six buy buttons, checked together because they are enabled or disabled as a group.
     */
    private static final int[] BUY = {R.id.neko_buy_point_100, R.id.neko_buy_point_200, R.id.neko_buy_point_300,
            R.id.neko_buy_point_400, R.id.neko_buy_point_500, R.id.neko_buy_point_1000};

    /** The store's binder; remembers the payload of the last buy request it was asked for. */
    static class Store extends InAppBillingStandInService.BillingBinder {
        /**
         * Volatile so a write from whichever thread calls getBuyIntent is seen by the polling in
         * ScreenFrames.waitFor.
         */
        volatile String payload;

        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String developerPayload) {
            // Records the payload before delegating, so a test can build an order carrying the
            // payload the activity itself generated.
            payload = developerPayload;
            return super.getBuyIntent(v, pkg, sku, type, developerPayload);
        }

        /**
         * Asks getPurchases for API version 3 and type inapp with no continuation token; zero
         * means every owned order was consumed.
         */
        int held() {
            return getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
        }
    }

    private final Store store = new Store();

    @Before
    public void setUp() {
        TapjoyConnect.reset();
    }

    /**
     * Plain concatenation with no escaping, so arguments must hold no quotes or backslashes;
     * order("point_200", "old", "t1") gives
     * {"productId":"point_200","developerPayload":"old","purchaseToken":"t1"}.
     */
    private static String order(String sku, String payload, String token) {
        return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    /** The Play store app serving its billing service. */
    private void serve() {
        ComponentName cn = new ComponentName("com.android.vending", InAppBillingStandInService.class.getName());
        // Must run before the activity is built, since binding happens during setup; store is
        // returned as the binder for that intent and package.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(cn.getPackageName()), cn, store);
    }

    private NekoChargeActivity charge(boolean storeInstalled) {
        // With no store installed nothing is registered for the bind intent, so binding finds no
        // service.
        if (storeInstalled) serve();
        NekoChargeActivity a = Robolectric.buildActivity(NekoChargeActivity.class).setup().get();
        // Runs work posted during setup, such as connection callbacks, for 100 ms of looper time.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        return a;
    }

    private static String balance(Activity a) {
        return ((TextView) a.findViewById(R.id.neko_currency)).getText().toString();
    }

    private static void result(NekoChargeActivity a, String purchase) throws Exception {
        // Delivers a purchase the way the billing flow would, with the buy request code and
        // RESULT_OK.
        a.onActivityResult(BillingServiceConnection.REQUEST_CODE_BUY, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));
        Thread.sleep(200); // a consume would run on its own thread
        // After the wait, idling lets main-thread work posted by that thread run.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
    }

    @Test
    public void heldOrdersAwardedAndConsumedOnConnectThenPacksBought() throws Exception {
        // Held before launch with payload "old", which no buy request in this run produced; the
        // test expects it awarded (200 points) and consumed anyway.
        store.addPurchase("point_200", order("point_200", "old", "t1"), "");
        NekoChargeActivity a = charge(true);
        ScreenFrames.waitFor(() -> store.held() == 0 && balance(a).equals("200 points"));
        // The buttons become enabled only once billing has connected.
        for (int id : BUY) assertTrue(a.findViewById(id).isEnabled());

        a.findViewById(R.id.neko_buy_point_500).performClick(); // the store answers unpaid
        // The store has now seen getBuyIntent but returns nothing to launch, so no activity starts
        // and the balance stays put.
        ScreenFrames.waitFor(() -> store.payload != null);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("200 points", balance(a));

        // This order carries the payload the activity sent, so it matches: 200 + 500 gives 700
        // points once it is consumed.
        store.addPurchase("point_500", order("point_500", store.payload, "t2"), "");
        result(a, order("point_500", store.payload, "t2"));
        ScreenFrames.waitFor(() -> store.held() == 0 && balance(a).equals("700 points"));

        a.findViewById(R.id.neko_get_point).performClick(); // offers: no wall in the stand-in
        a.findViewById(R.id.neko_get_point_icon).performClick();
    }

    @Test
    public void ordersWithForeignPayloadOrUnknownPackAreNotAwarded() throws Exception {
        // point_999 is no pack the activity sells, and its payload "x" matches no request.
        store.addPurchase("point_999", order("point_999", "x", "t1"), "");
        NekoChargeActivity a = charge(true);
        // After the buttons enable, the sleep and idle give any consume thread time to finish
        // before the held count is read.
        ScreenFrames.waitFor(() -> a.findViewById(R.id.neko_buy_point_100).isEnabled());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals(1, store.held()); // unknown pack: kept, not awarded
        assertEquals("0 points", balance(a));

        result(a, order("point_100", "forged", "t2")); // before any buy
        a.findViewById(R.id.neko_buy_point_100).performClick();
        ScreenFrames.waitFor(() -> store.payload != null);
        // Payload "forged" differs from store.payload; held stays at 2 (point_999 and t3), so the
        // order was neither awarded nor consumed, while the t2 order was never added to the store
        // and is not counted.
        store.addPurchase("point_100", order("point_100", "forged", "t3"), "");
        result(a, order("point_100", "forged", "t3"));
        assertEquals(2, store.held());
        assertEquals("0 points", balance(a));
    }

    @Test
    public void aFailedPointsConnectIsTriedAgainOnResume() {
        // The next connect fails, so the balance view shows the error text instead of points.
        TapjoyConnect.failNextConnect();
        ActivityController<NekoChargeActivity> c = Robolectric.buildActivity(NekoChargeActivity.class).setup();
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals("Error[Failed to connect to tapjoy.]", balance(c.get()));
        // Pausing and resuming connects again, which now succeeds and shows the balance.
        c.pause().resume();
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals("0 points", balance(c.get()));
    }

    @Test
    public void buyButtonsStayDisabledWithoutBillingService() {
        // The points balance still loads even though billing never connects.
        NekoChargeActivity a = charge(false);
        assertEquals("0 points", balance(a));
        for (int id : BUY) assertFalse(a.findViewById(id).isEnabled());
    }
}
