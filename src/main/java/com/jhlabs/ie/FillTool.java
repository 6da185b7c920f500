/*
 * Flood-fills the region around the clicked pixel with the paint color, within a tolerance. On
 * press it checks that the point lies in the active layer, saves the whole layer bounds for undo,
 * then runs SeedFill, which calls thisPixel to test a pixel and apply to paint it. A bit mask
 * marks painted pixels so none is visited twice. Only the rectangle that SeedFill returns is
 * repainted.
 */
package com.jhlabs.ie;

import com.jhlabs.image.PixelUtils;
import com.jhlabs.image.fill.PixelCompareOp;
import com.jhlabs.image.fill.PixelOp;
import com.jhlabs.image.fill.SeedFill;

import java.awt.Rectangle;

public class FillTool extends Tool implements PixelOp, PixelCompareOp {
	private Pixmap image;
	private int oldColor;
	private int newColor;
	private int tolerance;
	private long[] mask;
	private int width, height;

	public FillTool() {
	}

	public void setTolerance( int newTolerance ) {
		tolerance = newTolerance;
	}

	public int getTolerance() {
		return tolerance;
	}
	
	public boolean doStartDrag() {
		ImageDocument document = view.getDocument();
		DrawingTask task = new DrawingTask(document);

		Layer layer = document.getActiveLayer();
		int x = view.XTox(currX), y = view.YToy(currY);
		if (!layer.getBounds().contains(x, y))
			return false;
		image = layer.getImage();

		task.saveArea( layer.getBounds() );
		view.doTask( task );

		oldColor = image.getRGB(x, y);
		newColor = view.getPaintColor( event );
		width = image.getWidth();
		height = image.getHeight();

		// One bit per pixel, rounded up to whole longs; a 100x10 image has 1000 pixels and needs
		// 16 longs.
		mask = new long[(width*height+63)/64];
		Rectangle rect = new SeedFill().fill( width, height, x, y, this, this );
		// Released after the fill, since apply and thisPixel use it only while SeedFill runs.
		mask = null;
		if (rect != null) {
			document.startUpdate();
			document.update( rect );
			document.endUpdate();
		}

		return true;
	}

	public void apply( int x, int y ) {
		image.setRGB(x, y, newColor);
		int index = y*width + x;
		// index>>6 picks the long and index&63 picks the bit; index 130 is bit 2 of word 2.
		mask[index>>6] |= 1L << (index&63);
	}
	
	public boolean thisPixel( int x, int y ) {
		int index = y*width + x;
		// Painted pixels are rejected, which also ends the fill when the new color still matches
		// the old color within the tolerance.
		if ((mask[index>>6] & (1L << (index&63))) != 0)
			return false;
		// A tolerance of 0 needs an exact ARGB match.
		if (tolerance == 0) {
			if (image.getRGB(x, y) != oldColor)
				return false;
			return true;
		} else
			return PixelUtils.nearColors( image.getRGB(x, y), oldColor, tolerance );
	}

	public boolean hasCustomizer() {
		return true;
	}

	public String getToolTipText() {
		return "Fill Tool";
	}

	public String getHelpText() {
		return "Fill Tool: Meta key picks color";
	}
}
