/*
 * Callback that receives the index of a newly selected item.
 */
package com.ixrovio.kidgame.model.pickerview;

public interface LoopScrollListener
{
    void onItemSelect(int index);
}
