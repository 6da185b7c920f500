/*
 * Stand-in for the outside image-filter library (com.jhlabs.image.fill), which cannot be had
 * here: only what the editor calls, written from its callers.
 */
package com.jhlabs.image.fill;

/**
 * What a fill does to a pixel it reaches.
 */
public interface PixelOp {

	public void apply(int x, int y);
}
