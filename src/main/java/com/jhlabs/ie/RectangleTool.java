package com.jhlabs.ie;

import java.awt.Rectangle;

/**
 * Draws a rectangle that is filled when Shift is held at the end of the drag.
 */
public class RectangleTool extends ImageTool {
	/**
	 * Task to draw a rectangle (filled or stroked).
	 */
	static class RectangleTask extends DrawingTask {
		private RectangleTool tool;
		private Rectangle rectangle;
		private int color;
		private boolean fill;

		/**
		 * Create a new rectangle task.
		 * @param tool Tool to invoke this task on.
		 * @param rectangle Rectangular area to draw within.
		 * @param color Fill or outline color.
		 */
		public RectangleTask(RectangleTool tool, ImageDocument document, Rectangle rectangle, int color, boolean fill) {
			super(document);
			this.tool = tool;
			this.rectangle = rectangle;
			this.color = color;
			this.fill = fill;
		}

		/**
		 * Draw the rectangle.
		 */
		public void doTask() {
			document.dropFloatingSelection();
			Pixmap pixmap = document.getActivePixmap();

			document.startUpdate();
			// Must run before the drawing, while the rectangle still holds the old pixels.
			saveArea(rectangle);
			ImageGraphics g = pixmap.getImageGraphics();
			if(fill) {
				g.fillRect(color, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			}
			else {
				g.drawRect(color, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			}
			// The repaint of the drawn area is bracketed by startUpdate and endUpdate.
			document.update(rectangle);
			document.endUpdate();
		}
	}

	private boolean fill;

	/**
	 * Create a rectangle tool with fill set.
	 */
	public RectangleTool() {
		this( true );
	}

	/**
	 * Create a rectangle tool.
	 * @param fill Initial fill setting.
	 */
	public RectangleTool(boolean fill) {
		this.fill = fill;
	}

	/**
	 * While the mouse is dragging,
	 * draw a rectangle to provide visual feedback.
	 */
	public void doDrag(boolean first) {
		// min and abs keep the width positive when dragging up or left. Start 50 and current 20
		// give x 20 and width 30.
		graphics.drawRect(Math.min(startX, currX), Math.min(startY, currY),
								Math.abs(startX - currX), Math.abs(startY - currY));
	}

	/**
	 * At the end of a drag, run a task to actually draw the rectangle;
	 * it is filled when Shift is held down.
	 */
	public void doEndDrag() {
		// Colour and fill are taken from the event that ended the drag.
		view.doTask(new RectangleTask(this, view.getDocument(), getRectangle(), view.getPaintColor(event), event.isShiftDown()));
	}

	public String getToolTipText() {
		return "Rectangle Tool";
	}

	public String getHelpText() {
		return "Rectangle Tool: Meta key picks color, Shift key fills";
	}
}
