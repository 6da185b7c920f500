/*
 * Builds a non-modal preferences dialog with a single General tab, filled from the application's
 * properties when created, plus OK and Close buttons for which the dialog itself is the listener.
 */
package com.jhlabs.ie;

import com.jhlabs.app.AppDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PreferencesDialog extends AppDialog implements ActionListener {
	private ImageApplication application;
	private JTabbedPane tabbedPane;
	private GeneralPanel generalPanel;
	private JButton closeButton, okButton;

	public PreferencesDialog(ImageApplication application) {
		super(application.getFrame(), "Preferences", false);
		this.application = application;

		getContentPane().setLayout(new BorderLayout());

		generalPanel = new GeneralPanel(application);
		// The panel is loaded only here in the constructor, so showing the dialog again later does
		// not reload it.
		generalPanel.getPreferences(application.getProperties());

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("General", null, generalPanel);
		tabbedPane.setSelectedIndex(0);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		Container cont;
		getContentPane().add(cont = new JPanel(), BorderLayout.SOUTH);
		cont.add(okButton = new JButton("OK"));
		cont.add(closeButton = new JButton("Close"));

		okButton.addActionListener(this);
		closeButton.addActionListener(this);

		// pack sizes the dialog from the preferred sizes of the tab and the button panel, so it
		// has to run after both are added.
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(src == closeButton) {
			// Close only hides the dialog; edits made in the panel are not written to the
			// preferences.
			setVisible(false);
		}
		else if(src == okButton) {
			// OK writes the panel's values into the application preferences, saves them and then
			// hides the dialog.
			generalPanel.setPreferences(application.getPreferences());
			application.savePreferences("Image Editor preferences");
			setVisible(false);
		}
	}
}
