/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.awt.Image;

import com.jhlabs.math.Function2D;

/**
 * How filters and their customizers reach the application: its colours, its colormap, and
 * another image or a bump map chosen by the user.
 */
public interface FilterContext {

	public int getFgColor();

	public int getBgColor();

	public Colormap getColormap();

	public Function2D chooseFunction2D();

	public Image chooseImage();
}
