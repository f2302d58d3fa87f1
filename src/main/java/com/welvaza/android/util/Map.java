/*
 * Gives a search the grid's size and each cell's cost, read by (x, y).
 */
package com.welvaza.android.util;

/**
 * The grid that AStarSearch walks, handed in by its caller. A negative value is impassable; any
 * other value adds to the cost of stepping onto the cell.
 */
public interface Map {
	int getWidth();

	int getHeight();

	int getMap(int x, int y);
}
