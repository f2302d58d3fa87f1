/*
 * Neko variant whose thinkInternal() only logs and returns 200, so think() keeps animating the
 * current state while the cat never moves or changes state.
 */
package com.welvaza.desktop.neko;

import android.content.Context;
import android.util.Log;

public class Neko2 extends Neko {
    private static final String TAG = "Neko";

    private static final boolean DEBUG = false;

    public Neko2(DesktopNekoService service) {
        super(service);
    }

    public Neko2(Context context) {
        super(context);
    }

    @Override
    public int thinkInternal() {
        Log.d(TAG, "thinkInternal");
        return 200;
    }
}
