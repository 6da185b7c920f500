/*
 * Base class for image-editor tools: it turns mouse press, drag and release into calls to the
 * doStartDrag, doDrag and doEndDrag hooks, keeping start, last and current positions in the
 * inherited fields. mousePressed records the start point and registers this tool for further mouse
 * events only if doStartDrag returns true, and mouseReleased unregisters it. Each drag position
 * passes through tweakX/tweakY and is clamped to pinRect when set. Before each move after the
 * first, doDrag(true) runs while curr still holds the previous position, then doDrag(false) runs
 * with the new one; makeGraphics supplies XOR-mode graphics for that redrawing.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Dragger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * The Tool superclass
 */

public class Tool extends Dragger {
    protected ImageView view;
    protected Graphics graphics;

    public void setView(ImageView view) {
        this.view = view;
    }

        public boolean hasCustomizer() {
        return false;
    }

        public boolean isSelectionTool() {
        return false;
    }

        public boolean isDrawingTool() {
        return false;
    }

        public String getToolTipText() {
        return "Tool";
    }

        public String getHelpText() {
        return "";
    }

        public void makeGraphics(Component comp) {
        graphics = comp.getGraphics();

        // In XOR mode, drawing the same shape twice restores the original pixels, so a
        // doDrag(true) call can erase what the previous doDrag(false) drew.
        graphics.setXORMode(comp.getBackground());
    }

    @Override
        public void mousePressed(MouseEvent ev) {
        int tmp;

        event = ev;

        tmp = tweakX(event.getX());
        lastX = currX = startX = tmp;

        tmp = tweakY(event.getY());
        lastY = currY = startY = tmp;

        dragged = false;

        // Listeners are added only here and removed in mouseReleased, so a tool whose doStartDrag
        // returns false gets no drag or release handling.
        if (doStartDrag()) {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        }
    }

    @Override
        public void mouseReleased(MouseEvent ev) {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);

        // This runs before curr is updated, so it sees the last drawn position.
        if (dragged) {
            doDrag(true);
        }

        event = ev;
        currX = tweakX(event.getX());
        currY = tweakY(event.getY());
        doEndDrag();

        // The disposed Graphics stays in the field, so makeGraphics must be called again before
        // the next drawing.
        if (graphics != null) {
            graphics.dispose();
        }
    }

    @Override
        public void mouseDragged(MouseEvent ev) {
        int tmpX = tweakX(ev.getX());
        int tmpY = tweakY(ev.getY());

        event = ev;

        // Clamping includes the far edges: with x=10 and width=100, a drag to 130 becomes 110 and
        // a drag to 5 becomes 10.
        if (pinRect != null) {
            if (tmpX < pinRect.x) {
                tmpX = pinRect.x;
            } else if (tmpX > pinRect.x + pinRect.width) {
                tmpX = pinRect.x + pinRect.width;
            }

            if (tmpY < pinRect.y) {
                tmpY = pinRect.y;
            } else if (tmpY > pinRect.y + pinRect.height) {
                tmpY = pinRect.y + pinRect.height;
            }
        }

        // Events that leave the clamped position unchanged trigger no doDrag calls at all.
        if ((tmpX != currX) || (tmpY != currY)) {
            if (dragged) {
                doDrag(true);
            }

            dragged = true;

            lastX = currX;
            lastY = currY;
            currX = tmpX;
            currY = tmpY;

            doDrag(false);
        }
    }

    /**
     * Returns the coordinate unchanged; subclasses can override this and tweakY to adjust every
     * press, drag and release position.
     */
    public int tweakX(int x) {
        return x;
    }

    public int tweakY(int y) {
        return y;
    }
}
