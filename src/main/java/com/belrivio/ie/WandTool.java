/*
 * WandTool makes a magic-wand selection. A press inside the active layer seed-fills outward from
 * that pixel and writes into the selection mask each connected pixel whose color matches the seed
 * color within the tolerance. The tool passes itself to SeedFill both as the test (thisPixel) and
 * as the action (apply). With no modifier key the old selection is cleared first, Shift adds to
 * it, and Control writes UNSELECTED.
 */
package com.belrivio.ie;

import com.belrivio.image.PixelUtils;
import com.belrivio.image.fill.PixelCompareOp;
import com.belrivio.image.fill.PixelOp;
import com.belrivio.image.fill.SeedFill;

// Magic Wand Tool
public class WandTool extends Tool implements PixelOp, PixelCompareOp {
    private Pixmap image, selection;
    private int value, color;
    private int tolerance;

    public WandTool() { }

    public boolean isSelectionTool() { return true; }
    public void setTolerance(int tolerance) { this.tolerance = tolerance; }
    public int getTolerance() { return tolerance; }

    /**
     * All the work happens on the press. Returning false when the point is outside the layer means
     * no drag listeners are attached.
     */
    public boolean doStartDrag() {
	boolean newSelection = !event.isShiftDown() && !event.isControlDown();
	// Control writes UNSELECTED into the selection mask, otherwise SELECTED.
	value = event.isControlDown()? Pixmap.UNSELECTED : Pixmap.SELECTED;
	ImageDocument document = view.getDocument();
	Layer activeLayer = document.getActiveLayer();
	// The view's current point is converted to image coordinates before the layer bounds are
	// checked.
	int x = view.XTox(currX);
	int y = view.YToy(currY);
	if (! activeLayer.getBounds().contains(x, y))
	    return false;
	image = activeLayer.getImage();
	selection = view.getSelection();
	// startUpdate and endUpdate wrap the selectNone update and the fill update.
	document.startUpdate();
	if (newSelection) {
	    document.selectNone();
	    document.update(activeLayer);
	}
	// The seed color is read once, before the fill, and every candidate pixel is compared against
	// it.
	color = image.getRGB(x, y);
	SeedFill seedFill = new SeedFill();
	document.update(seedFill.fill(activeLayer.getWidth(),
				      activeLayer.getHeight(),
				      x, y, this, this));
	document.endUpdate();
	return true;
    }

    /**
     * Writing value here also makes thisPixel reject the pixel afterwards, so the fill does not
     * revisit pixels it has already marked.
     */
    public void apply(int x, int y) { selection.setRGB(x, y, value); }

    public boolean thisPixel(int x, int y) {
	// With tolerance 0 a pixel must match the seed color exactly. Otherwise PixelUtils.nearColors
	// decides. In both cases, pixels whose mask already equals value are skipped.
	if (tolerance == 0) {
	    if (selection.getRGB(x, y) != value &&
		image.getRGB(x, y) == color)
		return true;
	}
	else if (selection.getRGB(x, y) != value &&
	         PixelUtils.nearColors(image.getRGB(x,y), color, tolerance))
	    return true;
	return false;
    }

    public boolean hasCustomizer() { return true; }
    public String getToolTipText() { return "Magic Wand Selection Tool"; }
    public String getHelpText() {
	return "Magic Wand Selection Tool: Shift key adds, Control key subtracts";
    }
}
