/*
 * An undoable drawing step that snapshots a rectangle of a pixmap before drawing and restores it
 * on undo. saveArea must be called before undo, which uses the memento that saveArea creates.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Task;

import java.awt.Rectangle;

public class DrawingTask extends Task {
	protected Rectangle saveBounds;
	protected PixmapMemento memento;
	protected ImageDocument document;

	public DrawingTask( ImageDocument document ) {
		this.document = document;
	}

	public void saveArea( Rectangle r ) {
		saveArea( r, document.getActivePixmap() );
	}

	public void saveArea( Rectangle r, Pixmap image ) {
		saveBounds = r;
		memento = new PixmapMemento( image, r.x, r.y, r.width, r.height);
	}

	public void doTask() {
	}

	public void undo() {
		document.startUpdate();
		// The update between startUpdate and endUpdate covers only the saved bounds.
		memento.restore();
		document.update( saveBounds );
		document.endUpdate();
	}

	public void redo() {
		undo();
	}

	public String getPresentationName() {
		return "Drawing";
	}
}
