/*
 * Wraps a Customizer component in a dialog with OK and Cancel buttons, with the customizer in the
 * center. showDialog clears the ok flag, shows the dialog and returns the flag. actionPerformed
 * sets the flag only when OK is pressed, so Cancel or any other way of hiding the dialog returns
 * false. The flag is read as soon as setVisible returns.
 */
package com.jhlabs.ie;

import com.jhlabs.app.AppDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Customizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog that presents a Customizer.
 */

public class CustomizerDialog extends AppDialog implements ActionListener {

	private Customizer customizer;
	private JButton okButton, cancelButton;
	private boolean ok = false;

	public CustomizerDialog(Frame parent, String title, Customizer customizer) {
		this(parent, title, customizer, true);
	}

	public CustomizerDialog(Frame parent, String title, Customizer customizer, boolean selfMapped) {
		super(parent, title, selfMapped);

		this.customizer = customizer;

		getContentPane().setLayout(new BorderLayout());

		// The customizer must also be a Component, or this cast throws ClassCastException.
		getContentPane().add( (Component)customizer, BorderLayout.CENTER );

		Container buttons;
		getContentPane().add( buttons = new JPanel(), BorderLayout.SOUTH );
		buttons.add( okButton = new JButton("OK") );
		buttons.add( cancelButton = new JButton("Cancel") );
		// Pressing Enter in the dialog triggers OK.
		dialog.getRootPane().setDefaultButton( okButton );

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		pack();
	}

	public boolean showDialog() {
		return showDialog(null);
	}

	public boolean showDialog( final JTextField field ) {

		if ( field != null )
			dialog.addWindowListener(new WindowAdapter() {
				// Set after the first activation, so the field's text is selected and focused only
				// once and not each time the dialog is activated again.
				boolean gotFocus = false;
				public void windowActivated(WindowEvent e) {
					if(!gotFocus) {
						field.selectAll();
						field.requestFocus();
						gotFocus = true;
					}
				}
			});
		// Cleared before showing so an earlier OK does not carry over.
		ok = false;
		setVisible(true);
		return ok;
	}

	public void actionPerformed( ActionEvent event ) {
		Object source = event.getSource();
		if ( source == cancelButton )
			setVisible(false);
		else if ( source == okButton ) {
			ok = true;
			setVisible(false);
		}
	}
}
