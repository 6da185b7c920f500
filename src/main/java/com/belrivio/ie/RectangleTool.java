/*
 * A drawing tool that rubber-bands a rectangle while the mouse is dragged. On release it hands a
 * RectangleTask to the view. The task drops any floating selection, calls saveArea on the
 * rectangle, and draws an outline or a filled rectangle into the active pixmap. It then reports
 * the rectangle as changed between startUpdate and endUpdate.
 */
package com.belrivio.ie;

import java.awt.Rectangle;

public class RectangleTool extends ImageTool {

    static class RectangleTask extends DrawingTask {

	private RectangleTool tool;
	private Rectangle r;
	private int color;
	private boolean fill;

	public RectangleTask(RectangleTool tool, ImageDocument document, Rectangle r, int color, boolean fill) {
	    super(document);
	    this.tool = tool;
	    this.r = r;
	    this.color = color;
	    this.fill = fill;
	}

	public void doTask() {
	    document.dropFloatingSelection();
	    Pixmap pixmap = document.getActivePixmap();
	    document.startUpdate();
	    // The area is saved before drawing, so it holds the pixels as they were before this
	    // rectangle.
	    saveArea(r);
	    ImageGraphics graphics = pixmap.getImageGraphics();
	    if (fill) {
		graphics.fillRect(color, r.x, r.y, r.width, r.height);
	    } else {
		graphics.drawRect(color, r.x, r.y, r.width, r.height);
	    }
	    document.update(r);
	    document.endUpdate();
	}
    }

    private boolean fill;

    public RectangleTool() {
	this(true);
    }

    public RectangleTool(boolean fill) {
	this.fill = fill;
    }

    public void doDrag(boolean b) {
	// Normalized so that dragging up or left still gives a positive size. For example, a start at
	// (10,20) and a current point at (4,25) draw at (4,20) with size 6x5.
	graphics.drawRect(Math.min(startX, currX),
			  Math.min(startY, currY),
			  Math.abs(startX - currX),
			  Math.abs(startY - currY));
    }

    public void doEndDrag() {
	// Holding Shift at release makes the task fill the rectangle, and the color comes from the
	// view's getPaintColor for this event.
	view.doTask(new RectangleTask(this, view.getDocument(), getRectangle(), view.getPaintColor(event), event.isShiftDown()));
    }

    public String getToolTipText() {
	return "Rectangle Tool";
    }

    public String getHelpText() {
	return "Rectangle Tool: Meta key picks color, Shift key fills";
    }
}
