/*
 * Annotation kept at runtime that carries one int value, so reflection can read it while the app
 * runs.
 */
package com.ixrovio.kidgame.adapter.mode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RecyclerItemViewId {
    int value();
}
