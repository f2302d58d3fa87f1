/*
 * Robolectric tests for the cat screens: first-run registration, the cat list, a cat's profile and
 * the tweet screen. Each test writes cats through a real NekoManager and drives an activity
 * through setup. It then checks views, toasts, started intents and broadcasts, and reads the
 * stored cat back through the manager. The list and profile screens both enforce the same limit of
 * five cats shown at once.
 */
package com.welvaza.desktop.neko;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.android.ui.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatScreensTest {
    /**
     * Broadcast action that each tested settings change sends.
     */
    private static final String SETTING = "com.welvaza.desktop.neko.SETTING";
    private Application app;
    private NekoManager mgr;
    /**
     * The deprecated Date constructor takes years since 1900 and a zero-based month, so 115 and 0
     * mean January 2015. The time is local noon, and the screens show it as 2015/1/2.
     */
    private static final long JAN_2_2015 = new Date(115, 0, 2, 12, 0).getTime();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mgr = new NekoManager(app);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Neko stored(int id) {
        // A cat built with no context, used only as the target that getNekoInfo fills in.
        Neko n = new Neko((Context) null);
        assertTrue(mgr.getNekoInfo(n, id));
        return n;
    }

    /** Cats with ids 1..shown.length; shown[i] sets cat i+1's show flag. */
    private void cats(boolean... shown) {
        for (int i = 0; i < shown.length; i++) {
            // Types alternate, so cat 1 gets NEKO_TYPE[0] and cat 2 gets NEKO_TYPE[1].
            mgr.insertNeko("Cat" + (i + 1), NekoManager.NEKO_TYPE[i % 2], JAN_2_2015, shown[i]);
        }
    }

    private DesktopNekoActivity profile(int id) {
        Intent i = new Intent(app, DesktopNekoActivity.class).putExtra(DesktopNekoActivity.NEKO_ID, id);
        // setup runs create, start and resume, so the views are filled before the test reads them.
        return Robolectric.buildActivity(DesktopNekoActivity.class, i).setup().get();
    }

    @Test
    public void firstRunCyclesTwoTypesAndRegistersNamedCat() {
        NekoFirstActivity a = Robolectric.buildActivity(NekoFirstActivity.class).setup().get();
        assertEquals("Black cat", text(a, R.id.pedigree));
        a.findViewById(R.id.next_button).performClick();
        assertEquals("White cat", text(a, R.id.pedigree));
        assertEquals("Female", text(a, R.id.gender));
        a.findViewById(R.id.next_button).performClick();
        assertEquals("Black cat", text(a, R.id.pedigree));
        // Three clicks from Black cat land on White cat, NEKO_TYPE[1], the type registered below.
        a.findViewById(R.id.next_button).performClick();

        a.findViewById(R.id.yes_button).performClick(); // no name yet
        assertEquals(app.getString(R.string.shop_no_name), ShadowToast.getTextOfLatestToast());
        assertFalse(mgr.hasNeko());
        // With no name nothing is stored, and the screen stays open for another try.
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.name)).setText("Tama");
        a.findViewById(R.id.yes_button).performClick();
        Neko cat = stored(-1);
        // The stored cat keeps the typed name and the type on screen when it was confirmed, and it
        // starts visible.
        assertEquals("Tama", cat.getName());
        assertEquals(NekoManager.NEKO_TYPE[1], cat.getType());
        assertTrue(cat.isVisible());
        assertEquals(DesktopNekoService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectListsCatsAndOpensProfileByProviderId() {
        cats(true, false);
        NekoSelectActivity a = Robolectric.buildActivity(NekoSelectActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        // Row 1 is Cat2, inserted hidden, so its switch is off while row 0's is on.
        View row = list.getChildAt(1);
        assertEquals("Cat2", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("2015/1/2", ((TextView) row.findViewById(R.id.birthday)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        assertFalse(((SwitchView) row.findViewById(R.id.visible)).isChecked());
        assertTrue(((SwitchView) list.getChildAt(0).findViewById(R.id.visible)).isChecked());

        // The click passes position 1 and id 1, yet the started profile gets NEKO_ID 2, the cat's
        // stored id.
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DesktopNekoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra(DesktopNekoActivity.NEKO_ID, -1));
    }

    @Test
    public void selectSwitchKeepsAtMostFiveShown() {
        // Cat 1 is hidden and cats 2 to 6 are shown, already at the limit of five.
        cats(false, true, true, true, true, true);
        NekoSelectActivity a = Robolectric.buildActivity(NekoSelectActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        SwitchView hidden = list.getChildAt(0).findViewById(R.id.visible);
        SwitchView shown = list.getChildAt(1).findViewById(R.id.visible);

        ScreenFrames.tap(hidden); // a sixth: refused
        assertEquals(app.getString(R.string.cat_show_error), ShadowToast.getTextOfLatestToast());
        assertFalse(hidden.isChecked());
        assertFalse(stored(1).isVisible());
        assertEquals(5, mgr.countVisibleNeko());

        ScreenFrames.tap(shown); // hiding is always allowed
        assertFalse(stored(2).isVisible());
        assertEquals(SETTING, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // With cat 2 hidden only four are shown, so showing cat 1 is now accepted and stored.
        ScreenFrames.tap(hidden); // now four shown: allowed
        assertTrue(hidden.isChecked());
        assertTrue(stored(1).isVisible());
    }

    @Test
    public void profileShowsCatAndStoresSettingsForItsIdOnly() {
        cats(true);
        mgr.insertNeko("Mike", NekoManager.NEKO_TYPE[1], JAN_2_2015, false);
        DesktopNekoActivity a = profile(2);
        assertEquals("Mike", text(a, R.id.name));
        assertEquals("White cat", text(a, R.id.pedigree));
        assertEquals("Female", text(a, R.id.gender));
        assertEquals("2015/1/2", text(a, R.id.birthday));
        assertFalse(((SwitchView) a.findViewById(R.id.neko_visible_switch)).isChecked());
        // Clears earlier broadcasts so only the three clicks below are counted.
        shadowOf(app).clearBroadcastIntents();

        a.findViewById(R.id.clock_hide).performClick();
        a.findViewById(R.id.click_show).performClick();
        a.findViewById(R.id.touch_hide).performClick();
        // Each click stores one setting for cat 2 only: clock hidden, double click on, touch off.
        assertFalse(mgr.isShowClock(2));
        assertTrue(mgr.isDoubleClick(2));
        assertFalse(mgr.isTouchable(2));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        for (Intent i : sent) assertEquals(SETTING, i.getAction());
        // Cat 1 shows the defaults: clock shown, touchable, single click.
        assertTrue(mgr.isShowClock(1)); // the other cat keeps its settings
        assertTrue(mgr.isTouchable(1));
        assertFalse(mgr.isDoubleClick(1));
    }

    @Test
    public void profileSwitchKeepsAtMostFiveShown() {
        // Five are shown already, so showing the sixth from its profile is refused the same way.
        cats(true, true, true, true, true, false);
        SwitchView sixth = profile(6).findViewById(R.id.neko_visible_switch);
        ScreenFrames.tap(sixth);
        assertEquals(app.getString(R.string.cat_show_error), ShadowToast.getTextOfLatestToast());
        assertFalse(sixth.isChecked());
        // The refusal also leaves the stored flag off, not just the switch.
        assertFalse(mgr.isShownNeko(6));

        SwitchView first = profile(1).findViewById(R.id.neko_visible_switch);
        assertTrue(first.isChecked());
        ScreenFrames.tap(first);
        assertFalse(mgr.isShownNeko(1));
        // Hiding cat 1 drops the count from five to four, leaving room to show it again.
        assertEquals(4, mgr.countVisibleNeko());
        ScreenFrames.tap(first); // back to five
        assertTrue(mgr.isShownNeko(1));
    }

    @Test
    public void tweetOpensWebIntentWithAppNameAndFinishes() {
        NekoTwitterActivity a = Robolectric.buildActivity(NekoTwitterActivity.class).setup().get();
        Intent tweet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The app name with its space escaped as %20.
        assertEquals("https://twitter.com/intent/tweet?text=Desktop%20Neko", tweet.getDataString());
        assertTrue(a.isFinishing());
    }
}
