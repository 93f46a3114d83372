/*
 * Callbacks a list adapter implements: one reports a move between two positions and returns a
 * boolean, the other reports a cleared view.
 */
package com.jalralor.lrv2.custom.view;

public interface ItemTouchHelperAdapter
{

  boolean onItemMove(int fromPosition, int toPosition);

  void onClearView();
}
