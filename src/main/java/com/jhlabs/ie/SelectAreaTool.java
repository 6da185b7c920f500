package com.jhlabs.ie;

import java.awt.Rectangle;

/**
 * The rectangle selection tool.
 * Either the shift or control key can be held down to either add to or subtract from
 * the existing selection.
 */
public class SelectAreaTool extends ImageTool {
	/** Return true since this is a selection tool. */
	public boolean isSelectionTool() {
		return true;
	}

	/** Draw a rectangle to show the selection thus far. */
	public void doDrag(boolean first) {
		int x = Math.min(startX, currX);
		int y = Math.min(startY, currY);
		int w = Math.abs(startX - currX);
		int h = Math.abs(startY - currY);
		graphics.drawRect(x, y, w, h);
	}

	/** Select the specified rectangular area. */
	public void doEndDrag() {
		// if shift or control held down then don't reset selection
		boolean addToSelection = !(event.isShiftDown() || event.isControlDown());
		// control subtracts from the selection, otherwise the area is selected
		int value = event.isControlDown() ? Pixmap.UNSELECTED : Pixmap.SELECTED;

		Rectangle rectangle = getRectangle();
		Pixmap selection = view.getSelection();
		ImageDocument document = view.getDocument();
		// Taken before clearing, so the redraw also covers the area that loses its selection.
		Rectangle bounds = selection.getSelectedBounds();

		if(addToSelection)
			document.selectNone();

		for(int y = 0; y < rectangle.height; y++) {
			for(int x = 0; x < rectangle.width; x++) {
				// setRGB ignores points outside the pixmap, so a rectangle that extends past the
				// edge is clipped.
				selection.setRGB(rectangle.x + x, rectangle.y + y, value);
			}
		}

		if(addToSelection && bounds != null) {
			// Repaints the old selection's area too, since it was just cleared.
			rectangle = rectangle.union(bounds);
		}

		document.startUpdate();
		document.update(rectangle);
		document.endUpdate();
	}

	public String getToolTipText() {
		return "Rectangle Selection Tool";
	}

	public String getHelpText() {
		return "Rectangle Selection Tool: Shift key adds, Control key subtracts";
	}
}
