/*
 * Stand-in for the outside maths library (com.jhlabs.math), which cannot be had here: only what
 * the editor needs, written from its callers.
 */
package com.jhlabs.math;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The brightness (0..1) of an image's pixels as a function of (x, y). Outside the image the
 * edge action says what is read: ZERO gives 0, CLAMP the nearest edge pixel, WRAP the image
 * repeated.
 */
public class ImageFunction2D implements Function2D {
	public final static int ZERO = 0;
	public final static int CLAMP = 1;
	public final static int WRAP = 2;

	private int[] pixels;
	private int width, height;
	private int edgeAction;

	public ImageFunction2D(Image image, int edgeAction) {
		this.edgeAction = edgeAction;
		PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
		}
		width = Math.max(0, pg.getWidth());
		height = Math.max(0, pg.getHeight());
		pixels = width * height > 0 ? (int[]) pg.getPixels() : new int[0];
	}

	public float evaluate(float x, float y) {
		int ix = (int) Math.floor(x);
		int iy = (int) Math.floor(y);
		if (width == 0 || height == 0)
			return 0;
		if (edgeAction == WRAP) {
			ix = Math.floorMod(ix, width);
			iy = Math.floorMod(iy, height);
		} else if (edgeAction == CLAMP) {
			ix = Math.max(0, Math.min(width - 1, ix));
			iy = Math.max(0, Math.min(height - 1, iy));
		} else if (ix < 0 || iy < 0 || ix >= width || iy >= height)
			return 0;
		int rgb = pixels[iy * width + ix];
		return (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / (3 * 255f);
	}
}
