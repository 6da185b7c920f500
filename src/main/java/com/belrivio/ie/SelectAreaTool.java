/*
 * On release, sets every pixel of the dragged rectangle in the view's selection mask to SELECTED,
 * or to UNSELECTED when Control is held. Without Shift or Control, the old selection is cleared
 * first. The affected area is then repainted through the document.
 */
package com.belrivio.ie;

import java.awt.Rectangle;

/**
 * Handles defining a rectangular selection area.
 */
public class SelectAreaTool extends ImageTool {

    public boolean isSelectionTool() {
	return true;
    }

    public void doDrag(boolean b) {
	int x0 = Math.min(startX, currX);
	int y0 = Math.min(startY, currY);
	int w  = Math.abs(startX - currX);
	int h  = Math.abs(startY - currY);
	graphics.drawRect(x0, y0, w, h);
    }

    public void doEndDrag() {
	boolean addToSelection = event.isShiftDown() || event.isControlDown();
	// Control is also checked for addToSelection, so subtracting never clears the existing
	// selection first.
	final int color = event.isControlDown() ? Pixmap.UNSELECTED : Pixmap.SELECTED;
	Rectangle area = getRectangle();
	Pixmap sel = view.getSelection();
	ImageDocument document = view.getDocument();
	// The old bounds are taken before selectNone, so the cleared region can be repainted along
	// with the new area.
	Rectangle r = sel.getSelectedBounds();
	if (!addToSelection) {
	    document.selectNone();
	}
	for (int y = 0; y < area.height; ++y) {
	    for (int x = 0; x < area.width; ++x) {
		// setRGB drops points outside the mask, so a drag that runs past the image edge is
		// clipped.
		sel.setRGB(area.x + x, area.y + y, color);
	    }
	}
	if (!addToSelection && r != null) {
	    area = area.union(r);
	}
	document.startUpdate();
	document.update(area);
	document.endUpdate();
    }

    public String getToolTipText() {
	return "Rectangle Selection Tool";
    }

    public String getHelpText() {
	return "Rectangle Selection Tool: Shift key adds, Control key subtracts";
    }
}
