package com.jhlabs.ie;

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
* A Pixmap class: an offscreen image of RGB pixels usable as a drawing surface.
*/
public class Pixmap extends Image {
	/**
	 * The two values selection masks store: SELECTED is opaque black and UNSELECTED is opaque
	 * white. getSelectedBounds counts any value other than UNSELECTED as selected.
	 */
	public static final int SELECTED = 0xff000000;
	public static final int UNSELECTED = 0xffffffff;

	private int width, height;
	/**
	 * Row-major pixels: (x, y) is at y * width + x, and the length is width * height.
	 */
	private int[] pixels;
	private ColorModel colorModel = ColorModel.getRGBdefault();

	/**
	* Creates an empty offscreen bitmap without a size.
	*/
	public Pixmap() {
	}

	/**
	* Creates an empty offscreen bitmap of given size.
	*
	* @param width Width of offscreen bitmap.
	* @param height Height of offscreen bitmap.
	*/
	public Pixmap( int width, int height ) {
		// A fill of -1 equals UNSELECTED, so a new pixmap starts fully white and unselected.
		setSize( width, height );
	}

	/**
	* Creates a copy of an existing offscreen bitmap from a rectangle of another offscreen bitmap.
	* @param src Offscreen bitmap to copy from.
	* @param x Leftside of rectangle.
	* @param y Topside of rectangle.
	* @param width Width of rectangle.
	* @param height Height of rectangle.
	*/
	public Pixmap(Pixmap src, int x, int y, int width, int height) {
		setSize( width, height );
		drawPixmap( src, null, 0, 0, x, y, width, height );
	}

	public Pixmap(Pixmap src) {
		setSize( src.width, src.height );
		drawPixmap( src, null, 0, 0, 0, 0, src.width, src.height );
	}

	public Pixmap(Pixmap texture, Pixmap selection, int x, int y, int width, int height) {
		// A fill of 0 leaves the new array all zero, which is transparent in the default RGB
		// model.
		setSize( width, height, 0 );
		getImageGraphics().drawMaskedImage( texture, selection, 0, 0, x, y, x, y, width, height, 0 );
	}

	public Pixmap(ImageProducer source) {
		setData( source );
	}

	/**
	* Reset the data using an ImageProducer.
	*/
	public void setData(ImageProducer ip) {
		// A width and height of -1 grab the whole image from its origin.
		PixelGrabber pg = new PixelGrabber(ip, 0, 0, -1, -1, null, 0, 0);
		try {
			pg.grabPixels();
		}
		catch (InterruptedException e) {
			throw new RuntimeException("Image fetch interrupted");
		}
		if ((pg.status() & ImageObserver.ABORT) != 0) {
			throw new RuntimeException("Image fetch aborted");
		}
		if ((pg.status() & ImageObserver.ERROR) != 0) {
			throw new RuntimeException("Image fetch error");
		}
		// The fields change only after a successful grab, so on any exception above the old size
		// and pixels stay.
		width = pg.getWidth();
		height = pg.getHeight();
		pixels = (int[])pg.getPixels();
	}

	/**
	* Copy a rectangle of a specified offscreen bitmap into this offscreen bitmap.
	* @param src Source offscreen bitmap.
	* @param dx Offset into destination.
	* @param dy Offset into destination.
	*/
	public void drawPixmap(Pixmap src, Pixmap mask, int dx, int dy, int sx, int sy, int width, int height) {
		drawPixmap( src, mask, dx, dy, sx, sy, 0, 0, width, height, 0 );
	}

	public void drawPixmap(Pixmap src, Pixmap mask, int dx, int dy, int sx, int sy, int mx, int my, int width, int height, int flags) {
		getImageGraphics().drawMaskedImage( src, mask, dx, dy, sx, sy, mx, my, width, height, flags );
	}

	/**
	 * Each call returns a new ImageGraphics wrapping this pixmap.
	 */
	public ImageGraphics getImageGraphics() {
		return new ImageGraphics( this );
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

	public int getWidth(ImageObserver observer) {
		return width;
	}

	public int getHeight(ImageObserver observer) {
		return height;
	}

	/**
	 * This is the live array, so writes to it change this pixmap.
	 */
	public int[] getPixels() {
		return pixels;
	}

	public Object getProperty(String name, ImageObserver observer) {
		return null;
	}

	/**
	 * Returns null, so AWT Graphics drawing is not available; draw through getImageGraphics.
	 */
	public Graphics getGraphics() {
		return null;
	}

	public void flush() {
	}

					/**
					 * Set size of image.
					 * @param width width of offscreen bitmap.
					 * @param height height of offscreen bitmap.
					 */
	public void setSize(int width, int height) {
		setSize( width, height, -1 );
	}

	public void setSize(int width, int height, int fillColor) {
		// At the current size nothing is reallocated or filled and the old pixels stay. A new
		// pixmap starts at 0x0, so setSize(0, 0) leaves pixels null.
		if(this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			pixels = new int[width * height];
			// A new int array is already all zero, so a fill of 0 skips the loop.
			if(fillColor != 0) {
				int i = 0;
				for(int y = 0; y < height; y++) {
					for(int x = 0; x < width; x++) {
						pixels[i++] = fillColor;
					}
				}
			}
		}
	}

	/**
	* Return an ImageProducer object containing the image data.
	*/
	public ImageProducer getSource() {
		MemoryImageSource source = new MemoryImageSource( width, height, pixels, 0, width );
		// The source shares the pixels array, and being animated lets later newPixels calls push
		// changes to consumers.
		source.setAnimated( true );
		return source;
	}

	/**
	* Return an ImageProducer object containing the image data for a specified rectangular area.
	* @param x Leftside of rectangular area.
	* @param y Topside of rectangular area.
	* @param width Width of rectangular area.
	* @param height Height of rectangular area.
	*/
	public ImageProducer getSource(int x, int y, int width, int height) {
		// Offset and scan select a sub-rectangle of the full array. With x=2, y=3 and width 10 it
		// starts at index 32.
		return new MemoryImageSource( width, height, pixels, y * this.width + x, this.width );
	}

	public PixmapMemento getMemento(int x, int y, int width, int height) {
		return new PixmapMemento( this, x, y, width, height );
	}

	/**
	* Store the specified color at the given pixel location.
	*/
	public final void setRGB(int x, int y, int value) {
		// Writes outside the pixmap are ignored.
		if(x < 0 || y < 0 || x >= width || y >= height)
			return;
		pixels[y * width + x] = value;
	}

	public final int getRGB(int x, int y) {
		// Reads outside the pixmap return UNSELECTED.
		if(x < 0 || y < 0 || x >= width || y >= height)
			return UNSELECTED;
		return pixels[y * width + x];
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public Rectangle getSelectedBounds() {
		Rectangle bounds = null;

		int i = 0;
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				int value = pixels[i++];
				if(value != UNSELECTED) {
					if(bounds == null) {
						bounds = new Rectangle(x, y, 0, 0);
					}
					else {
						bounds.add(x, y);
					}
				}
			}
		}
		if(bounds != null) {
			// Rectangle.add grows to include points as an inclusive extent, so each side is
			// widened by one. A single pixel at (4,5) gives (4,5,1,1).
			bounds.width++;
			bounds.height++;
		}
		return bounds;
	}

	public String toString() {
		return "Pixmap[w=" + width + ", h=" + height + "]";
	}
}
