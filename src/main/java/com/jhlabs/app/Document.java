package com.jhlabs.app;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * This class represents the data that the application edits. A document has a
 * set of views which edit different aspects of the same data. The document
 * also has an UndoManager which it uses to manage a stack of undoable commands.
 */
public abstract class Document {

	/**
	 * Property names fired through changeSupport. Listeners registered with
	 * addPropertyChangeListener receive all three.
	 */
	public final static String CHANGED_PROPERTY = "changed";
	public final static String FILE_PROPERTY = "file";
	public final static String VIEWS_PROPERTY = "views";

	public transient boolean changed = false;
	protected transient File file;
	protected transient Vector views = new Vector();
	protected transient PropertyChangeSupport changeSupport;
	protected transient UndoableEditSupport undoSupport;
	public transient UndoManager undoManager;
	public transient boolean taskDone = false;
	private transient DocumentController controller;
	private Application application;
	protected String title;

	/**
	 * Initialize this document.
	 * 
	 * @param app
	 *            the associated application
	 */
	public Document(Application app) {
		this.changeSupport = new PropertyChangeSupport(this);
		this.undoSupport = new UndoableEditSupport(this);

		setApplication(app);
		undoManager = new UndoManager();
		// With a limit of 1 the manager holds a single edit, so doUndo toggles between undoing and
		// redoing it.
		undoManager.setLimit(1);
	}

	/**
	 * Load the document from a file.
	 * 
	 * @param file
	 *            the file to load from
	 * @exception IOException
	 *                for io problems
	 */
	public abstract void readFile(File file) throws IOException;

	/**
	 * Save the document to a file.
	 * 
	 * @param file
	 *            the file to save to
	 * @exception IOException
	 *                for io problems
	 */
	public abstract void writeFile(File file) throws IOException;

	/**
	 * Set the application
	 * 
	 * @param app
	 *            the application this document is associated with
	 */
	public void setApplication(Application app) {
		this.application = app;
	}

	/**
	 * Get the application
	 * 
	 * @return the application this document is associated with
	 */
	public Application getApplication() {
		return this.application;
	}

	/**
	 * Set the document controller
	 * 
	 * @param controller
	 *            controller for this document
	 */
	public void setController(DocumentController controller) {
		this.controller = controller;
		// The controller must be non-null, and this also registers the document with it.
		controller.addDocument(this);
	}

	/**
	 * Get the document controller
	 * 
	 * @return the controller for this document
	 */
	public DocumentController getController() {
		return this.controller;
	}

	/**
	 * Set the title
	 * 
	 * @param title
	 *            the new document title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Return a name for this document. This method returns the title if one is
	 * set, otherwise it returns the filename, or the default value.
	 * 
	 * @return the title or filename of this file or a default value
	 */
	public String getTitle() {
		if (this.title != null)
			return this.title;
		if (this.file == null)
			return "Untitled";
		return this.file.getName();
	}

	/**
	 * Returns the file associated with this document
	 * 
	 * @return the file for this document
	 */
	public File getFile() {
		return this.file;
	}

	/**
	 * Sets the file associated with this document
	 * 
	 * @param file the file
	 */
	public void setFile(File file) {
		if (Application.debugLevel > 0) {
			System.out.println("Document.setFile(" + file + ")");
		}
		// This compares references, not paths, so a distinct but equal File still fires
		// FILE_PROPERTY.
		if (this.file != file) {
			File oldValue = this.file;
			this.file = file;
			this.changeSupport.firePropertyChange(FILE_PROPERTY, oldValue, file);
		}
	}

	/**
	 * Add a view to this document.
	 */
	public void addView(Object view) {
		if (Application.debugLevel > 0) {
			System.out.println("Document.addView(" + view + ")");
		}
		this.views.addElement(view);
		// The old value is null, so PropertyChangeSupport always delivers this event, even though
		// the same Vector is passed each time.
		this.changeSupport.firePropertyChange(VIEWS_PROPERTY, null, this.views);
	}

	/**
	 * Remove a view from this document.
	 */
	public void removeView(Object view) {
		if (Application.debugLevel > 0) {
			System.out.println("Document.removeView(" + view + ")");
		}
		this.views.removeElement(view);
		this.changeSupport.firePropertyChange(VIEWS_PROPERTY, null, this.views);

		// Removing the last view closes and disposes the document. Callers must not touch it
		// afterwards.
		if (this.views.size() == 0)
			closeDocument();
	}

	/**
	 * Get the current number of views.
	 */
	public int numViews() {
		return this.views.size();
	}

	/**
	 * Get an enumeration of the current set of views.
	 */
	public Enumeration getViews() {
		return this.views.elements();
	}

	/**
	 * Get the first free view number.
	 */
	public int getViewNumber() {
		// Every view must be a DocumentWindow. Each view number sets one bit, so views 0, 1 and 3
		// give 0b1011 and the method returns 2.
		long viewBits = 0;
		for (Enumeration e = getViews(); e.hasMoreElements();) {
			DocumentWindow dw = (DocumentWindow) e.nextElement();
			viewBits |= (1L << dw.getViewNumber());
		}
		for (int i = 0; i < 64; i++) {
			if ((viewBits & (1L << i)) == 0) {
				return i;
			}
		}
		// This is reached only when numbers 0 to 63 are all taken.
		return numViews() + 1;
	}

	/**
	 * Close this document
	 */
	public void closeDocument() {
		if (Application.debugLevel > 0) {
			System.out.println("Document.closeDocument()");
		}
		// Deregistration happens before dispose clears the controller field.
		this.controller.removeDocument(this);
		dispose();
	}

	/**
	 * Dispose the document.
	 */
	public void dispose() {
		if (Application.debugLevel > 0) {
			System.out.println("Document.dispose()");
		}
		// After this every reference field is null, so later calls such as setFile, addView or
		// doUndo throw NullPointerException.
		this.file = null;
		this.views = null;
		this.changeSupport = null;
		this.undoSupport = null;
		this.undoManager = null;
		this.controller = null;
		this.application = null;
	}

	/**
	 * Set the changed flag. If it is different from the previous state, a
	 * CHANGED_PROPERTY event is fired.
	 */
	public void setChanged(boolean changed) {
		if (changed != this.changed) {
			this.changed = changed;
			// Null old and new values make the event fire on every state change. Listeners must
			// read isChanged() for the new state.
			this.changeSupport.firePropertyChange(CHANGED_PROPERTY, null, null);
		}
	}

	/**
	 * Returns true if the document has changed.
	 * 
	 * @return true if there are changes
	 */
	public boolean isChanged() {
		return this.changed;
	}

	/**
	 * Add a PropertyChangeListener to the listener list. The listener is
	 * registered for all properties.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (Application.debugLevel > 0) {
			System.out.println("Document.addPropertyChangeListener(" + listener + ")");
		}

		this.changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a PropertyChangeListener from the listener list. This removes a
	 * PropertyChangeListener that was registered for all properties.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (Application.debugLevel > 0) {
			System.out.println("Document.removePropertyChangeListener(" + listener + ")");
		}

		this.changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Add an UndoableEditListener to the listener list.
	 * 
	 * @param listener
	 *            The UndoableEditListener to be added
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		undoSupport.addUndoableEditListener(listener);
	}

	/**
	 * Remove an UndoableEditListener from the listener list.
	 * 
	 * @param listener
	 *            The UndoableEditListener to be removed
	 */
	public void removeUndoableEditListener(UndoableEditListener listener) {
		undoSupport.removeUndoableEditListener(listener);
	}

	/**
	 * Add a task to the set of undoable tasks. This method adds the task to the
	 * document's undoManager, marks the document as changed and posts the task
	 * to the registered UndoableEditListeners.
	 */
	public void completeTask(Task task) {
		// The edit goes into the local undoManager before listeners hear of it. Setting taskDone
		// lets doUndo's single-edit toggle start with undo.
		this.undoManager.addEdit(task);
		this.taskDone = true;
		this.setChanged(true);
		this.undoSupport.postEdit(task);
	}

	/**
	 * Perform a task, catching any exceptions that occur during execution.
	 */
	public void doTask(Task task) {
		try {
			task.doTask();
			// This runs only if task.doTask() returned normally. An exception from completeTask is
			// reported through the same dialog.
			completeTask(task);
		} catch (Exception exception) {
			if (Application.debugLevel > 0) {
				exception.printStackTrace();
			}
			ResourceBundle resources = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
			Object[] args = { exception.getMessage() };
			// A null exception message is still passed as {0}, and MessageFormat renders it as
			// "null".
			String message = MessageFormat.format(resources.getString("cantPerformTask"), args);
			JOptionPane.showMessageDialog(getApplication().getFrame(), message, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Undo the most recent task. */
	public void doUndo() {
		if (this.undoManager.canUndoOrRedo()) {
			// The limit-1 path alternates undo and redo on the same edit, tracked by taskDone.
			// That makes repeated Undo commands flip the last change back and forth.
			if (this.undoManager.getLimit() == 1) {
				if (this.taskDone) {
					this.undoManager.undo();
				} else {
					this.undoManager.redo();
				}
				this.taskDone = !this.taskDone;
			} else {
				if (this.undoManager.canUndo())
					this.undoManager.undo();
			}
		}
	}

	/** Redo the most recent task. */
	public void doRedo() {
		if (this.undoManager.canRedo()) {
			this.undoManager.redo();
			this.taskDone = true;
		}
	}

	public String toString() {
		return getTitle();
	}

}
