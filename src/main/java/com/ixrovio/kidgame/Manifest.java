/*
 * Holds the app's own permission name strings, separate from android.Manifest, which MainActivity
 * therefore names in full.
 */
package com.ixrovio.kidgame;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.ixrovio.kidgame.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.ixrovio.kidgame.push.permission.MESSAGE";
        public static final String C2D_MESSAGE = "com.ixrovio.kidgame.permission.C2D_MESSAGE";
    }
}
