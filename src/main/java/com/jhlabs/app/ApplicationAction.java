package com.jhlabs.app;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 * A class to provide a simplified api for applications to create new Actions
 * to do application-defined tasks without ever needing to call putValue().
 */
public abstract class ApplicationAction extends AbstractAction {

	public ApplicationAction(String name) {
		super( name );
	}

	/**
	 * Starts as the shared application; setApplication can replace it for one action.
	 */
	private Application application = Application.theApplication;

	public ApplicationAction(String name, ResourceBundle rb) {
		super( name );

		try {
			// Descriptions come from the keys "<name>.shortDesc" and "<name>.longDesc"; each one
			// that is missing is left unset.
			putValue( AbstractAction.SHORT_DESCRIPTION, 
				rb.getString (name + "." + "shortDesc" ));
		} catch (MissingResourceException ee) {}
		try {
			putValue( AbstractAction.LONG_DESCRIPTION, 
					  rb.getString (name + "." + "longDesc" ));
		} catch (MissingResourceException ee) {}
	}

	public void setApplication (Application application) {
		this.application = application;
	}

	/**
	 * A routine to provide access to the Application.
	 */
	public Application getApplication () {
		return application;
	}


	public java.awt.Frame getFrame() {
		return application.getFrame();
	}

	public JInternalFrame getWindow() {
		return getApplication().getCurrentDocumentWindow();
	}

	public DocumentController getController() {
		// Needs a current document; with none, this call throws.
		return application.getCurrentDocument().getController();
	}

	public Document getDocument() {
		return application.getCurrentDocument();
	}

	public DocumentWindow getDocumentWindow() {
		return application.getCurrentDocumentWindow();
	}

	public void busyCursor(boolean busy) {
		application.busyCursor(busy);
	}
}
