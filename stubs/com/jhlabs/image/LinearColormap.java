/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.io.Serializable;

/**
 * A colormap that goes linearly from one colour at 0 to another at 1.
 */
public class LinearColormap implements Colormap, Serializable {
	private int color1;
	private int color2;

	/**
	 * Opaque black to opaque white.
	 */
	public LinearColormap() {
		this(0xff000000, 0xffffffff);
	}

	public LinearColormap(int color1, int color2) {
		this.color1 = color1;
		this.color2 = color2;
	}

	public int getColor(double v) {
		return PixelUtils.mix(color1, color2, Math.max(0, Math.min(1, v)));
	}

	public String toString() {
		return "Linear";
	}
}
