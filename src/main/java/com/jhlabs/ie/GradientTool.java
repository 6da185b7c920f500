/*
 * Image tool that draws a line while dragging and, on release, applies a GradientFilter running
 * from the drag start to the drag end. Both points are turned into image coordinates and then
 * offset by the selection's top-left corner. Holding Control forces a radial gradient; otherwise
 * the type set through setType is used, and the application colormap is applied when useColormap
 * is set.
 */
package com.jhlabs.ie;

import com.jhlabs.image.GradientFilter;

import java.awt.Point;
import java.awt.Rectangle;

public class GradientTool extends ImageTool {
	private boolean useColormap;
	private int type;

	public GradientTool() {
	}

	public void setUseColormap(boolean useColormap) {
		this.useColormap = useColormap;
	}

	public boolean getUseColormap() {
		return useColormap;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void doDrag(boolean shiftDown) {
		graphics.drawLine(startX, startY, currX, currY);
	}

	public void doEndDrag() {
		ImageDocument document = view.getDocument();
		Rectangle r = document.getSelection().getSelectedBounds();
		// With no selection the offset is zero, so the points stay in whole-image coordinates.
		if (r == null) {
			r = new Rectangle(0, 0, 0, 0);
		}
		GradientFilter filter = new GradientFilter(
			new Point(view.XTox(startX) - r.x, view.YToy(startY) - r.y),
			new Point(view.XTox(currX) - r.x, view.YToy(currY) - r.y),
			view.getFgColor(), view.getBgColor(),
			event.isShiftDown(), event.isControlDown() ? GradientFilter.RADIAL : type);
		if (useColormap) {
			filter.setColormap(((ImageApplication)document.getApplication()).getColormap());
		}
		document.filterImageNoCustomizer(filter, false);
	}

	public boolean hasCustomizer() {
		return true;
	}

	public String getToolTipText() {
		return "Gradient Tool";
	}

	public String getHelpText() {
		return "Gradient Tool: Shift cycles gradient";
	}
}
