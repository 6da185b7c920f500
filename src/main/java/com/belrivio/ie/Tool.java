/*
 * Tool is the base for image tools. It follows one mouse drag through the Dragger fields for
 * start, last and current position, and every mouse coordinate passes through tweakX/tweakY first.
 * mousePressed adds the tool as a mouse and motion listener only when doStartDrag accepts the
 * press. mouseDragged clamps each point to pinRect and calls doDrag for each real move.
 * mouseReleased removes the listeners, calls doEndDrag and disposes any graphics made by
 * makeGraphics.
 */
package com.belrivio.ie;

import com.belrivio.app.Dragger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public
class Tool extends Dragger {
    protected ImageView view;
    protected Graphics graphics;

    /**
     * These return their input unchanged; each press, drag and release coordinate goes through
     * them, so a subclass can override them to adjust points.
     */
    public int tweakX(int x) { return x; }
    public int tweakY(int y) { return y; }

    // public methods
    public void setView(ImageView view) { this.view = view; };
    public boolean hasCustomizer() { return false; }
    public boolean isSelectionTool() { return false; }
    public boolean isDrawingTool() { return false; }

    public String getToolTipText() { return "Tool"; }
    public String getHelpText() { return ""; }

    // Make XOR graphics for this drag
    public void makeGraphics(Component component) {
	graphics = component.getGraphics();
	// In XOR mode, drawing the same shape twice restores the pixels underneath.
	graphics.setXORMode(component.getBackground());
    }

    public void mousePressed(MouseEvent e) {
	event = e;
	lastX = currX = startX = tweakX(e.getX());
	lastY = currY = startY = tweakY(e.getY());
	dragged = false;
	// The drag listeners are attached only when the subclass accepts the press, so a rejected
	// press gets no drag or release calls.
	if (doStartDrag()) {
	    component.addMouseListener(this);
	    component.addMouseMotionListener(this);
	}
    }

    public void mouseReleased(MouseEvent e) {
	component.removeMouseListener(this);
	component.removeMouseMotionListener(this);
	// doDrag(true) runs while currX/currY still hold the last dragged point, before the release
	// point replaces them.
	if (dragged)
	    doDrag(true);
	event = e;
	currX = tweakX(e.getX());
	currY = tweakY(e.getY());
	doEndDrag();
	// graphics stays null unless makeGraphics was called during this tool's life.
	if (graphics != null)
	    graphics.dispose();
    }

    public void mouseDragged(MouseEvent e) {
	int x = tweakX(e.getX());
	int y = tweakY(e.getY());
	event = e;

	// Clamping keeps both edges inclusive. With pinRect.x = 10 and width = 100, x = 150 becomes
	// 110 and x = 4 becomes 10.
	if (pinRect != null) {
	    if (x < pinRect.x)
		x = pinRect.x;
	    else if (x > pinRect.x + pinRect.width)
		x = pinRect.x + pinRect.width;
	    if (y < pinRect.y)
		y = pinRect.y;
	    else if (y > pinRect.y + pinRect.height)
		y = pinRect.y + pinRect.height;
	}

	// A drag event whose clamped point has not changed does nothing. After the first move,
	// doDrag(true) is called with the previous points before they shift, and doDrag(false) follows
	// with the new ones.
	if (x != currX || y != currY) {
	    if (dragged)
		doDrag(true);
	    dragged = true;
	    lastX = currX;
	    lastY = currY;
	    currX = x;
	    currY = y;
	    doDrag(false);
	}
    }
}
