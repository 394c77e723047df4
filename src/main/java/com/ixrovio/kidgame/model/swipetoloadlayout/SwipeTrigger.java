/*
 * Declares five swipe-progress callbacks that the header and footer layouts implement as no-ops.
 */
package com.ixrovio.kidgame.model.swipetoloadlayout;

public interface SwipeTrigger {

    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();

}
