/*
 * Holds an image as a row-major array of ARGB ints with its width and height. The pixels come
 * either from setSize, which allocates and optionally fills the array, or from setData, which
 * grabs them synchronously from an ImageProducer. Copying and masked drawing between pixmaps go
 * through a new ImageGraphics on each call, so the copy constructors size the array first and then
 * draw into it. The same class also serves as a selection mask: a pixel equal to UNSELECTED is
 * outside the selection, and any other value is inside. getSource lets AWT consumers read the
 * array without copying it.
 */
package com.belrivio.ie;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * An image implementation that is backed by a pixmap.
 * When the Image is constructed with an ImageProducer, the data
 * is fetched synchronously with a PixelGrabber.
 * <p>
 * Drawing into a Pixmap is not done through getGraphics() but
 * through an ImageGraphics that works directly on the pixel array.
 */
public class Pixmap extends Image {

    /**
     * Selection-mask values: getSelectedBounds treats every pixel that differs from UNSELECTED as
     * selected, and getRGB reports UNSELECTED for coordinates outside the image.
     */
    public static final int SELECTED = 0xff000000;
    public static final int UNSELECTED = 0xffffffff;

    private int width;
    private int height;
    private int pixels[];
    private ColorModel colorModel;

    public Pixmap() {
	colorModel =ColorModel.getRGBdefault();
    }

    public Pixmap(int width, int height) {
	this();
	setSize(width, height);
    }

    //
    // Copies an area of another pixmap.
    //
    public Pixmap(Pixmap orig, int x, int y, int width, int height) {
	this();
	setSize(width, height);
	// The array is sized before the draw so the copy has somewhere to go; the area that starts at
	// (x, y) in orig lands at (0, 0) here.
	drawPixmap(orig, null, 0, 0, x, y, width, height);
    }

    /**
     * Construct a pixmap from another pixmap.
     */
    public Pixmap(Pixmap pixmap) {
	this();
	setSize(pixmap.width, pixmap.height);
	drawPixmap(pixmap, null, 0, 0, 0, 0, pixmap.width, pixmap.height);
    }


    public Pixmap(Pixmap src, Pixmap mask, int x, int y, int width, int height) {
	this();
	// An initial color of 0 skips the fill and leaves the zero-filled array from new int[]. The
	// offsets x and y serve as both the source and the mask offsets.
	setSize(width, height, 0);
	getImageGraphics().drawMaskedImage(src, mask, 0, 0, x, y, x, y, width, height, 0);
    }

    /**
     * Construct a pixmap from a producer.
     */
    public Pixmap(ImageProducer producer) {
	this();
	setData(producer);
    }

    /**
     * Set the image data from an image producer.
     */
    public void setData(ImageProducer producer) {
	// A width and height of -1 ask the grabber for the whole image, and grabPixels blocks until
	// the fetch ends.
	PixelGrabber pixelGrabber = new PixelGrabber(producer, 0, 0, -1, -1, null, 0, 0);
	try {
	    pixelGrabber.grabPixels();
	} catch (InterruptedException e) {
	    throw new RuntimeException("Image fetch interrupted");
	}
	if ((pixelGrabber.status() & ImageObserver.ABORT) != 0) {
	    throw new RuntimeException("Image fetch aborted");
	}
	if ((pixelGrabber.status() & ImageObserver.ERROR) != 0) {
	    throw new RuntimeException("Image fetch error");
	}
	// The fields are assigned only after every status check passes, so a failed or interrupted
	// fetch leaves the previous image data in place.
	width = pixelGrabber.getWidth();
	height = pixelGrabber.getHeight();
	pixels = (int[])pixelGrabber.getPixels();
    }

    /**
     * Draw a pixmap over this pixmap.
     */
    public void drawPixmap(Pixmap src, Pixmap mask, int dx, int dy, int sx, int sy, int width, int height) {
	drawPixmap(src, mask, dx, dy, sx, sy, 0, 0, width, height, 0);
    }

    public void drawPixmap(Pixmap src, Pixmap mask, int dx, int dy, int sx, int sy, int mx, int my, int sw, int sh, int pixOp) {
	getImageGraphics().drawMaskedImage(src, mask, dx, dy, sx, sy, mx, my, sw, sh, pixOp);
    }

    /**
     * Get an image graphics context that can draw into this Pixmap.
     */
    public ImageGraphics getImageGraphics() {
	return new ImageGraphics(this);
    }

    public Dimension getSize() {
	return new Dimension(width, height);
    }

    public int getWidth() {
	return width;
    }

    public int getHeight() {
	return height;
    }
	
    public int getWidth(ImageObserver obs) {
	return width;
    }

    public int getHeight(ImageObserver obs) {
	return height;
    }

    public int[] getPixels() {
	return pixels;
    }

    /**
     * Not supported.
     */
    public Object getProperty(String name, ImageObserver obs) {
	return null;
    }

    /**
     * Not supported.
     */
    public Graphics getGraphics() {
	return null;
    }
    		
    public void flush() {
    }

    public void setSize(int width, int height) {
	setSize(width, height, UNSELECTED);
    }
		
    public void setSize(int width, int height, int initialColor) {
	// The array is reallocated only when a dimension changes. A call with the same size keeps the
	// existing pixels and ignores initialColor.
	if (this.width != width || this.height != height) {
	    this.width  = width;
	    this.height = height;
	    pixels = new int[width * height];
	    if (initialColor != 0) {
		int offset = 0;
		for (int i = 0; i < height; ++i) {
		    for (int j = 0; j < width; ++j) {
			pixels[offset++] = initialColor;
		    }
		}
	    }
	}
    }

    public ImageProducer getSource() {
	MemoryImageSource source = new MemoryImageSource(width, height, pixels, 0, width);
	// Marked as animated so that consumers stay attached and can receive later newPixels updates
	// of the shared array.
	source.setAnimated(true);
	return source;
    }

    public ImageProducer getSource(int x, int y, int w, int h) {
	// The source reads the shared array from offset y*width+x with the full width as its scan
	// size. For width 100 and (5,2), reading starts at index 205 and each row advances by 100.
	return new MemoryImageSource(w, h, pixels, y * width + x, width);
    }
		
    public PixmapMemento getMemento(int x, int y, int w, int h) {
	return new PixmapMemento(this, x, y, w, h);
    }
		
    public final void setRGB(int x, int y, int c) {
	// Writes outside the image are silently dropped; inside it, the pixel index is y*width+x.
	if (x < 0 || y < 0 || x >= width || y >= height) {
	    return;
	}
	pixels[y * width + x] = c;
    }
	
    public final int getRGB(int x, int y) {
	if (x < 0 || y < 0 || x >= width || y >= height) {
	    return UNSELECTED;
	}
	return pixels[y * width + x];
    }
	
    public Rectangle getSelectedBounds() {
	// Stays null when no pixel is selected, and that null is returned to the caller.
	Rectangle r = null;
	int offset = 0;
	for (int y = 0; y < height; ++y) {
	    for (int x = 0; x < width; ++x) {
		if (pixels[offset++] != UNSELECTED) {
		    if (r == null) {
			r = new Rectangle(x, y, 0, 0);
		    } else {
			r.add(x, y);
		    }
		}
	    }
	}
	if (r != null) {
	    // Rectangle.add excludes the far edge, so one extra column and row are added. For example,
	    // selected pixels at (2,1) and (4,3) first give a 2x2 rectangle and end as 3x3.
	    r.width++;
	    r.height++;
	}
	return r;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("Pixmap[w=");
	sb.append(width);
	sb.append(", h=");
	sb.append(height);
	sb.append("]");
	return sb.toString();
    }
}
