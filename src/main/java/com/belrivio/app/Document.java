package com.belrivio.app;

import com.sun.java.swing.JOptionPane;
import com.sun.java.swing.event.UndoableEditListener;
import com.sun.java.swing.undo.UndoManager;
import com.sun.java.swing.undo.UndoableEditSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

// XXX needs to be adjusted so that it works properly with multiple views!
/**
 * An abstract document. A document maintains undoable tasks and notifies
 * views when things have changed. It can also load and save the file
 * and changes of state. The type of file it deals with is application
 * specific.
 */
public abstract class Document {
    /** The "changed" property. */
    public static final String CHANGED_PROPERTY = "changed";
    /** The "file" property. */
    public static final String FILE_PROPERTY = "file";
    /** The "views" property. */
    public static final String VIEWS_PROPERTY = "views";

    /** The associated file. */
    protected transient File file;
    /** Tracks whether the document has been changed since the last save. */
    public transient boolean changed = false;
    /** The set of associated views. */
    protected transient Vector views;
    /** The property change support. */
    protected transient PropertyChangeSupport changeSupport;
    /** The undoable edit support. */
    protected transient UndoableEditSupport undoSupport;
    /** Whether the last task is currently done rather than undone. */
    public transient boolean taskDone;
    /** The current undo manager. */
    public transient UndoManager undoManager;
    /** The controller. */
    private transient DocumentController controller;

    /** The application this document belongs to. */
    private Application application;
    /** The document title. It overrides the default of the file name. */
    protected String title;

    /**
     * Create a new document for the given application.
     * @param application is the application this document belongs to.
     */
    public Document ( Application application ) {
	// Every helper is created before setApplication and before any listener can be added, so no
	// method meets a null helper until dispose runs.
	this.views = new Vector();
	this.changeSupport = new PropertyChangeSupport(this);
	this.undoSupport = new UndoableEditSupport(this);
	this.taskDone = false;
	setApplication(application);
	undoManager = new UndoManager();
	// A limit of 1 keeps only the most recent task. doUndo relies on this to switch between undo
	// and redo of that one task.
	undoManager.setLimit(1);
    }

    /**
     * Read the given file into this document. This replaces any previous
     * contents. It is expected to leave the document unchanged.
     * It throws an exception if anything goes wrong when parsing the file.
     * @param file is the file to be read.
     * @exception IOException if anything goes wrong.
     */
    public abstract void readFile ( File file )
	throws IOException;

    /**
     * Write the document to the given file. It is expected to leave the
     * document unchanged. It is not expected to set the file instance
     * variable -- that is only set by setFile itself according to the
     * rules for modifying the file property. It throws an exception if
     * anything goes wrong when writing the file.
     * @param file is the file to be written.
     * @exception IOException if anything goes wrong.
     */
    public abstract void writeFile ( File file )
	throws IOException;

    /**
     * Set the application this document belongs to.
     * @param application is the application this document should
     *			belong to.
     */
    public void setApplication ( Application application ) {
	this.application = application;
    }

    /**
     * Get the application that this document belongs to.
     * @return the application.
     */
    public Application getApplication () {
	return this.application;
    }

    /**
     * Set the controller for this document. The controller
     * will automatically register the document with itself.
     * @param controller is the new controller.
     */
    public void setController ( DocumentController controller ) {
	// The controller is stored first and then told about this document. A null controller throws
	// here, after the field has already been set to null.
	this.controller = controller;
	controller.addDocument(this);
    }

    /**
     * Get the controller for this document.
     * @return the controller for this document.
     */
    public DocumentController getController () {
	return this.controller;
    }

    /**
     * Set the title for the document.
     * @param title is the new title.
     */
    public void setTitle ( String title ) {
	this.title = title;
    }

    /**
     * Return the title of the document.
     * @return the document's title. If there is no file associated
     *		with this document, the default title is "Untitled".
     *		Otherwise, it is the name of the associated file.
     */
    public String getTitle () {
	if (this.title != null)
	    return this.title;
	// An explicit title always wins over the file name. With neither a title nor a file, the fixed
	// text "Untitled" is returned, not the bundle's "untitled" entry.
	if (file == null)
	    return "Untitled";
	return file.getName();
    }

    /**
     * Return the file currently associated with this document.
     * @return the file associated with this document, or null if
     *		it hasn't been saved yet.
     */
    public File getFile () {
	return this.file;
    }

    /**
     * Set the file associated with this document.
     * @param file is the file to associate with this document.
     */
    public void setFile ( File file ) {
	if (Application.debugLevel > 0)
	    System.out.println("Document.setFile(" + file + ")");
	// This compares references, not equals(). Passing an equal but distinct File still replaces
	// the field and fires an event.
	if (this.file != file) {
	    File oldFile = this.file;
	    this.file = file;
	    changeSupport.firePropertyChange(FILE_PROPERTY, oldFile, file);
	}
    }

    /**
     * Add a new view to this document. The view object is othogonal to the
     * document. Presumably it will be notified of changes with one of the
     * update methods.
     * @param view is the view of this document. It is intended to be
     *		a document window or a view inside a document window.
     */
    // XXX remove
    public void addView ( Object view ) {
	if (Application.debugLevel > 0)
	    System.out.println("Document.addView(" + view + ")");
	views.addElement(view);
	// The old value is null and the new value is the live Vector, so the event always fires.
	// Listeners see the current list, not a snapshot.
	changeSupport.firePropertyChange(VIEWS_PROPERTY, null, views);
    }

    /**
     * Remove a view from this document.
     * @param view is the view to be removed.
     */
    public void removeView ( Object view ) {
	if (Application.debugLevel > 0)
	    System.out.println("Document.removeView(" + view + ")");
	views.removeElement(view);
	changeSupport.firePropertyChange(VIEWS_PROPERTY, null, views);
	// Removing the last view closes the whole document. After that the document is disposed and
	// must not be used again.
	if (views.size() == 0)
	    closeDocument();
    }

    /**
     * Get the number of views for this document.
     * @return the number of views.
     */
    public int numViews () {
	return views.size();
    }

    /**
     * Enumerate all the views for this document. This is expected to be
     * in the order they were added.
     * @return an enumeration of views.
     */
    public Enumeration getViews () {
	return views.elements();
    }

    /**
     * Return the lowest of the numbers 0..63 that is not currently used
     * by any document window as its view number.
     */
    public int getViewNumber () {
	// Builds a bit mask in which bit n is set for each view number n already in use. Every view
	// must be a DocumentWindow, or the cast throws.
	long viewBits = 0;
	for (Enumeration e = getViews(); e.hasMoreElements(); ) {
	    DocumentWindow window = (DocumentWindow) e.nextElement();
	    viewBits |= 1L << window.getViewNumber();
	}
	// Returns the first clear bit. For example, if views use numbers 0, 1 and 3, the mask is
	// 0b1011 and the result is 2.
	for (int i = 0; i < 64; i++) {
	    if ((viewBits & (1L << i)) == 0)
		return i;
	}
	// This is reached only when no clear bit is found in the scan.
	return numViews() + 1;
    }

    /**
     * Close this document.
     */
    public void closeDocument () {
	if (Application.debugLevel > 0)
	    System.out.println("Document.closeDocument()");
	// The controller must be told before dispose, because dispose clears the controller field.
	controller.removeDocument(this);
	dispose();
    }

    /**
     * Dispose of everything in this document.
     */
    public void dispose () {
	if (Application.debugLevel > 0)
	    System.out.println("Document.dispose()");
	// XXX dispose of views?
	file = null;
	// After dispose, every method that touches views, the change support, the undo support or the
	// undo manager throws NullPointerException.
	views = null;
	changeSupport = null;
	undoSupport = null;
	undoManager = null;
	controller = null;
	application = null;
    }

    /**
     * Set the changed flag.
     * @param changed is true if the document has changed.
     */
    public void setChanged ( boolean changed ) {
	if (changed != this.changed) {
	    this.changed = changed;
	    // Old and new values are both null, so PropertyChangeSupport still delivers the event.
	    // Listeners must read isChanged() to learn the new state.
	    changeSupport.firePropertyChange(CHANGED_PROPERTY, null, null);
	}
    }

    /**
     * Return the changed flag. This flag is set by any task.
     * @return the changed flag.
     */
    public boolean isChanged () {
	return changed;
    }

    // XXX specific errors

    //  XXX need to finish adding parameters to all of the other stuff
    //  XXX that PropertyChangeEvent takes? old and new values? source?

    /**
     * Add a listener to be notified when the document property changes.
     * @param listener is the listener to be added.
     */
    public void addPropertyChangeListener ( PropertyChangeListener listener ) {
	if (Application.debugLevel > 0)
	    System.out.println("Document.addPropertyChangeListener(" + listener + ")");
	changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a listener for changes to the document property.
     * @param listener is the listener to be removed.
     */
    public void removePropertyChangeListener ( PropertyChangeListener listener ) {
	if (Application.debugLevel > 0)
	    System.out.println("Document.removePropertyChangeListener(" + listener + ")");
	changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Add a listener for undo events.
     * @param listener is the edit listener to add.
     */
    public void addUndoableEditListener ( UndoableEditListener listener ) {
	undoSupport.addUndoableEditListener(listener);
    }

    /**
     * Remove a listener for undo events.
     * @param listener is the edit listener to remove.
     */
    public void removeUndoableEditListener ( UndoableEditListener listener ) {
	undoSupport.removeUndoableEditListener(listener);
    }

    /**
     * Do a task. A task does something to the document. It is
     * responsible for maintaining its internal state, but the
     * document is responsible for maintaining the edit stack.
     * If the task fails, an error dialog is shown.
     * @param task is the task to be done.
     */
    public void doTask ( Task task ) {
	try {
	    task.doTask();
	    completeTask(task);
	} catch (Exception e) {
	    if (Application.debugLevel > 0)
		e.printStackTrace();
	    // The bundle is looked up again on every failure. Only the exception message goes into the
	    // dialog, and a null message is formatted as the text "null".
	    ResourceBundle rb = ResourceBundle.getBundle("com.belrivio.app.CommonResourceBundle");
	    Object[] args = {e.getMessage()};
	    String message = MessageFormat.format(rb.getString("cantPerformTask"), args);
	    // If getApplication() or its frame lookup fails, that exception escapes from doTask,
	    // because it occurs inside the catch block.
	    JOptionPane.showMessageDialog(getApplication().getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Complete the operation on a task. This is intended to be called
     * after a task has been done and it has done what it needs to do.
     * It updates the undo manager, sets the changed flag and posts
     * an edit to the undoSupport. This allows you to do work in
     * doTask and, if it succeeds, complete it here.
     */
    public void completeTask ( Task task ) {
	// The task is recorded first, then marked done and changed, and only then announced. Undo
	// listeners therefore see a document already flagged as changed. A failure in task.doTask
	// skips all four steps.
	undoManager.addEdit(task);
	taskDone = true;
	setChanged(true);
	undoSupport.postEdit(task);
    }

    /**
     * Undo the last task. With a single-step undo manager this toggles
     * between undoing and redoing the last task.
     */
    public void doUndo () {
	// With a limit of 1, taskDone decides the direction. Undo runs if the task is currently done,
	// otherwise redo, and the flag flips after either.
	if (undoManager.canUndoOrRedo()) {
	    if (undoManager.getLimit() == 1) {
		if (taskDone) {
		    undoManager.undo();  // XXX what if no more edits?
		} else {
		    undoManager.redo();
		}
		taskDone = !taskDone;
		return;
	    }
	    // This branch is reached only if the limit was changed from the 1 set in the constructor.
	    if (undoManager.canUndo())
		undoManager.undo();
	}
    }

    /**
     * Redo is possible only after an undo, and it marks the task done again.
     */
    public void doRedo () {
	if (undoManager.canRedo()) {
	    undoManager.redo();
	    taskDone = true;
	}
    }

    /**
     * Return a string representation of this document.
     * @return the string representation of this document.
     */
    public String toString () {
	// Uses the same fallback rules as getTitle.
	return getTitle();
    }
}
