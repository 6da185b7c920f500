/*
 * Zooms the view each time a drag starts: in by 2 by default, out by 0.5 with Control held.
 */
package com.jhlabs.ie;

public class ZoomTool extends Tool {
	public ZoomTool() {
	}

	public boolean doStartDrag() {
		view.zoomBy(event.isControlDown() ? .5 : 2.);
		return true;
	}

	public String getToolTipText() {
		return "Zoom Tool";
	}
	
	public String getHelpText() { 	
       return "Zoom Tool: Control key zooms out";
	}
}
