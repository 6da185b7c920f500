/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

/**
 * Maps a value in the range 0..1 to a packed ARGB colour.
 */
public interface Colormap {

	public int getColor(double v);
}
