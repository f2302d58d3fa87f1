/*
 * Exposes desktop layout and display settings as static lookups that read fixed integer and
 * boolean values from the app's resources through the given Context, so each call reflects the
 * resource configuration of that context. The class holds no state and cannot be instantiated from
 * outside, and its integer constants name orientation, cache and indicator-type codes.
 */
package com.welvaza.android.ui;

import android.content.Context;

import com.welvaza.desktop.neko.R;

public final class AlmostNexusSettingsHelper {
    
    public static final int ORIENTATION_SENSOR = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    public static final int ORIENTATION_LANDSCAPE = 3;
    
    public static final int CACHE_LOW = 1;
    public static final int CACHE_AUTO = 2;
    public static final int CACHE_DISABLED = 3;
    
    public static final int INDICATOR_TYPE_PAGER = 1;
    
    private AlmostNexusSettingsHelper() {
        // NOP
    }
    
    public static int getDesktopColumns(Context context) {
        return context.getResources().getInteger(R.integer.config_desktopColumns);
    }
    public static int getDesktopRows(Context context) {
        return context.getResources().getInteger(R.integer.config_desktopRows);
    }
    /**
     * Returns the raw configured integer; nothing here checks that it matches one of the CACHE
     * codes above.
     */
    public static int getScreenCache(Context context) {
    	return context.getResources().getInteger(R.integer.config_screenCache);
    }
    public static boolean getDesktopIndicator(Context context) {
    	return context.getResources().getBoolean(R.bool.config_desktop_indicator);
    }
    public static int getDesktopIndicatorType(Context context) {
    	return context.getResources().getInteger(R.integer.config_desktop_indicator_type);
    }
    public static boolean getAutosizeIcons(Context context) {
    	return context.getResources().getBoolean(R.bool.config_autosizeIcons);
    }
}
