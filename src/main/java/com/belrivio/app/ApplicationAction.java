package com.belrivio.app;

import com.sun.java.swing.AbstractAction;
import com.sun.java.swing.JInternalFrame;

import java.awt.Frame;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Application Components action base class.  All actions should be
 * based on this class.
 */
public abstract class ApplicationAction extends AbstractAction {
	private Application app;
	
    /**
     * Create the appropriate action instance.
     */
    public ApplicationAction(String name) {
	super(name);
        // The application is taken from the global instance, and setApplication can replace it
        // later.
        this.app = Application.theApplication;
}
    /**
     * Create the appropriate action instance and set the action descriptions
     * if available in the resource bundle.
     */
    public ApplicationAction(String name, ResourceBundle b) {
        super(name);
		this.app = Application.theApplication;

        try {
		// Each description is optional, and a missing key just leaves that value unset.
		putValue(SHORT_DESCRIPTION, b.getString(name + ".shortDesc"));
	} catch (MissingResourceException e) {}

	try {
		putValue(LONG_DESCRIPTION, b.getString(name + ".longDesc"));
	} catch (MissingResourceException e) {}

    }

    /**
     * Set the Application global for this action
     *
     * @param app app global
     */
    public void setApplication(Application app) {
	this.app = app;
    }

    /**
     * Get the Application global for this action
     */
    public Application getApplication(){
	return app;
    }

    /**
     * Get the application's frame
     */
    public Frame getFrame() {
	return app.getFrame();
    }

    /**
     * Get the active window of the current document
     */
    public JInternalFrame getWindow() {
	return getApplication().getCurrentDocumentWindow();
    }

    /**
     * get the current document controller
     */
    public DocumentController getController() {
	// The current document is assumed to exist, otherwise this throws.
	return app.getCurrentDocument().getController();
    }

    /**
     * get the current document
     */
    public Document getDocument() {
	return app.getCurrentDocument();
    }

    /**
     * get the current document window
     */
    public DocumentWindow getDocumentWindow() {
	return app.getCurrentDocumentWindow();
    }

    /**
     * change the current cursor for a long operation.
     *
     * @param enable true for busy, false for not busy
     */
    public void busyCursor(boolean enable) {
	app.busyCursor(enable);
    }

}
