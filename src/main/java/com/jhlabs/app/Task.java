package com.jhlabs.app;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable unit of work. A document does the task with doTask and then keeps it for undo.
 * Subclasses swap their state in undo and redo without calling super, so the edit always
 * answers that it can be undone and redone: with an undo limit of 1, undo toggles.
 */
public class Task extends AbstractUndoableEdit {

	/**
	 * Do the work of the task. Subclasses override this.
	 */
	public void doTask() throws Exception {
	}

	public boolean canUndo() {
		return true;
	}

	public boolean canRedo() {
		return true;
	}
}
