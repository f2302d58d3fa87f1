/*
 * Static helpers for the Neko tests, because this Robolectric host runs no drawn frames and no
 * real Tapjoy server. tap and finishAnimations step animations to their end by hand. waitFor polls
 * for work done on other threads while still letting the main looper run. award puts points into
 * the TapjoyConnect balance that the shop reads.
 */
package com.welvaza.desktop.neko;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.welvaza.android.ui.SwitchView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support: the frames this host does not draw, bounded waits, and the points balance. */
final class ScreenFrames {
    private ScreenFrames() {}

    /**
     * A short tap on the switch, then the frame that ends its handle animation: this host draws no
     * frames after setup, so the per-frame hook (computeScroll) is called as the next draw would.
     */
    static void tap(SwitchView v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, so the switch sees a tap and not a
        // drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 2, 2, 0));
        // Lets the work posted by the touch run before the per-frame hook advances the slide.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        v.computeScroll();
    }

    /** Runs the view's animations (and any they chain) to their end, as drawn frames would. */
    static void finishAnimations(View v) {
        Animation a;
        // At most ten rounds, because an animation that ends may start another one. The cap keeps
        // a chain that never ends from looping forever.
        for (int i = 0; i < 10 && (a = v.getAnimation()) != null && !a.hasEnded(); i++) {
            long now = SystemClock.uptimeMillis();
            // The first call starts the animation at the current time. The second is a minute
            // later, past the end of any animation shorter than that, so it ends.
            a.getTransformation(now, new Transformation());
            a.getTransformation(now + 60_000, new Transformation());
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is in wall-clock time. Each round runs 10 ms of main-looper time and then
        // sleeps 20 ms of real time so that background threads can progress.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Runs whatever the finishing thread posted to the main looper just before done turned
        // true.
        ShadowLooper.idleMainLooper();
    }

    static void award(int points) {
        // The connect request comes first so that getTapjoyConnectInstance has an instance to
        // return.
        TapjoyConnect.requestTapjoyConnect(RuntimeEnvironment.getApplication(), "", "", null, null);
        // Both callbacks ignore their results, so a failed award is not reported here. The tests
        // see it only through the balance.
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(points, new TapjoyAwardPointsNotifier() {
            public void getAwardPointsResponse(String c, int t) {}
            public void getAwardPointsResponseFailed(String e) {}
        });
    }
}
