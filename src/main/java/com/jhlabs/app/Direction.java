/*
 * Integer position codes for the eight compass directions plus CENTER, which is 0, along with
 * screen-oriented aliases that reuse the compass values.
 */
package com.jhlabs.app;

/**
 * Some useful constants for setting the positions of things.
 *
 */
public interface Direction {

	public final int CENTER = 0;
	public final int EAST = 1;
	public final int NORTH = 2;
	public final int NORTHEAST = 3;
	public final int NORTHWEST = 4;
	public final int SOUTH = 5;
	public final int SOUTHEAST = 6;
	public final int SOUTHWEST = 7;
	public final int WEST = 8;

	/**
	 * Each alias equals its compass constant, so LEFT == WEST and UP == TOP; callers cannot tell
	 * them apart.
	 */
	public final int LEFT = WEST;
	public final int RIGHT = EAST;
	public final int TOP = NORTH;
	public final int BOTTOM = SOUTH;
	public final int UP = NORTH;
	public final int DOWN = SOUTH;

}
