/*
 * Holds the constants that the neko provider and its clients share: the provider authority, the
 * content URI built from it, two integer codes, and the column names of the neko table. The column
 * names sit in the nested NekoInfoColumns class, which also inherits _ID from BaseColumns. Neither
 * class can be instantiated.
 */
package com.welvaza.desktop.neko.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class NekoInfo {

    public static final String AUTHORITY = "com.welvaza.desktop.neko.provider";

    /**
     * The path segment "neko" is the only one the provider's URI matcher accepts, so operations on
     * any other path throw.
     */
    public static final String CONTENT = "content://" + AUTHORITY + "/neko";

    public static final Uri CONTENT_URI = Uri.parse(CONTENT);

    public static final int MALE = 0;

    public static final int FEMALE = 1;

    public static final class NekoInfoColumns implements BaseColumns {

        private NekoInfoColumns() {
        }

        public static final String TYPE = "type";

        public static final String NAME = "name";

        public static final String BIRTHDAY = "birthday";

        public static final String HUNGRY = "hungry";

        public static final String MOOD = "mood";

        public static final String SHOW = "show";

        public static final String CLOCK = "clock";

        public static final String CLICK = "click";

        public static final String LEVEL = "level";

        public static final String EXP = "exp";

        public static final String TOUCH = "touch";

    }

    private NekoInfo() {
        // no action.
    }

}
