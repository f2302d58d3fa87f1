/*
 * Drives NekoShopActivity through its cat grid and purchase dialog, using a points balance set up
 * through TapjoyConnect. One test checks the shown balance, a price's digit images and a purchase
 * that spends its price and stores the named cat. The other checks the refusals: too few points,
 * an empty name, and a balance that drops while the dialog is open. A separate NekoManager reads
 * the same database the activity writes, to confirm what was stored.
 */
package com.welvaza.desktop.neko;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private NekoManager mgr;

    @Before
    public void setUp() {
        // Clears the TapjoyConnect balance so points awarded in one test do not carry into the
        // next.
        TapjoyConnect.reset();
        mgr = new NekoManager(RuntimeEnvironment.getApplication());
    }

    private NekoShopActivity shop() {
        NekoShopActivity a = Robolectric.buildActivity(NekoShopActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        return a;
    }

    /**
     * The position also serves as the item id. The latest dialog is the one this click opened.
     */
    private static Dialog open(NekoShopActivity a, int position) {
        GridView grid = a.findViewById(R.id.neko_gallery);
        grid.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The balance text is filled by posted work, so the looper runs 100 ms before it is read.
     */
    private static String balance(NekoShopActivity a) {
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        return ((TextView) a.findViewById(R.id.neko_currency)).getText().toString();
    }

    @Test
    public void buyingACatSpendsPointsAndStoresIt() {
        // Tama takes id 1, so the cat bought below is expected at id 2 and starts hidden.
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[1], 0L, true);
        ScreenFrames.award(250);
        NekoShopActivity a = shop();
        assertEquals("250 points", balance(a));
        GridView grid = a.findViewById(R.id.neko_gallery);
        assertEquals(24, grid.getAdapter().getCount());
        // Item 14 costs 1200, shown as one ImageView per digit: 1, 2, 0, 0 in order.
        ViewGroup price = grid.getAdapter().getView(14, null, grid).findViewById(R.id.price); // 1200 points
        int[] digits = {R.drawable.neko_num01, R.drawable.neko_num02, R.drawable.neko_num00, R.drawable.neko_num00};
        assertEquals(digits.length, price.getChildCount());
        for (int i = 0; i < digits.length; i++) {
            assertEquals(digits[i], shadowOf(((ImageView) price.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }

        Dialog d = open(a, 0); // Black cat, 100 points
        assertEquals("Black cat", ((TextView) d.findViewById(R.id.pedigree)).getText().toString());
        ((EditText) d.findViewById(R.id.name)).setText("Kuro");
        d.findViewById(R.id.yes_button).performClick();
        assertFalse(d.isShowing());
        // 250 minus the 100-point price leaves 150.
        assertEquals("150 points", balance(a));
        // This Neko only holds the fields getNekoInfo reads, so it needs no context.
        Neko cat = new Neko((Context) null);
        assertTrue(mgr.getNekoInfo(cat, 2));
        assertEquals("Kuro", cat.getName());
        assertEquals(NekoManager.NEKO_TYPE[0], cat.getType());
        assertFalse(cat.isVisible()); // only a first cat starts shown
    }

    @Test
    public void priceCheckEmptyNameAndRefusedPurchase() {
        ScreenFrames.award(100);
        NekoShopActivity a = shop();

        // 120 is more than the 100 awarded, so the name field and yes button are disabled and the
        // hint explains why.
        Dialog d = open(a, 1); // White cat, 120 points
        assertFalse(d.findViewById(R.id.yes_button).isEnabled());
        EditText name = d.findViewById(R.id.name);
        assertFalse(name.isEnabled());
        assertEquals("Not enough points", name.getHint().toString());
        d.dismiss();

        // A price equal to the balance counts as affordable.
        d = open(a, 0); // 100 points: affordable
        assertTrue(d.findViewById(R.id.yes_button).isEnabled());
        // With an empty name, the click only shows a toast and leaves the dialog open.
        d.findViewById(R.id.yes_button).performClick();
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // the balance drops while the dialog is open: the store refuses the spend
        TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(50, new TapjoySpendPointsNotifier() {
            public void getSpendPointsResponse(String c, int t) {}
            public void getSpendPointsResponseFailed(String e) {}
        });
        ((EditText) d.findViewById(R.id.name)).setText("Kuro");
        // After spending 50, the balance is 50, below the 100-point price. The refusal therefore
        // depends on the balance being checked again at confirm time, not on the balance seen when
        // the dialog opened.
        d.findViewById(R.id.yes_button).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("You do not have enough points to buy this cat.", shadowOf(alert).getMessage().toString());
        assertFalse(mgr.hasNeko());
    }
}
