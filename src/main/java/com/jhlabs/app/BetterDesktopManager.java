package com.jhlabs.app;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;

/**
 * A desktop manager that allows us to seize control of some aspects
 * of the resizing operation.
 */
public class BetterDesktopManager extends javax.swing.DefaultDesktopManager {
	/**
	 * The default resize mode.
	 */
	static final int DEFAULT_RESIZE_MODE = 0;
	/** 
	 * An alternative resize mode.
	 */
	static final int OUTLINE_RESIZE_MODE = 1;
	/** The current resize mode */
	int resizeMode = DEFAULT_RESIZE_MODE;
	/** The current rectangle */
	transient Rectangle currentRect;

	public void beginResizingFrame(JComponent f, int direction) {
		JDesktopPane desktopPane = getFrameDesktopPane (f);
		// The resize mode follows the desktop pane's "JDesktopPane.dragMode" property when each
		// resize begins.
		String dragMode = (String) desktopPane.getClientProperty ("JDesktopPane.dragMode");

		if (dragMode == null) {
			// With no drag mode, or any value but "outline", the frame is resized live.
			resizeMode = DEFAULT_RESIZE_MODE;
			return;
		}
		else if (dragMode.equals ("outline")) {
			resizeMode = OUTLINE_RESIZE_MODE;
		}
		else {
			resizeMode = DEFAULT_RESIZE_MODE;
		}
	}

	private JDesktopPane getFrameDesktopPane (JComponent f) {
		java.awt.Component parent = f.getParent ();
		JDesktopPane desktopPane = null;

		// Climbs the parents until a desktop pane is found; null if the frame is not on one.
		while (desktopPane == null) {
			if (parent instanceof JDesktopPane) {
				desktopPane = (JDesktopPane) parent;
			}
			else if (parent == null) {
				break;
			}
			else
				parent = parent.getParent ();
		}

		return desktopPane;
	}

    public void resizeFrame(JComponent f,
							int newX, int newY, int newWidth, int newHeight) {
		if (resizeMode == DEFAULT_RESIZE_MODE) {
			setBoundsForFrame(f, newX, newY, newWidth, newHeight);
		}
		else {
			JDesktopPane desktopPane = getFrameDesktopPane (f);
			Graphics g = desktopPane.getGraphics();

			// Erase the previous outline and draw the new one in XOR mode
			g.setXORMode (Color.white);

			if (currentRect != null)
				g.drawRect (currentRect.x, currentRect.y, currentRect.width-1, currentRect.height-1);

			// Width and height lose one because drawRect covers width+1 by height+1 pixels.
			g.drawRect (newX, newY, newWidth-1, newHeight-1);
			currentRect = new Rectangle (newX, newY, newWidth, newHeight);
			g.setPaintMode ();
			g.dispose ();
		}
    }

	public void endResizingFrame (JComponent f) {
		if (resizeMode == OUTLINE_RESIZE_MODE) {
			// Bounds are set only once, when the drag ends, and the rectangle is cleared for the
			// next resize. The last outline is not erased here.
			if (currentRect != null) {
				// Set the actual bounds of the frame
				setBoundsForFrame(f, currentRect.x, currentRect.y,
								  currentRect.width, currentRect.height);
				currentRect = null;
			}
		}
	}
}
