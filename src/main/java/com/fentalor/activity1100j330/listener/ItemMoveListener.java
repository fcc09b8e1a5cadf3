/*
 * Callback reporting an item moved from one position to another.
 */
package com.fentalor.activity1100j330.listener;

public interface ItemMoveListener {
	public void onItemMove(int from, int to);
}
