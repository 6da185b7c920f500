/*
 * Edits a text tool's font and text: setObject loads the tool's current values into a font chooser
 * and a text field, and from then on each font pick or text change is written straight back to the
 * tool.
 */
package com.jhlabs.ie;

import com.jhlabs.image.FilterCustomizer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextToolCustomizer extends FilterCustomizer implements ActionListener, DocumentListener {
	private FontChooser chooser;
	private TextTool tool;
	/**
	 * Public because the text tool resizes this field and passes it to the customizer dialog.
	 */
	public JTextField textField;

	public TextToolCustomizer() {
		setLayout(new BorderLayout());
		add(chooser = new FontChooser(), BorderLayout.NORTH);
		add(textField = new JTextField(), BorderLayout.CENTER);
		textField.getDocument().addDocumentListener(this);
		chooser.addActionListener(this);
	}

	/**
	 * This must run before the chooser or the text field fire events, since their listeners write
	 * to the tool it sets.
	 */
	public void setObject(Object object) {
		tool = (TextTool)object;
		chooser.setObject(tool.getFont());
		textField.setFont(tool.getFont());
		textField.setText(tool.getText());
	}

	public void actionPerformed(ActionEvent e) {
		tool.setFont(chooser.getObject());
		textField.setFont(chooser.getObject());
		textField.repaint();
	}

	public void insertUpdate(DocumentEvent e) {textValueChanged(e);}
	public void removeUpdate(DocumentEvent e) {textValueChanged(e);}
	public void changedUpdate(DocumentEvent e) {textValueChanged(e);}

	public void textValueChanged(DocumentEvent e) {
		tool.setText(textField.getText());
	}
}
