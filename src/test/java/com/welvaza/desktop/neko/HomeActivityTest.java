/*
 * Robolectric tests for NekoHomeActivity, each set up by storing state before building the
 * activity: points awarded through ScreenFrames, a cat through NekoManager, launcher apps through
 * the package manager shadow. home() pauses the Choreographer, builds the activity and idles the
 * main looper so startup work runs. Tests then click views and check the activities and services
 * started, the broadcasts sent and the shortcuts saved. With no stored cat the first launch opens
 * NekoFirstActivity.
 */
package com.welvaza.desktop.neko;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.welvaza.android.ui.SwitchView;
import com.welvaza.desktop.shortcut.Shortcut;
import com.welvaza.desktop.shortcut.ShortcutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TapjoyConnect.reset();
    }

    private NekoHomeActivity home() {
        // With the Choreographer paused, frame callbacks run only when the looper clock moves past
        // them, which the delete-confirm step relies on.
        ShadowChoreographer.setPaused(true);
        NekoHomeActivity a = Robolectric.buildActivity(NekoHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        return a;
    }

    private void installLauncherApp(String pkg) {
        // A launcher entry for pkg with activity pkg + ".Main" and the package as its label, so
        // queries for MAIN and LAUNCHER activities find it.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    @Test
    public void launchOpensFirstRunBalanceBannerAndScreens() {
        // Points awarded before launch show up as the starting balance.
        ScreenFrames.award(300);
        NekoHomeActivity a = home();
        assertEquals(NekoFirstActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("300 points", ((TextView) a.findViewById(R.id.neko_currency)).getText().toString());
        ViewGroup root = a.findViewById(R.id.root);
        // The ad banner is added as the root's last child.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);

        // Parallel arrays: clicking btns[i] must start targets[i].
        int[] btns = {R.id.neko_home_btn01, R.id.neko_home_btn02, R.id.neko_home_btn03, R.id.neko_get_point_icon};
        Class<?>[] targets = {NekoSelectActivity.class, NekoShopActivity.class, NekoTwitterActivity.class,
                NekoChargeActivity.class};
        for (int i = 0; i < btns.length; i++) {
            a.findViewById(btns[i]).performClick();
            assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        // a stored cat: no first-run screen
        new NekoManager(app).insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0L, true);
        // A second launch on the same application, now with a cat stored.
        assertNull(shadowOf(home()).getNextStartedActivity());
    }

    @Test
    public void switchesStartStopServiceAndNotificationOnlyWhileCatOn() {
        new NekoManager(app).insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0L, true);
        NekoHomeActivity a = home();
        SwitchView cat = a.findViewById(R.id.neko_visible_switch);
        SwitchView note = a.findViewById(R.id.neko_notification_switch);
        ShadowApplication sa = shadowOf(app);
        // Both switches start off even with a cat stored.
        assertFalse(cat.isChecked());
        assertFalse(note.isChecked());

        ScreenFrames.tap(note); // cat off: snaps back, nothing sent
        assertFalse(note.isChecked());
        assertTrue(sa.getBroadcastIntents().isEmpty());

        ScreenFrames.tap(cat);
        assertTrue(cat.isChecked());
        // Turning the cat on starts DesktopNekoService.
        assertEquals(DesktopNekoService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
        ScreenFrames.tap(note);
        assertTrue(note.isChecked());
        // Broadcasts accumulate, so SHOW is the first and HIDE the second.
        assertEquals("com.welvaza.desktop.neko.notification.SHOW", sa.getBroadcastIntents().get(0).getAction());
        ScreenFrames.tap(note);
        assertEquals("com.welvaza.desktop.neko.notification.HIDE", sa.getBroadcastIntents().get(1).getAction());
        // The notification goes back on first, so turning the cat off must both stop the service
        // and clear this switch.
        ScreenFrames.tap(note);
        ScreenFrames.tap(cat); // cat off also turns the notification switch off
        assertEquals(DesktopNekoService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
        assertFalse(note.isChecked());
    }

    @Test
    public void shortcutPickedFromGridSavedThenDeletedOnConfirm() throws Exception {
        new NekoManager(app).insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0L, true);
        installLauncherApp("com.example.mail");
        NekoHomeActivity a = home();
        ViewGroup row = a.findViewById(R.id.shortcut_layout);
        // The row holds one view per saved shortcut plus one more, which is clicked to add a
        // shortcut.
        assertEquals(1, row.getChildCount());

        row.getChildAt(0).performClick();
        // Waits for the grid to appear in the dialog, since it is filled after the dialog opens.
        ScreenFrames.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gridview) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.gridview);
        int pos = -1;
        // Searched by package because the grid may list other launcher apps; pos stays -1 if the
        // app is missing.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("com.example.mail".equals(((Shortcut) grid.getItemAtPosition(i)).pkgName)) pos = i;
        }
        grid.performItemClick(null, pos, pos);
        assertFalse(d.isShowing());
        List<Shortcut> saved = new ShortcutManager(app).getShortcutList();
        assertEquals(1, saved.size());
        assertEquals("com.example.mail.Main", saved.get(0).activityName);
        // Saving a shortcut sends the SHORTCUT broadcast and adds a view to the row.
        assertEquals("com.welvaza.desktop.neko.SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(2, row.getChildCount());

        // Long-clicking the saved shortcut asks for confirmation; the positive button deletes it,
        // sends a second broadcast and shrinks the row back to one view.
        row.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, MILLISECONDS); // past the next frame, which lifts the traversal barrier
        assertFalse(confirm.isShowing());
        assertTrue(new ShortcutManager(app).getShortcutList().isEmpty());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, row.getChildCount());
    }

    @Test
    public void galleryLaunchesInstalledAppElseOpensMarket() {
        new NekoManager(app).insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0L, true);
        installLauncherApp("com.welvaza.ochineko");
        NekoHomeActivity a = home();
        Gallery g = a.findViewById(R.id.neko_app_gallery);
        // Item 0's app is not installed, so a VIEW intent for its market page starts once the
        // click animation is finished.
        g.performItemClick(g.getChildAt(0), 0, 0);
        ScreenFrames.finishAnimations(g.getChildAt(0));
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.welvaza.necoin", market.getDataString());

        // Item 1's app is installed, so its launcher activity starts instead.
        g.performItemClick(g.getChildAt(1), 1, 1);
        ScreenFrames.finishAnimations(g.getChildAt(1));
        Intent launch = shadowOf(a).getNextStartedActivity();
        assertEquals("com.welvaza.ochineko.Main", launch.getComponent().getClassName());
    }
}
