/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.awt.Color;
import java.io.Serializable;
import java.util.Random;

/**
 * A colormap made of knots at positions 0..256. Span k runs from knot k to knot k+1 and is
 * interpolated as knot k's type says: a blend (16 linear, 32 spline, 48 circle up, 64 circle
 * down, 80 constant) and a colour space (0 RGB, 1 clockwise hue, 2 counter-clockwise hue).
 * The first and last knots are fixed ends that lie outside 0..256.
 */
public class Gradient implements Colormap, Cloneable, Serializable {
	public final static int RGB = 0;
	public final static int HUE_CW = 1;
	public final static int HUE_CCW = 2;
	public final static int LINEAR = 16;
	public final static int SPLINE = 32;
	public final static int CIRCLE_UP = 48;
	public final static int CIRCLE_DOWN = 64;
	public final static int CONSTANT = 80;
	private final static int COLOR_MASK = 0x03;
	private final static int BLEND_MASK = 0x70;

	public int numKnots = 4;
	public int[] xKnots = { -1, 0, 256, 257 };
	public int[] yKnots = { 0xff000000, 0xff000000, 0xffffffff, 0xffffffff };
	public byte[] knotTypes = { LINEAR, LINEAR, LINEAR, LINEAR };

	public Object clone() {
		try {
			Gradient g = (Gradient) super.clone();
			g.xKnots = (int[]) xKnots.clone();
			g.yKnots = (int[]) yKnots.clone();
			g.knotTypes = (byte[]) knotTypes.clone();
			return g;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public int getColor(double v) {
		int x = (int) (v * 256);
		int k = 1;
		while (k < numKnots - 3 && x >= xKnots[k + 1])
			k++;
		int span = xKnots[k + 1] - xKnots[k];
		double t = span <= 0 ? 0 : (x - xKnots[k]) / (double) span;
		t = Math.max(0, Math.min(1, t));
		switch (knotTypes[k] & BLEND_MASK) {
		case SPLINE:
			t = t * t * (3 - 2 * t);
			break;
		case CIRCLE_UP:
			t = Math.sqrt(1 - (1 - t) * (1 - t));
			break;
		case CIRCLE_DOWN:
			t = 1 - Math.sqrt(1 - t * t);
			break;
		case CONSTANT:
			t = 0;
			break;
		}
		int rgb1 = yKnots[k];
		int rgb2 = yKnots[k + 1];
		int space = knotTypes[k] & COLOR_MASK;
		if (space == RGB)
			return PixelUtils.mix(rgb1, rgb2, t);
		float[] hsb1 = Color.RGBtoHSB((rgb1 >> 16) & 0xff, (rgb1 >> 8) & 0xff, rgb1 & 0xff, null);
		float[] hsb2 = Color.RGBtoHSB((rgb2 >> 16) & 0xff, (rgb2 >> 8) & 0xff, rgb2 & 0xff, null);
		float dh = hsb2[0] - hsb1[0];
		if (space == HUE_CW && dh < 0)
			dh += 1;
		else if (space == HUE_CCW && dh > 0)
			dh -= 1;
		float h = hsb1[0] + (float) t * dh;
		float s = hsb1[1] + (float) t * (hsb2[1] - hsb1[1]);
		float b = hsb1[2] + (float) t * (hsb2[2] - hsb1[2]);
		int a = (int) (((rgb1 >>> 24) * (1 - t)) + (rgb2 >>> 24) * t);
		return (a << 24) | (Color.HSBtoRGB(h - (float) Math.floor(h), s, b) & 0xffffff);
	}

	/**
	 * Add a knot at position x (0..256) with a colour and a type.
	 */
	public void addKnot(int x, int rgb, int type) {
		int k = 1;
		while (k < numKnots - 1 && xKnots[k] < x)
			k++;
		insertKnot(k, x, rgb, type);
	}

	private void insertKnot(int k, int x, int rgb, int type) {
		int[] nx = new int[numKnots + 1];
		int[] ny = new int[numKnots + 1];
		byte[] nt = new byte[numKnots + 1];
		System.arraycopy(xKnots, 0, nx, 0, k);
		System.arraycopy(yKnots, 0, ny, 0, k);
		System.arraycopy(knotTypes, 0, nt, 0, k);
		System.arraycopy(xKnots, k, nx, k + 1, numKnots - k);
		System.arraycopy(yKnots, k, ny, k + 1, numKnots - k);
		System.arraycopy(knotTypes, k, nt, k + 1, numKnots - k);
		nx[k] = x;
		ny[k] = rgb;
		nt[k] = (byte) type;
		xKnots = nx;
		yKnots = ny;
		knotTypes = nt;
		numKnots++;
	}

	/**
	 * Remove a knot. The two ends and the last four knots stay.
	 */
	public void removeKnot(int k) {
		if (numKnots <= 4 || k <= 0 || k >= numKnots - 1)
			return;
		int n = numKnots - k - 1;
		System.arraycopy(xKnots, k + 1, xKnots, k, n);
		System.arraycopy(yKnots, k + 1, yKnots, k, n);
		System.arraycopy(knotTypes, k + 1, knotTypes, k, n);
		numKnots--;
	}

	public void setKnot(int k, int rgb) {
		yKnots[k] = rgb;
	}

	/**
	 * Move a knot, keeping it between its neighbours.
	 */
	public void setKnotPosition(int k, int x) {
		xKnots[k] = ImageMath.clamp(x, xKnots[k - 1] + 1, xKnots[k + 1] - 1);
	}

	public void setKnotBlend(int k, int blend) {
		knotTypes[k] = (byte) ((knotTypes[k] & ~BLEND_MASK) | (blend & BLEND_MASK));
	}

	public void setKnotType(int k, int type) {
		knotTypes[k] = (byte) ((knotTypes[k] & ~COLOR_MASK) | (type & COLOR_MASK));
	}

	/**
	 * Split span k in two with a knot at its middle, of the colour the gradient has there.
	 */
	public void splitSpan(int k) {
		if (k < 1 || k >= numKnots - 2)
			return;
		int x = (xKnots[k] + xKnots[k + 1]) / 2;
		if (x == xKnots[k])
			return;
		insertKnot(k + 1, x, getColor(x / 256.0), knotTypes[k]);
	}

	/**
	 * Make a gradient of random colours at random positions.
	 */
	public void randomize() {
		Random random = new Random();
		numKnots = 4 + random.nextInt(6);
		xKnots = new int[numKnots];
		yKnots = new int[numKnots];
		knotTypes = new byte[numKnots];
		xKnots[0] = -1;
		xKnots[numKnots - 1] = 257;
		xKnots[numKnots - 2] = 256;
		for (int i = 1; i < numKnots - 2; i++)
			xKnots[i] = (i - 1) * 256 / (numKnots - 3);
		for (int i = 0; i < numKnots; i++) {
			yKnots[i] = 0xff000000 | random.nextInt(0x1000000);
			knotTypes[i] = SPLINE;
		}
	}

	public String toString() {
		return "Gradient";
	}
}
