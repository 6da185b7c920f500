package com.jhlabs.app;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
* Base class for windows associated with documents of any type.
* The window can be
* resized, raised or lowered, moved, and closed.  It usually has a menubar and toolbar that
* depend on what kind of document is displayed.
*/
public class DocumentWindow extends AppInternalFrame implements PropertyChangeListener {
    private DocumentController controller;
	private Document document;
	private Application application;
    private int viewNumber;

	public DocumentWindow(Document document, DocumentController controller) {
		super("", true, true, true, true);

        this.document = document;
        this.controller = controller;

		application = document.getApplication();

		// Closing is handled by setClosed and doClose, so the frame must not close itself before
		// the user is asked about saving.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		document.addPropertyChangeListener(this);
		// The view is added before reading the view number, so this window gets its own number.
		document.addView(this);
        viewNumber = document.getViewNumber();

		getContentPane().setLayout(new BorderLayout());

        setWindowTitle();

        String iconName = application.getDocumentWindowImage();
        if (iconName != null) {
            java.net.URL iconURL = getClass().getResource(iconName);
            frameIcon = new ImageIcon(iconURL);
        }
	}

    public int getViewNumber() {
        return viewNumber;
    }

    /**
     * Closing the window goes through doClose so the user can be asked to save first.
     */
    public void setClosed(boolean closed) throws PropertyVetoException {
        // A request to close is routed through doClose, which may decline; already-closed or
        // reopen requests go straight to the superclass.
        if (closed && !isClosed()) {
            doClose();
        } else {
            super.setClosed(closed);
        }
    }

	public Document getDocument() {
		return document;
	}

    public DocumentController getDocumentController() {
        return controller;
    }

	public JMenuBar getFrameMenuBar() {
		return getDocumentController().menuBar;
	}

	public JToolBar getFrameToolBar() {
		return getDocumentController().toolBar;
	}

	/**
	* Receive a property change from another object.
	*/
	public void propertyChange(PropertyChangeEvent event) {
		Object source = event.getSource();
		String name = event.getPropertyName();

		// Title shows the file name, the changed marker and the view number, so only these
		// properties require retitling.
		if (source == document && (name.equals("file") || name.equals("changed") || name.equals("views")))
			setWindowTitle();
	}

	public void enableCommands() {
		getDocumentController().enableCommands();
	}

	protected String getWindowTitle() {
		String title = document.getTitle();
        if (document.numViews() > 1) {
            // Numbers are shown only when more than one view exists, e.g. "Doc[2]"; "* " is
            // prefixed when there are unsaved changes.
            title += "[" + viewNumber + "]";
        }
		if (document.isChanged())
            title = "* " + title;
		return title;
	}

    public void setWindowTitle() {
        setTitle(getWindowTitle());
    }

    public ResourceBundle getCommonResources() {
		return ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
    }


	/** Query whether or not a window can close.  If the document is not changed
	* or if the window is not the only view of a document than this
	* always returns true.  Otherwise this asks the user whether he/she wants to
	* save the document and returns true if the user wants to close the
	* window.
	*/
	public boolean confirmClose() {
		// The save prompt appears only when closing the last view of a changed document; other
		// views close without asking.
		if (document.numViews() == 1 && document.isChanged()) {
			Object[] args = { document.getTitle() };
            String closeFmt = getCommonResources().getString("saveBeforeClose");

			String msg = MessageFormat.format(closeFmt, args);
			int action = JOptionPane.showConfirmDialog(this, msg);

			if (action == JOptionPane.YES_OPTION) {
				if (document.getController().doSave(document))
					return true;
			}
			else if (action == JOptionPane.NO_OPTION)
				return true;

			// Cancel, or a Yes whose save did not complete, keeps the window open.
			return false;
		}
		return true;
	}

	/** Actually close the window.  This tells the document that we're leaving it.
	* Dispose the window at the end.
	*/
	public void closeWindow() {
		document.removePropertyChangeListener(this);
		// Detach from the document before disposing so the window stops receiving its events.
		document.removeView(this);

		application.closeWindow(this);

		dispose();
	}

	/** Close a window after checking to see if it can be closed. */
	public void doClose() {
		if (confirmClose())
			closeWindow();
	}

	public String toString() {
		return getTitle();
	}
}
