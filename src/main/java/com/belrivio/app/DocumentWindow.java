/*
 * An internal frame that shows one view of a document and borrows the controller's shared menu bar
 * and toolbar. It registers itself with the document as a view and a property listener, takes its
 * view number, and keeps its title in step with the document's file, changed flag and view count.
 * Every close request goes through doClose. There, confirmClose asks about saving only for the
 * last view of a changed document, and closeWindow then unregisters the window from the document
 * and the application before disposing it.
 */
package com.belrivio.app;

import com.sun.java.swing.ImageIcon;
import com.sun.java.swing.JInternalFrame;
import com.sun.java.swing.JMenuBar;
import com.sun.java.swing.JOptionPane;
import com.sun.java.swing.JToolBar;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class DocumentWindow extends AppInternalFrame implements PropertyChangeListener {
    private DocumentController controller;
    private Document document;
    private Application application;
    private int viewNumber;

    public DocumentWindow(Document document, DocumentController controller) {
        super("", true, true, true, true);
        this.document = document;
        this.controller = controller;
        this.application = document.getApplication();
        // Closing always goes through setClosed and doClose, where the user can be asked to save.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        document.addPropertyChangeListener(this);
        document.addView(this);
        // The view number is read after addView, so it reflects this window's registration.
        this.viewNumber = document.getViewNumber();
        this.getContentPane().setLayout(new BorderLayout());
        this.setWindowTitle();
        String imgName = this.application.getDocumentWindowImage();
        if (imgName != null) {
            this.frameIcon = new ImageIcon(this.getClass().getResource(imgName));
        }

    }

    public int getViewNumber() {
        return this.viewNumber;
    }

    /**
     * A request to close an open window is diverted to doClose so the save prompt runs. Any other
     * request goes to the inherited setClosed.
     */
    public void setClosed(boolean closed) throws PropertyVetoException {
        if (closed && !this.isClosed()) {
            this.doClose();
        } else {
            super.setClosed(closed);
        }

    }

    public Document getDocument() {
        return this.document;
    }

    public DocumentController getDocumentController() {
        return this.controller;
    }

    public JMenuBar getFrameMenuBar() {
        return this.getDocumentController().menuBar;
    }

    public JToolBar getFrameToolBar() {
        return this.getDocumentController().toolBar;
    }

    public void propertyChange(PropertyChangeEvent e) {
        Object obj = e.getSource();
        String name = e.getPropertyName();
        // Only the document's "file", "changed" and "views" properties affect the title.
        if (obj == this.document && (name.equals("file") || name.equals("changed") || name.equals("views"))) {
            this.setWindowTitle();
        }

    }

    public void enableCommands() {
        this.getDocumentController().enableCommands();
    }

    /**
     * For example, a changed document titled "notes" with two views, seen in view 2, gives "*
     * notes[2]".
     */
    protected String getWindowTitle() {
        String result = this.document.getTitle();
        if (this.document.numViews() > 1) {
            result = result + "[" + this.viewNumber + "]";
        }

        if (this.document.isChanged()) {
            result = "* " + result;
        }

        return result;
    }

    public void setWindowTitle() {
        this.setTitle(this.getWindowTitle());
    }

    public ResourceBundle getCommonResources() {
        return ResourceBundle.getBundle("com.belrivio.app.CommonResourceBundle");
    }

    /**
     * Yes saves, and closes only if the save succeeds; a cancelled save-as keeps the window open.
     * No closes without saving. Cancel, or dismissing the dialog, returns false. Saving goes
     * through the document's own controller.
     */
    public boolean confirmClose() {
        if (this.document.numViews() == 1 && this.document.isChanged()) {
            Object[] args = new Object[]{this.document.getTitle()};
            String message = MessageFormat.format(this.getCommonResources().getString("saveBeforeClose"), args);
            int n = JOptionPane.showConfirmDialog(this, message);
            if (n == JOptionPane.YES_OPTION) {
                if (this.document.getController().doSave(this.document)) {
                    return true;
                }
            } else if (n == JOptionPane.NO_OPTION) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * The window is detached from the document and the application first, so no further title
     * updates reach it after dispose.
     */
    public void closeWindow() {
        this.document.removePropertyChangeListener(this);
        this.document.removeView(this);
        this.application.closeWindow(this);
        this.dispose();
    }

    public void doClose() {
        if (this.confirmClose()) {
            this.closeWindow();
        }

    }

    public String toString() {
        return this.getTitle();
    }
}
