package com.belrivio.app;

import com.sun.java.swing.DefaultDesktopManager;
import com.sun.java.swing.JComponent;
import com.sun.java.swing.JDesktopPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This is an extended version of DefaultDesktopManager that draws
 * an outline while resizing in outline drag mode.
 */
public class BetterDesktopManager extends DefaultDesktopManager {


    static final int DEFAULT_RESIZE_MODE = 0;
    static final int OUTLINE_RESIZE_MODE = 1;
    int resizeMode = DEFAULT_RESIZE_MODE;
    transient Rectangle currentRect;

    public BetterDesktopManager() {
	super();
    }

    /**
     * beginResizingFrame  
     * (overriden from DefaultDesktopManager)
     * 
     * @param f the frame we're going to resize
     * @param direction the direction we're going to resize
     */
    public void beginResizingFrame(JComponent f, int direction) {
        // This throws if the frame is not inside a JDesktopPane, because the lookup then returns
        // null.
        String dragMode = (String) getFrameDesktopPane(f).getClientProperty("JDesktopPane.dragMode");
        if (dragMode == null)  {
            resizeMode = DEFAULT_RESIZE_MODE;
            return;
        }
        // Any value other than "outline" resizes live.
        resizeMode = dragMode.equals("outline") ? OUTLINE_RESIZE_MODE : DEFAULT_RESIZE_MODE;
    }

    /**
     * get the JDesktopPane for this frame.
     *
     * @param f component of interest
     */
    private JDesktopPane getFrameDesktopPane(JComponent f) {
        Component p = null;
        JDesktopPane dp = null;
        p = f.getParent();
        // The walk stops at the first JDesktopPane ancestor, or returns null when it reaches the
        // top.
        while (dp == null) {
            if (p instanceof JDesktopPane) {
                dp = (JDesktopPane)p;
            } else if (p == null) {
                break;
            } else {
                p = p.getParent();
            }
        }
        return dp;
    }

    /** resizeFrame
     * (Overridden from DefaultDesktopManager)
     */
    public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
        if (resizeMode == DEFAULT_RESIZE_MODE) {
            setBoundsForFrame(f, newX, newY, newWidth, newHeight);
            return;
        }
        Graphics g = getFrameDesktopPane(f).getGraphics();
        // In XOR mode, drawing the old rectangle again erases it before the new one is drawn.
        g.setXORMode(Color.white);
        if (currentRect != null) {
            g.drawRect(currentRect.x,currentRect.y,currentRect.width-1,currentRect.height-1);
        }
        // One is subtracted because drawRect covers width+1 by height+1 pixels.
        g.drawRect(newX,newY,newWidth-1,newHeight-1);
        currentRect = new Rectangle(newX,newY,newWidth,newHeight);
        g.setPaintMode();
        g.dispose();
    }


    /** EndResizingFrame
     *
     * Apply the outlined bounds to the frame
     */
    public void endResizingFrame(JComponent f) {
        // In outline mode the frame moves only here, using the last drawn rectangle, and
        // currentRect is cleared so the next drag starts fresh.
        if (resizeMode == OUTLINE_RESIZE_MODE && currentRect != null) {
            setBoundsForFrame(f, currentRect.x, currentRect.y, currentRect.width, currentRect.height);
            currentRect = null;
        }
    }

}
