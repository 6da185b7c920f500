package com.belrivio.app;

import com.sun.java.swing.JDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

/**
 * Application global for dialog windows
 */
public class AppDialog {

   
   protected JDialog dialog;

    /**
     * constructor
     *
     * @param frame not used; the application's frame is the parent
     * @param title dialog's title
     * @param modal is it modal
     */
    public AppDialog(Frame frame, String title, boolean modal) {
	// The frame argument is ignored, and the application's frame becomes the parent.
	this(Application.theApplication, title, modal, true);
    }

    /**
     * constructor
     *
     * @param app application whose frame is the parent
     * @param title dialog title
     * @param modal is it modal
     * @param resizable can the user resize it
     */
    public AppDialog(Application app, String title, boolean modal, boolean resizable) {
	dialog = new JDialog(app.getFrame(), title, modal);
	dialog.setResizable(resizable);
    }

    /**
     * display
     *
     * @param b display flag
     */
    public void setVisible(boolean b) {
        //Center this horizontally, a third of the way down the screen.
        if (b) {
            Dimension size = dialog.getSize();
            // The dialog should be packed before it is shown, because a zero size would throw the
            // centering off.
            Dimension screenSize = dialog.getToolkit().getScreenSize();
            dialog.setLocation((screenSize.width - size.width) / 2,
                    (screenSize.height - size.height) / 3);
        }
        dialog.setVisible(b);
    }

    /**
     * get content pane of the dialog
     */
    public Container getContentPane() {
	return dialog.getContentPane();
    }

    /**
     * pack the dialog
     */
    public void pack() {
	dialog.pack();
    }

    /**
     * dispose of the dialog
     */
    public void dispose() {
	dialog.dispose();
    }
}
