/*
 * Draws straight into the pixel array of the one destination Pixmap given at construction.
 * drawMaskedImage and drawMaskedColor first clip against the source, mask and destination bounds,
 * shifting every offset by the same amount so pixels stay aligned. They then walk rows, using each
 * image's width as its stride, and blend through PixelUtils.combinePixels under an op code.
 * drawImage is an unmasked copy, fillRect writes a clipped solid color, and drawRect sets outline
 * pixels through setRGB.
 */
package com.jhlabs.ie;

import com.jhlabs.image.PixelUtils;

import java.awt.Color;

/**
	A Graphics-like class that acts directly on a Pixmap.
 */

public class ImageGraphics {

	private Pixmap image;
	private int rgb;

	public ImageGraphics(Pixmap image) {
		this.image = image;
	}

	public void setColor(Color c) {
		rgb = c.getRGB();
	}

	public void drawImage(Pixmap image, int x, int y, int w, int h) {
		drawMaskedImage( image, null, x, y, 0, 0, 0, 0, w, h, 0 );
	}

	/**
	 * Source, mask and destination offsets move together. A mask pixel of opaque white 0xffffffff
	 * blocks drawing, and any other value lets the source through.
	 */
	public void drawMaskedImage(Pixmap image, Pixmap mask, int dx, int dy, int sx, int sy,
								int mx, int my, int w, int h, int op) {
		int dpixels[] = this.image.getPixels();
		int spixels[] = image.getPixels();
		int mpixels[] = null;
		int width = this.image.getWidth();
		int height = this.image.getHeight();
		int sWidth = image.getWidth();
		int dWidth = width;
		int index, index2, mindex;
		int mWidth = 0;

		// Trims a negative source origin: sx -3 with w 10 gives w 7, and dx and mx advance by 3 so
		// the same pixels still line up.
		if ( sx < 0 ) {
			w += sx;
			dx += -sx;
			mx += -sx;
			sx = 0;
		}
		if ( sy < 0 ) {
			h += sy;
			dy += -sy;
			my += -sy;
			sy = 0;
		}
		if ( sx + w > sWidth )
			w = sWidth - sx;
		if ( sy + h > image.getHeight() )
			h = image.getHeight() - sy;

		if ( mask != null ) {
			mpixels = mask.getPixels();
			mWidth = mask.getWidth();
			if ( mx < 0 ) {
				w += mx;
				dx += -mx;
				sx += -mx;
				mx = 0;
			}
			if ( my < 0 ) {
				h += my;
				dy += -my;
				sy += -my;
				my = 0;
			}
			if ( mx + w > mWidth )
				w = mWidth - mx;
			if ( my + h > mask.getHeight() )
				h = mask.getHeight() - my;
		}
		// Destination clipping runs after the source and mask trims. If w or h ends at zero or
		// below, the loops draw nothing.
		if ( dx < 0 ) {
			w += dx;
			sx += -dx;
			mx += -dx;
			dx = 0;
		}
		if ( dy < 0 ) {
			h += dy;
			sy += -dy;
			my += -dy;
			dy = 0;
		}
		if ( dx + w > dWidth ) {
			w = dWidth - dx;
		}
		if ( dy + h > height ) {
			h = height - dy;
		}

		// Linear start indices: sy 2 and sx 5 in a 100-wide source give 205.
		index = sy * sWidth + sx;
		index2 = dy * dWidth + dx;
		if ( mask == null ) {
			for ( int y = 0; y < h; y++ ) {
				int index1 = index;
				int index3 = index2;
				// op 0 copies the source, op 16 swaps source and destination
				if ( op == 0 ) {
					for ( int x = 0; x < w; x++ ) {
						int p = spixels[index++];
						dpixels[index2++] = p;
					}
				}
				else if ( op == 16 ) {
					for ( int x = 0; x < w; x++ ) {
						int p = dpixels[index2];
						dpixels[index2] = spixels[index];
						spixels[index] = p;
						index2++;
						index++;
					}
				}
				else {
					for ( int x = 0; x < w; x++ ) {
						int p = PixelUtils.combinePixels(spixels[index++], dpixels[index2], op);
						dpixels[index2++] = p;
					}
				}
				// Each row restarts from its saved start plus the image's width, whatever the
				// inner loop advanced.
				index = index1 + sWidth;
				index2 = index3 + dWidth;
			}
		}
		else {
			mindex = my * mWidth + mx;
			for ( int y = 0; y < h; y++ ) {
				int index1 = index;
				int index3 = index2;
				int index4 = mindex;
				// op 0 copies the source, op 15 fills with white where the mask is set
				if ( op == 0 ) {
					for ( int x = 0; x < w; x++ ) {
						if ( mpixels[mindex] != 0xffffffff )
							dpixels[index2] = spixels[index];
						index2++;
						index++;
						mindex++;
					}
				}
				else if ( op == 15 ) {
					// Only the destination and mask indices advance, because this op reads no
					// source pixel.
					for ( int x = 0; x < w; x++ ) {
						if ( mpixels[mindex] != 0xffffffff )
							dpixels[index2] = 0xffffffff;
						index2++;
						mindex++;
					}
				}
				else {
					for ( int x = 0; x < w; x++ ) {
						if ( mpixels[mindex] != 0xffffffff )
							dpixels[index2] = PixelUtils.combinePixels(spixels[index], dpixels[index2], op);
						index2++;
						index++;
						mindex++;
					}
				}
				index = index1 + sWidth;
				index2 = index3 + dWidth;
				mindex = index4 + mWidth;
			}
		}
	}

	/**
	 * Draws a solid color shaped by the source image's alpha. Each source pixel keeps its alpha
	 * byte, takes the color's RGB, and is then combined into the destination under op.
	 */
	public void drawMaskedColor(int color, Pixmap image, int dx, int dy, int x0, int y0,
								int sx, int sy, int w, int h, int op) {
		int dpixels[] = this.image.getPixels();
		int width = this.image.getWidth();
		int height = this.image.getHeight();
		int sWidth;
		int dWidth = width;
		int index, index2;

		int[] spixels = image.getPixels();
		sWidth = image.getWidth();

		if ( sx < 0 ) {
			w += sx;
			dx += -sx;
			sx = 0;
		}
		if ( sy < 0 ) {
			h += sy;
			dy += -sy;
			sy = 0;
		}
		if ( sx + w > sWidth )
			w = sWidth - sx;
		if ( sy + h > image.getHeight() )
			h = image.getHeight() - sy;

		if ( dx < 0 ) {
			w += dx;
			x0 += -dx;
			sx += -dx;
			dx = 0;
		}
		if ( dy < 0 ) {
			h += dy;
			y0 += -dy;
			sy += -dy;
			dy = 0;
		}
		if ( dx + w > dWidth ) {
			w = dWidth - dx;
		}
		if ( dy + h > height ) {
			h = height - dy;
		}

		index2 = dy * dWidth + dx;
		index = sy * sWidth + sx;
		// Dropping the color's alpha lets each source alpha show through: source 0x80123456 with
		// color 0xffff0000 yields 0x80ff0000.
		color &= 0x00ffffff;
		for ( int y = 0; y < h; y++ ) {
			int index3 = index2;
			int index4 = index;
			for ( int x = 0; x < w; x++ ) {
				int p = PixelUtils.combinePixels((spixels[index++] & 0xff000000) | color, dpixels[index2], op);
				dpixels[index2++] = p;
			}
			index2 = index3 + dWidth;
			index = index4 + sWidth;
		}
	}

	/**
	 * The top and bottom rows span the full width, and the side loops skip the corner rows already
	 * drawn. No clipping is done here.
	 */
	public void drawRect(int color, int x, int y, int w, int h) {
		for ( int i = 0; i < w; i++ )
			image.setRGB( x+i, y, color );
		for ( int i = 1; i < h-1; i++ ) {
			image.setRGB( x, y+i, color );
			image.setRGB( x+w-1, y+i, color );
		}
		for ( int i = 0; i < w; i++ )
			image.setRGB( x+i, y+h-1, color );
	}

	/**
	 * Clips to the image, then stores the color as it is, without blending; x -4 with w 10 fills
	 * columns 0 to 5.
	 */
	public void fillRect(int color, int x, int y, int w, int h) {
		int dpixels[] = image.getPixels();
		int width = image.getWidth();
		int height = image.getHeight();

		if ( x < 0 ) {
			w += x;
			x = 0;
		}
		if ( y < 0 ) {
			h += y;
			y = 0;
		}
		if ( x + w > width )
			w = width - x;
		if ( y + h > height )
			h = height - y;

		for ( int row = 0; row < h; row++ ) {
			int index2 = (y+row)*width;
			for ( int col = 0; col < w; col++ ) {
				dpixels[index2+x+col] = color;
			}
		}
	}
}
