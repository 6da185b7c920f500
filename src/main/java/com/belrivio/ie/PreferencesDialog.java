/*
 * A non-modal preferences dialog with a single General tab and OK and Close buttons. The
 * GeneralPanel is filled from the application's properties once, when the dialog is built. OK
 * writes the panel back through setPreferences into the application's preferences and then hides
 * the dialog. Close only hides it without writing anything.
 */
package com.belrivio.ie;

import com.belrivio.app.AppDialog;
import com.sun.java.swing.JButton;
import com.sun.java.swing.JPanel;
import com.sun.java.swing.JTabbedPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PreferencesDialog extends AppDialog implements ActionListener {

    private ImageApplication application;
    private JTabbedPane tabbedPane;
    private GeneralPanel generalPanel;

    private JButton closeButton, okButton;

    public PreferencesDialog(ImageApplication application) {
	super(application.getFrame(), "Preferences", false);
	this.application = application;
	//
	// Add all the components
	//
	getContentPane().setLayout(new BorderLayout());
	generalPanel = new GeneralPanel(application);
	// This is the only place the panel is loaded, so hiding and reshowing the dialog shows
	// whatever the panel last held.
	generalPanel.getPreferences(application.getProperties());
	(tabbedPane = new JTabbedPane()).addTab("General", null, generalPanel);
	tabbedPane.setSelectedIndex(0);
	getContentPane().add(tabbedPane, "Center");
	Container buttons;
	getContentPane().add(buttons = new JPanel(), "South");
	buttons.add(okButton = new JButton("OK"));
	buttons.add(closeButton = new JButton("Close"));
	okButton.addActionListener(this);
	closeButton.addActionListener(this);
	// Sizes the dialog after every component has been added, so the tab and the button row fit.
	pack();
    }

    public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();
	if (source == closeButton) {
	    setVisible(false);
	} else if (source == okButton) {
	    generalPanel.setPreferences(application.getPreferences());
	    setVisible(false);
	}
    }

}
