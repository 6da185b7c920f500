/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.awt.Point;

/**
 * A filter that fills its input, keeping the size, with a gradient from p1 (colour 1, or the
 * colormap at 0) to p2 (colour 2, or the colormap at 1). The types are 0 linear, 1 bilinear,
 * 2 radial, 3 conical and 4 conical symmetric. Past p2 the gradient repeats if asked, or keeps
 * its end colour.
 */
public class GradientFilter extends GeneratorFilter {
	public final static int LINEAR = 0;
	public final static int BILINEAR = 1;
	public final static int RADIAL = 2;
	public final static int CONICAL = 3;
	public final static int CONICAL_SYMMETRIC = 4;

	private Point p1, p2;
	private int color1, color2;
	private boolean repeat;
	private int type;
	private Colormap colormap;

	public GradientFilter(Point p1, Point p2, int color1, int color2, boolean repeat, int type) {
		this.p1 = p1;
		this.p2 = p2;
		this.color1 = color1;
		this.color2 = color2;
		this.repeat = repeat;
		this.type = type;
	}

	public void setColormap(Colormap colormap) {
		this.colormap = colormap;
	}

	protected void generate(int[] pixels, int width, int height) {
		double dx = p2.x - p1.x;
		double dy = p2.y - p1.y;
		double length2 = Math.max(1, dx * dx + dy * dy);
		double angle = Math.atan2(dy, dx);
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double px = x - p1.x;
				double py = y - p1.y;
				double t;
				switch (type) {
				case BILINEAR:
					t = Math.abs(px * dx + py * dy) / length2;
					break;
				case RADIAL:
					t = Math.sqrt((px * px + py * py) / length2);
					break;
				case CONICAL:
				case CONICAL_SYMMETRIC:
					t = (Math.atan2(py, px) - angle) / (2 * Math.PI);
					t -= Math.floor(t);
					if (type == CONICAL_SYMMETRIC)
						t = 1 - Math.abs(1 - 2 * t);
					break;
				default:
					t = (px * dx + py * dy) / length2;
				}
				if (repeat)
					t -= Math.floor(t);
				else
					t = Math.max(0, Math.min(1, t));
				pixels[i++] = colormap != null ? colormap.getColor(Math.min(t, 0.999999)) : PixelUtils.mix(color1, color2, t);
			}
		}
	}

	public String toString() {
		return "Gradient";
	}
}
