/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.util.Arrays;

/**
 * A filter that makes every pixel one colour, keeping the size.
 */
public class FillFilter extends GeneratorFilter {
	private int fillColor;

	public FillFilter(int fillColor) {
		this.fillColor = fillColor;
	}

	protected void generate(int[] pixels, int width, int height) {
		Arrays.fill(pixels, fillColor);
	}

	public String toString() {
		return "Fill";
	}
}
