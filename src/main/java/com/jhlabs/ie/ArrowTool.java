/*
 * Moves the current selection by dragging. Starting a drag floats the selection and records its
 * size and grab offset in view coordinates. Each drag step draws an outline under the pointer, and
 * the end of the drag moves the selection by the pointer's travel in document coordinates. The
 * Control key state is passed to both floatSelection and moveSelection.
 */
package com.jhlabs.ie;

public class ArrowTool extends ImageTool {

	public boolean doStartDrag() {
		ImageDocument doc = view.getDocument();
		doc.floatSelection( event.isControlDown() );
		Layer layer = doc.getFloatingLayer();
		if ( layer != null ) {
			x0 = view.XTox( startX );
			y0 = view.YToy( startY );
			w = view.xToX( layer.getWidth() ) - view.xToX( 0 );
			h = view.yToY( layer.getHeight() ) - view.yToY( 0 );
			// Keeps where inside the layer the pointer grabbed it, so the outline does not jump
			// its corner to the pointer.
			offX = startX - view.xToX( layer.getX() );
			offY = startY - view.yToY( layer.getY() );
		}
		return true;
	}

	public void doDrag( boolean finished ) {
		Layer layer = view.getDocument().getFloatingLayer();
		if ( layer != null ) {
			graphics.drawRect( currX - offX + 1, currY - offY + 1, w - 2, h - 2 );
		}
	}

	public void doEndDrag() {
		Layer layer = view.getDocument().getFloatingLayer();
		if ( layer != null ) {
			view.moveSelection( view.XTox( currX ) - x0, view.YToy( currY ) - y0, event.isControlDown() );
		}
	}

	public String getToolTipText() {
		return "Move Selection Tool";
	}

	public String getHelpText() {
		return "Move Selection Tool: Control key copies selection";
	}

	private int x0;
	private int y0;
	private int w, h, offX, offY;

}
