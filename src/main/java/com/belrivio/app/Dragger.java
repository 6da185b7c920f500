/*
 * Follows one mouse drag on a component and reports it through three hooks that subclasses
 * override. doStartDrag may refuse the drag, doDrag runs as the pointer moves, and doEndDrag runs
 * on release. startDrag must be called first with the component and the press event. Only then
 * does the dragger listen for motion and release, and it removes itself on release. A static field
 * holds the dragger whose drag is in progress.
 */
package com.belrivio.app;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class Dragger implements MouseMotionListener, MouseListener {
    public int startX;
    public int startY;
    public int lastX;
    public int lastY;
    public int currX;
    public int currY;
    public boolean dragged;
    public Rectangle pinRect;
    public MouseEvent event;
    protected Component component;
    private static Dragger currentDragger;

    public Dragger() {
    }

    public void startDrag(Component where, MouseEvent event) {
        this.component = where;
        this.mousePressed(event);
    }

    public void mousePressed(MouseEvent e) {
        if (currentDragger != null) {
            this.component.removeMouseListener(currentDragger);
            this.component.removeMouseMotionListener(currentDragger);
            currentDragger = null;
        }

        currentDragger = this;
        this.event = e;
        // The start, last and current positions all begin at the press point.
        this.currX = this.lastX = this.startX = e.getX();
        this.currY = this.lastY = this.startY = e.getY();
        this.dragged = false;
        // When doStartDrag returns false, no listeners are added, so neither doDrag nor doEndDrag
        // is called.
        if (this.doStartDrag()) {
            this.component.addMouseListener(this);
            this.component.addMouseMotionListener(this);
        }

    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        currentDragger = null;
        this.component.removeMouseListener(this);
        this.component.removeMouseMotionListener(this);
        // doDrag(true) runs only if the pointer moved. currX and currY are then set to the release
        // point before doEndDrag.
        if (this.dragged) {
            this.doDrag(true);
        }

        this.event = e;
        this.currX = e.getX();
        this.currY = e.getY();
        this.doEndDrag();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // Clamps the pointer to pinRect, edges included. For example, with pinRect (0,0,100,50) a
        // pointer at (130,-5) becomes (100,0).
        if (this.pinRect != null) {
            if (x < this.pinRect.x) {
                x = this.pinRect.x;
            } else if (x > this.pinRect.x + this.pinRect.width) {
                x = this.pinRect.x + this.pinRect.width;
            }

            if (y < this.pinRect.y) {
                y = this.pinRect.y;
            } else if (y > this.pinRect.y + this.pinRect.height) {
                y = this.pinRect.y + this.pinRect.height;
            }
        }

        // A move that does not change the clamped position is ignored.
        if (x != this.lastX || y != this.lastY) {
            int oldLastX = this.lastX;
            int oldLastY = this.lastY;
            int oldCurrX = this.currX;
            int oldCurrY = this.currY;
            MouseEvent oldEvent = this.event;
            this.event = e;
            this.lastX = this.currX;
            this.lastY = this.currY;
            this.currX = x;
            this.currY = y;
            // For example, after a press at (5,5), a first move to (8,5) calls doDrag(false) with
            // last (5,5) and curr (8,5), after which both become (8,5). A next move to (10,5)
            // calls doDrag(false) with last (8,5) and curr (10,5). It then calls doDrag(true) with
            // the restored (8,5),(8,5), and ends with last (8,5) and curr (10,5).
            this.doDrag(false);
            if (this.dragged) {
                this.lastX = oldLastX;
                this.lastY = oldLastY;
                this.currX = oldCurrX;
                this.currY = oldCurrY;
                this.event = oldEvent;
                this.doDrag(true);
            }

            this.dragged = true;
            this.lastX = this.currX;
            this.lastY = this.currY;
            this.currX = x;
            this.currY = y;
            this.event = e;
        }
    }

    public boolean doStartDrag() {
        return true;
    }

    public void doDrag(boolean done) {
    }

    public void doEndDrag() {
    }
}
