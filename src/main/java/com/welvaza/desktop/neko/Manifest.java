/*
 * Holds one permission name as a string constant.
 */
package com.welvaza.desktop.neko;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String TAPJOY_VC_PERMISSION="com.tapjoy.TAPJOY_VC_PERMISSION";
    }
}
