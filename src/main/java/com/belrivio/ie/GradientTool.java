/*
 * A tool that draws a line from the press point to the pointer while dragging and, on release,
 * applies a GradientFilter to the document. The filter's end points are converted to image
 * coordinates and made relative to the selection's top-left corner. It uses the view's foreground
 * and background colors.
 */
package com.belrivio.ie;

import com.belrivio.image.GradientFilter;

import java.awt.Point;
import java.awt.Rectangle;

public class GradientTool extends ImageTool {
	private boolean useColormap;
	private int type;

	public void setUseColormap(boolean theUse) {
		useColormap = theUse;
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
    public void doDrag(boolean inSelection) {
		graphics.drawLine(startX, startY, currX, currY);
    }
    public void doEndDrag() {
    	ImageDocument doc = view.getDocument();
    	Rectangle sr = doc.getSelection().getSelectedBounds();
    	// Without a selection the offset is zero, so points stay in whole-image coordinates.
    	if (sr == null)
    		sr = new Rectangle(0, 0, 0, 0);
    	GradientFilter gf = new GradientFilter(
    			new Point(view.XTox(startX) - sr.x, view.YToy(startY) - sr.y),
    			new Point(view.XTox(currX) - sr.x, view.YToy(currY) - sr.y),
				view.getFgColor(),
				view.getBgColor(),
				event.isShiftDown(),
				event.isControlDown() ? 2 : type);
		if (useColormap)
			gf.setColormap(((ImageApplication)doc.getApplication()).getColormap());
    	doc.filterImageNoCustomizer(gf, false);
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
