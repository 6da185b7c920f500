/*
 * Copies the color under the pointer into the foreground color, or into the background color when
 * Control is held, on press, on each drag and on release.
 */
package com.jhlabs.ie;

public class DropperTool extends Tool {

	public boolean doStartDrag() {
		// Pointer coordinates are converted to image coordinates before the active pixmap is read.
		int rgb = view.getActivePixmap().getRGB(view.XTox(currX), view.YToy(currY));
		if ( event.isControlDown() )
			view.setBgColor( rgb );
		else
			view.setFgColor( rgb );

		return true;
	}

	public void doDrag( boolean constrain ) {
		doStartDrag();
	}

	public void doEndDrag() {
		doStartDrag();
	}

	public String getToolTipText() {
		return "Ink Dropper Tool";
	}

	public String getHelpText() {
		return "Ink Dropper Tool: Control key sets background";
	}
}
