/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * An image filter whose output, the size of its input, is made by generate rather than from
 * the input's pixels.
 */
abstract class GeneratorFilter extends ImageFilter {
	private int width, height;

	/**
	 * Fill the pixels of a width x height output, row by row.
	 */
	protected abstract void generate(int[] pixels, int width, int height);

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		consumer.setDimensions(width, height);
	}

	public void setColorModel(ColorModel model) {
		consumer.setColorModel(ColorModel.getRGBdefault());
	}

	public void setHints(int hints) {
		consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | SINGLEFRAME);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
	}

	public void imageComplete(int status) {
		if (status != IMAGEERROR && status != IMAGEABORTED) {
			int[] pixels = new int[width * height];
			generate(pixels, width, height);
			consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), pixels, 0, width);
		}
		consumer.imageComplete(status);
	}
}
