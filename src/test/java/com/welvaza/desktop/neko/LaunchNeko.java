/*
 * Runs the whole app in one Robolectric test and prints what it shows; it asserts nothing, so it
 * fails only when something throws. The launcher activity is built first. Every activity it starts
 * is then built, depth-first, through followActivities. After that, each service queued on the
 * application is created and its overlay windows are drawn. The choreographer is paused, so time
 * moves only through frames(), which idles the main looper by a fixed amount after each step.
 */
package com.welvaza.desktop.neko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part and no more. Opens the launcher activity, opens each activity
 * and starts each service the app asks for, draws the overlay windows for a few frames as the
 * display would, and prints what each screen shows and where each cat is.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchNeko {
    /**
     * The application's shadow holds the queue of started services that launch() drains after all
     * activities have been followed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launch() {
        // The home screen's hint animations never end; frames then come only as time passes.
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start and resume. The intent carries MAIN with the LAUNCHER
        // category, as a tap on the home icon would.
        Activity home = Robolectric.buildActivity(NekoHomeActivity.class, launcherIntent()).setup().get();
        frames(100);
        print("home screen", home);

        // Activities are handled before services. Services started from any activity land on the
        // application's queue, so they are all waiting there when the loop below reads it.
        followActivities(home);

        Intent service;
        // The queue is read again after each service, so a service started while an earlier one
        // was handled is also picked up. The loop ends when getNextStartedService gives null.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("[start service] " + service.getComponent().getShortClassName());
            // create() then startCommand with flags 0 and start id 1 is the order the system would
            // deliver them in.
            DesktopNekoService s = Robolectric.buildService(DesktopNekoService.class, service)
                    .create().startCommand(0, 1).get();
            frames(100);
            drawOverlay(s);
        }
    }

    private void followActivities(Activity from) {
        Intent next;
        // Depth-first: every activity this one started is built, and its own starts are followed,
        // before the next start of its parent is taken.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = activityClass(next);
            System.out.println("[open] " + next.getComponent().getShortClassName());
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            frames(100);
            print(cls.getSimpleName(), a);
            if (a instanceof NekoFirstActivity) {
                // A new user names the first cat and adopts it.
                ((EditText) a.findViewById(R.id.name)).setText("Tama");
                a.findViewById(R.id.yes_button).performClick();
                // These frames let work the click posted, such as starting the next activity, run
                // before the recursion below looks for new starts.
                frames(100);
                System.out.println("[user] named the cat Tama and pressed " +
                        ((TextView) a.findViewById(R.id.yes_button)).getText());
            }
            followActivities(a);
        }
    }

    private void drawOverlay(DesktopNekoService s) {
        WindowManager wm = (WindowManager) s.getSystemService(Context.WINDOW_SERVICE);
        // getViews lists every view added to this WindowManager, but only NekoView windows are
        // drawn. Other overlay windows are skipped.
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v instanceof NekoView) {
                NekoView view = (NekoView) v;
                // A canvas with no bitmap is enough here, since only each cat's state after a draw
                // is printed, not its pixels.
                Canvas canvas = new Canvas();
                // Five frames, each followed by 200 ms of looper time, so a cat's state and
                // position can change between prints.
                for (int frame = 1; frame <= 5; frame++) {
                    view.draw(canvas);
                    frames(200);
                    for (Neko neko : view.getNekoList()) {
                        System.out.println("[frame " + frame + "] cat " + neko.getName() + " (" + neko.getPedigree()
                                + "): state " + neko.state + " at " + (int) neko.getX() + "," + (int) neko.getY()
                                + (neko.isVisibleClock() ? ", clock shown" : ""));
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    /**
     * Runs the main-looper work that falls due within the next millis. With the choreographer
     * paused, this is the only way animation frames arrive.
     */
    private static void frames(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Texts are joined with " | " in the depth-first order that collect visits them.
     */
    private static void print(String screen, Activity a) {
        List<String> texts = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println("[" + screen + "] " + String.join(" | ", texts));
    }

    /**
     * Only each view's own visibility is checked. A GONE TextView inside a visible layout is
     * skipped, but a visible TextView inside a GONE layout is still listed. Buttons and EditTexts
     * count too, as they are TextViews.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
