package com.jhlabs.ie;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import javax.swing.JComponent;

/** A canvas showing a gradient of colors and a point marking the currently selected color */
class ColorCanvas extends JComponent {
	public ColorCanvas(ColorChooser c, boolean hueBar) {
		chooser = c;
		this.hueBar = hueBar;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * Maps the selection from 0..255 onto the current size before drawing the crosshair; the
	 * gradient is rebuilt only after a colour change or on first paint.
	 */
	public void paintComponent(Graphics g) {
		Dimension d = getSize();
		int width = d.width;
		int height = d.height;
		int x = selX*d.width/maxX;
		int y = selY*d.height/maxY;

		if (newImage || image == null)
			image = makeImage(selZ, width, height);

		g.drawImage(image, 0, 0, width, height, this);

		g.setColor(Color.white);
		g.drawLine(x-8, y, x+8, y);
		g.drawLine(x, y-8, x, y+8);
	}

	public Dimension getMinimumSize() {
		return new Dimension(20, 20);
	}

	public Dimension getPreferredSize() {
		return new Dimension(150, hueBar ? 32 : 100);
	}

	private void setImage(Image image) {
		this.image = image;
		repaint();
	}

	private void setXY(int x, int y) {
		selX = x;
		selY = y;
		repaint();
	}

	private int getSelectedX() {
		return selX;
	}

	private int getSelectedY() {
		return selY;
	}

	protected void doMouseEvent(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		Dimension d = getSize();

		// Inverse of the paint mapping, e.g. x=75 on a 150-wide canvas gives 127; a point dragged
		// past an edge takes the edge's value.
		x = Math.max(0, Math.min(maxX, x*maxX/d.width));
		y = Math.max(0, Math.min(maxY, y*maxY/d.height));

		// Drags within the same cell are ignored so the chooser is not notified for every pixel of
		// motion; a click always is.
		if (x == selX && y == selY && e.getID() == MouseEvent.MOUSE_DRAGGED)
			return;
		selX = x;
		selY = y;
		repaint();

		chooser.colorChanged(this);
	}

	protected void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			doMouseEvent(e);
			// Only the saturation/brightness square tracks drags; motion events are turned off
			// again on release.
			if (!hueBar)
				enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK+AWTEvent.MOUSE_EVENT_MASK);
			break;
		case MouseEvent.MOUSE_RELEASED:
			doMouseEvent(e);
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			break;
		}

		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_DRAGGED:
			doMouseEvent(e);
			break;
		}

		super.processMouseMotionEvent(e);
	}

	/**
	 * Hue bar: x is hue at full saturation; square: x is saturation at fixed hue z. Brightness
	 * always runs down the y axis.
	 */
	private Image makeImage(float z, int w, int h) {
		int[] pixels = new int[w*h];
		int i = 0;
		float r = 0, g = 0, b = 0;

		if (hueBar)
			g = 1;
 		else
			r = z;
		for (int y = 0; y < h; y++) {
			float b0 = y/(float)h;
			for (int x = 0; x < w; x++) {
				if (hueBar)
					r = x/(float)w;
				else
					g = x/(float)w;
				pixels[i++] = 0xff000000 | Color.HSBtoRGB(r, g, b0);
			}
		}
		newImage = false;
		// The first call, and the first after a change of size, creates an animated source; later
		// calls push new pixels into it.
		if (image == null || image.getWidth(null) != w || image.getHeight(null) != h) {
			image = createImage(source = new MemoryImageSource(w, h, ColorModel.getRGBdefault(), pixels, 0, w));
 			source.setAnimated(true);
		} else {
			source.newPixels(pixels, ColorModel.getRGBdefault(), 0, w);
        }
		return image;
	}

	public void setColor(Color c) {
		// The hue bar keeps saturation in z, the square keeps hue in z; both scale the other two
		// components to 0..255.
		float hsb[] = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
		if (hueBar) {
			selZ = hsb[1];
			setXY((int)(hsb[0]*255), (int)(hsb[2]*255));
		} else {
			selZ = hsb[0];
			setXY((int)(hsb[1]*255), (int)(hsb[2]*255));
		}
		repaintImage();
	}

	public Color getColor() {
		// The hue bar always reports full saturation.
		return Color.getHSBColor(hueBar ? selX/255f : selZ, hueBar ? 1.0f : selX/255f, selY/255f);
	}

	private void repaintImage() {
		newImage = true;
		repaint();
	}

	protected boolean newImage = true;
	protected Image image;
	protected MemoryImageSource source;

	protected int maxX = 255, maxY = 255, maxZ = 255;
	protected int selX, selY;
	protected float selZ = 1;
	protected boolean hueBar = false;
	protected ColorChooser chooser;
}
