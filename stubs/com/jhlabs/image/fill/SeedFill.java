/*
 * Stand-in for the outside image-filter library (com.jhlabs.image.fill), which cannot be had
 * here: only what the editor calls, written from its callers.
 */
package com.jhlabs.image.fill;

import java.awt.Rectangle;

/**
 * A flood fill from a seed pixel. Each pixel connected to the seed (4-connected) that the
 * compare op accepts gets the pixel op. The compare op must refuse a pixel once the pixel op has
 * been applied to it.
 */
public class SeedFill {

	/**
	 * Fill within 0..width-1, 0..height-1 from (x, y). Returns the bounds of the pixels filled,
	 * or null when the seed itself is not taken.
	 */
	public Rectangle fill(int width, int height, int x, int y, PixelOp op, PixelCompareOp compare) {
		if (x < 0 || y < 0 || x >= width || y >= height || !compare.thisPixel(x, y))
			return null;
		Rectangle bounds = new Rectangle(x, y, 1, 1);
		int[] stack = new int[64];
		int top = 0;
		stack[top++] = y * width + x;
		while (top > 0) {
			int p = stack[--top];
			int py = p / width;
			int left = p % width;
			if (!compare.thisPixel(left, py))
				continue;
			while (left > 0 && compare.thisPixel(left - 1, py))
				left--;
			int right = left;
			while (right < width && compare.thisPixel(right, py)) {
				op.apply(right, py);
				right++;
			}
			bounds.add(new Rectangle(left, py, right - left, 1));
			for (int ny = py - 1; ny <= py + 1; ny += 2) {
				if (ny < 0 || ny >= height)
					continue;
				boolean inSpan = false;
				for (int i = left; i < right; i++) {
					boolean take = compare.thisPixel(i, ny);
					if (take && !inSpan) {
						if (top == stack.length) {
							int[] s = new int[stack.length * 2];
							System.arraycopy(stack, 0, s, 0, top);
							stack = s;
						}
						stack[top++] = ny * width + i;
					}
					inSpan = take;
				}
			}
		}
		return bounds;
	}
}
