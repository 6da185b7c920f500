/*
 * A modal dialog that asks for a new image's width and height. Both fields start at the values
 * passed in. Each edit is parsed at once, and the OK button is enabled only while both numbers lie
 * between 1 and 2048. showDialog blocks until OK or Cancel hides the dialog. It then returns the
 * size, or null if OK was not pressed.
 */
package com.jhlabs.ie;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.SuperGridLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NewImageDialog extends AppDialog
  implements DocumentListener, ActionListener
{
  private JTextField widthText, heightText;
  private int        width, height;
  private JButton    okButton;
  private JButton    cancelButton;
  /**
   * Set only by the OK button and cleared at the start of each showDialog call, so closing or
   * cancelling gives null.
   */
  private boolean    ok = false;
  
  public NewImageDialog(Frame frame, int width, int height) {
    super(frame, "New Image", true);
    
    JPanel contentPanel;
    SuperGridLayout gl;
    
    this.width = width;
    this.height = height;
    
    // Text fields
    contentPanel = new JPanel();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    gl = new SuperGridLayout(2, 2);
    gl.setColWeight(1, 1);
    contentPanel.setLayout(gl);
    contentPanel.add(new JLabel("Width:", JLabel.RIGHT));
    contentPanel.add(widthText = new JTextField(8));
    contentPanel.add(new JLabel("Height:", JLabel.RIGHT));
    contentPanel.add(heightText = new JTextField(8));
    widthText.setText(Integer.toString(width));
    heightText.setText(Integer.toString(height));
    
    // Listen for text changing
    widthText.getDocument().addDocumentListener(this);
    heightText.getDocument().addDocumentListener(this);
    
    // Buttons
    JPanel buttonPanel;
    getContentPane().add(buttonPanel = new JPanel(), BorderLayout.SOUTH);
    buttonPanel.add(okButton = new JButton("OK"));
    buttonPanel.add(cancelButton = new JButton("Cancel"));
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    // Enter in either field presses OK, but only while the button is enabled.
    dialog.getRootPane().setDefaultButton(okButton);
    pack();
  }
  
  /**
   * The dialog was created modal, so setVisible(true) does not return until actionPerformed hides
   * it. The size returned is the last value parsed from each field.
   */
  public Dimension showDialog() {
    ok = false;
    okButton.setEnabled(true);
    setVisible(true);
    widthText.requestFocus();
    return (ok) ? new Dimension(width, height) : null;
  }
  
  public void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();
    if (source == cancelButton) {
      this.setVisible(false);
    } else if (source == okButton) {
      ok = true;
      this.setVisible(false);
    }
  }

  public void insertUpdate(DocumentEvent ev) { textValueChanged(ev); }
  public void removeUpdate(DocumentEvent ev) { textValueChanged(ev); }
  public void changedUpdate(DocumentEvent ev) { textValueChanged(ev); }
  /**
   * Parses only the field whose document changed; the other keeps its last parsed value. Typing
   * 3000 stores 3000, beeps and disables OK. Clearing a field makes parseInt throw, which disables
   * OK without a beep and leaves the stored value as it was.
   */
  public void textValueChanged(DocumentEvent ev) {
    Document doc = ev.getDocument();
    try {
      if (doc == widthText.getDocument()) {
        width = Integer.parseInt(widthText.getText());
      } else if (doc == heightText.getDocument()) {
        height = Integer.parseInt(heightText.getText());
      }
      if (width < 1 || width > 2048 || height < 1 || height > 2048) {
        okButton.getToolkit().beep();
        okButton.setEnabled(false);
      } else {
        okButton.setEnabled(true);
      }
    } catch (NumberFormatException nfe) {
      okButton.setEnabled(false);
    }
  }
}
