/*
 * Defines integer codes for the centre and the eight compass points, each of the nine with a
 * distinct value from 0 to 8, plus side names.
 */
package com.belrivio.app;

/**
 * Directions and compass points.
 */
public interface Direction {
    public static final int CENTER = 0;
    public static final int NORTH = 2;
    public static final int EAST = 1;
    public static final int SOUTH = 5;
    public static final int WEST = 8;

    public static final int NORTHEAST = 3;
    public static final int NORTHWEST = 4;
    public static final int SOUTHEAST = 6;
    public static final int SOUTHWEST = 7;

    /**
     * Aliases share their compass value, so LEFT == WEST.
     */
    public static final int LEFT = WEST;
    public static final int RIGHT = EAST;
    public static final int TOP = NORTH;
    public static final int BOTTOM = SOUTH;
    public static final int UP = NORTH;
    public static final int DOWN = SOUTH;
}
