/*
 * Defines a content URI and the TYPE and COUNT column names for item rows. The URI is identical to
 * NekoInfo's, so the provider's matcher handles both in the same way.
 */
package com.welvaza.desktop.neko.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class NekoItemInfo {

    public static final String AUTHORITY = "com.welvaza.desktop.neko.provider";

    public static final String CONTENT = "content://" + AUTHORITY + "/neko";

    public static final Uri CONTENT_URI = Uri.parse(CONTENT);

    public static final class NekoItemInfoColumns implements BaseColumns {

        private NekoItemInfoColumns() {
        }

        public static final String TYPE = "type";

        public static final String COUNT = "count";

    }

    private NekoItemInfo() {
        // no action.
    }

}
