/*
 * Paints a colormap as a horizontal strip icon, over a tiled background image when one is set. The
 * strip is built as a one-pixel-high image with one colormap sample per column and cached.
 * paintIcon rebuilds it only when the newImage flag is set by rebuild or setColormap, then
 * stretches it to the icon height. Nothing is painted while the colormap is null.
 */
package com.jhlabs.ie;

import com.jhlabs.image.Colormap;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import javax.swing.Icon;

public class ColormapIcon implements Icon {
	private Colormap colormap;
	private Image image;
	private int width, height;
	/**
	 * Starts true so the first paint builds the image.
	 */
	private boolean newImage = true;

	public ColormapIcon(Colormap colormap) {
		this(colormap, 128, 12);
	}

	public ColormapIcon(Colormap colormap, int width, int height) {
		this.colormap = colormap;
		this.width = width;
		this.height = height;
	}

	public void rebuild() {
		newImage = true;
	}

	public void setColormap(Colormap colormap) {
		this.colormap = colormap;
		newImage = true;
	}

	public Colormap getColormap() {
		return colormap;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintBackground(Component c, Graphics g) {
		if (ImageView.backgroundImage != null) {
			Shape saveClip = g.getClip();
			Rectangle r = g.getClipBounds();
			if (r == null)
				r = new Rectangle(c.getSize());
			g.setClip(r);
			int iw = ImageView.backgroundImage.getWidth(c);
			int ih = ImageView.backgroundImage.getHeight(c);
			// A width or height of -1 means the background image is not loaded yet, so no tiles
			// are drawn.
			if (iw != -1 && ih != -1) {
				// Tile start and end are rounded to whole tile multiples so tiles line up with the
				// origin; for example r.x 50, width 30 and iw 32 give startx 32 and endx 96, so
				// tiles are drawn at 32 and 64.
				int startx = r.x/iw*iw;
				int starty = r.y/ih*ih;
				int endx = ((r.x+r.width+iw-1)/iw)*iw;
				int endy = ((r.y+r.height+ih-1)/ih)*ih;
				for (int y = starty; y < endy; y+=ih) {
					for (int x = startx; x < endx; x+=iw) {
						g.drawImage(ImageView.backgroundImage, x, y, c);
					}
				}
			}
			g.setClip(saveClip);
		}
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (colormap != null) {
			if (newImage || image == null)
				image = makeImage(c, width);

			paintBackground(c, g);
			g.drawImage(image, x,y, width,height, c);
		}
	}
	
	private Image makeImage(Component c, int w) {
		// Column x samples the colormap at x/w, from 0 up to but not including 1; for w 128 the
		// last sample is at 127/128.
		int[] pixels = new int[w];
		for (int x = 0; x < w; x++)
			pixels[x] = colormap.getColor(x/(double)w);
		newImage = false;
		// Each rebuild makes a new image: one whose production has already ended would not show
		// new pixels.
		return c.createImage(new MemoryImageSource(w, 1, ColorModel.getRGBdefault(), pixels, 0, w));
	}
}
