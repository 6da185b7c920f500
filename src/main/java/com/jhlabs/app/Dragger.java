package com.jhlabs.app;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
* This class tracks an object as it is dragged around on a component.  The object being dropped is not
* actually moved, it is just hilited somehow as to show where it will be when it is dropped.
* Subclasses shold override doDrag to do something useful.
*/
public class Dragger implements MouseMotionListener, MouseListener {
	public int startX, startY;
	public int lastX, lastY;
	public int currX, currY;
    public boolean dragged;

    public Rectangle pinRect;

    public MouseEvent event;
    protected Component component;

	/**
	* Starts a drag on a component.
	*/
	public void startDrag(Component component, MouseEvent event) {
		this.component = component;
		mousePressed(event);
	}

	public boolean doStartDrag() {
		return true;
	}

	static private Dragger currentDragger;

	public void mousePressed(MouseEvent event) {
        // Only one drag can be active: a drag still running is detached before this one starts.
        if (currentDragger != null) {
            component.removeMouseListener(currentDragger);
            component.removeMouseMotionListener(currentDragger);
            currentDragger = null;
        }

        currentDragger = this;

		this.event = event;
		currX = lastX = startX = event.getX();
		currY = lastY = startY = event.getY();
        dragged = false;

        // Subclasses may refuse the drag through doStartDrag, in which case no listeners are
        // attached.
        if (doStartDrag()) {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        }
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
        currentDragger = null;

		component.removeMouseListener(this);
		component.removeMouseMotionListener(this);

        // doDrag(true) runs before the positions are updated, so the last hilite is drawn at the
        // same place it was shown.
        if (dragged)
            doDrag(true);

		this.event = event;
		currX = event.getX();
		currY = event.getY();

		doEndDrag();
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
	}

    public void mouseDragged(MouseEvent event) {
		int x = event.getX();
		int y = event.getY();

        // When pinRect is set the position is clamped to it, edges included.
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

        // Moves that leave the clamped position unchanged cause no redraw.
        if (x != lastX || y != lastY) {
            int lastLastX = lastX;
            int lastLastY = lastY;
            int currLastX = currX;
            int currLastY = currY;
            MouseEvent lastEvent = this.event;

            this.event = event;

            lastX = currX;
            lastY = currY;

            currX = x;
            currY = y;

            // doDrag(false) draws the hilite at the new position, then doDrag(true) with the
            // previous values restored undoes the hilite before it.
            doDrag(false);
            if (dragged) {
                /* Undo my hilite if I had already hilited a
                   drag before we determined this to be a click. */

                lastX = lastLastX;
                lastY = lastLastY;
                currX = currLastX;
                currY = currLastY;
                this.event = lastEvent;

                doDrag(true);
            }
            dragged = true;

            lastX = currX;
            lastY = currY;

            currX = x;
            currY = y;

            this.event = event;
        }
    }

	public void doDrag(boolean finished) {
	}

	public void doEndDrag() {
	}
}
