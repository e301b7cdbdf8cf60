/*
 * Exposes one custom permission name string, mirroring Android's Manifest.permission layout.
 */
package com.pelretor.homeLife;

public final class Manifest {
    public static final class permission {
        public static final String homeLife = "getui.permission.GetuiService.com.pelretor.homeLife";
    }
}
