/*
 * Stand-in for the outside image-filter library (com.jhlabs.image.fill), which cannot be had
 * here: only what the editor calls, written from its callers.
 */
package com.jhlabs.image.fill;

/**
 * Whether a fill should take a pixel.
 */
public interface PixelCompareOp {

	public boolean thisPixel(int x, int y);
}
