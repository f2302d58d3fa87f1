/*
 * Robolectric tests for DesktopNekoService and the cat view it adds as a window. Each test stores
 * cats with NekoManager, starts the service, and locates NekoView among the views the window
 * manager shadow holds. start() creates and starts the service, and shown() idles the main looper
 * so the service's posted start runs and the first cat can be read. Tests then drive the cats with
 * drawn frames, synthetic touches and broadcasts; several set index to 1 right before one frame,
 * after which the current state has ended. The windows list is global, so destroy is expected to
 * leave it empty.
 */
package com.welvaza.desktop.neko;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welvaza.desktop.shortcut.Shortcut;
import com.welvaza.desktop.shortcut.ShortcutManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DesktopNekoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh per test; it writes the cats and settings the service reads.
     */
    private NekoManager mgr;
    /**
     * Kept so tests can destroy the service and check that every window is removed.
     */
    private ServiceController<DesktopNekoService> controller;
    private DesktopNekoService service;
    /**
     * Set by shown(); frames() draws this view.
     */
    private NekoView view;

    @Before
    public void setUp() {
        mgr = new NekoManager(app);
    }

    private Neko start() {
        // Start flags 0 and start id 1.
        controller = Robolectric.buildService(DesktopNekoService.class).create().startCommand(0, 1);
        service = controller.get();
        return shown();
    }

    /** Runs the service's posted start and gives its first cat. */
    private Neko shown() {
        // 100 ms is enough for the posted start to add the NekoView window.
        idle(100);
        view = (NekoView) find(NekoView.class);
        return view.getNekoList().get(0);
    }

    /**
     * Returns the first window view of the class, or null; only window roots are searched, so the
     * menu and the grid are found as their own windows.
     */
    private View find(Class<?> cls) {
        for (View v : windows()) {
            if (cls.isInstance(v)) {
                return v;
            }
        }
        return null;
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow holds every view added through the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame draws on a new Canvas, then runs 10 ms of the main looper so work the
            // draw posted takes effect.
            view.draw(new Canvas());
            idle(10);
        }
    }

    private static void touch(View v, int action, long down, long at, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /**
     * Down and up at the same time and point (5, 5), so it counts as a tap, not a drag or swipe.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, 5, 5);
        touch(v, MotionEvent.ACTION_UP, t, t, 5, 5);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling delivers the broadcast to receivers registered on the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void visibleCatsAreLoadedAndWalkFrameByFrame() {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        // Stored with visibility off: the cat is in the view's list but gets no bitmap.
        mgr.insertNeko("Hidden", NekoManager.NEKO_TYPE[1], 0, false);
        Neko tama = start();
        Neko hidden = view.getNekoList().get(1);
        assertTrue(tama.hasBitmap());
        assertTrue(tama.hasTouchView());
        assertFalse(hidden.hasBitmap());
        assertTrue(Neko.STATE_WALK_LEFT <= tama.state && tama.state <= Neko.STATE_WALK_FRONT_RIGHT);

        float x = tama.getX(), y = tama.getY();
        frames(3);
        // Three frames are enough for a walking cat's position to change.
        assertTrue(x != tama.getX() || y != tama.getY());
        assertNotNull(tama.getImageData());
    }

    @Test
    public void clockShowsOnlyUnderASleepingCatWithTheClockOn() {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();
        assertFalse(tama.isVisibleClock());
        // The clock setting is on for a freshly stored cat, so sleeping alone makes the clock
        // visible.
        tama.sleep();
        assertTrue(tama.isVisibleClock());
        frames(1);

        mgr.setShowClock(tama.getId(), false);
        // The service rereads settings on this broadcast, so the clock hides although the cat
        // still sleeps.
        broadcast(DesktopNekoService.ACTION_UPDATE_SETTING);
        assertFalse(tama.isVisibleClock());
    }

    @Test
    public void doubleTapUpOpensTheMenuAndTheCatEatsTheDish() throws InterruptedException {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();
        // Hunger 10 lets the test see eating bring it to 0.
        tama.setHungry(10);
        // Taps are timed by the wall clock, which started at the cat's creation.
        Thread.sleep(250);
        tap(tama.touchView);
        // One tap opens nothing; a second tap soon after opens the menu as a LinearLayout window.
        assertNull(find(LinearLayout.class));
        tap(tama.touchView);
        LinearLayout menu = (LinearLayout) find(LinearLayout.class);
        assertNotNull(menu);

        // Choosing food closes the menu and puts out a dish.
        menu.findViewById(R.id.btn_food).performClick();
        assertNull(find(LinearLayout.class));
        assertTrue(tama.hasNekoDish());
        // Capped at 1000 frames so the test fails instead of looping if the dish never goes.
        for (int i = 0; i < 1000 && tama.hasNekoDish(); i++) {
            frames(1);
        }
        assertFalse(tama.hasNekoDish());
        assertEquals(0, tama.getHungry());
    }

    /**
     * Same double tap as above, after the same 250 ms wait on the wall clock.
     */
    private LinearLayout openMenu(Neko neko) throws InterruptedException {
        Thread.sleep(250);
        tap(neko.touchView);
        tap(neko.touchView);
        return (LinearLayout) find(LinearLayout.class);
    }

    @Test
    public void playPutsAMouseAndStoppingTheServiceLeavesNoWindow() throws InterruptedException {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();
        int before = windows().size();
        openMenu(tama).findViewById(R.id.btn_play).performClick();
        assertTrue(playing(tama));
        // The mouse is the newest window, exactly one more than before play.
        View mouse = windows().get(windows().size() - 1);
        assertEquals(before + 1, windows().size());
        assertNotSame(tama.touchView, mouse);

        // With the mouse and a dish out, destroying the service must still remove every window.
        view.putDish(tama);
        controller.destroy();
        assertTrue(windows().isEmpty());
    }

    private static boolean playing(Neko neko) {
        return neko.state == Neko.STATE_KEITO || neko.state == Neko.STATE_JARASHI || neko.state == Neko.STATE_TYOUTYO;
    }

    /**
     * Relies on the walking states forming one contiguous range.
     */
    private static boolean walking(Neko neko) {
        return Neko.STATE_WALK_LEFT <= neko.state && neko.state <= Neko.STATE_WALK_FRONT_RIGHT;
    }

    @Test
    public void tapsWakeASleeperAndPlayWithAWaitingCat() throws InterruptedException {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();
        tama.sleep();
        Thread.sleep(250);
        tap(tama.touchView);
        // Tapping a sleeping cat sets it walking; tapping a waiting cat sets it playing.
        assertTrue(walking(tama));

        tama.waitNeko();
        Thread.sleep(250);
        tap(tama.touchView);
        assertTrue(playing(tama));
        // Ending the play state on this frame sends the cat back to walking.
        tama.index = 1;
        frames(1);
        assertTrue(walking(tama));
    }

    @Test
    public void restingStatesRunOutIntoTheNextOne() {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();
        // Nobi and wash each run out into a state no higher than STATE_SLEEP_4, rolling into
        // walking, and sleep into walking, nobi or rolling.
        tama.nobi();
        tama.index = 1;
        frames(1);
        assertTrue(tama.state <= Neko.STATE_SLEEP_4);
        tama.wash();
        tama.index = 1;
        frames(1);
        assertTrue(tama.state <= Neko.STATE_SLEEP_4);
        tama.rolling();
        tama.index = 1;
        frames(1);
        assertTrue(walking(tama));
        tama.sleep();
        tama.index = 1;
        frames(1);
        assertTrue(walking(tama) || tama.state == Neko.STATE_NOBI || tama.state == Neko.STATE_ROLLING);

        float x = tama.getX();
        tama.keito();
        // Keito shifts the cat left by half its width, and its end shifts it back: with x 100 and
        // width 40 it goes to 80, then back to 100.
        assertEquals(x - tama.getWidth() / 2, tama.getX(), 0.01);
        tama.index = 1;
        frames(1);
        assertEquals(x, tama.getX(), 0.01);

        // A walk to a point 4 pixels below ends within one frame in the given STATE_WAIT.
        tama.walk(Neko.STATE_WAIT, (int) tama.getX(), (int) tama.getY() + 4);
        frames(1);
        assertEquals(Neko.STATE_WAIT, tama.state);
    }

    @Test
    public void aCatThatHasJustEatenChasesAndCatchesAMouse() {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();
        tama.setHungry(10);
        view.putDish(tama);
        for (int i = 0; i < 1000 && tama.hasNekoDish(); i++) {
            frames(1);
        }
        // The mouse is put out only after the dish is gone, so the cat has just eaten.
        view.putMouse(tama);
        boolean caught = false;
        // The chase starts by chance once the cat is hungry again, and a mouse that reaches the
        // screen's edge first gets away, so this may take many frames. A Canvas with no bitmap
        // records every draw, so each frame gets a new one.
        for (int i = 0; i < 100000 && !caught; i++) {
            view.draw(new Canvas());
            caught = tama.state == Neko.STATE_MOUSE;
        }
        assertTrue(caught);
    }

    @Test
    public void swipeOpensTheShortcutGridThatLaunchesTheApp() {
        // A shortcut saved in slot 0 before the service starts gives the grid exactly one entry.
        ShortcutManager shortcuts = new ShortcutManager(app);
        Shortcut s = new Shortcut();
        s.pkgName = "com.example.mail";
        s.activityName = "com.example.mail.Inbox";
        s.title = "Mail";
        shortcuts.set(0, s);
        shortcuts.save();
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();

        long t = SystemClock.uptimeMillis();
        // Down at (0, 0) and up at (30, 30) with no time between them count as a swipe, which
        // opens the grid as the newest window.
        touch(tama.touchView, MotionEvent.ACTION_DOWN, t, t, 0, 0);
        touch(tama.touchView, MotionEvent.ACTION_UP, t, t, 30, 30);
        GridView grid = (GridView) windows().get(windows().size() - 1).findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking the entry starts the saved activity and removes the grid window, leaving its
        // root with no parent.
        grid.performItemClick(null, 0, 0);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.mail.Inbox", launched.getComponent().getClassName());
        assertNull(grid.getRootView().getParent());
    }

    @Test
    public void longPressDragsTheCatAndDropsItWaiting() {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        Neko tama = start();
        float x = tama.getX();
        long t = SystemClock.uptimeMillis();
        // A move with no displacement 100 ms after down is not yet a drag; at 400 ms it is, then
        // moving 20 pixels in x moves the cat by 20, and release leaves it waiting.
        touch(tama.touchView, MotionEvent.ACTION_DOWN, t, t, 10, 10);
        touch(tama.touchView, MotionEvent.ACTION_MOVE, t, t + 100, 10, 10);
        assertFalse(tama.isDragNeko());
        touch(tama.touchView, MotionEvent.ACTION_MOVE, t, t + 400, 10, 10);
        assertTrue(tama.isDragNeko());
        touch(tama.touchView, MotionEvent.ACTION_MOVE, t, t + 450, 30, 10);
        assertEquals(x + 20, tama.getX(), 0.01);
        touch(tama.touchView, MotionEvent.ACTION_UP, t, t + 500, 30, 10);
        assertFalse(tama.isDragNeko());
        assertEquals(Neko.STATE_WAIT, tama.state);
    }

    @Test
    public void broadcastsRotateHideNotifyAndPauseTheCats() {
        mgr.insertNeko("Tama", NekoManager.NEKO_TYPE[0], 0, true);
        // Built without create, so onCreate can be called directly and the task it posts stays
        // pending.
        controller = Robolectric.buildService(DesktopNekoService.class);
        service = controller.get();
        service.onCreate(); // the controller would also run the task it posts to make the cat view
        // A show request that comes before that task has run gives the name alone.
        Intent show = new Intent(DesktopNekoService.ACTION_SHOW_NOTIFICATION);
        // Hands the show intent straight to the registered receivers instead of using broadcast(),
        // whose idling would run the pending task first.
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
            if (r.getIntentFilter().hasAction(show.getAction())) {
                r.getBroadcastReceiver().onReceive(app, show);
            }
        }
        Notification n = shadowOf(service).getLastForegroundNotification();
        // No cat is loaded yet, so the text has no name after the prefix.
        assertEquals("Your cat: ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Now the pending task runs and the cat appears.
        Neko tama = shown();
        int w = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Placed 500 pixels past the right edge; the configuration change pulls its next x back
        // inside the width.
        tama.setPosition(w + 500, 10);
        broadcast(Intent.ACTION_CONFIGURATION_CHANGED);
        assertTrue(tama.nextX < w);

        broadcast(DesktopNekoService.ACTION_SHOW_NOTIFICATION);
        n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Your cat: Tama", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        broadcast(DesktopNekoService.ACTION_HIDE_NOTIFICATION);
        // Hiding the notification takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // A frame first, so a frame task is scheduled; screen off leaves nothing scheduled and
        // screen on schedules again.
        frames(1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // No broadcast is sent: the service notices the stored change itself and unloads the cat
        // within 10 ms of idling.
        mgr.setShowNeko(tama.getId(), false);
        idle(10);
        assertFalse(tama.hasBitmap());
        assertFalse(tama.hasTouchView());

        controller.destroy();
        assertNull(find(NekoView.class));
    }
}
