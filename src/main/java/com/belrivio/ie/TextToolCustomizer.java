/*
 * An editing panel for a TextTool: a FontChooser above a single-line text field. setObject must be
 * called before any edits, because both listeners write straight into the tool. A font choice
 * updates the tool and the field's display font. Every document event (insert, remove or change)
 * copies the field's whole text into the tool.
 */
package com.belrivio.ie;

import com.belrivio.image.FilterCustomizer;
import com.sun.java.swing.JTextField;
import com.sun.java.swing.event.DocumentEvent;
import com.sun.java.swing.event.DocumentListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TextToolCustomizer extends FilterCustomizer implements ActionListener, DocumentListener {
	
    private FontChooser chooser;
    private TextTool tool;
    public JTextField textField;

    public TextToolCustomizer() {
		
	setLayout(new BorderLayout());

	add(chooser = new FontChooser(), "North");
	add(textField = new JTextField(), "Center");
	textField.getDocument().addDocumentListener(this);
		
	chooser.addActionListener(this);
    }

    public void setObject(Object tool) {
	// The tool is assigned before setText below, because setText fires document events whose
	// handler calls tool.setText.
	this.tool = (TextTool)tool;
	chooser.setObject(this.tool.getFont());
	textField.setFont(this.tool.getFont());
	textField.setText(this.tool.getText());
    }

    public void actionPerformed(ActionEvent event) {
	tool.setFont(chooser.getObject());
	// The field displays the chosen font so that the text preview matches what will be rendered.
	textField.setFont(chooser.getObject());
	textField.repaint();
    }

    public void insertUpdate(DocumentEvent event) {
	textValueChanged(event);
    }

    public void removeUpdate(DocumentEvent event) {
	textValueChanged(event);
    }

    public void changedUpdate(DocumentEvent event) {
	textValueChanged(event);
    }

    public void textValueChanged(DocumentEvent e) {
	// Copies the full current text rather than applying the event's change, so the three document
	// callbacks can share this handler.
	tool.setText(textField.getText());
    }
}
