/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

public class ImageMath {

	public static int clamp(int x, int lo, int hi) {
		return x < lo ? lo : x > hi ? hi : x;
	}
}
