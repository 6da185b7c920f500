/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.awt.Color;
import java.util.Random;

/**
 * Pixel arithmetic on packed ARGB colours.
 */
public class PixelUtils {
	public final static int REPLACE = 0;
	public final static int NORMAL = 1;
	public final static int MIN = 2;
	public final static int MAX = 3;
	public final static int ADD = 4;
	public final static int SUBTRACT = 5;
	public final static int DIFFERENCE = 6;
	public final static int MULTIPLY = 7;
	public final static int HUE = 8;
	public final static int SATURATION = 9;
	public final static int VALUE = 10;
	public final static int SCREEN = 11;
	public final static int AVERAGE = 12;
	public final static int OVERLAY = 13;
	public final static int DISSOLVE = 14;

	private static Random random = new Random();

	/**
	 * Mix two colours, channel by channel including alpha: t = 0 gives rgb1, t = 1 gives rgb2.
	 */
	static int mix(int rgb1, int rgb2, double t) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int c1 = (rgb1 >>> shift) & 0xff;
			int c2 = (rgb2 >>> shift) & 0xff;
			result |= ((int) (c1 + (c2 - c1) * t + 0.5) & 0xff) << shift;
		}
		return result;
	}

	/**
	 * True if each of the red, green and blue channels of the two colours differ by at most the
	 * tolerance.
	 */
	public static boolean nearColors(int rgb1, int rgb2, int tolerance) {
		return Math.abs(((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff)) <= tolerance
				&& Math.abs(((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff)) <= tolerance
				&& Math.abs((rgb1 & 0xff) - (rgb2 & 0xff)) <= tolerance;
	}

	/**
	 * Combine a source pixel with a destination pixel by a paint mode, and return the new
	 * destination pixel. Except for REPLACE and DISSOLVE, the combined colour is laid over the
	 * destination by the source's alpha.
	 */
	public static int combinePixels(int rgb1, int rgb2, int op) {
		if (op == REPLACE)
			return rgb1;
		int a1 = rgb1 >>> 24;
		if (op == DISSOLVE)
			return random.nextInt(255) < a1 ? rgb1 : rgb2;
		int r1 = (rgb1 >> 16) & 0xff, g1 = (rgb1 >> 8) & 0xff, b1 = rgb1 & 0xff;
		int r2 = (rgb2 >> 16) & 0xff, g2 = (rgb2 >> 8) & 0xff, b2 = rgb2 & 0xff;
		int r = r1, g = g1, b = b1;

		switch (op) {
		case MIN:
			r = Math.min(r1, r2); g = Math.min(g1, g2); b = Math.min(b1, b2);
			break;
		case MAX:
			r = Math.max(r1, r2); g = Math.max(g1, g2); b = Math.max(b1, b2);
			break;
		case ADD:
			r = Math.min(255, r1 + r2); g = Math.min(255, g1 + g2); b = Math.min(255, b1 + b2);
			break;
		case SUBTRACT:
			r = Math.max(0, r2 - r1); g = Math.max(0, g2 - g1); b = Math.max(0, b2 - b1);
			break;
		case DIFFERENCE:
			r = Math.abs(r2 - r1); g = Math.abs(g2 - g1); b = Math.abs(b2 - b1);
			break;
		case MULTIPLY:
			r = r1 * r2 / 255; g = g1 * g2 / 255; b = b1 * b2 / 255;
			break;
		case SCREEN:
			r = 255 - (255 - r1) * (255 - r2) / 255;
			g = 255 - (255 - g1) * (255 - g2) / 255;
			b = 255 - (255 - b1) * (255 - b2) / 255;
			break;
		case AVERAGE:
			r = (r1 + r2) / 2; g = (g1 + g2) / 2; b = (b1 + b2) / 2;
			break;
		case OVERLAY:
			r = overlay(r1, r2); g = overlay(g1, g2); b = overlay(b1, b2);
			break;
		case HUE:
		case SATURATION:
		case VALUE:
			float[] hsb1 = Color.RGBtoHSB(r1, g1, b1, null);
			float[] hsb2 = Color.RGBtoHSB(r2, g2, b2, null);
			int i = op - HUE;
			hsb2[i] = hsb1[i];
			int rgb = Color.HSBtoRGB(hsb2[0], hsb2[1], hsb2[2]);
			r = (rgb >> 16) & 0xff; g = (rgb >> 8) & 0xff; b = rgb & 0xff;
			break;
		}
		int combined = (Math.max(a1, rgb2 >>> 24) << 24) | (r << 16) | (g << 8) | b;
		return mix(rgb2, combined, a1 / 255.0);
	}

	private static int overlay(int s, int d) {
		return d < 128 ? 2 * s * d / 255 : 255 - 2 * (255 - s) * (255 - d) / 255;
	}
}
